/*
 * Reacts to app-widget broadcasts for the weather clock. An update broadcast starts
 * WeatherClockService, and enabling the widget records a tracking "on" event. Deleting an instance
 * records an "off" event and stops the service once no instance of the widget remains. The
 * instance count comes from AppWidgetManager, looked up by the component class name that
 * WeatherClockService reports. Any exception while handling a broadcast is logged and swallowed.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;

public class WeatherClockProvider extends AppWidgetProvider {
	public static final String TAG = "wdgt_weather_clock";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling the base class first lets it dispatch its usual update and delete callbacks
		// before the action is checked here.
		super.onReceive(context, intent);
		try {
			String action = intent.getAction();
			Log.e(TAG, "CN onReceive " + action);
			// A broadcast without an action makes this equals call throw, and the catch below only
			// logs it.
			if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
				Log.i(TAG, "remove widgets");
				TrackingHelper.newsWidgetOffEvent(context);
				int widgetCount = getWidgetCount(context);
				// Deleting one of several instances leaves a positive count, so the service keeps
				// running.
				if (widgetCount <= 0) {
					Log.i(TAG, "remove widgets stopService!");
					context.stopService(new Intent(context,
							WeatherClockService.class));
				}
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				Log.i(TAG, "startService");
				context.startService(new Intent(context,
						WeatherClockService.class));
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
				TrackingHelper.newsWidgetOnEvent(context);
				Log.i(TAG, "enable widgets");
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)) {
				Log.i(TAG, "restored");
			}
			return;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	private int getWidgetCount(Context context) {
		int countWidgets = 0;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Without a manager the count stays 0, so a delete then stops the service.
		if (appWidgetManager != null) {
			String className = WeatherClockService.getClassName(context);
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), className));
			countWidgets = ids.length;
		}
		Log.i(TAG, "ids countWidgets =" + countWidgets);
		return countWidgets;
	}
}
