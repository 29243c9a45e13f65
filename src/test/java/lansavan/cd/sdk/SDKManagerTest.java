/*
 * Checks SDKManager through a real activity launch: what it learns at start, the fallbacks its
 * gated calls give before any activity is set, delivering a launch link only once after Unity
 * reports ready, and the log switch following the debuggable flag.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import pigment.collect.sort.tangle.puzzle.game.UnityPlayerActivity;

public class SDKManagerTest extends GameTest {

    @Test
    public void startSetsTheManagerUpAndHandsTheLifecycleOn() {
        assertSame(activity, sdk.getUnityActivity());
        assertEquals("1.0.0", sdk.GetAppVersion());
        assertEquals(UnityPlayerActivity.class, sdk.getUnityPlayerActivityClass());

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onLowMemory();
        // Both memory signals reach Unity as messages with an empty argument.
        assertEquals("", lastMessage("OnApplicationReceiveTrimMemory"));
        assertEquals("", lastMessage("OnApplicationReceiveMemoryWarning"));

        // An intent arriving while the game runs is read again, so its content replaces the launch
        // arguments.
        game.newIntent(new Intent().putExtra("local_push_type", "LocalPush").putExtra("local_push_content", "gift"));
        assertEquals("gift", sdk.GetEnterArgs());
    }

    @Test
    public void beforeTheStartGatedCallsGiveTheirFallbacks() {
        SDKManager.mSDKManager = null;
        SDKManager early = SDKManager.getInstance();
        // With onCreate given no activity, each activity-gated query returns its fallback, and
        // forwarded calls send nothing to Unity.
        early.onCreate(null);
        assertEquals("empty", early.GetAppVersion());
        assertEquals("empty", early.GetSDKVersion());
        assertEquals("", early.GetUserId());
        assertEquals(-1, early.GetPXByDP(10));
        assertEquals(-1, early.GetDeviceTotalBytes());
        assertTrue(early.isLowDevice());
        assertTrue(early.IsHook());
        assertFalse(early.CheckStoragePermission());
        early.onTrimMemory();
        early.GameInitFinish("");
        assertNull(lastMessage("OnApplicationReceiveTrimMemory"));
    }

    @Test
    public void gameInitFinishSendsTheBufferedLinkOnce() {
        SDKManager.mSDKManager = null;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pigment://level/5"));
        Robolectric.buildActivity(UnityPlayerActivity.class, link).setup();
        SDKManager linked = SDKManager.getInstance();

        linked.GameInitFinish("");
        linked.GameInitFinish("");
        assertEquals("level/5", lastMessage("TurnFromFbCallBack"));
        assertEquals(1, messageCount("TurnFromFbCallBack"));
        assertTrue(SDKManager.UnityInitFlag);
    }

    @Test
    public void systemQueriesAndTheLogSwitch() {
        assertEquals(Build.VERSION.RELEASE, sdk.GetOSVersion());
        assertEquals(Build.VERSION.SDK_INT, sdk.GetOSIntVersion());
        assertEquals("1.0.0", sdk.GetSDKVersion());

        sdk.Log("release line");
        // Setting the flag and running onCreate again is expected to switch test logging on, while
        // the line logged before that stays out of the log.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        sdk.onCreate(activity);
        sdk.Log("debug line");
        String logs = ShadowLog.getLogs().stream().map(l -> l.msg).reduce("", String::concat);
        assertFalse(logs.contains("release line"));
        assertTrue(logs.contains("debug line"));
    }
}
