// Stand-in for the CenturyGame SDK's country calling code entry (CountryCallingCodeBean).
package com.centurygame.sdk.account.bean;

public class CountryCallingCodeBean {
}
