// Stand-in for the ad aggregator's callback interface (see AdControler). Calls arrive on the main thread.
package com.adControler;

public interface AdListener {
    void onAdLoaded(AdControler.AdType type, String adName);

    void onAdShowFailed(AdControler.AdType type, String placement);

    void onAdRewarded(String placement);

    void onAdClosed(AdControler.AdType type, String placement);
}
