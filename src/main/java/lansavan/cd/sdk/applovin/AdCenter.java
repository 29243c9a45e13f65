/*
 * Wraps AppLovin MAX mediation, with Amazon ad registration, behind one object that the rest of
 * the SDK uses for rewarded, interstitial and banner ads. initMax starts the SDK once. When
 * initialization completes, it builds the three ad proxies, registers this object as their state
 * and revenue listener, and calls startAdLogic. Ads load only after startAdLogic(activity, fpid)
 * has also been called. The proxies report back through IAdState: rewarded play results go to
 * Unity, load results set a one-time experiment group property, and each paid impression produces
 * two analytics events.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

public class AdCenter implements IAdState, MaxAdRevenueListener {
    /**
     * Set by the public startAdLogic and checked together with mIsInitSuccess, so loading starts
     * when the later of SDK initialization and the caller's request happens.
     */
    private boolean mIsNeedLoadAd;
    private boolean mIsInitSuccess;
    /**
     * Set as soon as initMax starts and never cleared, so a second initMax call made before the
     * SDK callback arrives is ignored.
     */
    private boolean mIsDoInit;
    private String mFpid;
    /**
     * Mirrors the stored "tc_b2b" value: 0 after setB2BFlag(allow true), 1 after setB2BFlag(allow
     * false).
     */
    private int mB2bFlag;
    private RewardAdProxy mRewardAdProxy;
    private BannerAdProxy mBannerAdProxy;
    /**
     * True only when onPause hid a visible banner, so onResume re-shows a banner only in that case
     * and not one the game hid itself.
     */
    private boolean mIsHideBannerWhenOnPause;
    private InterstitialAdProxy mInterstitialAdProxy;
    /**
     * Reused by getCacheBundle for every revenue event.
     */
    private Bundle mAdCenterBundle;

    /**
     * Becomes true after the first non-empty test name is recorded; from then on sendMaxGroupName
     * returns at once.
     */
    private boolean isSendMaxGroupName = false;

    public void initMax(final Activity activity) {
        if (mIsDoInit || mIsInitSuccess) {
            return;
        }

        mIsDoInit = true;
        AnalyticsCenter.sendLaunchChart("init_max_sdk");

        // Registers the Amazon app id and declares MAX as its mediation network before the
        // AppLovin SDK is initialized.
        initAmazon(activity);

        // Debug builds turn on test ads and logging in both ad SDKs.
        if (Tools.isApkInDebug(activity)) {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
        }

        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        // Automatic retries are switched off for banner, interstitial and rewarded ads; the value
        // is the three format labels joined by commas.
        settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.BANNER.getLabel() + "," + MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel());
        // isSetExtra reads the stored tc_b2b flag into mB2bFlag. Only when that flag is 0 are the
        // three ad unit ids passed as disable_b2b_ad_unit_ids.
        if (isSetExtra(activity)) {
            settings.setExtraParameter("disable_b2b_ad_unit_ids", String.format("%s,%s,%s", "YOUR_BANNER_AD_UNIT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID", "YOUR_REWARD_AD_UNIT_ID"));
        }

        AppLovinSdk.getInstance(settings, activity).setMediationProvider("max");
        AppLovinSdk.getInstance(settings, activity).getSettings().setMuted(true);
        // Captured so the anonymous listener can hand this AdCenter to the proxies as their
        // callback target.
        final AdCenter adCenter = this;
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // The proxies are created only here. Until this callback runs, every show, hide or
                // ready call sees null proxies and returns false, and getBannerHeight returns 0.
                mIsInitSuccess = true;
                mRewardAdProxy = new RewardAdProxy();
                mInterstitialAdProxy = new InterstitialAdProxy();
                mBannerAdProxy = new BannerAdProxy();

                mRewardAdProxy.init(activity, adCenter);
                mInterstitialAdProxy.init(activity, adCenter);
                mBannerAdProxy.init(activity, adCenter);
                mRewardAdProxy.addMaxAdRevenueListener(adCenter);
                mBannerAdProxy.addMaxAdRevenueListener(adCenter);
                mInterstitialAdProxy.addMaxAdRevenueListener(adCenter);

                // Loading uses the Unity activity held by SDKManager, not the activity passed to
                // initMax.
                Activity unityActivity = SDKManager.getInstance().getUnityActivity();
                startAdLogic(unityActivity);
            }
        });

    }

    /**
     * Records that ads are wanted and which user id to use, then tries to load. If the SDK is not
     * ready yet, the init callback repeats the attempt.
     */
    public void startAdLogic(Activity activity, String fpid) {
        mIsNeedLoadAd = true;
        mFpid = fpid;
        startAdLogic(activity);
    }

    private void startAdLogic(final Activity activity) {
        if (mIsInitSuccess && mIsNeedLoadAd) {
            // An empty fpid leaves the SDK's user identifier unchanged.
            if (!TextUtils.isEmpty(mFpid)) {
                AppLovinSdk.getInstance(activity).setUserIdentifier(mFpid);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardAdProxy.loadAd();
                    mInterstitialAdProxy.loadAd(activity);
                    mBannerAdProxy.loadAd(activity);
                }
            });
        }
    }

    public void setPrivacyResult(boolean isAllow, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(isAllow, context);
    }

    public void showDebugger(Context context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    /**
     * The value takes effect only at the next initMax, because the extra parameter is read only
     * there. mB2bFlag holds the last value read at init or saved here, or 0 before either.
     */
    public void setB2BFlag(Activity activity, boolean allow) {
        // allow true maps to 0 and false maps to 1. Storage is written only when the value differs
        // from mB2bFlag.
        int temp_b2b_falg = allow ? 0 : 1;
        if (mB2bFlag != temp_b2b_falg) {
            Tools.saveShareIntData(activity, "tc_b2b", temp_b2b_falg);
            mB2bFlag = temp_b2b_falg;
        }
    }

    public enum AdLogicType {
        AD_OPEN,
        AD_HIDE,
        AD_IS_READY,
    }

    @Override
    public void onAdPlayResult(AdPlayState adPlayStete, AdType adType) {
        // Only rewarded video play results reach the game; results for other ad types are only
        // logged.
        switch (adType) {
            case AD_REWARD_VIDEO:
                onRewardCallback(adPlayStete);
                break;
            default:
                break;
        }
        LogCenter.eTest("AppLovinSdk", String.format("AdType: %s, AdPlayState: %s", adType.toString(), adPlayStete.toString()));
    }

    @Override
    public void onAdLoadResult(MaxAd maxAd, AdLoadState adLoadState, AdType adType) {
        LogCenter.eTest("AppLovinSdk", String.format("AdType: %s, AdLoadState: %s", adType.toString(), adLoadState.toString()));
        // 发送实验组的测试名
        sendMaxGroupName(maxAd);
    }



    /**
     * AD_OPEN and AD_HIDE always return false; only AD_IS_READY reports the proxy's readiness.
     * rewardAdLogic follows the same contract.
     */
    public boolean interstitialAdLogic(AdLogicType logicType) {
        if (mInterstitialAdProxy == null) return false;
        boolean isShow = false;
        switch (logicType) {
            case AD_HIDE:
                mInterstitialAdProxy.hide();
                break;
            case AD_OPEN:
                mInterstitialAdProxy.show();
                break;
            case AD_IS_READY:
                isShow = mInterstitialAdProxy.isReady();
                break;
        }
        return isShow;
    }

    public boolean rewardAdLogic(AdLogicType logicType) {
        if (mRewardAdProxy == null) return false;
        boolean isShow = false;
        switch (logicType) {
            case AD_HIDE:
                mRewardAdProxy.hide();
                break;
            case AD_OPEN:
                mRewardAdProxy.show();
                break;
            case AD_IS_READY:
                isShow = mRewardAdProxy.isReady();
                break;
        }
        return isShow;
    }

    /**
     * Show and hide are posted to the activity's UI thread, so they run after this method returns.
     * AD_IS_READY is read on the calling thread.
     */
    public boolean bannerLogic(final AdLogicType logicType, final Activity activity) {
        if (mBannerAdProxy == null) return false;
        boolean isShow = false;
        switch (logicType) {
            case AD_HIDE:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBannerAdProxy.hide();
                    }
                });
                break;
            case AD_OPEN:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBannerAdProxy.show();
                    }
                });
                break;
            case AD_IS_READY:
                isShow = mBannerAdProxy.isReady();
                break;
        }
        return isShow;
    }

    public int getBannerHeight(Activity activity) {
        return mBannerAdProxy == null ? 0 : mBannerAdProxy.getBannerHeight(activity);
    }

    //region reward result func

    private void onRewardCallback(AdPlayState adPlayState) {
        // A granted reward sends onVideoComplete to Unity and a failed play sends DisplayAdFailed.
        // Other play states send nothing.
        switch (adPlayState) {
            case AD_PLAY_REWARD_GOT:
                SDKManager.getInstance().send2Unity("onVideoComplete");
                break;
            case AD_PLAY_FAILED:
                SDKManager.getInstance().send2Unity("DisplayAdFailed");
                break;
        }
    }

    //endregion

    private Bundle getCacheBundle() {
        // One Bundle is reused and cleared on every call, so a returned bundle is valid only until
        // the next call.
        if (mAdCenterBundle == null) {
            mAdCenterBundle = new Bundle();
        } else {
            mAdCenterBundle.clear();
        }
        return mAdCenterBundle;
    }

    private boolean isSetExtra(Activity activity) {
        mB2bFlag = Tools.getShareIntData(activity, "tc_b2b");
        return mB2bFlag == 0;
    }

    private void initAmazon(Context context) {
        AdRegistration.getInstance("YOUR_AMAZON_APP_ID", context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    /**
     * Records the waterfall's test name as the u_max_group_name user property at most once per
     * AdCenter. A null ad, a null waterfall or an empty name leaves the flag unset, so a later
     * load can try again.
     */
    private void sendMaxGroupName(MaxAd maxAd) {
        if (isSendMaxGroupName) return;
        if (maxAd == null) return;
        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
        if (waterfall == null) return;
        String testName = waterfall.getTestName();
        if (testName == null || testName.equals("")) return;
        AnalyticsControl.setUserProperty("u_max_group_name", testName);
        isSendMaxGroupName = true;
    }

    //region max revenue call back func

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Each paid impression is reported twice. The first event is ads_revdata through
        // SendMaxAdEvent2TGA, with the format label and the ad unit id under rit_id. The second is
        // ad_impression through sendFirebaseStandardEvent, with the format display name. Both are
        // tagged USD.
        if (maxAd == null) return;
        Bundle bundle = getCacheBundle();
        bundle.putString("adunit_format", maxAd.getFormat().getLabel());
        bundle.putString("network_name", maxAd.getNetworkName());
        bundle.putString("rit_id", maxAd.getAdUnitId());
        bundle.putDouble("publisher_revenue", maxAd.getRevenue());
        bundle.putString("currency", "USD");
        SDKManager.getInstance().getAnalyticsCenter().SendMaxAdEvent2TGA("ads_revdata", bundle);

        Bundle bundle_fa = new Bundle();
        bundle_fa.putString("ad_platform", "appLovin");
        bundle_fa.putString("ad_source", maxAd.getNetworkName());
        bundle_fa.putString("ad_format", maxAd.getFormat().getDisplayName());
        bundle_fa.putDouble("value", maxAd.getRevenue());
        bundle_fa.putString("currency", "USD");
        AnalyticsCenter.sendFirebaseStandardEvent("ad_impression", bundle_fa);
    }
    //endregion

    public void onPause(Activity activity) {
        // Hides only a banner that is currently showing, and remembers that it did so.
        if (mBannerAdProxy != null && mBannerAdProxy.isBannerShow()) {
            bannerLogic(AdLogicType.AD_HIDE, activity);
            mIsHideBannerWhenOnPause = true;
        }
    }

    public void onResume(Activity activity) {
        // The flag is cleared before the show is posted, so a second onResume without a new pause
        // does not show the banner again.
        if (mBannerAdProxy != null && mIsHideBannerWhenOnPause) {
            mIsHideBannerWhenOnPause = false;
            bannerLogic(AdLogicType.AD_OPEN, activity);
        }
    }
}
