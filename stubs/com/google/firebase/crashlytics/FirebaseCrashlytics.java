// Stand-in for Firebase Crashlytics (firebase-crashlytics): each custom key and each non-fatal
// report, with the keys set so far, goes to the app's log under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private final Map<String, String> mKeys = new LinkedHashMap<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setCustomKey(String key, String value) {
        mKeys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal report, keys " + mKeys, throwable);
    }
}
