package com.talbevio.widgets.recommended;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.MPackageManager;

import com.talbevio.launcher.recommended.RecommendedApp;
import com.talbevio.launcher.recommended.RecommendedLibrary;

import java.util.ArrayList;

/**
 * Opens a recommended app that the widget (or the notification) shows: records the click with RecommendedLibrary
 * (source 1 from the widget, 2 from the notification), then starts the app when it is installed, else opens its
 * link, and finishes.
 */
public class ActivityRecommended extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = getIntent().getStringExtra("packageName");
		boolean fromWidget = getIntent().getBooleanExtra("fromWidget", false);
		Log.d("ActivityRecommended", "packageName=" + packageName + " fromWidget=" + fromWidget);

		RecommendedLibrary library = RecommendedLibrary.getInstance();
		library.onRecommendedClick(this, library.getRecommendedCategory(packageName), packageName, fromWidget ? 1 : 2);

		Intent intent;
		if (MPackageManager.isPackageInstalled(this, packageName)) {
			intent = getPackageManager().getLaunchIntentForPackage(packageName);
		} else {
			String link = "https://play.google.com/store/apps/details?id=" + packageName;
			ArrayList<RecommendedApp> apps = library.getAllRecommended();
			apps.addAll(library.getPreDefined(this));
			for (RecommendedApp app : apps) {
				if (app.getPackageId().equals(packageName))
					link = app.getLink();
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent != null)
			startActivity(intent);
		finish();
	}
}
