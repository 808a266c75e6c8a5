// Stand-in for AppLovin's ad type; the stand-in SDK loads none.
package com.applovin.sdk;

public interface AppLovinAd {
}
