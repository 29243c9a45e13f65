// Stand-in for the ThinkingData analytics SDK (ThinkingAnalyticsSDK): logs each tracked event and
// user-property call instead of uploading it; the distinct id is made once per install.
package cn.thinkingdata.android;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private final TDConfig config;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /** One instance per app key; null without a config. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            return null;
        }
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    /**
     * The flag changes nothing in this stub, which only logs the call, whereas the real SDK turns
     * its own event logging on or off.
     */
    public static void enableTrackLog(boolean enable) {
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    public void user_set(JSONObject properties) {
        log("user_set " + properties);
    }

    public void user_add(JSONObject properties) {
        log("user_add " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        log("user_setOnce " + properties);
    }

    public synchronized String getDistinctId() {
        SharedPreferences sp = config.context.getSharedPreferences("thinkingdata_" + config.appId, 0);
        String id = sp.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }
}
