/*
 * Keeps a home-screen clock widget redrawn from a background service. onCreate records the locale
 * and registers one receiver for screen and launcher home-screen on/off, minute ticks, time,
 * timezone and configuration changes. On-signals set canUpdate and redraw, off-signals clear it,
 * and all other actions just redraw. updateWidget builds the renderer lazily, fills a RemoteViews
 * and pushes it to every instance of the widget provider. A configuration change reaches the
 * renderer only when the system language differs from the last one seen.
 */
package com.talbevio.widgets.digitalclock;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;
import android.util.SupportedLocale;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.launcher.R;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class DigitalClockService extends Service {

	public static final  String TAG = "wdgt_dc";
	/**
	 * Locale handed to the renderer when it is built, and replaced only when the system language
	 * changes.
	 */
	private Locale curLocale ;
	public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
	public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";

	private DigitalClockRenderer digitalClockRenderer;

	// false while the screen is off, so no redraws happen then
	private boolean canUpdate;
	/**
	 * Language code of the system locale, compared in onConfigurationChanged so that only a
	 * language switch, not a rotation or other change, updates the renderer.
	 */
	private String lastLanguage = null;

	@Override
	public void onCreate() {

		Log.i(TAG, "Service onCreate ");

		this.canUpdate = true;

		this.curLocale = SupportedLocale.getSupLocaleAfterUpdateConfig(this, null);

		getResources();
		// Reads the system-wide Resources, not the app's, so the language reflects the device
		// setting.
		Locale locale = Resources.getSystem().getConfiguration().locale;

		lastLanguage = locale.getLanguage();


		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		filter.addAction(ACTION_HOME_SCREEN_ON);
		filter.addAction(ACTION_HOME_SCREEN_OFF);

		/* time tick - 1min : smallest one*/
		filter.addAction(Intent.ACTION_TIME_TICK);
		// Without these, a manual clock or timezone change would stay wrong on screen until the
		// next minute tick.
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		// Registered at runtime because ACTION_TIME_TICK is only delivered to receivers registered
		// this way.
		this.registerReceiver(mReceiver, filter);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {	
			String action = intent.getAction();

			Log.i(TAG, "Service receiver " + action);

			// Redraws at once on screen-on, since ticks arriving while the screen was off were
			// dropped.
			if (action.equals(ACTION_HOME_SCREEN_ON) 
					|| action.equals(Intent.ACTION_SCREEN_ON)) {

				DigitalClockService.this.canUpdate = true;
				DigitalClockService.this.updateWidget();

			} else if (action.equals(ACTION_HOME_SCREEN_OFF) 
					|| action.equals(Intent.ACTION_SCREEN_OFF)) {

				DigitalClockService.this.canUpdate = false;

			} else {

				// Ticks, time, timezone and configuration changes; updateWidget still drops them
				// while canUpdate is false.
				DigitalClockService.this.updateWidget();
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	 	Log.i(TAG, "Service onDestroy "); 

		if (mReceiver != null) {
			// Balances the registration made in onCreate.
			this.unregisterReceiver(mReceiver);
		}

		if (this.digitalClockRenderer != null) {
			this.digitalClockRenderer.onDestroyed();
		}
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
		Log.i(TAG, "onLowMemory");
		System.gc();

	}

	@Override
	public IBinder onBind(Intent intent) {

		Log.i(TAG, "onBind " + intent);

		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		Log.i(TAG, "onUnbind " + intent);

		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {

		Log.i(TAG, "onRebind " + intent);

		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,"service onStartCommand");
		// Each start request draws once, so starting the service also refreshes the widget
		// immediately.
		this.updateWidget();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Computed on every change but stored only when the language test below passes.
		Locale newlocale = SupportedLocale.getSupLocaleAfterUpdateConfig(this, this.curLocale);

		Log.e(TAG, "onConfigurationChanged-1");

		getResources();
		Locale locale = Resources.getSystem().getConfiguration().locale;

		// Example: rotating with language "en" changes nothing; switching the device to "fr" gives
		// "fr" ≠ "en", so the renderer gets the new locale and the widget redraws.
		if (!locale.getLanguage().equals(lastLanguage)) {
			lastLanguage = locale.getLanguage();

			Log.e(TAG, "onConfigurationChanged-2");

			this.curLocale = newlocale;
			if (this.digitalClockRenderer != null) {
				this.digitalClockRenderer.onLanguageChanged(this.curLocale);
			}

			this.updateWidget();
		}
	}



	/**
	 * The resource string is appended directly to the package name, with no separator inserted.
	 */
	public static String getClassName(Context context) {
		String widgetName = Utils.getResString("widget_digital_clock", context);
		String className = context.getPackageName() + widgetName;
		return className;
	}

	private void updateWidget() {

		Log.i(TAG, "updateWidget canUpdate " + canUpdate);

		// Skipped while the screen is off; the next on-event triggers a redraw.
		if (!this.canUpdate) {
			return;
		}

		RemoteViews rvs = new RemoteViews(getPackageName(), R.layout.widget_digital_clock);

		// The renderer is created on the first allowed redraw, with locale and context set before
		// its first renderWidget call.
		if (this.digitalClockRenderer == null) {

			this.digitalClockRenderer = getRenderer();
			this.digitalClockRenderer.setLocale(this.curLocale);
			this.digitalClockRenderer.setContext(this);
		}
		this.digitalClockRenderer.renderWidget(this, rvs);

		reDrawWidget(rvs);
	}


	private void reDrawWidget(RemoteViews views) {
		try {
			AppWidgetManager awm = AppWidgetManager.getInstance(this);

			if (awm != null) {

				Log.i(TAG, "reDrawWidget ");

				String className = getClassName(this);
				// Collects the ids of every placed instance of the provider class, so one update
				// covers them all.
				int[] ids = awm.getAppWidgetIds(new ComponentName(getPackageName(), className));

				Log.i(TAG, "reDrawWidget ids=" + ids.length + "  className="+ className);

				awm.updateAppWidget(ids, views);
			}
		} catch (RuntimeException e) {
			// A RuntimeException from the widget manager is only logged, so a failed redraw does
			// not stop the service.
			Log.e(TAG, "error =" + e.getMessage());
			e.printStackTrace();
		}
	}

	private DigitalClockRenderer getRenderer() {

		Object dcr = null;

		// The renderer class is named in a string resource, so resources can select a renderer
		// subclass.
		String classname = getApplicationContext().getResources().getString(R.string.widget_digitalclock_renderer_class);

		Log.i(TAG, "classname=" + classname);

		if (classname != null && !classname.isEmpty()) {

			Log.i(TAG, "2 classname=" + classname);

			try {

				Class<?> myClass = Class.forName(classname);
				Constructor<?> ctor = myClass.getConstructor();
				// Needs a public no-argument constructor; a missing class, missing constructor or
				// constructor failure is logged and leaves dcr null.
				dcr = ctor.newInstance(new Object[] {});
			} catch (Exception e) {

				Log.i(TAG, "error loading class:" + classname);
				e.printStackTrace();
			}
		}

		if (dcr == null) {
			// Fallback when the resource is empty or loading failed.
			dcr = new DigitalClockRenderer();

		}

		return (DigitalClockRenderer)dcr;
	}

}
