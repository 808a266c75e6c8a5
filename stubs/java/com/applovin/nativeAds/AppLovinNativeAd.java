// Stand-in for AppLovin's AppLovinNativeAd: the texts and click address of one native ad.
package com.applovin.nativeAds;

public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    String getClickUrl();
}
