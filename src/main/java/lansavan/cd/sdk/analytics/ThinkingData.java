/*
 * Wraps a single ThinkingAnalytics instance that is created lazily from a TDConfig built in
 * active(). initWithActivity then fills static fields: language, package, versions, play-day and
 * retention-day counters. sendEvent merges these fields into every event, passes it to
 * ThinkingAnalytics track and forwards it to CenturyGameCenter. User-property setters pass JSON to
 * the instance's user_set, user_add and user_setOnce. Every failure is swallowed, so analytics
 * errors never reach callers.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.centurygame.CenturyGameCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class ThinkingData {
    /**
     * Play and retention day counts, attached to every sendEvent payload and also written once as
     * user properties.
     */
    private static int mPlayDay;
    private static int mRetentionDay;
    private static int appCode;
    private static String lan = "";
    private static String packageName = "";
    private static String pluginVersion = "";
    private static int pluginCode;


    private static ThinkingAnalyticsSDK mCGTDInstance;
    private static TDConfig mCGTDConfig;

    /**
     * Both resource strings must exist; a missing one makes getString throw, which this method
     * does not catch.
     */
    public static void active(Context context, boolean isDebug) {
        String tgaAppKey = context.getResources().getString(ResourcesHelper.getStringId(context, "sdk_cg_thinkingdata_key"));
        String tgaUrl = context.getResources().getString(ResourcesHelper.getStringId(context, "sdk_cg_tga_url"));

        LogCenter.eTest("init tga");
        initCGTGA(context, tgaAppKey, tgaUrl, isDebug);
    }

    /**
     * Must follow active(); it fills the fields sendEvent attaches, so events sent earlier carry
     * only the empty defaults.
     */
    public static void initWithActivity(Context context) {
        packageName = context.getPackageName();
        pluginVersion = Tools.getPluginVersion(context);
        pluginCode = Tools.getPluginVersionCode(context);
        appCode = Tools.getGameBuildCode(context);
        lan = getSysLanguage();

        SharedPreferencesUtils sp = new SharedPreferencesUtils(context, "app_data");
        // The install time is written only when absent, so it keeps the first launch time for as
        // long as the "app_data" preferences last.
        long installTime = sp.get("installTime", 0L);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sp.put("installTime", installTime);
        }
        long startTime = sp.get("appStartTime", 0L);
        mPlayDay = sp.get("appPlayDay", 0);
        // The play-day counter grows by one when getDataGapCount finds a positive gap between the
        // last start and now, so it counts days with at least one launch.
        if (Tools.getDataGapCount(startTime, System.currentTimeMillis()) > 0) {
            mPlayDay++;
            sp.put("appPlayDay", mPlayDay);
        }
        sp.put("appStartTime", System.currentTimeMillis());
        sp.apply();
        // The retention day is the day gap from install to now.
        mRetentionDay = Tools.getDataGapCount(installTime, System.currentTimeMillis());
        JSONObject object = new JSONObject();
        try {
            object.put("sdk_update_version", Tools.getGameVersionCode(context));
            object.put("sdk_update_version_build", Tools.getGameBuildCode(context));
            object.put("sdk_update_date", new Date());
            object.put("sdk_play_day", mPlayDay);
            object.put("sdk_retention_day", mRetentionDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the counters are set, so the new_device and cold-start events carry the
        // current play and retention days.
        checkNewDevice(context);
        sendNewSessionEvent(true);
        setUserProperty(object);
    }

    public static void checkNewDevice(Context context) {
        SharedPreferencesUtils sp = new SharedPreferencesUtils(context, "analysis");
        // The flag defaults to true, so "new_device" is sent on the first call and never again
        // while the preference persists.
        boolean isNewDevice = sp.get("new_device", true);
        if (isNewDevice) {
            sendEvent("new_device", null);
            sp.put("new_device", false);
            sp.apply();
        }
    }

    public static void sendLaunchChart(String e_action) {
        sendEvent("act_app_launch", String.format("{\"e_action\": %s}", e_action));
    }

    public static void setUserProperty(JSONObject object) {
        try {
        ThinkingAnalyticsSDK ta = cgInstance();
            if (ta != null) {
                ta.user_set(object);
            }
        } catch (Exception e) {
        }
    }

    public static void setAddedProperty(JSONObject object) {
        try {
            ThinkingAnalyticsSDK ta = cgInstance();
            if (ta != null) {
                ta.user_add(object);
            }
        } catch (Exception e) {
        }
    }

    public static void setOnceProperty(JSONObject object) {
        try {
            ThinkingAnalyticsSDK ta = cgInstance();
            if (ta != null) {
                ta.user_setOnce(object);
            }
        } catch (Exception e) {
        }
    }

    public static void sendNewSessionEvent(boolean isColdStart) {
        sendEvent("new_session", String.format("{\"e_action\": %s}", isColdStart ? "cold_start" : "hot_start"));
    }

    public static void sendEvent(String event, String json) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // Null or invalid JSON falls back to an empty object, so the event is still tracked with
        // only the common fields.
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }

        try {
            // These fixed keys overwrite any caller values of the same name.
            object.put("lan", lan);
            object.put("pn", packageName);
            object.put("tf_plugin_version", pluginVersion);

            object.put("idfa", SDKManager.GAID);
            object.put("sdk_play_day", mPlayDay);
            object.put("sdk_retention_day", mRetentionDay);

            object.put("app_code", appCode);
            object.put("sdk_code", pluginCode);
        } catch (Exception e) {

        }

        try {
            ThinkingAnalyticsSDK ta = cgInstance();
            if (ta != null) {
                ta.track(event, object);
                if (Tools.isApkInDebug())
                    LogCenter.eTest("UnityAnalytics", event
                            + ", "
                            + (object.has("e_action") ? object.getString("e_action") : ""));
                // Forwarded only when a ThinkingAnalytics instance exists, so both sinks receive
                // the same enriched object.
                CenturyGameCenter.sendEvent(event, object);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used before initWithActivity has filled the common fields, for example by initTGA's
     * "application_called" event.
     */
    public static void sendEventWithoutDefaultProperty(String event, String json) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }

        try {
            ThinkingAnalyticsSDK ta = cgInstance();
            if (ta != null) {
                ta.track(event, object);
                if (Tools.isApkInDebug())
                    LogCenter.eTest("UnityAnalytics", event
                            + ", "
                            + (object.has("e_action") ? object.getString("e_action") : ""));
                CenturyGameCenter.sendEvent(event, object);
            }
        } catch (Exception e) {
        }
    }

    private static String getSysLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Only Chinese keeps the country, because it separates scripts: "zh_TW" versus "zh_CN",
        // while English stays "en".
        if (language.equals("zh")) {
            return language + "_" + country;
        } else {
            return language;
        }
    }

    public static void onPause() {
    }

    public static void onResume() {

    }

    public static void onDestroy() {
    }
    public static void setUserId(Activity activity, String userId) {
    }

    protected static  String getUserDistinctId(Context context) {
        try {
            ThinkingAnalyticsSDK ta = cgInstance();
            if (ta != null) {
                return ta.getDistinctId();
            }
        } catch (Exception e) {
        }
        return "";

    }

    /**
     * Caches the first instance. Before active() has set mCGTDConfig, the lookup is made with a
     * null config.
     */
    private static ThinkingAnalyticsSDK cgInstance() {
        if (mCGTDInstance == null) {
            mCGTDInstance =  ThinkingAnalyticsSDK.sharedInstance(mCGTDConfig);
        }
        return mCGTDInstance;
    }

    private static void initCGTGA(Context context, String appKey, String serverUrl, boolean isDebug) {
        // The config is built once; later calls with other keys or URLs reuse the first one and
        // only apply the debug settings.
        if (mCGTDConfig == null) {
            mCGTDConfig = TDConfig.getInstance(context, appKey, serverUrl);

        }


        if (isDebug) {
            //调试模式
            mCGTDConfig.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.sharedInstance(mCGTDConfig);


            //打开Log
            ThinkingAnalyticsSDK.enableTrackLog(true);
            LogCenter.eTest("cg_tga deviceId: " +cgInstance().getDeviceId());
        }
    }
}
