/*
 * Routes the clock widget's system broadcasts, so that an update broadcast starts
 * DigitalClockService and a deletion stops it once no clock widgets are left on the home screen.
 * Enabling and deleting are also reported to TrackingHelper. getWidgetCount supplies the remaining
 * count, looked up under the class name that DigitalClockService.getClassName returns.
 */
package com.talbevio.widgets.digitalclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;

public class DigitalClockWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class still dispatches to onUpdate, onDeleted and the other callbacks before
		// the action checks below run.
		super.onReceive(context, intent);


		try {
			String action = intent.getAction();

			Log.i(DigitalClockService.TAG, "DC onReceive " + action);

			// A null action would throw here; the catch block below logs it and no branch runs.
			if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {

				Log.i(DigitalClockService.TAG, "remove widgets");
				TrackingHelper.clockWidgetOffEvent(context);

				int cntWdgt = this.getWidgetCount(context);

				// Only the count decides, e.g. deleting one of two clocks leaves 1, so the service
				// keeps running.
				if (cntWdgt <= 0) {
					Log.i(DigitalClockService.TAG, "remove widgets stopService!");

					Intent serviceIntent = new Intent(context, DigitalClockService.class);
					context.stopService(serviceIntent);
				}

			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

				Log.i(DigitalClockService.TAG, "startService");

				Intent serviceIntent = new Intent(context, DigitalClockService.class);
				// This runs on every update broadcast; a service that is already running is not
				// recreated and just receives the new start request.
				context.startService(serviceIntent);

			} 
			else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {

				TrackingHelper.clockWidgetOnEvent(context);
				Log.i(DigitalClockService.TAG, "enable widgets");

			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)) {

				Log.i(DigitalClockService.TAG, "restored");

			}

		} catch (Exception e) {
			Log.e(DigitalClockService.TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	private int getWidgetCount(Context context) {

		int countWidgets = 0;

		AppWidgetManager awm = AppWidgetManager.getInstance(context);

		if (awm != null) {

			String className = DigitalClockService.getClassName(context);
			int[] ids = awm.getAppWidgetIds(new ComponentName(context.getPackageName(), className));
			// Each placed instance has one id, so the array length is the widget count.
			countWidgets = ids.length;
		}

		Log.i(DigitalClockService.TAG, "ids countWidgets =" + countWidgets);

		return countWidgets;

	}

}
