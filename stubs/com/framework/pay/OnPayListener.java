// Stands in for the store billing SDK's listener (com.framework.pay): the six callbacks PayCenter overrides.
package com.framework.pay;

import java.util.ArrayList;

public interface OnPayListener {
    void onPaySuccess(String purchase);

    void onPayFailed(String reason);

    void onPayCancel();

    void onRequestProducts(ArrayList products);

    void onSeverConfigDataSuccess(String data);

    void onSeverConfigDataFailed(String error, String data);
}
