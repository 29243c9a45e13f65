/*
 * Robolectric tests of the SDK's device helpers: intents it starts, a toast, vibration, unit
 * conversion, installed-app and signature checks, memory and storage figures, and the mask view
 * with the pause flag. Started intents are taken one at a time from the activity shadow through
 * next(), and device values are set through Robolectric shadows before the SDK is asked.
 */
package lansavan.cd.sdk.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowToast;

import lansavan.cd.sdk.GameTest;

public class OtherCenterTest extends GameTest {

    private Intent next() {
        // Removes and returns the next intent the activity started, so each call sees the next
        // one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsWhatTheyName() {
        sdk.TurnToRate();
        // Rating opens the store page of this package.
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());
        sdk.OpenUrl("123");
        // OpenUrl takes only a page id and builds the Facebook address from it.
        assertEquals("https://www.facebook.com/123", next().getDataString());
        sdk.SendAndroidEMail("a@b.c", "s", "body");
        // The mail intent is wrapped in a chooser; the real one is its EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a@b.c body", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        sdk.ShowSystemMsgWindow("title", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceQueries() {
        sdk.vibrator(4);
        assertArrayEquals(new long[]{30, 140}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        // Pixels are dp times density, rounded by adding 0.5 before the int cast.
        assertEquals((int) (10 * activity.getResources().getDisplayMetrics().density + 0.5f), sdk.GetPXByDP(10));
        assertTrue(sdk.IsInstallApp(activity.getPackageName()) && !sdk.IsInstallApp("no.such.app"));

        // release build: SHA-1 of the signing certificate; debug build: ""
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // Expected digest is upper-case hex with no separators, for the signature set just above.
        assertEquals("7037807198C22A7D2B0807371D763779A84FDFCF", sdk.GetSignature());
        assertFalse(sdk.IsHook());
        // Marking the app debuggable switches to the debug branch, which gives "".
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("", sdk.GetSignature());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // A 1 GiB device counts as low, and free memory is availMem as given.
        info.totalMem = 1L << 30;
        info.availMem = 12345;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertTrue(sdk.isLowDevice());
        assertEquals(12345, sdk.GetFreeMemorySpace());
        // The same object is changed after it was handed to the shadow; 4 GiB must not count as
        // low.
        info.totalMem = 4L << 30;
        assertFalse(sdk.isLowDevice());

        assertTrue(sdk.GetFreeStorageSpace() >= 0);
        // Total bytes come from the storage-stats shadow default.
        assertEquals(ShadowStorageStatsManager.DEFAULT_STORAGE_TOTAL_BYTES, sdk.GetDeviceTotalBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A path is given only while external storage is mounted.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), sdk.GetAvailablePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", sdk.GetAvailablePath());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The mask is the last child added to the content view, 10 px wide.
        ImageView mask = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(10, mask.getLayoutParams().width);
        // the mask only changes while the game runs
        assertFalse(sdk.mOtherCenter.mPause);
        game.pause();
        assertTrue(sdk.mOtherCenter.mPause);
    }
}
