// Stand-in for the CenturyGame SDK's login session (CGSession): holds the player's fpid.
package com.centurygame.sdk.account;

public class CGSession {
    private final String fpid;

    CGSession(String fpid) {
        this.fpid = fpid;
    }

    public String getFpid() {
        return fpid;
    }
}
