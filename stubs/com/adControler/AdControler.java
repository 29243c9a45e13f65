// Stand-in for the ad aggregator SDK behind lansavan.cd.sdk.ad.AdCenter. One ad unit per kind; a load
// completes on the main thread, banners are plain placeholder views at the bottom of the parent view,
// and a full-screen ad plays to its end at once (granting the reward for a rewarded ad).
package com.adControler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdControler {
    public enum AdType { BANNER, INTERSTITIAL, REWARD_VIDEO, NATIVE_BANNER, OPEN_AD }

    private static final String TAG = "AdControler";
    private static volatile boolean sPersonalized = true;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdListener mListener;
    // loaded ad of each kind -> whether it was requested as personalised; absent while none is loaded
    private final Map<AdType, Boolean> mLoaded = new EnumMap<>(AdType.class);
    private final Map<AdType, TextView> mBanners = new EnumMap<>(AdType.class);
    private final Map<AdType, Boolean> mBannerShown = new EnumMap<>(AdType.class);
    private Activity mActivity;
    private RelativeLayout mParent;
    private boolean mAdaptive;
    private boolean mForeground = true;

    public AdControler(AdListener listener) {
        mListener = listener;
    }

    /** Applies to the ads requested after the call. */
    public static void setPersonalizedAds(boolean personalized) {
        sPersonalized = personalized;
    }

    public void init(Activity activity, RelativeLayout parent) {
        mActivity = activity;
        mParent = parent;
    }

    public void load(final AdType type) {
        if (mActivity == null) {
            Log.e(TAG, "not initialised, cannot load " + type);
            return;
        }
        final boolean personalized = sPersonalized;
        mHandler.post(() -> {
            synchronized (this) {
                mLoaded.put(type, personalized);
            }
            updateBanner(type);
            mListener.onAdLoaded(type, adName(type));
        });
    }

    public synchronized boolean isReady(AdType type) {
        return mLoaded.containsKey(type);
    }

    /** Ad name of each unit of that kind -> whether it is ready. */
    public Map<String, Boolean> getReadyStates(AdType type) {
        Map<String, Boolean> states = new LinkedHashMap<>();
        states.put(adName(type), isReady(type));
        return states;
    }

    /** Shows a full-screen ad; false (and onAdShowFailed) when none is loaded or the app is in the background. */
    public boolean show(final AdType type, final String placement) {
        final boolean shown;
        synchronized (this) {
            shown = mForeground && mLoaded.remove(type) != null;
        }
        mHandler.post(() -> {
            if (!shown) {
                mListener.onAdShowFailed(type, placement);
                return;
            }
            if (type == AdType.REWARD_VIDEO) {
                mListener.onAdRewarded(placement);
            }
            mListener.onAdClosed(type, placement);
        });
        return shown;
    }

    /** The banner appears once it is loaded and stays until hidden. */
    public void showBanner(final AdType type) {
        setBannerShown(type, true);
    }

    public void hideBanner(final AdType type) {
        setBannerShown(type, false);
    }

    public void setAdaptiveBanner(boolean adaptive) {
        mAdaptive = adaptive;
        mHandler.post(() -> {
            for (AdType type : mBanners.keySet()) {
                updateBanner(type);
            }
        });
    }

    /** 50dp, or for the adaptive banner a fifth of the screen width kept within 50..90dp; in pixels. */
    public int getBannerHeight() {
        if (mActivity == null) {
            return 0;
        }
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int dp = mAdaptive ? Math.min(90, Math.max(50, Math.round(dm.widthPixels / dm.density / 5))) : 50;
        return Math.round(dp * dm.density);
    }

    public synchronized void setForeground(boolean foreground) {
        mForeground = foreground;
    }

    public void destroy() {
        mHandler.post(() -> {
            for (TextView view : mBanners.values()) {
                mParent.removeView(view);
            }
            mBanners.clear();
        });
        mActivity = null;
    }

    private String adName(AdType type) {
        return type.name().toLowerCase();
    }

    private void setBannerShown(final AdType type, final boolean shown) {
        mHandler.post(() -> {
            mBannerShown.put(type, shown);
            updateBanner(type);
        });
    }

    // main thread only
    private void updateBanner(AdType type) {
        if (mParent == null || !mBannerShown.containsKey(type)) {
            return;
        }
        TextView view = mBanners.get(type);
        if (view == null) {
            view = new TextView(mParent.getContext());
            view.setTag(type);
            mParent.addView(view);
            mBanners.put(type, view);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getBannerHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(lp);
        Boolean personalized;
        synchronized (this) {
            personalized = mLoaded.get(type);
        }
        view.setText(adName(type) + (Boolean.FALSE.equals(personalized) ? " ad (non-personalised)" : " ad"));
        view.setVisibility(personalized != null && mBannerShown.get(type) ? View.VISIBLE : View.GONE);
    }
}
