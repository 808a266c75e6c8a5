// Stand-in for AppLovin's native ad service: loads no ads and reports that through the listener's
// onNativeAdsFailedToLoad.
package com.applovin.nativeAds;

public class AppLovinNativeAdService {
    public static final int NO_FILL = 204;

    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        listener.onNativeAdsFailedToLoad(NO_FILL);
    }
}
