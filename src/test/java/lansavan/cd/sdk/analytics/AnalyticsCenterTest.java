/*
 * Robolectric tests of the analytics layer, driven through the game's SDK facade, that check what
 * each analytics back end writes to the log instead of what it would send. startGame sets back
 * static and singleton state in AnalyticsControl, ThinkingData, CenturyGameCenter and the account
 * object by reflection, then lets the base class start the game, so each test begins from a first
 * launch. The helpers logs and last pick log entries by tag and message prefix and parse the rest
 * of the message as JSON properties. The tests cover sessions, play and retention days, the deep
 * link, login and event replay, property groups, purchases and the user id.
 */
package lansavan.cd.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;

import com.centurygame.sdk.account.CGAccount;
import com.facebook.applinks.AppLinkData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import lansavan.cd.sdk.GameTest;
import lansavan.cd.sdk.centurygame.CenturyGameCenter;

public class AnalyticsCenterTest extends GameTest {
    /**
     * Milliseconds in one day, used to backdate the stored install and start times.
     */
    private static final long DAY = 86400000L;

    /** Clears the analytics state an earlier test left in this JVM, then starts the game. */
    @Override
    @Before
    public void startGame() {
        // These fields are static or singleton state that outlives a test in the same JVM; they
        // are reset before super.startGame because the start events are logged during startup.
        AnalyticsControl.resumeActivityCount = 0;
        AnalyticsControl.onDestroy();
        set(ThinkingData.class, "mCGTDConfig", null);
        set(ThinkingData.class, "mCGTDInstance", null);
        set(CenturyGameCenter.class, "mIsInit", false);
        set(CenturyGameCenter.class, "mEventBuffer", new ArrayList<>());
        set(CGAccount.getInstance(), "session", null);
        // Must run last: the game start reads the state cleared above.
        super.startGame();
    }

    @Test
    public void startSendsSessionsDaysAndDeepLink() throws Exception {
        // The trailing space in the prefix stops longer event names from matching and leaves only
        // the JSON body.
        List<String> sessions = logs("ThinkingAnalyticsSDK", "track new_session ");
        assertEquals(1, sessions.size());
        assertEquals("cold_start", new JSONObject(sessions.get(0)).getString("e_action"));
        assertEquals(1, logs("ThinkingAnalyticsSDK", "track new_device ").size());
        JSONObject days = last("user_set ");
        // On a first launch the play day counts as 1 and the retention day as 0.
        assertEquals(1, days.getInt("sdk_play_day"));
        assertEquals(0, days.getInt("sdk_retention_day"));

        Thread.sleep(2300); // the session timer ticks once a second
        game.pause().stop();
        // After about 2.3 s the once-a-second timer has ticked at least twice, so the closed
        // session reports at least 2.
        assertTrue(last("track sdk_close_session ").getLong("sdk_session_time") >= 2);
        // Coming back from stop without a destroy opens a second session, which is marked
        // hot_start.
        game.start().resume();
        sessions = logs("ThinkingAnalyticsSDK", "track new_session ");
        assertEquals(2, sessions.size());
        assertEquals("hot_start", new JSONObject(sessions.get(1)).getString("e_action"));

        // The next launch, a day after the last one and three after the install, with a deferred link.
        game.pause().stop().destroy();
        // Backdates "app_data": installed 3 days ago, last started 1 day ago; the next launch is
        // expected to give play day 2 and retention day 3.
        SharedPreferences sp = activity.getSharedPreferences("app_data", 0);
        long now = System.currentTimeMillis();
        sp.edit().putLong("installTime", now - 3 * DAY).putLong("appStartTime", now - DAY).commit();
        // The static field AppLinkData.waitingTargetUri holds the deferred link handed out on the
        // next launch.
        AppLinkData.waitingTargetUri = Uri.parse("https://example.com/level?id=7");
        // Calls this class's startGame, so static state is reset again before the relaunch.
        startGame();
        assertEquals(1, logs("ThinkingAnalyticsSDK", "track new_device ").size());
        days = last("user_set ");
        assertEquals(2, days.getInt("sdk_play_day"));
        assertEquals(3, days.getInt("sdk_retention_day"));
        assertEquals("https://example.com/level?id=7", AnalyticsControl.getDeepLink());

        // A launch with no link waiting keeps the saved one.
        game.pause().stop().destroy();
        startGame();
        // No link was waiting on this launch, yet the link saved before is still returned.
        assertEquals("https://example.com/level?id=7", AnalyticsControl.getDeepLink());
    }

    @Test
    public void initGameSdkLogsInAndReplaysBufferedEvents() throws Exception {
        sdk.InitGameSDK();
        // Lets the tasks posted by init run before their logs are read.
        idle();
        List<String> adjust = logs("CGAdjustHelper", "adjustTrackEvent ");
        assertTrue(adjust.contains("YOUR_ADJUST_NEW_DEVICE_TOKEN"));
        // The new-session token must reach Adjust exactly once, counted by filtering equal
        // entries.
        assertEquals(1, adjust.stream().filter("YOUR_ADJUST_NEW_SESSION_TOKEN"::equals).count());
        // The login id is sent to ThinkingData as the user property u_sdk_fpid and must not be
        // empty.
        String fpid = last("user_set ").getString("u_sdk_fpid");
        assertFalse(fpid.isEmpty());
        // The same id goes to Firebase as "u_sdk_fpid=<id>".
        assertTrue(logs("FirebaseAnalytics", "setUserProperty ").contains("u_sdk_fpid=" + fpid));

        // After the login events reach Adjust at once; the next install logs in from the cache.
        sdk.SendAnalyticsEvent("call_bi", "");
        assertTrue(logs("CGAdjustHelper", "adjustTrackEvent ").contains("YOUR_ADJUST_PURCHASE_TOKEN"));
        set(CenturyGameCenter.class, "mIsInit", false);
        sdk.InitGameSDK();
        assertEquals(fpid, last("user_set ").getString("u_sdk_fpid"));
        // An empty prefix keeps every CGSdk message, so the full "logUserLogin <id>" line can be
        // matched.
        assertTrue(logs("CGSdk", "").contains("logUserLogin " + fpid));
    }

    @Test
    public void sendAnalyticsAndLaunchEvents() throws Exception {
        sdk.SendAnalyticsEvent("level_end", "{\"level\":3}");
        JSONObject event = last("track level_end ");
        assertEquals(3, event.getInt("level"));
        // Each tracked event gets the package name as "pn", even when the params string is empty.
        assertEquals(activity.getPackageName(), event.getString("pn"));
        sdk.SendAnalyticsEvent("level_start", "");
        assertEquals(activity.getPackageName(), last("track level_start ").getString("pn"));

        // The one-argument form is tracked as act_app_launch, with the step name in e_action.
        sdk.SendLaunchEvent("unity_loaded");
        assertEquals("unity_loaded", last("track act_app_launch ").getString("e_action"));
        // The three-argument form tracks the first argument as the event name and stores the
        // second value under the third as key.
        sdk.SendLaunchEvent("rate", "5", "star");
        assertEquals("5", last("track rate ").getString("star"));
    }

    @Test
    public void sendPropertyByGroup() throws Exception {
        // The group number picks the call: 0 is user_set (also mirrored to Firebase), 1 is
        // user_add with a number, 2 is user_setOnce.
        sdk.SendProperty("u_skin", "red", 0);
        assertEquals("red", last("user_set ").getString("u_skin"));
        assertTrue(logs("FirebaseAnalytics", "setUserProperty ").contains("u_skin=red"));
        sdk.SendProperty("u_coins", "5", 1);
        assertEquals(5, last("user_add ").getInt("u_coins"));
        sdk.SendProperty("u_first_level", "2", 2);
        assertEquals("2", last("user_setOnce ").getString("u_first_level"));
    }

    @Test
    public void sendPurchaseEvent() {
        sdk.SendPurchaseEvent(0.99, "USD", "gems_100");
        List<String> purchases = logs("AppEventsLogger", "logPurchase ");
        assertEquals(1, purchases.size());
        // The logged purchase starts with the amount, then the currency code.
        assertTrue(purchases.get(0).startsWith("0.99 USD "));
        assertTrue(purchases.get(0).contains("fb_content_id=gems_100"));

        // An unknown currency code logs no second purchase and leaves an entry under the tag
        // "error".
        sdk.SendPurchaseEvent(0.99, "XYZ", "gems_100");
        assertEquals(1, logs("AppEventsLogger", "logPurchase ").size());
        assertFalse(logs("error", "").isEmpty());
    }

    @Test
    public void getUserIdGivesTheDistinctId() {
        String id = sdk.GetUserId();
        assertFalse(id.isEmpty());
        // Two calls give the same id.
        assertEquals(id, sdk.GetUserId());
    }

    /** The messages logged under tag that start with prefix, without it. */
    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                // The prefix is cut off, so what is left can be parsed as JSON by last.
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** The properties of the last ThinkingData call logged with prefix. */
    private static JSONObject last(String prefix) throws Exception {
        List<String> found = logs("ThinkingAnalyticsSDK", prefix);
        // The assert message names the missing prefix.
        assertFalse(prefix + " not logged", found.isEmpty());
        // The last entry is the latest call with that prefix.
        return new JSONObject(found.get(found.size() - 1));
    }

    /**
     * Writes a field by reflection, even a private one; a Class target means a static field, so
     * null is passed as the receiver.
     */
    private static void set(Object target, String name, Object value) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            // Checked reflection errors are rethrown unchecked so the test fails at once.
            throw new RuntimeException(e);
        }
    }
}
