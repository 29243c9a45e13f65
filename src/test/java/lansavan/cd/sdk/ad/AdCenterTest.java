/*
 * Drives the ad calls SDKManager exposes after a normal launch and checks readiness flags, JSON
 * ready-info strings, banner views found by their AdType tag in the window, and messages sent to
 * Unity. Loads and shows settle through idle(), and idleFor advances the main looper's clock for
 * timed rules such as the interstitial interval and show delay.
 */
package lansavan.cd.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.adControler.AdControler.AdType;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

import lansavan.cd.sdk.GameTest;
import lansavan.cd.sdk.other.OtherCenter;

public class AdCenterTest extends GameTest {

    @Before
    public void resetAds() {
        // IsNativeLoad is static and outlives each test, and personalised ads are switched back
        // on, so no test inherits the previous test's state.
        OtherCenter.IsNativeLoad = false;
        sdk.SetPersonalizedAds(true);
    }

    private View banner(AdType type) {
        return activity.getWindow().getDecorView().findViewWithTag(type);
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startAdLogicLoadsEveryKind() {
        assertFalse(sdk.IsBannerSuc() || sdk.IsInterstitialADSuc("i") || sdk.IsRewardVideoSuc("r")
                || sdk.IsOpenAdSuc() || sdk.IsNativeBannerSuc() || sdk.IsNativeLoadSuccess());
        assertEquals("{\"interstitial\":false}", sdk.GetInterstitialReadyInfo());

        sdk.StartAdLogic();
        idle();

        assertTrue(sdk.IsBannerSuc() && sdk.IsInterstitialADSuc("i") && sdk.IsRewardVideoSuc("r")
                && sdk.IsOpenAdSuc() && sdk.IsNativeBannerSuc() && sdk.IsNativeLoadSuccess());
        assertEquals("{\"interstitial\":true}", sdk.GetInterstitialReadyInfo());
        assertEquals("{\"reward_video\":true}", sdk.GetRewardVideoReadyInfo());
        assertEquals("{\"open_ad\":true}", sdk.GetOpenAdReadyInfo());
    }

    @Test
    public void bannersShowAndHide() {
        sdk.StartAdLogic();
        idle();
        sdk.ShowBottomADBannar("home");
        sdk.ShowNativeADBannar("home");
        idle();
        assertEquals(View.VISIBLE, banner(AdType.BANNER).getVisibility());
        assertEquals(View.VISIBLE, banner(AdType.NATIVE_BANNER).getVisibility());

        // Hiding the bottom banner leaves the native banner showing; HiddenAllAds hides both, even
        // right after they were asked to show.
        sdk.HiddenBottomADBannar();
        idle();
        assertEquals(View.GONE, banner(AdType.BANNER).getVisibility());
        assertEquals(View.VISIBLE, banner(AdType.NATIVE_BANNER).getVisibility());
        sdk.HiddenNativeADBannar();
        idle();
        assertEquals(View.GONE, banner(AdType.NATIVE_BANNER).getVisibility());

        sdk.ShowBottomADBannar("home");
        sdk.ShowNativeADBannar("home");
        sdk.HiddenAllAds();
        idle();
        assertEquals(View.GONE, banner(AdType.BANNER).getVisibility());
        assertEquals(View.GONE, banner(AdType.NATIVE_BANNER).getVisibility());
    }

    @Test
    public void bannerShownBeforeLoadAppearsOnLoad() {
        // A show request made before any load keeps the banner gone but is remembered, so loading
        // type 1 makes the banner appear; type 1 loads only the banner.
        sdk.ShowBottomADBannar("home");
        idle();
        assertEquals(View.GONE, banner(AdType.BANNER).getVisibility());
        sdk.LoadAdByType(1);
        idle();
        assertEquals(View.VISIBLE, banner(AdType.BANNER).getVisibility());
        assertFalse(sdk.IsInterstitialADSuc("i") || sdk.IsNativeBannerSuc());
    }

    @Test
    public void adaptiveBannerHeight() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Before InitGameSDK the height is 50 dp in pixels. Afterwards it is larger, and the shown
        // banner's layout height follows it.
        assertEquals(Math.round(50 * density), sdk.GetAdaptiveBannerHeight());
        sdk.LoadAdByType(1);
        sdk.ShowBottomADBannar("home");
        idle();

        sdk.InitGameSDK();
        idle();

        int adaptive = sdk.GetAdaptiveBannerHeight();
        assertTrue(adaptive > Math.round(50 * density));
        assertEquals(adaptive, banner(AdType.BANNER).getLayoutParams().height);
    }

    @Test
    public void rewardVideo() {
        // Showing before anything is loaded fails once with DisplayAdFailed. After loading, the
        // video completes without a further failure, and a video is ready again.
        sdk.ShowRewardVideo("coins");
        idle();
        assertEquals(1, messageCount("DisplayAdFailed"));
        assertEquals(0, messageCount("onVideoComplete"));

        sdk.StartAdLogic();
        idle();
        sdk.ShowRewardVideo("coins");
        idle();
        assertEquals(1, messageCount("onVideoComplete"));
        assertEquals(1, messageCount("DisplayAdFailed"));
        assertTrue(sdk.IsRewardVideoSuc("coins"));
    }

    @Test
    public void interstitialKeepsItsInterval() {
        // With auto load off, nothing replaces a used interstitial. A show within 60 s of the
        // previous attempt leaves the loaded ad unused; after 61 s, a show with delay 500 leaves
        // the ad ready until those 500 ms have passed.
        sdk.SetAutoLoadAd(false);
        sdk.StartAdLogic();
        idle();
        sdk.ShowInterstitialAD("level", 60, 0);
        idle();
        assertFalse(sdk.IsInterstitialADSuc("level"));

        sdk.LoadAdByType(2);
        idle();
        sdk.ShowInterstitialAD("level", 60, 0);
        idle();
        assertTrue(sdk.IsInterstitialADSuc("level"));

        idleFor(61_000);
        sdk.ShowInterstitialAD("level", 60, 500);
        idle();
        assertTrue(sdk.IsInterstitialADSuc("level"));
        idleFor(500);
        assertFalse(sdk.IsInterstitialADSuc("level"));
    }

    @Test
    public void openAdAndAutoLoad() {
        // ShowOpenAd reports whether an ad was shown. The shown ad is used up, and auto load
        // replaces it on the next idle; with auto load off it is not replaced, so the next show
        // returns false.
        assertFalse(sdk.ShowOpenAd());
        sdk.StartAdLogic();
        idle();
        assertTrue(sdk.ShowOpenAd());
        assertFalse(sdk.IsOpenAdSuc());
        idle();
        assertTrue(sdk.IsOpenAdSuc());

        sdk.SetAutoLoadAd(false);
        assertTrue(sdk.ShowOpenAd());
        idle();
        assertFalse(sdk.IsOpenAdSuc());
        assertFalse(sdk.ShowOpenAd());
    }

    @Test
    public void pausedGameShowsNoFullScreenAd() {
        sdk.StartAdLogic();
        idle();
        // While the game is paused no full-screen ad shows, so ShowOpenAd returns false and the
        // reward video fails. The unused open ad shows after onResume.
        sdk.onPause();
        assertFalse(sdk.ShowOpenAd());
        sdk.ShowRewardVideo("coins");
        idle();
        assertEquals(1, messageCount("DisplayAdFailed"));
        sdk.onResume();
        assertTrue(sdk.ShowOpenAd());
    }

    @Test
    public void loadAdByTypeLoadsOnlyThatKind() {
        // Type 9 is expected to load none of the checked kinds and type 4 both native kinds,
        // leaving the banner, open ad and reward video unloaded.
        sdk.LoadAdByType(9);
        sdk.LoadAdByType(4);
        idle();
        assertTrue(sdk.IsNativeBannerSuc() && sdk.IsNativeLoadSuccess());
        assertFalse(sdk.IsBannerSuc() || sdk.IsOpenAdSuc() || sdk.IsRewardVideoSuc("r"));
    }

    @Test
    public void personalizedAdsSettingAppliesToNextLoad() {
        sdk.SetPersonalizedAds(false);
        sdk.LoadAdByType(1);
        sdk.ShowBottomADBannar("home");
        idle();
        // The banner is a TextView whose text reflects the personalisation setting it was loaded
        // with; the next load reuses the same view and changes its text.
        TextView view = (TextView) banner(AdType.BANNER);
        assertNotNull(view);
        assertTrue(view.getText().toString().contains("non-personalised"));
        sdk.SetPersonalizedAds(true);
        sdk.LoadAdByType(1);
        idle();
        assertFalse(view.getText().toString().contains("non-personalised"));
    }
}
