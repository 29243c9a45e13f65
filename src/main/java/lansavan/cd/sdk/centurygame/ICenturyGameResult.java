package lansavan.cd.sdk.centurygame;

import org.json.JSONObject;

/**
 * Result of the CenturyGame login: the fpid and its user properties, or a null fpid and the
 * error (null when the SDK failed to install).
 */
public interface ICenturyGameResult {
    void onLogin(String fpid, JSONObject properties);
}
