/*
 * Keeps a home-screen widget's click target pointing at MoreWallpapersActivity and redraws it,
 * gated by a static flag that screen and home-screen on/off broadcasts and the enable, disable and
 * delete callbacks switch. onReceive and onUpdate store the Context. updateWidget then builds a
 * fresh RemoteViews, attaches the click PendingIntent in updateIntent and hands it to
 * reDrawWidget, which pushes it to every placed instance of the component. Because the flag is
 * static, it carries over between broadcasts even when each one gets a new provider object in the
 * same process. Enabling and disabling are also reported through TrackingHelper.
 */
package com.talbevio.widgets.moreWallpapers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.R;

public class MoreWallpaperWidgetProvider extends AppWidgetProvider {

	public static final String TAG = "wdgt_wlpr";
	/**
	 * Set by onReceive, onUpdate and onEnabled. updateWidget and updateIntent read it without a
	 * null check, so one of those must run first on this instance.
	 */
	protected Context context;

	/**
	 * Shared by every instance. It is true after screen-on, home-screen-on, update or enable, and
	 * false after screen-off, home-screen-off, disable or deleting the last widget. reDrawWidget
	 * does nothing while it is false.
	 */
	protected static boolean canUpdate = false;

	/**
	 * Joins the package name and the widget_wallpaper string resource with no separator, so the
	 * resource must carry any leading dot. The result must name the registered provider class for
	 * getAppWidgetIds and updateAppWidget to match placed widgets.
	 */
	public static String getClassName(final Context context) {
		final String classNamePostfix = Utils.getResString("widget_wallpaper",
				context);
		final String className = context.getPackageName() + classNamePostfix;
		return className;
	}


	public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";
	public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";

	/**
	 * Returns 0 when no AppWidgetManager is available.
	 */
	public int getCountWidgets(final Context context) {
		int countWidgets = 0;
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		if (appWidgetManager != null) {
			ComponentName componentName = null;
			final String className = getClassName(context);

			componentName = new ComponentName(context.getPackageName(), className);
			final int[] ids = appWidgetManager.getAppWidgetIds(componentName);
			countWidgets = ids.length;
		}
		Log.i(TAG, "ids countWidgets =" + countWidgets);
		return countWidgets;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// super dispatches the standard widget actions to onUpdate, onDeleted, onEnabled and
		// onDisabled before the screen actions below are checked.
		super.onReceive(context, intent);
		this.context = context;
		final String action = intent.getAction();
		Log.i(TAG, "onReceive " + action);
		if (action.equals(ACTION_HOME_SCREEN_ON)
				|| action.equals(Intent.ACTION_SCREEN_ON)) {
			// The flag is turned on before redrawing because reDrawWidget skips while it is false;
			// with no placed widgets there is nothing to redraw.
			canUpdate = true;
			final int countWidgets = getCountWidgets(context);

			if (countWidgets > 0) {
				updateWidget();
			}
		} else if (action.equals(ACTION_HOME_SCREEN_OFF)
				|| action.equals(Intent.ACTION_SCREEN_OFF)) {
			// Later redraw requests are dropped until a screen-on, update or enable turns the flag
			// back on.
			canUpdate = false;
		}

	}

	/**
	 * Each redraw builds a new RemoteViews and attaches the click intent before pushing it, so the
	 * pushed layout always carries its PendingIntent.
	 */
	protected void updateWidget() {
		final RemoteViews layout = new RemoteViews(context.getPackageName(),
				R.layout.widget_more_wallpaper);

		updateIntent(layout);
		reDrawWidget(layout);
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Log.i(TAG, "onUpdate");
		this.context = context;
		canUpdate = true;
		updateWidget();

	}

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		Log.i(TAG, "onDeleted");
		final int countWidgets = getCountWidgets(context);
		// Redrawing is switched off only when no instance remains after the deletion.
		if (countWidgets == 0) {
			canUpdate = false;
		}

	}

	@Override
	public void onEnabled(final Context context) {
		Log.i(TAG, "onEnabled");
		TrackingHelper.wallpaperWidgetAdd(context);
		this.context = context;
		canUpdate = true;
	}

	@Override
	public void onDisabled(final Context context) {
		Log.i(TAG, "onDisabled");
		TrackingHelper.wallpaperWidgetRemove(context);
		canUpdate = false;
	}

	protected void reDrawWidget(final RemoteViews layout) {
		Log.i(TAG, "reDrawWidget canUpdate" + canUpdate);
		if (canUpdate) {
			final AppWidgetManager appWidgetManager;
			try {
				if (context != null) {
					final String className = getClassName(context);
					Log.i(TAG, "reDrawWidget start " + className);
					appWidgetManager = AppWidgetManager.getInstance(context);
					final ComponentName componentName = new ComponentName(
							context.getPackageName(), className);
					// Updating by ComponentName replaces the views of all instances at once, so
					// the appWidgetIds passed to onUpdate are not needed.
					appWidgetManager.updateAppWidget(componentName, layout);
				}

			} catch (final Exception e) {
				e.printStackTrace();
				Log.e(TAG, "error =" + e.getMessage());
			}
		}
	}

	protected void updateIntent(final RemoteViews widget) {
		final Intent intent = new Intent(context, MoreWallpapersActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls instead of
		// creating another. SINGLE_TOP plus CLEAR_TOP bring an existing MoreWallpapersActivity to
		// the front rather than stacking a new one.
		final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widget.setOnClickPendingIntent(R.id.widget_wlprs_main_bg, pi);
	}
}
