/*
 * Ties the widget's lifecycle to WeatherUpdateService: update broadcasts start it, deletions stop
 * it once no widget instances remain, and enable and delete events are reported through
 * TrackingHelper.
 */
package com.talbevio.widgets.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;

public class WeatherWidgetProvider extends AppWidgetProvider {

	public static final String TAG = "wdgt_weather";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, intent.getAction());
		try {

			String action = intent.getAction();
			if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
				Log.v(TAG, "stopService");

				if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
					TrackingHelper.weatherWidgetOffEvent(context);
				}

				int countWidgets = getCountWidgets(context);
				// The service is stopped only when the manager reports no remaining instances of
				// this widget.
				if (countWidgets <= 0)
					context.stopService(new Intent(context, WeatherUpdateService.class));
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				Log.v(TAG, "startService");
				// If the service already runs, this only reaches onStartCommand, which redraws the
				// widget.
				context.startService(new Intent(context, WeatherUpdateService.class));
			}
			else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
				TrackingHelper.weatherWidgetOnEvent(context);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Counts instances of the component named by WeatherUpdateService.getClassName; returns 0 when
	 * no AppWidgetManager is available.
	 */
	private int getCountWidgets(Context context) {
		int countWidgets = 0;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (appWidgetManager != null) {
			String className = WeatherUpdateService.getClassName(context);
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), className));
			countWidgets = ids.length;
		}
		Log.i(TAG, "ids countWidgets =" + countWidgets);
		return countWidgets;
	}

}
