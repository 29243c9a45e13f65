/*
 * Robolectric tests of how the SDK reads the launch type, launch arguments and links from the
 * activity's intents, both at start and from intents delivered while the game runs. launch builds
 * a fresh UnityPlayerActivity with the given intent after clearing the SDKManager singleton, then
 * takes the new instance, so each launch is read from scratch.
 */
package lansavan.cd.sdk.intent;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import lansavan.cd.sdk.GameTest;
import lansavan.cd.sdk.SDKManager;
import pigment.collect.sort.tangle.puzzle.game.UnityPlayerActivity;

public class IntentCenterTest extends GameTest {

    private void launch(Intent intent) {
        // Clearing the static singleton lets the new activity create a new manager instead of
        // reusing the old one.
        SDKManager.mSDKManager = null;
        game = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        sdk = SDKManager.getInstance();
    }

    @Test
    public void launchTypeAndArgsFromPushAtStartAndWhileRunning() {
        // A local push start: the type comes from local_push_type and the arguments from
        // local_push_content.
        launch(new Intent().putExtra("local_push_type", "LocalPush")
                .putExtra("local_push_title", "t").putExtra("local_push_content", "reward"));
        assertEquals(IntentCenter.LAUNCH_LOCAL_PUSH, sdk.GetEnterType());
        assertEquals("reward", sdk.GetEnterArgs());
        // An intent delivered while running replaces the launch type, and the arguments become
        // empty.
        game.newIntent(new Intent().putExtra("push_from", "FcmPush"));
        assertEquals(IntentCenter.LAUNCH_FCM_PUSH, sdk.GetEnterType());
        assertEquals("", sdk.GetEnterArgs());
        game.newIntent(new Intent().putExtra("push_from", "LocalPush_Reboot").putExtra("local_push_type", "LocalPush_Reboot"));
        assertEquals(IntentCenter.LAUNCH_LOCAL_PUSH_REBOOT, sdk.GetEnterType());
        // An intent with no push extras sets the type back to 0.
        game.newIntent(new Intent());
        assertEquals(0, sdk.GetEnterType());
    }

    @Test
    public void launchWithLink() {
        // The scheme is the package name; "%2F" is an encoded "/".
        String link = activity.getPackageName() + "://level%2F5?src=fb";
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, sdk.GetDetailInfoFromFacebook());
        // The buffer keeps the part after "://" still encoded.
        assertEquals("level%2F5?src=fb", sdk.GetFbBuffer());
        sdk.GameInitFinish("");
        sdk.GameInitFinish("");
        // The buffered link goes to the game once, even with two init calls, and the buffer is
        // then emptied.
        assertEquals(1, messageCount("TurnFromFbCallBack"));
        assertEquals("level%2F5?src=fb", lastMessage("TurnFromFbCallBack"));
        assertEquals("", sdk.GetFbBuffer());
        // After decoding, "%2F" becomes "/", and only "level" before it is expected.
        assertEquals("level", sdk.getDeepLinkInfo());

        // A "%" without two hex digits after it: the link is read as it came.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName() + "://level/100%off")));
        // Although "%of" is not a valid escape, the part before the "/" is still "level".
        assertEquals("level", sdk.getDeepLinkInfo());
    }
}
