/*
 * Routes the app's analytics calls to a ThinkingAnalytics wrapper and to Facebook and Firebase
 * bridges, each used only when its support() check passes. initTGA runs first: it activates
 * ThinkingData, sends an unenriched "application_called" event and registers the lifecycle
 * listener. initWithActivity then loads the shared event fields, fetches the advertising id and
 * starts the session timer. Static state links the lifecycle listener, the timer and
 * sendCloseSessionEvent into sessions: they start when the first activity starts and end when the
 * last one stops. The deep link is cached in memory and in the "user" preferences.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.TimerTools;
import lansavan.cd.sdk.tools.Tools;

public class AnalyticsControl {

    /**
     * False once the first start has been seen, so only later returns to the foreground send a
     * hot-start event; the cold start is sent by ThinkingData.initWithActivity. onDestroy sets it
     * back to true.
     */
    private static boolean isFirst = true;
    private static String mUrl = "";
    /**
     * Counts started-but-not-stopped activities to mark where a session starts and ends.
     */
    private static Application.ActivityLifecycleCallbacks mTotalActivityCountListener = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Going from zero to one started activity begins a session, so the tick count is reset
            // here.
            if (resumeActivityCount == 0) {
                mSessionTime = 0;
                if (!isFirst) {
                    ThinkingData.sendNewSessionEvent(false);
                }
                isFirst = false;
            }

            resumeActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            resumeActivityCount--;
            // The last visible activity stopped, so the session is closed with its accumulated
            // tick count.
            if (resumeActivityCount == 0) {
                sendCloseSessionEvent();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * Ticks counted by the timer started in initWithActivity; reset when a session starts or when
     * a close event is built.
     */
    private static long mSessionTime;
    public static int resumeActivityCount;

    /**
     * Must run before any other ThinkingData call, because it creates the TDConfig that every
     * later instance lookup depends on.
     */
    public static void initTGA(Application app, boolean isDebug) {
        ThinkingData.active(app, isDebug);
        ThinkingData.sendEventWithoutDefaultProperty("application_called", null);

        app.registerActivityLifecycleCallbacks(mTotalActivityCountListener);
    }

    /**
     * The advertising id arrives asynchronously. Everything after it waits in its callback: the
     * once-only registration properties, the Firebase instance id, the session timer and the
     * caller's callback, which receives "". Exceptions in the property and timer steps are
     * swallowed, so the caller's callback still runs.
     */
    public static void initWithActivity(final Application application, final OnCallBackListener callback) {
        ThinkingData.initWithActivity(application.getApplicationContext());
        Tools.requestAdvertisingId(application, new OnCallBackListener() {
            @Override
            public void onCallBack(String advertisingId) {
                // Stored globally so that ThinkingData.sendEvent can attach it as "idfa" to every
                // later event.
                SDKManager.GAID = advertisingId;
                try {
                    JSONObject object = new JSONObject();
                    object.put("idfa", advertisingId);
                    object.put("sdk_register_version", Tools.getGameVersionCode(application));
                    object.put("sdk_register_version_build", Tools.getGameBuildCode(application));
                    object.put("sdk_register_date", new Date());
                    object.put("sdk_country_code", Tools.getSysCountry());
                    ThinkingData.setOnceProperty(object);
                } catch (Exception e) {
                }
                try {
                    if (FirebaseBridge.support()) {
                        FirebaseBridge.setAppInstanceIdListener(new OnCallBackListener() {
                            @Override
                            public void onCallBack(String firebaseUid) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("firebase_u_id", firebaseUid);
                                    ThinkingData.setOnceProperty(object);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Each tick adds one to mSessionTime, which sendCloseSessionEvent later
                    // reports.
                    TimerTools.startTimer(new OnCallBackListener() {
                        @Override
                        public void onCallBack(String s) {
                            mSessionTime++;
                        }
                    });
                } catch (Exception e) {
                }
                if (callback != null) {
                    callback.onCallBack("");
                }
            }
        });
    }

    public static void initFBAndFirebaseCallback(Application application) {
        sendLaunchChart("init_facebook");
        if (FacebookBridge.support()) {
            FacebookBridge.activateApp(application);
        }
        if (FacebookBridge.support()) {
            FacebookBridge.init(application);
        }
        sendLaunchChart("init_firebase");
        if (FirebaseBridge.support()) {
            FirebaseBridge.init(application);
        }

        // Reloads the last stored deep link so that getDeepLink has a value before a new
        // requestDeepLink answer arrives.
        mUrl = new SharedPreferencesUtils(application, "user").get("DeepLinkUrl", "");
    }

    /**
     * The callback fires only when Facebook is supported and answers; a null context returns
     * without calling it. Each answer replaces the in-memory link and the copy in the "user"
     * preferences.
     */
    public static void requestDeepLink(final Context context, final OnCallBackListener callback) {
        if (context == null) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.requestDeepLink(context, new OnCallBackListener() {
                @Override
                public void onCallBack(String url) {
                    mUrl = url;
                    SharedPreferencesUtils spUtil = new SharedPreferencesUtils(context, "user");
                    spUtil.put("DeepLinkUrl", mUrl);
                    spUtil.apply();
                    if (callback != null) {
                        callback.onCallBack(mUrl);
                    }
                }
            });
        }
    }

    public static void onPause() {
        ThinkingData.onPause();
    }

    public static void onResume() {
        ThinkingData.onResume();
    }

    public static void onDestroy() {
        ThinkingData.onDestroy();
        if (FacebookBridge.support()) {
            FacebookBridge.onDestroy();
        }
        if (FirebaseBridge.support()) {
            FirebaseBridge.onDestroy();
        }
        // Resetting isFirst means the next first activity start after this sends no hot-start
        // event; resumeActivityCount is left unchanged.
        mUrl = "";
        isFirst = true;
    }

    public static void sendFacebookEvent(final String eventName, final Bundle params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.logEvent(eventName, params);
        }
    }

    public static void sendLaunchChart(final String e_action) {
        ThinkingData.sendLaunchChart(e_action);
    }

    /**
     * A null bundle becomes "{}", so the event is still sent with only the common properties.
     */
    public static void sendThinkingDataEvent(final String eventName, final Bundle params) {
        ThinkingData.sendEvent(eventName,getJson(params).toString());

    }

    public static void sendThinkingDataEventByJson(String eventName, String json) {

        // An empty or null string becomes "{}" rather than failing to parse.
        if (TextUtils.isEmpty(json))
        {
            ThinkingData.sendEvent(eventName,"{}");
        }
        else{
            ThinkingData.sendEvent(eventName,json);
        }
    }

    public static void sendFirebaseEvent(final String eventName, final Bundle params) {
        if (FirebaseBridge.support()) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            // The "_fba" suffix tells these apart from standard events, for example "level_up" is
            // logged as "level_up_fba".
            FirebaseBridge.logEvent(eventName + "_fba", params);
        }
    }

    public static void sendFirebaseStandardEvent(final String eventName, final Bundle params) {
        if (FirebaseBridge.support()) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            FirebaseBridge.logEvent(eventName, params);
        }
    }

    public static void setFirebaseUserProperty(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (FirebaseBridge.support()) {
            FirebaseBridge.setUserProperty(key, value);
        }
    }

    /**
     * Copies every non-null bundle value under its key. A value that JSONObject.put rejects, such
     * as a NaN double, is dropped silently.
     */
    private static JSONObject getJson(Bundle params) {
        if (params == null) {
            return new JSONObject();
        }
        JSONObject obj = new JSONObject();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            Object o = params.get(key);
            if (o != null) {
                try {
                    obj.put(key, o);
                } catch (Exception e) {
                }
            }
        }

        return obj;
    }

    /**
     * Double, Long and Integer values keep their numeric type. Any other value, including booleans
     * and nested objects, is stored as its String.valueOf text. Null or unparsable JSON gives an
     * empty bundle.
     */
    private static Bundle getEventBundle(String jsonText) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
        }
        return bundle;
    }

    public static void sendPurchaseEvent(Context context, double value, String currency, String paramsJson) {
        Bundle eventBundle = getEventBundle(paramsJson);
        if (FacebookBridge.support()) {
            try {
                // Currency.getInstance throws for a null or unknown currency code; the purchase is
                // then only logged and not sent.
                FacebookBridge.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), eventBundle);
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        }

    }

    /**
     * Writes the property to the ThinkingData user profile, then mirrors it to Firebase through
     * the same empty-key check.
     */
    public static void setUserProperty(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            ThinkingData.setUserProperty(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setFirebaseUserProperty(key, value);
    }

    public static void setAddedProperty(final String key, final Number value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            ThinkingData.setAddedProperty(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnceProperty(final String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            ThinkingData.setOnceProperty(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Facebook and Firebase get the id even without an activity; Tools and ThinkingData are
     * updated only when an activity is given.
     */
    public static void setUserId(Activity activity, final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.setUserID(userId);
        }
        if (FirebaseBridge.support()) {
            FirebaseBridge.setUserID(userId);
        }
        if (activity != null) {
            Tools.setUserId(activity, userId);
            ThinkingData.setUserId(activity, userId);
        }
    }

    public static String getDeepLink() {
        return mUrl;
    }

    public static  String getUserDistinctId(Context context) {
        if (context != null) {
            return ThinkingData.getUserDistinctId(context);
        } else {
            return "";
        }
    }

    /**
     * Sessions under two ticks are dropped. For example, 1 tick sends nothing and keeps the count,
     * while 5 ticks send "sdk_session_time": 5. The counter is zeroed after the value is copied
     * into the JSON, so a second close call sends nothing.
     */
    public static void sendCloseSessionEvent() {
        if (mSessionTime < 2) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("sdk_session_time", mSessionTime);
            mSessionTime = 0;
            ThinkingData.sendEvent("sdk_close_session", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
