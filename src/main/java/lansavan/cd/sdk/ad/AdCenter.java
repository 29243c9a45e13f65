/*
 * Wraps one AdControler for the game. Unity's calls load, show, hide and query its ad kinds, while
 * the listener built with it turns controller callbacks into Unity messages, sets a native-loaded
 * flag in OtherCenter, and reloads after an ad closes. mAutoLoadAd is shared between SetAutoLoadAd
 * and the close callback, and mLastInterstitialTime is touched only inside the delayed task on the
 * main thread. The activity lifecycle methods only tell the controller whether the app is in the
 * foreground, and onDestroy releases it.
 */
package lansavan.cd.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.adControler.AdControler;
import com.adControler.AdControler.AdType;
import com.adControler.AdListener;
import com.alibaba.fastjson.JSON;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.other.OtherCenter;

/**
 * Runs the game's ads on the AdControler service. Only rewarded results reach Unity: onVideoComplete
 * when the reward is earned, DisplayAdFailed when the video cannot be shown. The ad name that Unity
 * passes is the placement the ad is shown for; each kind has its own ready state.
 * LoadAdByType types: 0 every kind, 1 banner, 2 interstitial, 3 reward video, 4 native banner, 5 open ad.
 */
public class AdCenter {
    private static final String TAG = "AdCenter";

    /**
     * Main-thread handler, so delayed interstitial checks run one at a time on the UI thread and
     * share mLastInterstitialTime without locking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdControler mAdControler = new AdControler(new AdListener() {
        @Override
        public void onAdLoaded(AdType type, String adName) {
            LogCenter.eTest(TAG, "loaded: " + adName);
            // Only a native banner load sets the flag; nothing in this class clears it.
            if (type == AdType.NATIVE_BANNER) {
                OtherCenter.IsNativeLoad = true;
            }
        }

        @Override
        public void onAdShowFailed(AdType type, String placement) {
            LogCenter.eTest(TAG, String.format("show failed: %s, %s", type, placement));
            // Failures of other kinds are only logged, so Unity hears about reward videos alone.
            if (type == AdType.REWARD_VIDEO) {
                SDKManager.getInstance().send2Unity("DisplayAdFailed");
            }
        }

        @Override
        public void onAdRewarded(String placement) {
            // Sent for every rewarded callback whatever the placement, so this message alone does
            // not tell Unity which placement paid out.
            SDKManager.getInstance().send2Unity("onVideoComplete");
        }

        @Override
        public void onAdClosed(AdType type, String placement) {
            // A shown ad is replaced by a new one only while auto load is on.
            if (mAutoLoadAd) {
                // Reloads the same kind that closed, e.g. a closed interstitial loads one
                // interstitial.
                mAdControler.load(type);
            }
        }
    });
    /**
     * volatile so a change made from another thread is seen by the close callback.
     */
    private volatile boolean mAutoLoadAd = true;
    // elapsedRealtime of the last interstitial shown, -1 before the first
    private long mLastInterstitialTime = -1;

    public void initUnityPlayer(Activity activity, RelativeLayout parentView) {
        mAdControler.init(activity, parentView);
    }

    public void StartAdLogic(Activity activity) {
        // Type 0 loads every kind at once.
        LoadAdByType(0);
    }

    public void LoadAdByType(int loadType) {
        // Accepts 0 through the number of ad kinds; type n maps to ordinal n - 1, so loadType 3
        // loads only the kind of ordinal 2.
        if (loadType < 0 || loadType > AdType.values().length) {
            LogCenter.e(TAG, "unknown ad type: " + loadType);
            return;
        }
        for (AdType type : AdType.values()) {
            if (loadType == 0 || type.ordinal() == loadType - 1) {
                mAdControler.load(type);
            }
        }
    }

    public void SetAutoLoadAd(boolean autoLoadAd) {
        mAutoLoadAd = autoLoadAd;
    }

    public void UseAdaptiveBanner() {
        mAdControler.setAdaptiveBanner(true);
    }

    public int GetAdaptiveBannerHeight() {
        return mAdControler.getBannerHeight();
    }

    public void ShowBottomADBannar(String adName) {
        mAdControler.showBanner(AdType.BANNER);
    }

    public void HiddenBottomADBannar() {
        mAdControler.hideBanner(AdType.BANNER);
    }

    public void ShowNativeADBannar(String adName) {
        mAdControler.showBanner(AdType.NATIVE_BANNER);
    }

    public void HiddenNativeADBannar() {
        mAdControler.hideBanner(AdType.NATIVE_BANNER);
    }

    public void HiddenAllAds() {
        HiddenBottomADBannar();
        HiddenNativeADBannar();
    }

    /**
     * After delay milliseconds, shows an interstitial if at least intervalSec seconds have passed
     * since the last one was shown.
     */
    public void ShowInterstitialAD(final String adName, final int intervalSec, int delay) {
        // A negative delay is treated as 0; now is taken when the task runs, not when it was
        // posted.
        mHandler.postDelayed(() -> {
            long now = SystemClock.elapsedRealtime();
            // With intervalSec 30 and the last interstitial at 100000 ms, a run at 120000 ms is
            // skipped (20000 < 30000) and one at 130000 ms may show; the first show after start
            // always passes the check.
            if (mLastInterstitialTime >= 0 && now - mLastInterstitialTime < intervalSec * 1000L) {
                LogCenter.eTest(TAG, "interstitial inside interval: " + adName);
                return;
            }
            if (mAdControler.show(AdType.INTERSTITIAL, adName)) {
                // The time is recorded only when show reports success, so a failed attempt does
                // not start a new interval.
                mLastInterstitialTime = now;
            }
        }, Math.max(0, delay));
    }

    public void ShowRewardVideo(String adName) {
        mAdControler.show(AdType.REWARD_VIDEO, adName);
    }

    public boolean ShowOpenAd() {
        // Uses a fixed placement and returns whether the controller showed the ad.
        return mAdControler.show(AdType.OPEN_AD, "open_ad");
    }

    public boolean IsBannerSuc() {
        return mAdControler.isReady(AdType.BANNER);
    }

    public boolean IsNativeBannerSuc() {
        return mAdControler.isReady(AdType.NATIVE_BANNER);
    }

    public boolean IsInterstitialADSuc(String adName) {
        return mAdControler.isReady(AdType.INTERSTITIAL);
    }

    public boolean IsRewardVideoSuc(String adName) {
        return mAdControler.isReady(AdType.REWARD_VIDEO);
    }

    public boolean IsOpenAdSuc() {
        return mAdControler.isReady(AdType.OPEN_AD);
    }

    public String GetInterstitialReadyInfo() {
        // Serializes whatever ready states the controller returns for interstitials into a JSON
        // string for Unity.
        return JSON.toJSONString(mAdControler.getReadyStates(AdType.INTERSTITIAL));
    }

    public String GetRewardVideoReadyInfo() {
        return JSON.toJSONString(mAdControler.getReadyStates(AdType.REWARD_VIDEO));
    }

    public String GetOpenAdReadyInfo() {
        return JSON.toJSONString(mAdControler.getReadyStates(AdType.OPEN_AD));
    }

    public void onStart() {
        // Start and resume both mark the app as foreground, and pause and stop both mark it as
        // background, so the latest lifecycle step decides.
        mAdControler.setForeground(true);
    }

    public void onResume() {
        mAdControler.setForeground(true);
    }

    public void onPause() {
        mAdControler.setForeground(false);
    }

    public void onStop() {
        mAdControler.setForeground(false);
    }

    public void onDestroy() {
        // mAdControler is final and never replaced, so calls after onDestroy reach the destroyed
        // controller.
        mAdControler.destroy();
    }
}
