/*
 * Opens the promoted game from a widget click, then finishes without showing a screen. The package
 * name and optional referrer come from string resources. If the game is installed, its launch
 * intent starts and a tracking service is started. Otherwise the user is sent to its store
 * listing, and the click is tracked and saved as a flag in shared preferences, which isClicked
 * reads.
 */
package com.talbevio.widgets.gameWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.MPackageManager;
import android.util.ResourcesUtils;

import com.talbevio.analytics.TrackingDevAppServiceManager;
import com.talbevio.analytics.TrackingHelper;

public class GameWidgetActivity extends Activity {
	private static final String SHARED_PREFERENCES_RECOMMENDED_KEY = "com.talbevio.widgets.gameWidget.GameWidgetActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing right after starting the target leaves no screen of this activity behind.
		startIntent(this);
		finish();
	}

	
	
	
	private void startIntent(Context context) {
		
		Intent launchIntent = null;
        
        // package name of the promoted app
        String app_package = ResourcesUtils.getResStringByStrId(context, "dev_app_package_name");
        
        //referrer
        String referrer_link = ResourcesUtils.getResStringByStrId(context, "dev_referrer_link");
        // A missing or empty referrer adds nothing; "abc" becomes "&referrer=abc", giving
        // "...details?id=pkg&referrer=abc".
        if (referrer_link != null && !referrer_link.equals("")) {
            referrer_link = "&referrer=" + referrer_link;
        } else {
            // fallback
            referrer_link = "";
        }
        
        Log.d("GameWidgetActivity", "referrer=" + referrer_link);

        if (MPackageManager.isPackageInstalled(context, app_package)) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(app_package);
            TrackingDevAppServiceManager.startService(context);
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW);

            String url = "";
            try {
                // Probes for the Play Store package; if it is absent, the lookup throws and the
                // web listing URL is used instead.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                url = "market://details?id=" + app_package + referrer_link;
            } catch (Exception e) {
                // no Play Store installed, fall back to the web page
                url = "https://play.google.com/store/apps/details?id=" + app_package + referrer_link;
            }

            launchIntent.setData(Uri.parse(url));
            // NEW_TASK opens the store or browser in its own task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // track the click
            TrackingHelper.gameWidgetClick(this);
            // The flag is set only on this store-redirect path, not when the game is already
            // installed.
            this.rememberClick(this, true);
        }
        
        this.startActivity(launchIntent);
        
        
		
	}
	public static void rememberClick(Context context, boolean click) {
		// MODE_MULTI_PROCESS lets readers in other processes see values written here.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("clicked", click);
		// commit writes synchronously; its success result is ignored.
		edit.commit();
	}

	public static boolean isClicked(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		// Returns false until a store redirect has stored true.
		return sharedPreferences.getBoolean("clicked", false);
	}

}
