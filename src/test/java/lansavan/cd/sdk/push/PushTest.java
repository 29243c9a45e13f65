/*
 * Checks the local-push and Firebase message paths end to end under Robolectric. Pushes are opened
 * from JSON or by delay, their alarms are read back from the shadow AlarmManager, and each alarm's
 * PendingIntent is fired by hand. The resulting notification is then tapped, and the enter type
 * and arguments the game would read are asserted. The shadows are fetched again before each test,
 * because the application object can differ between tests.
 */
package lansavan.cd.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import lansavan.cd.sdk.GameTest;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;
import pigment.collect.sort.tangle.puzzle.game.UnityPlayerActivity;

public class PushTest extends GameTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager nm;
    private ShadowNotificationManager notes;

    @Before
    public void clearPush() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(nm);
        // NotificationCenter.CurPushCount is static and outlives a test, so it is zeroed here. The
        // request codes 7751 and 7752 expected in the second test assume that it starts from 0.
        NotificationCenter.CurPushCount = 0;
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so the equality check fails
        // instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** Taps the notification and hands the activity it starts to the running game. */
    private Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        idle();
        // getNextStartedActivity also removes the intent from the shadow's list, so each tap sees
        // only the activity that it started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        game.newIntent(started);
        return started;
    }

    @Test
    public void openPushFromUnityIsShownAndOpensTheGame() throws Exception {
        // An empty list schedules no alarm at all.
        sdk.OpenPush("");
        assertEquals(0, alarms.getScheduledAlarms().size());

        // a later call replaces the alarm and its text; 00:00 today has passed, so of this list
        // only the second entry is registered, at 20:00 tomorrow
        sdk.OpenPush("[{\"Day\":2,\"Hour\":21,\"Title\":\"first\",\"Content\":\"first\"}]");
        sdk.OpenPush("[{\"Day\":0,\"Hour\":0,\"Title\":\"old\",\"Content\":\"old\"},"
                + "{\"Day\":1,\"Hour\":20,\"Title\":\"t\",\"Content\":\"c\"}]");
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(1, list.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(list.get(0).getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add carries over the year, so on 31 December both sides give day 1 and the
        // check still holds.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));

        // Sending the stored PendingIntent stands in for the alarm going off, and idle() runs what
        // it posts before the notification is read.
        list.get(0).operation.send();
        idle();
        assertEquals(1, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("t", text(n, Notification.EXTRA_TITLE));
        assertEquals("c", text(n, Notification.EXTRA_TEXT));

        tap(n);
        assertEquals(IntentCenter.LAUNCH_LOCAL_PUSH, sdk.GetEnterType());
        // The notification's content comes back as the enter argument: "c" here.
        assertEquals("c", sdk.GetEnterArgs());
    }

    @Test
    public void openPushTakesNewCodesAndClosePushCancelsThemAfterARestart() {
        long before = System.currentTimeMillis();
        // The delay is in seconds, so 1.5f is expected at 1500 ms and 60f at 60000 ms after the
        // call.
        NotificationCenter.OpenPush(activity, 1.5f, "a", "b");
        NotificationCenter.OpenPush(activity, 60f, "a2", "b2");
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(2, list.size());
        // Both calls are counted in the stored value, which is what ClosePush uses below once the
        // in-memory count is reset.
        assertEquals(2, Tools.getShareIntData(activity, NotificationCenter.kPushCountKey));
        for (ScheduledAlarm alarm : list) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            int code = shadowOf(alarm.operation).getRequestCode();
            assertEquals(RestartPushMsgReceiver.class.getName(), saved.getComponent().getClassName());
            long at = alarm.getTriggerAtMs();
            // The request code tells the two alarms apart, because the order of the alarm list is
            // not relied on.
            if (code == 7751) {
                assertEquals("a", saved.getStringExtra("local_push_title"));
                // The trigger time is taken between the before and after readings, so it must fall
                // between before + 1500 and after + 1500.
                assertTrue(at >= before + 1500 && at <= after + 1500);
            } else {
                assertEquals(7752, code);
                assertEquals("b2", saved.getStringExtra("local_push_content"));
                assertTrue(at >= before + 60000 && at <= after + 60000);
            }
        }

        // a new process starts counting at 0, but the stored count still reaches both alarms
        NotificationCenter.CurPushCount = 0;
        NotificationCenter.ClosePush(activity);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void typedPushReplacesTheLastAndRebootNotificationOpensTheGame() throws Exception {
        NotificationCenter.OpenPush(activity, 5f, "x", "y", "Daily");
        NotificationCenter.OpenPush(activity, 5f, "x2", "y2", "Daily");
        // A second push of the same type "Daily" replaces the first, leaving one alarm holding
        // x2/y2.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.getScheduledAlarms().get(0).operation.send();
        idle();
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("x2", text(n, Notification.EXTRA_TITLE));
        assertEquals("Daily", tap(n).getStringExtra("local_push_type"));
        assertEquals(IntentCenter.LAUNCH_LOCAL_PUSH, sdk.GetEnterType());
        assertEquals("y2", sdk.GetEnterArgs());

        // an alarm without content shows nothing
        nm.cancelAll();
        NotificationCenter.ShowNotification(activity, new Intent().putExtra("local_push_title", "x"));
        assertEquals(0, notes.size());

        NotificationCenter.ShowNotification(activity, "T", "C");
        // The two-argument ShowNotification is expected to post with id 1, and tapping it reports
        // the reboot enter type and not the plain local push.
        n = notes.getNotification(1);
        assertEquals("T", text(n, Notification.EXTRA_TITLE));
        assertEquals("C", text(n, Notification.EXTRA_TEXT));
        tap(n);
        assertEquals(IntentCenter.LAUNCH_LOCAL_PUSH_REBOOT, sdk.GetEnterType());
    }

    private void deliverFcm(Intent message) {
        // Resolving the intent first proves that the manifest routes the messaging action to
        // MyFirebaseMessagingService, not only that the class works when built directly.
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static Intent fcm() {
        // The package is set so that the resolution above stays within this app.
        return new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void fcmNotificationIsShownAndDataOnlyIsNot() {
        // the image can't be fetched: the launcher icon stands in
        deliverFcm(fcm().putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "There")
                .putExtra("gcm.notification.image", "http://127.0.0.1:9/none.png").putExtra("key_id", "4"));
        // Firebase notifications are expected under the fixed id 1237.
        Notification n = notes.getNotification(1237);
        assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
        assertEquals("There", text(n, Notification.EXTRA_TEXT));

        nm.cancelAll();
        // A message with data only and no gcm.notification keys must post nothing.
        deliverFcm(fcm().putExtra("key_id", "4"));
        assertNull(notes.getNotification(1237));
        // a key_id that is not a number is not used, and the notification still shows
        deliverFcm(fcm().putExtra("gcm.notification.title", "Hi").putExtra("key_id", "four"));
        assertEquals("Hi", text(notes.getNotification(1237), Notification.EXTRA_TITLE));
    }

    @Test
    public void initUnityPlayerFetchesTheFcmToken() {
        // The debuggable flag is set before LogCenter.autoSetSwitch is called, and the log is
        // cleared afterwards, so the search below sees only lines from initUnityPlayer and the
        // work that idle() runs.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LogCenter.autoSetSwitch(activity);
        ShadowLog.clear();
        sdk.initUnityPlayer(sdk.mUnityPlayer, null);
        idle();
        boolean fetched = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps fetched true once any line matches.
            fetched |= "fcm token fetched".equals(item.msg);
        }
        assertTrue(fetched);
    }
}
