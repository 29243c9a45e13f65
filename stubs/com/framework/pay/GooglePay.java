// Stands in for the store billing SDK (com.framework.pay.GooglePay). No store is reached: it answers
// unpaid, so a purchase ends in onPayFailed with the reason and nothing is owned. Only a test's own
// call to setPaying(true) makes a purchase succeed; a paid purchase stays owned until its token is
// consumed.
package com.framework.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GooglePay {
    private static Activity sActivity;
    private static OnPayListener sListener;
    private static boolean sPaying;
    /** Owned purchases as JSON, by purchase token. */
    private static final Map<String, String> sOwned = new LinkedHashMap<>();

    public static void initPaySDK(Activity activity) {
        sActivity = activity;
    }

    public static boolean supportSubs() {
        return sActivity != null;
    }

    public static void setPayListener(OnPayListener listener) {
        sListener = listener;
    }

    /** Test switch only (no project code calls it): paying or unpaid, with nothing owned either way. */
    public static synchronized void setPaying(boolean paying) {
        sPaying = paying;
        sOwned.clear();
    }

    /** Answers with the products asked for; an empty request gets no answer. */
    public static void requestGoogleProducts(List<Product> products, String methodName) {
        OnPayListener listener = sListener;
        if (listener != null && products != null && !products.isEmpty()) {
            listener.onRequestProducts(new ArrayList<>(products));
        }
    }

    public static void payForProductWithId(String productId, String developerPayload) {
        OnPayListener listener = sListener;
        if (listener == null) {
            return;
        }
        if (sActivity == null || !sPaying) {
            listener.onPayFailed("billing unavailable: " + productId + " not paid");
            return;
        }
        if (productId == null || productId.isEmpty()) {
            listener.onPayFailed("item unavailable: no product id");
            return;
        }
        JSONObject purchase = new JSONObject(true);
        purchase.put("productId", productId);
        purchase.put("purchaseTime", System.currentTimeMillis());
        String token = UUID.randomUUID().toString();
        purchase.put("purchaseToken", token);
        purchase.put("developerPayload", developerPayload);
        String json = purchase.toJSONString();
        synchronized (GooglePay.class) {
            sOwned.put(token, json);
        }
        listener.onPaySuccess(json);
    }

    public static synchronized ArrayList<String> getOwnedProducts() {
        return new ArrayList<>(sOwned.values());
    }

    public static synchronized void consumePurchase(String purchaseToken) {
        sOwned.remove(purchaseToken);
    }

    /** Ends the session with the store; owned purchases stay with the store. */
    public static void destroy() {
        sListener = null;
        sActivity = null;
    }
}
