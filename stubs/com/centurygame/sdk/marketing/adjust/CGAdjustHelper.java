// Stand-in for the CenturyGame SDK's Adjust helper (CGAdjustHelper): logs each event token it is
// handed.
package com.centurygame.sdk.marketing.adjust;

import android.util.Log;

public class CGAdjustHelper {
    private static final CGAdjustHelper INSTANCE = new CGAdjustHelper();

    public static CGAdjustHelper getInstance() {
        return INSTANCE;
    }

    public void adjustTrackEvent(String token) {
        Log.i("CGAdjustHelper", "adjustTrackEvent " + token);
    }
}
