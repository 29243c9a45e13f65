package lansavan.cd.sdk.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The events that also go to Adjust, each with the event token of the Adjust dashboard.
 */
public class AdjustTokenMap {
    private static final Map<String, String> TOKENS = new HashMap<>();

    static {
        TOKENS.put("new_device", "YOUR_ADJUST_NEW_DEVICE_TOKEN");
        TOKENS.put("new_session", "YOUR_ADJUST_NEW_SESSION_TOKEN");
        TOKENS.put("ads_revdata", "YOUR_ADJUST_AD_REVENUE_TOKEN");
        TOKENS.put("call_bi", "YOUR_ADJUST_PURCHASE_TOKEN");
    }

    /**
     * Null for an event that does not go to Adjust.
     */
    public static String getEventToken(String eventName) {
        return TOKENS.get(eventName);
    }
}
