// Stand-in for Facebook Audience Network's AdListener: how an ad reports its load, its error and its clicks.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
