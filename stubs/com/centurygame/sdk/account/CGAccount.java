// Stand-in for the CenturyGame SDK's account service (CGAccount): an Express login makes a new
// fpid and keeps its session for the process; a Cache login gives the kept session back.
package com.centurygame.sdk.account;

import android.util.Log;

import com.centurygame.sdk.CGError;
import com.centurygame.sdk.account.bean.CountryCallingCodeBean;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class CGAccount {
    private static final CGAccount INSTANCE = new CGAccount();
    private Delegate delegate;
    private CGSession session;

    public static CGAccount getInstance() {
        return INSTANCE;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public synchronized boolean isUserLoggedIn() {
        return session != null;
    }

    public void login(CGAccountType type) {
        CGSession result;
        synchronized (this) {
            if (type == CGAccountType.Express) {
                session = new CGSession(UUID.randomUUID().toString().replace("-", ""));
            }
            result = session;
        }
        Log.i("CGAccount", "login " + type + (result == null ? " failed" : " " + result.getFpid()));
        if (delegate == null) {
            return;
        }
        if (result == null) {
            delegate.onLoginError(new CGError(2, "no cached session"));
        } else {
            delegate.onLoginSuccess(result);
        }
    }

    public interface Delegate {
        void onLoginSuccess(CGSession session);

        void onLoginError(CGError error);

        void onCloseUserCenter();

        void onBindSocialInfo(boolean success, JSONArray socialInfo);

        void onSendSmsCodeSuccess(String s);

        void onSendSmsCodeError(CGError error);

        void onResetMobilePasswordSuccess(String s);

        void onResetMobilePasswordError(CGError error);

        void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> list);

        void onCountryCallingCodeError(CGError error);

        void onLogout();

        void onResetPasswordPending(String s);

        void onResetPasswordError(CGError error);

        void onBindOrLoginWithConfirm(String s);

        void onBindOrLoginSuccess(boolean b, CGSession session);

        void onBindOrLoginError(CGError error);

        void onBindAccountSuccess(CGSession session);

        void onBindAccountError(CGError error);
    }
}
