/*
 * Acts as an invisible hand-off for widget taps. It reads the refLink and packageName extras,
 * starts either the installed app or a view of the referral link, records a tracking event and
 * finishes at once. Per-package flags in a shared preferences file decide which event is sent.
 */
package com.talbevio.widgets.promoIconWidgets.firstPromoWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.MPackageManager;

import com.talbevio.analytics.TrackingHelper;

public class FirstWidgetPromoActivity extends Activity {
	String refLink = "";
	String packageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("FirstWidgetPromoActivity", "onCreate");

		refLink = getIntent().getStringExtra("refLink");
		packageName = getIntent().getStringExtra("packageName");
		startIntent(FirstWidgetPromoActivity.this);

		// Finishing right after the hand-off keeps this activity from staying on the back stack.
		finish();
	}

	/**
	 * For an installed package its launch intent is used; a pending WaitRun flag reports a run and
	 * clears the flag, otherwise the first tap on an app that was already installed is reported
	 * once. For a missing package the referral link opens in a new task, a click is reported,
	 * WaitInstall is set and FirstClick is cleared so a tap after installing is not reported as
	 * already installed.
	 */
	private void startIntent(Context context) {
		String app_package = packageName;
		Intent launchIntent = null;
		boolean installed = MPackageManager.isPackageInstalled(context, app_package);
		if (installed) {
			launchIntent = context.getPackageManager().getLaunchIntentForPackage(app_package);
			SharedPreferences preferences = getSharedPreferences("com.talbevio.candycrush.promowidget", MODE_MULTI_PROCESS);
			if (preferences.getBoolean("WaitRun" + app_package, false)) {
				TrackingHelper.widgetCampaignRun(context, app_package);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("WaitRun" + app_package, false);
				editor.commit();
			} else if (preferences.getBoolean("FirstClick" + app_package, true)) {
				TrackingHelper.widgetCampaignWasInstalled(context, app_package);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("FirstClick" + app_package, false);
				editor.commit();
			}
		} else {
			launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse(refLink));
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TrackingHelper.widgetCampaignClick(context, app_package);
			SharedPreferences preferences = context.getSharedPreferences("com.talbevio.candycrush.promowidget", MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("WaitInstall" + app_package, true);
			editor.putBoolean("FirstClick" + app_package, false);
			editor.commit();
		}
		startActivity(launchIntent);
	}
}
