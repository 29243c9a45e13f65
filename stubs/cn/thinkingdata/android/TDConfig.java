// Stand-in for the ThinkingData analytics SDK's TDConfig: keeps the app key, server URL and mode.
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum {DEBUG}

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
