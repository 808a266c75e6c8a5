// Stand-in for AppLovin's interstitial ad dialog: there is no ad to play, so show() reports at once to the
// listeners that the video ended not fully watched (none of it viewed) and that the ad is hidden.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdVideoPlaybackListener mPlaybackListener;
    private AppLovinAdDisplayListener mDisplayListener;

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        mPlaybackListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void show() {
        AppLovinAdVideoPlaybackListener playback = mPlaybackListener;
        AppLovinAdDisplayListener display = mDisplayListener;
        if (playback != null) {
            playback.videoPlaybackEnded(null, 0, false);
        }
        if (display != null) {
            display.adHidden(null);
        }
    }
}
