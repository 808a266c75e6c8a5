// Stand-in for Google Mobile Ads' banner AdView: an empty view that loads no ad (the code sets no listener
// on it, so there is no one to tell).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "no ad: the ad stand-in loads none");
    }
}
