/*
 * Keeps one static FirebaseAnalytics instance, set by init and cleared by onDestroy. Each
 * forwarding method checks it first, so calls outside that window do nothing.
 */
package lansavan.cd.sdk.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.log.LogCenter;

/**
 * Firebase Analytics behind AnalyticsControl. Calls made before init are dropped.
 */
public class FirebaseBridge {
    /**
     * Null before init and after onDestroy; every use below checks it.
     */
    private static FirebaseAnalytics mAnalytics;

    /**
     * True when the Firebase Analytics classes are part of the app.
     */
    public static boolean support() {
        // Looks the class up by name, so a build without the library gets false instead of a
        // linking error; any Throwable, such as NoClassDefFoundError, counts as absent.
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void init(Application application) {
        mAnalytics = FirebaseAnalytics.getInstance(application);
    }

    /**
     * Hands the app instance id on once Firebase has it.
     */
    public static void setAppInstanceIdListener(final OnCallBackListener callback) {
        // With no instance or no callback nothing is requested, and the callback is never called.
        if (mAnalytics == null || callback == null) {
            return;
        }
        // On success the id goes straight to the callback; on failure only a log line is written.
        mAnalytics.getAppInstanceId()
                .addOnSuccessListener(callback::onCallBack)
                .addOnFailureListener(e -> LogCenter.e("firebase app instance id failed: " + e));
    }

    public static void logEvent(String eventName, Bundle bundle) {
        if (mAnalytics != null) {
            mAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void setUserProperty(String key, String value) {
        if (mAnalytics != null) {
            mAnalytics.setUserProperty(key, value);
        }
    }

    public static void setUserID(String userId) {
        if (mAnalytics != null) {
            mAnalytics.setUserId(userId);
        }
    }

    public static void onDestroy() {
        // Clears the instance, so later calls are dropped until init runs again.
        mAnalytics = null;
    }
}
