/*
 * An activity that sets no content view and only records two tracking events when created: a
 * wallpaper widget click and a wallpaper shop visit.
 */
package com.talbevio.widgets.moreWallpapers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talbevio.analytics.TrackingHelper;

public class MoreWallpapersActivity extends FragmentActivity {

	public static final String TAG = "wdgt_wallpaper_shop";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackingHelper.wallpaperWidgetClick(this);
		TrackingHelper.wallpapersShop(this);
	}
}
