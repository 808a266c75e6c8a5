/*
 * Shows Facebook Audience Network ads in views the caller supplies, with AdMob and AppLovin as
 * fallbacks. A single shared instance holds a Context, and init must set it before addBanner or
 * setView runs, because both read resources through it. addBanner fills a layout with a 320x50
 * banner and switches to an AdMob banner if loading fails and the use_admob flag is on. setView
 * loads a native ad into a set of feed views, records whether it loaded, passes the views to
 * ApplovinLibrary on error, and reports clicks to TrackingHelper.
 */
package com.talbevio.advertising;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;

public class FBAudience {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static FBAudience instance = null;
	private Context context;
	/**
	 * Set only by setView's listener: true after a native ad loads, false after an error, and
	 * false before any load.
	 */
	private boolean loaded;
	private AdChoicesView adChoicesView;
	
	public static FBAudience getInstance() {
		if (instance == null) {
			instance = new FBAudience();
		}
		return instance;
	}
	
	private FBAudience() {
	}
	
	public void init(Context context) {
		this.context = context;
	}
	
	public void addBanner(final LinearLayout layout) {
		Log.i("FBAudience", "addBanner");
		// Cleared first so that repeated calls do not stack banners in the layout.
		layout.removeAllViews();
		String placement = context.getResources().getString(R.string.fb_placemant_banner_id);
		AdView adView = new AdView(context, placement, AdSize.BANNER_320_50);
		layout.addView(adView);
		
		// Set a listener to get notified on changes or when the user interact with the ad.
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onError(Ad ad, AdError adError) {
		        Log.i("FBAudience", "onError");
		        if (context.getResources().getBoolean(R.bool.use_admob)) {
		        	// Removes the failed Facebook view before adding the AdMob one, so that only
		        	// one banner shows.
		        	layout.removeAllViews();
		        	com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(context);
		        	layout.addView(mAdView);
			        mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			        mAdView.setAdUnitId(context.getString(R.string.admob_unit_banner_id));
			        AdRequest adRequest = new AdRequest.Builder().build();
			        mAdView.loadAd(adRequest);
		        }
		    }

		    @Override
		    public void onAdLoaded(Ad ad) {
		    	Log.i("FBAudience", "onAdLoaded");
		        // Ad loaded callback
		    }

		    @Override
		    public void onAdClicked(Ad ad) {
		    	Log.i("FBAudience", "onAdClicked");
		        // Ad clicked callback
		    }
		});

		// Initiate a request to load an ad.
		adView.loadAd();
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * The listener updates the views only when both mediaView and newsTitle are non-null.
	 */
	public void setView(final MediaView mediaView,
							   final ProgressBar progressBar,
							   final ImageView newsImage,
							   final TextView newsTitle,
							   final TextView newsSubTitle,
							   final TextView newsMore,
							   final View bottom,
							   final View placeholder,
							   final View adsBadge) {
		
		final NativeAd nativeAd = new NativeAd(context, context.getResources().getString(R.string.fb_placemant_id));
		nativeAd.loadAd();
    	nativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				Log.e("FBAudience", error.getErrorMessage());
				loaded = false;
				if (mediaView != null && newsTitle != null) {
					mediaView.setVisibility(View.GONE);
					// On failure, the same views are passed to ApplovinLibrary to be filled by
					// another ad.
					ApplovinLibrary.setView(newsImage, newsTitle, newsSubTitle, newsMore, bottom, placeholder, progressBar, adsBadge);
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				loaded = true;
				Log.d("FBAudience", "mediaView="+mediaView);
				
				if (mediaView != null && newsTitle != null) {
					mediaView.setVisibility(View.VISIBLE);
					placeholder.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					
				    mediaView.setNativeAd(nativeAd);

				    // Registers the bottom view so that taps on it count as ad interactions and
				    // reach onAdClicked.
				    nativeAd.registerViewForInteraction(bottom);

				    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), newsImage);

				    newsTitle.setText(nativeAd.getAdTitle());
				    newsSubTitle.setText(nativeAd.getAdBody());
				    newsMore.setText(nativeAd.getAdCallToAction());
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				
				TrackingHelper.feedBannerClick(context);
			}
			});
    	
	}
}
