package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.app.Application;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONObject;

import lansavan.cd.sdk.centurygame.CenturyGameCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

/**
 * Joins SDKManager to AnalyticsControl: starts the analytics SDKs, the CenturyGame login and
 * forwards the events and properties Unity sends.
 */
public class AnalyticsCenter {

    /**
     * Runs before the activity's first onStart, so AnalyticsControl counts that start as the
     * cold-start session.
     */
    public void initAnalytics(Activity activity) {
        Application application = activity.getApplication();
        AnalyticsControl.initTGA(application, Tools.isApkInDebug(activity));
        AnalyticsControl.initFBAndFirebaseCallback(application);
        AnalyticsControl.initWithActivity(application, null);
        AnalyticsControl.requestDeepLink(activity, url -> LogCenter.eTest("deep link: " + url));
    }

    /**
     * Logs in to CenturyGame; the login's user properties go to ThinkingData and Firebase, a
     * failure is sent as an event holding the error.
     */
    public void init(Activity activity) {
        new CenturyGameCenter().init(activity, (fpid, properties) -> {
            if (fpid == null) {
                AnalyticsControl.sendThinkingDataEventByJson("sdk_cg_login_error",
                        properties == null ? null : properties.toString());
                return;
            }
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                AnalyticsControl.setUserProperty(key, properties.optString(key));
            }
        });
    }

    public void SendAnalyticsEvent(String eventName, String data) {
        AnalyticsControl.sendThinkingDataEventByJson(eventName, data);
    }

    public void SendLaunchEvent(Activity activity, String action) {
        sendLaunchChart(action);
    }

    /**
     * Sends event key with value stored under key1.
     */
    public void SendLaunchEvent(String key, String value, String key1) {
        try {
            AnalyticsControl.sendThinkingDataEventByJson(key, new JSONObject().put(key1, value).toString());
        } catch (Exception e) {
            LogCenter.e("SendLaunchEvent: " + e);
        }
    }

    /**
     * group 0 sets the property, 1 adds the value as a number, 2 sets it only once.
     */
    public void SendProperty(Activity activity, String key, String value, int group) {
        try {
            if (group == 0) {
                AnalyticsControl.setUserProperty(key, value);
            } else if (group == 1) {
                AnalyticsControl.setAddedProperty(key, new BigDecimal(value));
            } else if (group == 2) {
                AnalyticsControl.setOnceProperty(key, value);
            } else {
                LogCenter.e("SendProperty: unknown group " + group);
            }
        } catch (Exception e) {
            LogCenter.e("SendProperty: " + e);
        }
    }

    public void SendPurchaseEvent(Activity activity, double price, String currency, String productId) {
        try {
            AnalyticsControl.sendPurchaseEvent(activity, price, currency,
                    new JSONObject().put("fb_content_id", productId).toString());
        } catch (Exception e) {
            LogCenter.e("SendPurchaseEvent: " + e);
        }
    }

    public static void sendLaunchChart(String action) {
        AnalyticsControl.sendLaunchChart(action);
    }
}
