// Stand-in for AppLovin's AppLovinNativeAdLoadListener: how the native ad service reports its ads or its error.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
