/*
 * Drives image and video sharing through the SDK facade and checks the chooser that each one
 * starts and the result message sent to Unity. It borrows the file, bitmap and permission helpers
 * from StorageCenterTest, and it clears their static pending state first, because a share may wait
 * on the storage permission.
 */
package lansavan.cd.sdk.share;

import static lansavan.cd.sdk.storage.StorageCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import lansavan.cd.sdk.GameTest;

public class ShareCenterTest extends GameTest {

    /**
     * Takes the next activity started for a result and checks its request code, 791 for images and
     * 792 for videos. It checks that it is a chooser wrapping a send intent of the given type with
     * a stream. The action and type are joined so that one assertion reports both. The chooser
     * intent is returned so that receiveResult can answer it.
     */
    private Intent chooser(int requestCode, String type) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + type, started.intent.getAction() + " " + send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        return started.intent;
    }

    @Test
    public void sharesStartChooserAndResultsReachUnity() throws Exception {
        resetPending();
        permit(activity, true, false, null);
        sdk.shareImage(file(".png", png()));
        shadowOf(activity).receiveResult(chooser(791, "image/*"), Activity.RESULT_OK, null);
        // An accepted image share reports "" while an accepted video share reports "1", and a
        // missing video file reports "0" without starting a chooser.
        assertEquals("", lastMessage("OnSharePictureResult"));
        sdk.shareVideo(file(".mp4", new byte[100]));
        shadowOf(activity).receiveResult(chooser(792, "video/*"), Activity.RESULT_OK, null);
        assertEquals("1", lastMessage("OnShareVideoResult"));
        sdk.shareVideo("/no/such.mp4");
        assertEquals("0", lastMessage("OnShareVideoResult"));
        sdk.GenerateVideoUnity("cfg", "res", 30, activity.getFilesDir() + "/v.mp4");
        assertEquals("0", lastMessage("OnCreateVideoResult"));
    }

    @Test
    public void pendingShareReplaysOnGrantAndRefusalReports() throws Exception {
        resetPending();
        String path = file(".png", png());
        // Sharing before the permission is granted leaves the share pending, and granting it
        // replays the share as chooser 791.
        sdk.shareImage(path);
        permit(activity, true, false, true);
        chooser(791, "image/*");
        permit(activity, false, true, null);
        sdk.shareImage(path);
        permit(activity, false, true, false);
        // A refusal while the rationale flag is set reports "2".
        assertEquals("2", lastMessage("OnSharePictureResult"));
    }
}
