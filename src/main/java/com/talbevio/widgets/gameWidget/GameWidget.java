/*
 * Builds the RemoteViews for a game widget whose tap opens GameWidgetActivity and whose image is a
 * drawable scaled to the launcher's large icon size. A second helper builds a PendingIntent that
 * opens a promoted app if it is installed and otherwise opens its store page, tagged with this
 * package as referrer.
 */
package com.talbevio.widgets.gameWidget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.MPackageManager;
import android.util.ResourcesUtils;
import android.widget.RemoteViews;

import com.talbevio.launcher.R;

public class GameWidget extends AppWidgetProvider {
	protected RemoteViews getRemoteView(Context context, int layoutID, int imageViewResoucesId, int clickViewId) {
		// Buttons UI setup.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutID);

		Intent intent = new Intent(context, GameWidgetActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from outside any activity; CLEAR_TOP
		// reuses an instance already in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means all widgets share one PendingIntent, and
		// any later one replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(clickViewId, pendingIntent);
		

		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int iconSize = activityManager.getLauncherLargeIconSize();
		// The resource must be a bitmap drawable, or this cast throws ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(imageViewResoucesId);
		// The bitmap is always made square, e.g. a 200x100 image becomes iconSize by iconSize.
		Bitmap icon = Bitmap.createScaledBitmap(drawable.getBitmap(), iconSize, iconSize, true);
		
		// The image always goes to R.id.imageView2, whatever clickViewId is.
		remoteViews.setImageViewBitmap(R.id.imageView2, icon);
		
		return remoteViews;
	}
	
	
	private static PendingIntent buildButtonPendingIntent(Context context) {

		Intent launchIntent = null;
        
        // package name of the promoted app
        String app_package = ResourcesUtils.getResStringByStrId(context, "dev_app_package_name");

        if (MPackageManager.isPackageInstalled(context, app_package)) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(app_package);
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW);

            String url = "";
            try {
                // getPackageInfo throws when the Play Store app is missing, so the catch builds
                // the web URL instead.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                // The referrer value is utm_source= written in URL-encoded form, %3D being "=".
                url = "market://details?id=" + app_package + "&referrer=utm_source%3D" + context.getPackageName();
            } catch (Exception e) {
                // no Play Store installed, fall back to the web page
                url = "https://play.google.com/store/apps/details?id=" + app_package + "&referrer=utm_source%3D" + context.getPackageName();
            }

            launchIntent.setData(Uri.parse(url));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // We have to wrap our intent as a PendingIntent, because RemoteViews just receives a
        // parcel Id.
        return PendingIntent.getActivity(context, 0, launchIntent, 0);
	}
	
	
}
