/*
 * Connects the game to the CenturyGame SDK: it installs the SDK, logs the player in, and routes
 * analytics events and user property updates. init installs the SDK at most once per process,
 * because mIsInit is static. On success, init starts the login, marks the class initialized and
 * replays everything buffered before that point. Until then, the static sendEvent and userProperty
 * methods append to a shared static buffer instead of sending. Login results arrive through the
 * CGAccount.Delegate callbacks and reach the ICenturyGameResult listener as an fpid with a user
 * property object, or as a null fpid with error details.
 */
package lansavan.cd.sdk.centurygame;

import android.app.Activity;
import android.text.TextUtils;

import com.centurygame.sdk.CGError;
import com.centurygame.sdk.CGSdk;
import com.centurygame.sdk.CGSettings;
import com.centurygame.sdk.account.CGAccount;
import com.centurygame.sdk.account.CGAccountType;
import com.centurygame.sdk.account.CGSession;
import com.centurygame.sdk.account.bean.CountryCallingCodeBean;
import com.centurygame.sdk.internal.UserInfo;
import com.centurygame.sdk.marketing.adjust.CGAdjustHelper;
import com.centurygame.sdk.marketing.thinkinggame.CGThinkinggameHelper;
import com.centurygame.sdk.payment.googleiab.CGGoogleiabHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.analytics.AdjustTokenMap;
import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.log.LogCenter;

public class CenturyGameCenter implements CGAccount.Delegate {
    /**
     * Static, so it is shared by all instances. A later init call on any instance only replaces
     * the listener.
     */
    private static boolean mIsInit;
    /**
     * Holds events and property updates made before install succeeds; flushBuffer replays them in
     * insertion order.
     */
    private static ArrayList<EventInfo> mEventBuffer = new ArrayList<>();
    private ICenturyGameResult mListener;
    private String mFpid;
    private boolean mIsNewUser;
    private boolean mIsLogined;

    public void init(final Activity activity, ICenturyGameResult iCenturyGameResult) {
        // The listener is replaced even when the SDK is already installed, so the latest caller
        // receives later login callbacks.
        mListener = iCenturyGameResult;
        if (mIsInit) {
            return;
        }
        AnalyticsCenter.sendLaunchChart("init_cg_sdk");
        CGSdk.install(new CGSettings.Build().setPlatformType(CGSettings.PlatformType.android).builder(), new CGSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                LogCenter.eTest("century game sdk init success");
                login();
                // mIsInit must be true before flushBuffer runs. The replayed calls check it, and
                // while it is false they would append to the very list being iterated.
                mIsInit = true;
                flushBuffer();
            }

            @Override
            public void onError(CGError e) {
                // An install failure reaches the listener as a login with null fpid and null
                // properties. mIsInit stays false, so later events keep buffering.
                if (mListener != null) {
                    mListener.onLogin(null, null);
                }
                LogCenter.eTest(String.format("century game sdk init failed: %s", e.toJsonString()));
            }
        });
    }

    public void flushBuffer() {
        if (mEventBuffer == null || mEventBuffer.size() <= 0) {
            return;
        }

        // Replays each entry through the same public methods, which now send directly. A null
        // entry stops the replay at that point.
        for (EventInfo curEventInfo : mEventBuffer) {
            if (curEventInfo == null) return;
            EventInfo.EventType eventType = curEventInfo.CurEventType;
            if (eventType == EventInfo.EventType.EVENT_NORMAL) {
                CenturyGameCenter.sendEvent(curEventInfo.CurEventName, curEventInfo.CurEventValue);
            } else if (eventType == EventInfo.EventType.PROPERTY_SET) {
                CenturyGameCenter.userPropertySet(curEventInfo.CurEventValue);
            } else if (eventType == EventInfo.EventType.PROPERTY_ADD) {
                CenturyGameCenter.userPropertyAdd(curEventInfo.CurEventValue);
            } else if (eventType == EventInfo.EventType.PROPERTY_SETONCE) {
                CenturyGameCenter.userPropertySetOnce(curEventInfo.CurEventValue);
            }
        }
    }

    public void sendPayInfo(String payInfo, String payResultURL) {
        // Both the purchase JSON and the result URL are required; if either is empty, nothing is
        // sent.
        if (TextUtils.isEmpty(payInfo)) return;
        if (TextUtils.isEmpty(payResultURL)) return;
        // Invalid purchase JSON throws before call_bi or the payment call, and the exception is
        // only printed.
        try {
            JSONObject jsonObject = new JSONObject(payInfo);
            // developerPayload is removed before the purchase JSON goes to paymentServerApi.
            if (jsonObject.has("developerPayload")) {
                jsonObject.remove("developerPayload");
            }
            CenturyGameCenter.sendEvent("call_bi", null);
            CGGoogleiabHelper.getInstance().paymentServerApi(jsonObject.toString(), payResultURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInstallTime(long time) {
    }

    /**
     * Empty event names are rejected before buffering. After install, an event is tracked through
     * Adjust only when AdjustTokenMap maps its name to a non-empty token; otherwise it is dropped.
     */
    public static void sendEvent(String eventName, JSONObject properties) {
        if (TextUtils.isEmpty(eventName)) return;
        if (!mIsInit && mEventBuffer != null) {
            mEventBuffer.add(new EventInfo(EventInfo.EventType.EVENT_NORMAL, eventName, properties));
            return;
        }
        String token = AdjustTokenMap.getEventToken(eventName);
        if (!TextUtils.isEmpty(token)) {
            CGAdjustHelper.getInstance().adjustTrackEvent(token);
        }
    }

    /**
     * Before install the call is buffered even when properties is null; after install a null is
     * ignored. userPropertySetOnce and userPropertyAdd differ from this method only in the
     * SetUserType they pass.
     */
    public static void userPropertySet(JSONObject properties) {
        if (!mIsInit && mEventBuffer != null) {
            mEventBuffer.add(new EventInfo(EventInfo.EventType.PROPERTY_SET, "", properties));
            return;
        }
        if (properties == null) return;
        CGThinkinggameHelper.getInstance().TGUserSet(properties, CGThinkinggameHelper.SetUserType.USER_SET);
    }

    public static void userPropertySetOnce(JSONObject properties) {
        if (!mIsInit && mEventBuffer != null) {
            mEventBuffer.add(new EventInfo(EventInfo.EventType.PROPERTY_SETONCE, "", properties));
            return;
        }
        if (properties == null) return;
        CGThinkinggameHelper.getInstance().TGUserSet(properties, CGThinkinggameHelper.SetUserType.USER_SETONCE);
    }

    public static void userPropertyAdd(JSONObject properties) {
        if (!mIsInit && mEventBuffer != null) {
            mEventBuffer.add(new EventInfo(EventInfo.EventType.PROPERTY_ADD, "", properties));
            return;
        }
        if (properties == null) return;
        CGThinkinggameHelper.getInstance().TGUserSet(properties, CGThinkinggameHelper.SetUserType.USER_ADD);
    }

    /**
     * Registers this object as the account delegate before logging in, so the result reaches
     * onLoginSuccess or onLoginError. A cached session logs in from the cache; otherwise an
     * Express login runs and mIsNewUser marks it.
     */
    private void login() {
        CGAccount.getInstance().setDelegate(this);

        if (CGAccount.getInstance().isUserLoggedIn()) {
            LogCenter.eTest("login centurygame from cache");
            CGAccount.getInstance().login(CGAccountType.Cache);
        } else {
            LogCenter.eTest("login centurygame by visitor");
            mIsNewUser = true;
            CGAccount.getInstance().login(CGAccountType.Express);
        }
    }

    @Override
    public void onLoginSuccess(CGSession cgSession) {
        // The game server is started on login success and on login error alike.
        CGSdk.startGameServer();
        mIsLogined = true;
        if (cgSession != null) {
            mFpid = cgSession.getFpid();
            // logUserLogin is sent only for logins from the cache; new Express logins skip it.
            if (mIsNewUser) {
                LogCenter.eTest(String.format("login centurygame by visitor success: %s", mFpid));
            } else {
                LogCenter.eTest(String.format("login centurygame from cache success: %s", mFpid));
                CGSdk.logUserLogin(mFpid);
            }
            UserInfo userInfo = new UserInfo();
            userInfo.update("", mFpid, "", "", "", false);
            CGSdk.logUserInfoUpdate(userInfo);
            // The fpid is also wrapped as the u_sdk_fpid property and handed to the listener.
            JSONObject userProperty = new JSONObject();
            try {
                userProperty.put("u_sdk_fpid", mFpid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With a null session, mIsLogined is still set but the listener is never notified.
            if (mListener != null) {
                mListener.onLogin(mFpid, userProperty);
          }
        }
    }

    @Override
    public void onLoginError(CGError cgError) {
        CGSdk.startGameServer();
        // Errors reach the listener only if no login has succeeded yet. After a success, a later
        // error is only logged.
        if (!mIsLogined) {
            if (mListener != null) {
                JSONObject eventParam = new JSONObject();
                try {
                    eventParam.put("errorCode", cgError.getErrCode());
                    eventParam.put("errorInfo", cgError.toJsonString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mListener.onLogin(null, eventParam);
            }
        }

        LogCenter.e("login failed");
    }

    //region 无用回调

    @Override
    public void onCloseUserCenter() {

    }

    @Override
    public void onBindSocialInfo(boolean b, JSONArray jsonArray) {

    }

    @Override
    public void onSendSmsCodeSuccess(String s) {

    }

    @Override
    public void onSendSmsCodeError(CGError cgError) {

    }

    @Override
    public void onResetMobilePasswordSuccess(String s) {

    }

    @Override
    public void onResetMobilePasswordError(CGError cgError) {

    }

    @Override
    public void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> list) {

    }

    @Override
    public void onCountryCallingCodeError(CGError cgError) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onResetPasswordPending(String s) {

    }

    @Override
    public void onResetPasswordError(CGError cgError) {

    }

    @Override
    public void onBindOrLoginWithConfirm(String s) {

    }

    @Override
    public void onBindOrLoginSuccess(boolean b, CGSession cgSession) {

    }

    @Override
    public void onBindOrLoginError(CGError cgError) {

    }

    @Override
    public void onBindAccountSuccess(CGSession cgSession) {

    }

    @Override
    public void onBindAccountError(CGError cgError) {

    }

    //endregion
}
