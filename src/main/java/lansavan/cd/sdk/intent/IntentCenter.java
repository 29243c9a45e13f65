package lansavan.cd.sdk.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.push.PushConst;

/**
 * Reads how the game was started from the activity's current intent: a tapped push (its source
 * and content) or a link in the intent's data.
 */
public class IntentCenter {
    /** Launch types reported by getLaunchType. */
    public static final int LAUNCH_NORMAL = 0;
    public static final int LAUNCH_FCM_PUSH = 1;
    public static final int LAUNCH_LOCAL_PUSH = 2;
    public static final int LAUNCH_LOCAL_PUSH_REBOOT = 3;

    private int mLaunchType = LAUNCH_NORMAL;
    private String mLaunchContent = "";
    private String mFbReceiveOriData = "";
    private String mFbReceiveBuffer = "";
    private String mFbDeferredReceiveBuffer = "";

    /**
     * Every call replaces the launch type and content, so a plain intent reads as type 0. A link is
     * kept as received, without its "scheme://" for TurnFromFbCallBack, and whole for
     * getDeepLinkInfo; an intent without data leaves the last link in place.
     */
    public void getIntentInfo(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("push_from");
        String localType = intent.getStringExtra("local_push_type");
        String source = TextUtils.isEmpty(from) ? localType : from;
        mLaunchType = LAUNCH_NORMAL;
        if (PushConst.PushSource.FcmPush.toString().equals(source)) {
            mLaunchType = LAUNCH_FCM_PUSH;
        } else if (PushConst.PushSource.LocalPush_Reboot.toString().equals(source)) {
            mLaunchType = LAUNCH_LOCAL_PUSH_REBOOT;
        } else if (!TextUtils.isEmpty(source) || intent.hasExtra("local_push_content")) {
            // LocalPush, a type of the game's own (OpenPush with a type) or none at all
            mLaunchType = LAUNCH_LOCAL_PUSH;
        }
        String content = intent.getStringExtra("local_push_content");
        mLaunchContent = content == null ? "" : content;
        LogCenter.eTest("launch type: " + mLaunchType + ", title: " + intent.getStringExtra("local_push_title")
                + ", content: " + mLaunchContent);

        Uri data = intent.getData();
        if (data != null) {
            mFbReceiveOriData = data.toString();
            String scheme = data.getScheme() == null ? "" : data.getScheme() + "://";
            mFbReceiveBuffer = mFbReceiveOriData.startsWith(scheme) ? mFbReceiveOriData.substring(scheme.length()) : mFbReceiveOriData;
            mFbDeferredReceiveBuffer = mFbReceiveOriData;
            LogCenter.eTest("launch link: " + mFbReceiveOriData);
        }
    }

    public int getLaunchType() {
        return mLaunchType;
    }

    public String getLaunchContent() {
        return mLaunchContent;
    }

    public String getFbReceiveOriData() {
        return mFbReceiveOriData;
    }

    public String getFbReceiveBuffer() {
        return mFbReceiveBuffer;
    }

    public void setFbReceiveBuffer(String buffer) {
        mFbReceiveBuffer = buffer;
    }

    public String getFbDeferredReceiveBuffer() {
        return mFbDeferredReceiveBuffer;
    }

    public void setFbDeferredReceiveBuffer(String buffer) {
        mFbDeferredReceiveBuffer = buffer;
    }
}
