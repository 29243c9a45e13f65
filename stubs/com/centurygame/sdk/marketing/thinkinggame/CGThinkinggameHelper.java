// Stand-in for the CenturyGame SDK's ThinkingGame helper (CGThinkinggameHelper): logs each user
// property update it is handed.
package com.centurygame.sdk.marketing.thinkinggame;

import android.util.Log;

import org.json.JSONObject;

public class CGThinkinggameHelper {
    public enum SetUserType {USER_SET, USER_SETONCE, USER_ADD}

    private static final CGThinkinggameHelper INSTANCE = new CGThinkinggameHelper();

    public static CGThinkinggameHelper getInstance() {
        return INSTANCE;
    }

    public void TGUserSet(JSONObject properties, SetUserType type) {
        Log.i("CGThinkinggameHelper", type + " " + properties);
    }
}
