/*
 * Tests saving pictures, videos, files and wallpapers through the SDK, including the
 * storage-permission flow: replay on grant, report on refusal, and opening the app settings after
 * "don't ask again". Its public static helpers build a small PNG and temporary files, and they set
 * or answer the permission request. ShareCenterTest uses the same helpers, and both classes call
 * resetPending first, because the pending request lives in static fields.
 */
package lansavan.cd.sdk.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import lansavan.cd.sdk.GameTest;
import lansavan.cd.sdk.share.ShareCenter;

public class StorageCenterTest extends GameTest {
    public static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String PIC = "OnSaveToPhotoAlbumResultMessage", VIDEO = "OnSaveVideoToAlbumResultMessage";

    /** Clears the pending save/share that static fields keep between tests. */
    public static void resetPending() {
        StorageCenter.mCurListener = null;
        StorageCenter.mIsTriggerDenied = false;
        StorageCenter.mTriggerShowCount = 0;
        StorageCenter.mCurBitMapByteData = null;
        // ShareCenter's pending activity is cleared here as well, so a share left waiting by one
        // test cannot be replayed in another.
        ShareCenter.mCurActivity = null;
    }

    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect, and the 4x4 bitmap gives a small
        // valid image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String file(String name, byte[] data) throws Exception {
        // The name is used as the suffix, so ".png" or ".mp4" gives the temporary file that
        // extension.
        File f = File.createTempFile("tmp", name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /** Sets the permission and the rationale flag; then answers the pending request, if told to. */
    public static void permit(Activity a, boolean granted, boolean rationale, Boolean answer) {
        if (granted) shadowOf(a.getApplication()).grantPermissions(W);
        else shadowOf(a.getApplication()).denyPermissions(W);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(W, rationale);
        // With no answer given, only the permission state and the rationale flag change, and any
        // pending request stays unanswered.
        if (answer == null) return;
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The permission request is also taken from the list of plain started activities, so the
        // next settingsOpened call reads past it.
        shadowOf(a).getNextStartedActivity();
        // The results use 0 for granted and -1 for denied, the values of
        // PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{W})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer ? 0 : -1}));
    }

    private String settingsOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives "action data" for the next started activity, or null when nothing was started.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void permissionGrantReplaysSaveRefusalReportsNeverAskOpensSettings() {
        resetPending();
        String settings = Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + activity.getPackageName();
        assertFalse(sdk.CheckStoragePermission());
        sdk.ApplyStoragePermission();
        assertEquals(StorageCenter.REQUEST_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        permit(activity, false, false, false); // "don't ask again" at the first request
        assertEquals(settings, settingsOpened());

        sdk.SavePicture(png());
        // The picture is saved before the permission is granted, so it waits, and no result is
        // sent until the grant below replays it.
        assertNull(lastMessage(PIC));
        // The share-result count is taken before the grant to show that the replay sends no share
        // message along with the save result.
        int shareResults = messageCount("OnShareVideoResult");
        permit(activity, true, false, true);
        assertTrue(sdk.CheckStoragePermission());
        assertEquals("0", lastMessage(PIC));
        assertEquals(shareResults, messageCount("OnShareVideoResult"));

        permit(activity, false, true, null);
        sdk.SaveVideo("/no/such.mp4");
        permit(activity, false, true, false);
        assertEquals("2", lastMessage(VIDEO));
        // "don't ask again" after a refusal: reported once, then the settings open
        sdk.ApplyStoragePermission();
        permit(activity, false, false, false);
        // The refusal reports once, so the count stays at the 2 reached above.
        assertEquals(2, messageCount(VIDEO));
        assertNull(settingsOpened());
        sdk.ApplyStoragePermission();
        permit(activity, false, false, false);
        assertEquals(2, messageCount(VIDEO));
        assertEquals(settings, settingsOpened());
    }

    @Test
    public void savesPicturesVideoFileAndWallpaper() throws Exception {
        resetPending();
        permit(activity, true, false, null);
        sdk.SavePicture(png());
        assertEquals("0", lastMessage(PIC));
        String b64 = Base64.encodeToString(png(), Base64.DEFAULT);
        sdk.SavePicture(b64);
        sdk.BeginSavePicture();
        // With a chunked save started, part 1 of 2 adds no message, so the count stays at 2, from
        // the byte save and the whole base64 save. Part 2 completes the image and brings the count
        // to 3 with "0".
        sdk.SavePicture(b64.substring(0, 9), 1, 2);
        assertEquals(2, messageCount(PIC));
        sdk.SavePicture(b64.substring(9), 2, 2);
        assertEquals(3, messageCount(PIC));
        assertEquals("0", lastMessage(PIC));
        sdk.SavePicture("not base64!");
        assertEquals("1", lastMessage(PIC));
        // Bytes that do not decode as an image report "1", the same as text that is not base64.
        sdk.SavePicture(new byte[]{1, 2, 3}); // not an image
        assertEquals("1", lastMessage(PIC));

        // 3000 zero bytes saved as a video report "", while a missing path reports "2".
        sdk.SaveVideo(file(".mp4", new byte[3000]));
        assertEquals("", lastMessage(VIDEO));
        sdk.SaveVideo("/no/such.mp4");
        assertEquals("2", lastMessage(VIDEO));

        String text = activity.getFilesDir() + "/w.txt";
        assertTrue(sdk.WriteFile(text, "abc"));
        assertEquals("abc", new String(Files.readAllBytes(new File(text).toPath())));
        assertTrue(sdk.SetWallPaper(file(".png", png())));
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // An empty path and a text file that is not an image both fail and return false.
        assertFalse(sdk.SetWallPaper(""));
        assertFalse(sdk.SetWallPaper(text));
    }
}
