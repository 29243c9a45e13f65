// Stand-in for the CenturyGame SDK's error (CGError): a code and a message.
package com.centurygame.sdk;

import org.json.JSONObject;

public class CGError {
    private final int errCode;
    private final String errMsg;

    public CGError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("errCode", errCode).put("errMsg", errMsg).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
