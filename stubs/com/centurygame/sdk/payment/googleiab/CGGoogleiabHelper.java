// Stand-in for the CenturyGame SDK's Google billing helper (CGGoogleiabHelper): logs the purchase
// data it is handed for the payment server.
package com.centurygame.sdk.payment.googleiab;

import android.util.Log;

public class CGGoogleiabHelper {
    private static final CGGoogleiabHelper INSTANCE = new CGGoogleiabHelper();

    public static CGGoogleiabHelper getInstance() {
        return INSTANCE;
    }

    public void paymentServerApi(String purchaseData, String resultUrl) {
        Log.i("CGGoogleiabHelper", "paymentServerApi " + resultUrl + " " + purchaseData);
    }
}
