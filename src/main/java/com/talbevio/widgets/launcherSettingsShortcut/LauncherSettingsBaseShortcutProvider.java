/*
 * Builds a home-screen widget that opens Launcher when tapped and shows the theme-settings icon
 * scaled to the launcher's large icon size. onUpdate builds one RemoteViews and applies it to
 * every given widget id in a single call.
 */
package com.talbevio.widgets.launcherSettingsShortcut;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RemoteViews;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;

public class LauncherSettingsBaseShortcutProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_settings_shortcut);
		Intent openSettingsIntent = new Intent(context, Launcher.class);
		// The custom action marks these launches. With request code 0 and FLAG_UPDATE_CURRENT,
		// repeated updates reuse the same PendingIntent rather than creating new ones.
		openSettingsIntent.setAction("settings_widget_action");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				openSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image, pendingIntent);
		
		ActivityManager mgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int size = mgr.getLauncherLargeIconSize();
		
		// The cast needs a bitmap resource. A drawable of any other type would throw
		// ClassCastException here and stop the update.
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon_themesettings);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bd.getBitmap(), size, size, true);

		views.setImageViewBitmap(R.id.imageView2, resizedBitmap);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
