// Stand-in for the CenturyGame account/marketing SDK entry (CGSdk): installs from its settings and
// logs the game-server start and the user logs it is handed.
package com.centurygame.sdk;

import android.util.Log;

import com.centurygame.sdk.internal.UserInfo;

public class CGSdk {
    private static final String TAG = "CGSdk";

    public interface OnInstallSdkListener {
        void onSuccess();

        void onError(CGError error);
    }

    /** Fails only for settings without a platform type. */
    public static void install(CGSettings settings, OnInstallSdkListener listener) {
        if (settings == null || settings.platformType == null) {
            listener.onError(new CGError(1, "no platform type"));
            return;
        }
        Log.i(TAG, "install " + settings.platformType);
        listener.onSuccess();
    }

    public static void startGameServer() {
        Log.i(TAG, "startGameServer");
    }

    public static void logUserLogin(String fpid) {
        Log.i(TAG, "logUserLogin " + fpid);
    }

    public static void logUserInfoUpdate(UserInfo userInfo) {
        Log.i(TAG, "logUserInfoUpdate " + userInfo);
    }
}
