// Stand-in for the CenturyGame SDK's user info (UserInfo): keeps the values it is updated with.
package com.centurygame.sdk.internal;

import java.util.Arrays;

public class UserInfo {
    private Object[] values = {};

    public void update(String s1, String fpid, String s3, String s4, String s5, boolean flag) {
        values = new Object[]{s1, fpid, s3, s4, s5, flag};
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
