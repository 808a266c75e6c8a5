/*
 * Keeps one shared instance that caches a batch of AppLovin native ads and deals them out to ad
 * cards in turn. update loads a fresh batch of 25 on a new thread when no load time is recorded,
 * the last load is over 30 minutes old, or the cache is empty; setView takes the next ad in
 * round-robin order. Until init runs, update does nothing and setView shows a blank card with a
 * placeholder image.
 */
package com.talbevio.advertising;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevio.launcher.R;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

public class ApplovinLibrary {
	/**
	 * 30 minutes in milliseconds.
	 */
	private static final long UPDATE_TIME = 30 * 60 * 1000;
	private static ApplovinLibrary mInstance;
	private static final String SHARED_KEY = "com.talbevio.advertising.applovin";
	
	public static void init(Context context) {
		if (mInstance != null) {
			// A later call only swaps the context, so the cached ads and index survive.
			mInstance.mContext = context;
		} else {
			mInstance = new ApplovinLibrary(context);
		}
	}
	
	public static void update() {
		if (mInstance != null) { 
			final ApplovinLibrary instance = mInstance;
			// The load time is kept in preferences, so the 30-minute rule holds across restarts of
			// the process.
			SharedPreferences prefs = instance.mContext.getSharedPreferences(SHARED_KEY, Context.MODE_MULTI_PROCESS);
			long appUpdateTime = prefs.getLong("ApplovinUpdateTime", 0);
			long currTime = System.currentTimeMillis();
			long delta = currTime - appUpdateTime;
			// With a load 10 minutes ago and a non-empty cache nothing happens; 31 minutes ago, a
			// reload starts.
			if (appUpdateTime == 0 || (appUpdateTime != 0 && delta > UPDATE_TIME) || isEmptyList()) {
				// isLoading keeps a second call from starting another load while one is in flight;
				// both listener paths clear it.
				if (!instance.isLoading) {
					instance.isLoading = true;
					new Thread(new Runnable() {
						public void run() {
							AppLovinSdk sdk = AppLovinSdk.getInstance(instance.mContext);
							AppLovinNativeAdLoadListener adLoadListener = new AppLovinNativeAdLoadListener()
							{
								public void onNativeAdsLoaded(List nativeAds)
								{
									instance.isLoading = false;
					    	   		
									// The time is recorded even for an empty batch, but an empty
									// cache still forces a reload on the next update.
									prefs.edit().putLong("ApplovinUpdateTime", System.currentTimeMillis()).apply();
					    	   		
									// An empty batch keeps the previous ads rather than clearing
									// them.
									if (nativeAds.size() > 0) {
					    	   			instance.mList = nativeAds;
					    	   			instance.currentIndex = 0;
					    	   		}
								}
								
								public void onNativeAdsFailedToLoad(int errorCode)
								{
									instance.isLoading = false;
								}
							};
							sdk.getNativeAdService().loadNativeAds(25, adLoadListener);
						}
					}).start();
				}
			}
		}
	}
	
	private static boolean isEmptyList() {
		return (mInstance.mList == null || mInstance.mList.size() == 0);
	}
	
	private static AppLovinNativeAd getNextAd() {
		AppLovinNativeAd result = null;
		if (mInstance != null && mInstance.mList != null && mInstance.mList.size() > 0) {
			result = (AppLovinNativeAd)mInstance.mList.get(mInstance.currentIndex);
			// Wraps after the last ad: with 3 ads the index runs 0, 1, 2, 0.
			if (mInstance.mList.size() - 1 == mInstance.currentIndex) {
				mInstance.currentIndex = 0;
			} else {
				mInstance.currentIndex++;
			}
		}
		return result;
	}
	
	private List mList;
    private Context mContext;
    private int currentIndex;
    private boolean isLoading;
    
	public ApplovinLibrary(Context context) {
		isLoading = false;
		mContext = context;
    }
	
	/**
	 * Fills the card from the next cached ad and opens its click URL from both the image and the
	 * bottom bar, using the shared context as it is at click time.
	 */
	public static void setView(final ImageView image, final TextView title, TextView desc, TextView btn, View bottom, View placeholder, ProgressBar bar , View mAdsBadge) {
		final AppLovinNativeAd ad = getNextAd();
		if (ad != null) {
			title.setText(ad.getTitle());
			desc.setText(ad.getDescriptionText());
			btn.setText(ad.getCtaText());
			image.setImageURI(Uri.parse(ad.getIconUrl()));
			((ImageView) placeholder).setImageURI(Uri.parse(ad.getImageUrl()));
			bar.setVisibility(View.GONE);
			placeholder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInstance != null) {
						mInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl())));
					}
				}
			});
			bottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInstance != null) {
						mInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl())));
					}
				}
			});
			
		} else {
			// placeholder must be an ImageView, as both branches cast it.
			placeholder.setBackgroundResource(R.drawable.img_no_img);
			((ImageView) placeholder).setScaleType(ImageView.ScaleType.CENTER_CROP);
			title.setText("");
			desc.setText("");
			btn.setText("");	
			bar.setVisibility(View.GONE);
			mAdsBadge.setVisibility(View.GONE);
		}
	}
}
