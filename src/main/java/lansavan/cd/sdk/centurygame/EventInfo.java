package lansavan.cd.sdk.centurygame;

import org.json.JSONObject;

/**
 * An event or user-property update buffered until the CenturyGame SDK is installed.
 */
public class EventInfo {
    public enum EventType {EVENT_NORMAL, PROPERTY_SET, PROPERTY_ADD, PROPERTY_SETONCE}

    public EventType CurEventType;
    public String CurEventName;
    public JSONObject CurEventValue;

    public EventInfo(EventType eventType, String eventName, JSONObject eventValue) {
        CurEventType = eventType;
        CurEventName = eventName;
        CurEventValue = eventValue;
    }
}
