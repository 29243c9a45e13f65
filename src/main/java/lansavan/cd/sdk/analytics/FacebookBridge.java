package lansavan.cd.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import java.math.BigDecimal;
import java.util.Currency;

import lansavan.cd.sdk.base.OnCallBackListener;

/**
 * Facebook app events and deferred app links behind AnalyticsControl. Events logged before init
 * are dropped.
 */
public class FacebookBridge {
    private static AppEventsLogger mLogger;

    /**
     * True when the Facebook SDK classes are part of the app.
     */
    public static boolean support() {
        try {
            Class.forName("com.facebook.FacebookSdk");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void activateApp(Application application) {
        AppEventsLogger.activateApp(application);
    }

    public static void init(Application application) {
        FacebookSdk.sdkInitialize(application);
        mLogger = AppEventsLogger.newLogger(application);
    }

    /**
     * Hands on the target URL of the deferred app link; nothing is called back when no link is
     * waiting, so the link saved from an earlier launch stays.
     */
    public static void requestDeepLink(Context context, final OnCallBackListener callback) {
        AppLinkData.fetchDeferredAppLinkData(context, appLinkData -> {
            if (appLinkData != null && appLinkData.getTargetUri() != null) {
                callback.onCallBack(appLinkData.getTargetUri().toString());
            }
        });
    }

    public static void logEvent(String eventName, Bundle bundle) {
        if (mLogger != null) {
            mLogger.logEvent(eventName, bundle);
        }
    }

    public static void logPurchase(BigDecimal amount, Currency currency, Bundle bundle) {
        if (mLogger != null) {
            mLogger.logPurchase(amount, currency, bundle);
        }
    }

    public static void setUserID(String userId) {
        AppEventsLogger.setUserID(userId);
    }

    public static void onDestroy() {
        if (mLogger != null) {
            mLogger.flush();
        }
    }
}
