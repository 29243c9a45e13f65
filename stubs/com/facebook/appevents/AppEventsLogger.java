// Stand-in for Facebook app events (AppEventsLogger): logs each event and purchase instead of
// uploading it, and counts those waiting for the next flush.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Each call only writes to logcat, unlike the Facebook SDK, which queues events and uploads them.
 * Here flush just reports the count and resets it.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static String sUserId;
    private int pending;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String userId) {
        sUserId = userId;
    }

    public synchronized void logEvent(String eventName, Bundle parameters) {
        pending++;
        Log.i(TAG, "logEvent " + eventName + " " + parameters + " user=" + sUserId);
    }

    public synchronized void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        pending++;
        Log.i(TAG, "logPurchase " + amount + " " + currency.getCurrencyCode() + " " + parameters + " user=" + sUserId);
    }

    public synchronized void flush() {
        Log.i(TAG, "flush " + pending + " events");
        pending = 0;
    }
}
