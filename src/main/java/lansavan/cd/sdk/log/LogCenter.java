package lansavan.cd.sdk.log;

import android.app.Activity;
import android.util.Log;

import lansavan.cd.sdk.tools.Tools;

/**
 * SDK log. eTest lines are test output and show only while the debug switch is on; e and i
 * always show.
 */
public class LogCenter {

    private static final String TAG = "LansavanSDK";
    private static boolean mDebugSwitch = false;

    /**
     * Turns the test output on for a debuggable build, off otherwise.
     */
    public static void autoSetSwitch(Activity activity) {
        mDebugSwitch = Tools.isApkInDebug(activity);
    }

    public static void eTest(String msg) {
        eTest(TAG, msg);
    }

    public static void eTest(String tag, String msg) {
        if (mDebugSwitch) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
