// Stand-in for AppLovin's AppLovinNativeAd: the texts, picture addresses (icon and main image, local files once
// precached) and click address of one native ad.
package com.applovin.nativeAds;

public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    String getClickUrl();

    String getIconUrl();

    String getImageUrl();
}
