// Stand-in for the CenturyGame SDK's login types (CGAccountType).
package com.centurygame.sdk.account;

public enum CGAccountType {Express, Cache}
