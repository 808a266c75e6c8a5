// Stand-in for AppLovin's SDK: one instance per app; its native ad service loads no ads.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final AppLovinNativeAdService mNativeAdService = new AppLovinNativeAdService();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return mNativeAdService;
    }
}
