package lansavan.cd.sdk.firecrashlytics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends Unity exceptions to Crashlytics as non-fatal reports: the exception message with the Unity
 * stack as the report's trace, reason and type as custom keys.
 */
public class FireCrashlyticsCenter {

    /**
     * One Unity stack line, "Class:Method (args) (at File.cs:12)" or "Class.Method (args)".
     */
    private static final Pattern FRAME =
        Pattern.compile("^\\s*(.+)[:.]([^:.\\s(]+)\\s*\\(.*?\\)(?:\\s*\\(at (.+):(\\d+)\\))?");

    /** Thrown by nothing: carries a Unity exception into the report. */
    static class UnityException extends Exception {
        UnityException(String message) {
            super(message);
        }
    }

    public void send2Crashlytics(String reason, String type, String errorMessage, String stack) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("reason", reason);
        crashlytics.setCustomKey("type", type);
        UnityException exception = new UnityException(errorMessage);
        List<StackTraceElement> frames = new ArrayList<>();
        for (String line : stack == null ? new String[0] : stack.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            Matcher m = FRAME.matcher(line);
            frames.add(m.find()
                ? new StackTraceElement(m.group(1), m.group(2), m.group(3),
                    m.group(4) == null ? -1 : Integer.parseInt(m.group(4)))
                : new StackTraceElement(line.trim(), "", null, -1));
        }
        exception.setStackTrace(frames.toArray(new StackTraceElement[0]));
        crashlytics.recordException(exception);
    }

    /**
     * A JSON array of reports, each {reason, type, errorMessage, stack}.
     */
    public void send2CrashlyticsBatch(String json) {
        JSONArray reports = JSON.parseArray(json);
        for (int i = 0; i < reports.size(); i++) {
            JSONObject report = reports.getJSONObject(i);
            send2Crashlytics(report.getString("reason"), report.getString("type"),
                report.getString("errorMessage"), report.getString("stack"));
        }
    }
}
