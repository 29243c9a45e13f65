package lansavan.cd.sdk.base;

/**
 * A one-shot result handed back as a string.
 */
public interface OnCallBackListener {

    void onCallBack(String result);
}
