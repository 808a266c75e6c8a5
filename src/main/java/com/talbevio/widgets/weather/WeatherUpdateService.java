/*
 * Keeps a home-screen weather widget filled: it gets a location fix from GpsStuff, wraps it in a
 * LastLocation, resolves a locality through the geocoder callback, fetches weather with
 * GetWeatherTask, saves the result through StoredLocation, and draws everything with a
 * WeatherRenderer into RemoteViews pushed to AppWidgetManager. A java.util.Timer drives retries;
 * each tick is posted back to the creating thread, and currentTimer switches between a one-minute
 * loading period, an hourly period after success, and five-minute ticks after too many failures. A
 * broadcast receiver reacts to connectivity and location-provider changes, and to screen on/off,
 * which gates every redraw through canUpdate.
 */
package com.talbevio.widgets.weather;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.SupportedLocale;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.launcher.R;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherUpdateService extends Service implements
		GpsStuff.GpsChangeListener, GetWeatherTask.WeatherListener, InitGeoCoderTask.AddressListener {

	private GpsStuff mGps;
	private LastLocation lastLocation;

	private Timer timer;
	private GetWeatherTask wTask;
	public Context mContext;


	/**
	 * Ticks beyond this count turn a missing location into "location unavailable" and make each
	 * tick also fetch weather.
	 */
	private static final int countFirstRequests = 2;
	private final int countMaxRequests = 10;
	/**
	 * Incremented on every timer tick and reset to 0 only when non-empty weather arrives.
	 */
	private int countUpdates = 0;
	private WeatherRenderer renderer = null;
	/**
	 * Click action handed to the renderer; set by updateSettingsForProviders.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Indexes into statusString; getNewWeatherInfo uses -1 for "no status text", so the renderer
	 * shows the weather itself.
	 */
	private final static int STATUS_LOADING = 0;
	private final static int STATUS_CONNECTION_PROBLEM = 1;
	private final static int STATUS_LOCATION_UNAVAIL = 2;
	private final static int STATUS_OK = 3;
	private int currentWidgetStatus;
	private String currentStateString;
	private String[] statusString;
	private LastLocale locale;
	/**
	 * While false (screen or home screen off), updateWidgetView returns without drawing.
	 */
	public boolean canUpdate = false;
	public final static String TAG = "wdgt_weather";


	public final static String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
	public final static String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";

	public final static String WIDGET_ACTION_UPDATE = "wdgt_weather_update";

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "onReceive action " + action);
			// Broadcast by the widget's pendingIntent when providers are enabled, so a tap
			// restarts location listening.
			if (action.equals(WIDGET_ACTION_UPDATE)) {
				mGps.startLocListening();
			} else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				// The new period only takes effect at the next initTimer call, since the running
				// Timer keeps the period it was scheduled with.
				currentTimer = WEATHER_LOADING_TIMER;
				updateSettingsForProviders();
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				currentTimer = WEATHER_LOADING_TIMER;
				// With a known location only the weather is refreshed; without one, GPS setup and
				// the first timer are started.
				if (lastLocation != null) {
					getNewWeatherInfo();
				} else {
					initGps();
				}
			} else if (action.equals(ACTION_HOME_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_ON)) {
				canUpdate = true;
			} else if (action.equals(ACTION_HOME_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_OFF)) {
				canUpdate = false;
			}

		}

	};

	@Override
	public void onCreate() {

		Log.i(TAG, "WeatherUpdateService onCreate");
		// Order matters: the locale must exist before the stored location and status strings are
		// used, the receiver before the first draw, and the period must be set before initGps
		// schedules the timer.
		mContext = this;
		canUpdate = true;

		final Resources res = getResources();
		final Configuration conf = Resources.getSystem().getConfiguration();
		final Locale curLocale = conf.locale;
		// Remembered so onConfigurationChanged reacts only to a change of language.
		lastLanguage = curLocale.getLanguage();
		locale = new LastLocale();

		Locale newLocale = SupportedLocale.setNewLocale(mContext, curLocale, locale.getLocale());
		if (newLocale != null) {
			locale.setLocale(newLocale);

		}

		StoredLocation sl = new StoredLocation(this);
		lastLocation = sl.getLastLocation();

		updateWeatherStatusArray();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ACTION_HOME_SCREEN_ON);
		filter.addAction(ACTION_HOME_SCREEN_OFF);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(WIDGET_ACTION_UPDATE);

		registerReceiver(mReceiver, filter);
		// First draw uses the location and weather saved from an earlier run, if any.
		updateWidgetView();
		currentTimer = WEATHER_LOADING_TIMER;
		initGps();
		
	}


	@Override
	public void weatherInfoReceived(LastWeather weather) {
		Log.i(TAG, "WeatherUpdateService weatherInfoReceived");
		if (lastLocation != null) {
			// A null or empty result keeps the previous weather but still redraws below.
			if (weather != null && weather.isNotEmpty()) {
				Log.i(TAG, "weather.isNotEmpty()");
				lastLocation.setWeather(weather);

				StoredLocation sl = new StoredLocation(this);
				sl.saveLastLocation(this.lastLocation);
				countUpdates = 0;
				currentWidgetStatus = STATUS_OK;
				currentStateString = null;
				// Example: first success while on the 60000 ms loading period switches to 3600000
				// ms and reschedules, so the next tick comes an hour later.
				if (currentTimer == WEATHER_LOADING_TIMER) {
					currentTimer = WEATHER_TIMER;
					Log.i(TAG, "weatherInfoReceived initTimer");
					initTimer(currentTimer);
				}
			}
			updateWidgetView();
			// Dropped so requestWeather builds a fresh task, as an AsyncTask instance can only be
			// executed once.
			if (wTask != null)
				wTask = null;

		}
	}

	private String lastLanguage;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		final Resources resources = getResources();
		final Configuration systemConf = Resources.getSystem().getConfiguration();
		final Locale systemLocale = systemConf.locale;

		// Only a language change reloads the status strings, moves the renderer and location to
		// the new locale and redraws.
		if (!systemLocale.getLanguage().equals(lastLanguage)) {
			lastLanguage = systemLocale.getLanguage();
			Log.i(TAG, "onConfigurationChanged defaultLocale" + systemLocale.getLanguage());
			updateWeatherStatusArray();
			setLocale(newConfig.locale);
			updateWidgetView();
		}

	}

	@Override
	public void addressesReceived(List<Address> newAddresses) {
		Log.e(TAG, "addressesReceived=" + newAddresses);
		// A null list requests nothing; otherwise requestWeather uses the locality if it is now
		// known, else the coordinates.
		if (newAddresses != null) {
			if (lastLocation != null)
				lastLocation.setAddresses(newAddresses);
			requestWeather();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "WeatherUpdateService onDestroy");
		// Stops location updates, the receiver and the timer so nothing calls back into the
		// destroyed service.
		if (mGps != null) {
			mGps.stopLocListening();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		try {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		} catch (Exception e) {
			Log.e(TAG, "error=" + e.getMessage());
		}
		
		if (renderer != null) {
			renderer.onDestroyed();
		}
		
		Log.i(TAG, "Brightvale ondestroy weather_widget_preview");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "WeatherUpdateService onStartCommand");
		// Each start from the widget provider redraws with the current state.
		updateWidgetView();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind " + intent);
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onBind " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind " + intent);
		super.onRebind(intent);
	}

	@Override
	public void gpsLocationChanged(double lat, double lon) {
		Log.e(TAG, "WeatherUpdateService gpsLocationChanged " + lat + " " + lon);
		// One fix per listening round: the coordinates are stored, listening stops, and weather is
		// fetched.
		initLastLocation(lat, lon);
		mGps.stopLocListening();
		getNewWeatherInfo();

	}


	private boolean timerStarted = false;
	/**
	 * Periods in milliseconds: 60000 while loading, 3600000 after success, 300000 as the first
	 * delay after too many failed ticks.
	 */
	private long WEATHER_LOADING_TIMER = 1 * 60 * 1000;
	private long WEATHER_TIMER = 60 * 60 * 1000;
	private long WEATHER_ERROR_TIMER = 5 * 60 * 1000;
	private long currentTimer = 0;

	/**
	 * delay_ is only the first delay; the period is whatever currentTimer holds at scheduling
	 * time. Example: initGps calls initTimer(5001) with currentTimer 60000, giving a first tick
	 * after about 5 s, then one every minute.
	 */
	private void initTimer(final long delay_) {
		Log.i(TAG, "initTimer " + delay_);
		// Bound to the looper of the calling thread, so tick work runs there rather than on the
		// Timer thread.
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {
				Log.i(TAG, "WeatherUpdateService TimerTask run " + delay_);
				// hand the periodic update over to the thread that created the handler
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Cleared on every tick, so a later initGps or location-less
						// getNewWeatherInfo replaces this timer with a new one.
						timerStarted = false;
						Log.i(TAG, "WeatherUpdateService TimerTask handler run");
						countUpdates++;
						Log.i(TAG, "countUpdates " + countUpdates);
						updateGPS();
					}
				});

			}
		};
		if (timer == null)
			timer = new Timer();
		else {
			// A cancelled java.util.Timer cannot accept new tasks, so a new Timer replaces it.
			timer.cancel();
			timer = new Timer();
		}
		timer.scheduleAtFixedRate(doAsynchronousTask, delay_, currentTimer);
		timerStarted = true;
	}

	private void updateGPS() {
		initGpsStuff();
		// Location listening is restarted on each tick whenever a provider is enabled.
		if (mGps.isGpsProvidersEnabled())
			mGps.startLocListening();

		// Example: on the 11th tick countUpdates is 11 > 10; as it resets only on success, every
		// later tick lands here too, so ticks then come five minutes apart.
		if (countUpdates > countMaxRequests) {
			initTimer(WEATHER_ERROR_TIMER);
			updateSettingsForProviders();
		} else {
			// The first two ticks only restart location listening; ticks 3 to 10 also fetch
			// weather.
			if (countUpdates > countFirstRequests) {
				getNewWeatherInfo();
			}
			updateSettingsForProviders();
		}

	}
	
	
	
	//Widget update stuff;

	private void initRender() {
		// Created once and given the service context; later calls reuse it.
		if (renderer == null){
			renderer = getRenderer();
			renderer.setContext(this);
		}
	}

	private void getNewWeatherInfo() {
		Log.e(TAG, "WeatherUpdateService getNewWeatherInfo");
		 currentStateString = null;
		currentWidgetStatus = -1;
		if (statusString != null) {
			Log.e(TAG, "WeatherUpdateService getNewWeatherInfo lastLocation" + lastLocation);
			if (lastLocation != null)
				Log.e(TAG, "WeatherUpdateService getNewWeatherInfo  weather " + lastLocation.getWeather());

			// Status rules: location without weather means a connection problem; no location after
			// more than two ticks means unavailable, earlier just loading; location with weather
			// leaves -1 and no status text.
			if (lastLocation != null && lastLocation.getWeather() == null) {
				currentWidgetStatus = STATUS_CONNECTION_PROBLEM;
			} else if (lastLocation == null && countUpdates > countFirstRequests) {
				currentWidgetStatus = STATUS_LOCATION_UNAVAIL;
			} else if (lastLocation == null) {
				currentWidgetStatus = STATUS_LOADING;
			}
			// The range check keeps -1, or an array shorter than the status constants, from
			// indexing out of bounds.
			if (currentWidgetStatus < statusString.length && currentWidgetStatus >= 0)
				currentStateString = statusString[currentWidgetStatus];
		}
		if (currentStateString != null && canUpdate) {
			// Example: countUpdates 3 on the 60000 ms period switches to 3600000; otherwise,
			// including when already hourly, it becomes the one-minute period.
			if (countUpdates > countFirstRequests && currentTimer == WEATHER_LOADING_TIMER) {
				currentTimer = WEATHER_TIMER;
			} else {
				currentTimer = WEATHER_LOADING_TIMER;
			}
		}
		updateWidgetView();
		if (lastLocation != null) {
			Log.i(TAG, "WeatherUpdateService addresses != null");
			// Without a locality the geocoder runs first and its callback, addressesReceived,
			// requests the weather.
			if (lastLocation.getLocality() == null) {
				Log.i(TAG, "WeatherUpdateService getLocality() == null");
				lastLocation.initGeoCoder(this);
			} else {
				requestWeather();
			}
		} else {
			// With no location, a 10 s timer is started only if none is marked as running.
			if (!timerStarted)
				initTimer(10 * 1000);
			Log.i(TAG, "WeatherUpdateService addresses = null");
		}

	}

	private void requestWeather() {
		// Prefers the locality name with the location's language; falls back to latitude,
		// longitude and language as strings.
		if (lastLocation.getLocality() != null) {
			Log.i(TAG, "WeatherUpdateService addresses != null && address.getLocality() != null");
			if (wTask != null) {
				// A running request is left alone and this call does nothing; the task made by
				// initWeatherTask is executed here on first use.
				if (wTask.getStatus() != AsyncTask.Status.RUNNING) {
					wTask.execute(new String[] { lastLocation.getLocality(), lastLocation.getCurLocale().getLang() });
				}
			} else {
				wTask = new GetWeatherTask(this);
				wTask.setWeatherListener(this);
				wTask.execute(new String[] { lastLocation.getLocality(), lastLocation.getCurLocale().getLang() });
			}

		} else {
			if (wTask != null) {
				if (wTask.getStatus() != AsyncTask.Status.RUNNING) {
					wTask.execute(new String[] { String.valueOf(lastLocation.getLatitude()),
							String.valueOf(lastLocation.getLongitude()), lastLocation.getCurLocale().getLang() });
				}
			} else {
				wTask = new GetWeatherTask(this);
				wTask.setWeatherListener(this);
				wTask.execute(new String[] { String.valueOf(lastLocation.getLatitude()),
						String.valueOf(lastLocation.getLongitude()), lastLocation.getCurLocale().getLang() });
			}
			Log.i(TAG, "WeatherUpdateService address.getLocality() = null");
		}

	}

	private void initLastLocation(double lat, double lon) {
		// Created once with the service locale; the locale is refreshed on every fix before the
		// coordinates are set, and the service is passed both as Context and as the listener.
		if (lastLocation == null)
			lastLocation = new LastLocation(locale);
		lastLocation.setCurLocale(locale);
		lastLocation.setLocation(lat, lon, this, this);
	}

	private void initGpsStuff() {
		
		// First call creates GpsStuff and registers this service as listener; later calls
		// re-enable GPS on the existing one.
		if (mGps == null) {
			mGps = new GpsStuff(this);
			mGps.setGpsChangeListener(this);
		} else {
			mGps.enableGPS(this);
		}

	}

	private void updateSettingsForProviders() {
		// Needs mGps already created by initGpsStuff. Three cases: network provider off opens
		// location settings on tap; on again after being off clears the click action once;
		// otherwise a tap broadcasts WIDGET_ACTION_UPDATE.
		boolean gpsSettings = mGps.getNetworkProviderStatus();
		if (!gpsSettings) {
			Log.i(TAG, "updateSettingsForProviders 1");
			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			initedLaunchSettings = true;
		} else if (gpsSettings && initedLaunchSettings) {
			Log.i(TAG, "updateSettingsForProviders 2");
			pendingIntent = null;
			initedLaunchSettings = false;
		} else {
			Log.i(TAG, "updateSettingsForProviders 3");
			Intent intent = new Intent(WIDGET_ACTION_UPDATE);
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		}
		updateWidgetView();

	}

	private void updateWeatherStatusArray() {
		// Loaded from resources of the current language, so it is reloaded on language change.
		statusString = getResources().getStringArray(R.array.ccs_wgdt_weather_status);;
	}

	private boolean initedLaunchSettings = false;

	/**
	 * Makes sure GpsStuff and an unexecuted weather task exist, then starts a timer with a first
	 * delay of about 5 s unless one is marked running.
	 */
	private void initGps() {

		Log.i(TAG, "WeatherUpdateService initGps");
		initGpsStuff();
		initWeatherTask();
		Log.i(TAG, "initGps initTimer");
		if (!timerStarted)
			initTimer(5001);

	}

	private void initWeatherTask() {
		if (wTask == null) {
			wTask = new GetWeatherTask(this);
			wTask.setWeatherListener(this);
		}
	}
	/**
	 * Builds the widget provider's component class name from the package name plus the string
	 * found under "widget_weather"; WeatherWidgetProvider uses it to count widgets.
	 */
	public static String getClassName(Context context) {
		String classNamePostfix = Utils.getResString("widget_weather", context);
		String className = context.getPackageName() + classNamePostfix;
		return className;
	}

	private void reDrawWidget(RemoteViews views) {
		try {
			String className = getClassName(mContext);
			
			AppWidgetManager appwidgetManager = AppWidgetManager.getInstance(this);
			// The count is only logged; updateAppWidget below sends the same views to every
			// instance of the component.
			int[] ids = appwidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), className));
			int countWidgets = ids.length;
				
			Log.e(TAG, "countWidgets=" + countWidgets);
			AppWidgetManager.getInstance(this).updateAppWidget(new ComponentName(getPackageName(), className), views);
		} catch (Exception e) {
			// Failures are logged so a failed redraw does not stop the service.
			e.printStackTrace();
			Log.e(TAG, "error =" + e.getMessage());
		}
	}

	private void updateWidgetView() {
		Log.i(TAG, "updateWidget canUpdate " + canUpdate);
		if (!canUpdate)
			return;
		// A fresh RemoteViews is built each time, so the renderer must set every view it needs.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_weather);
		initRender();
		Log.i(TAG, "updateWidgetView currentStateString=" + currentStateString + "  pendingIntent=" + pendingIntent
				+ "  lastLocation=" + lastLocation);
		renderer.renderWidget(this, views, currentStateString, pendingIntent, lastLocation);
		// The renderer can request a GPS restart through this static flag; it is cleared before
		// initGps so the request is handled once.
		if (WeatherRenderer.isNeedReInitGPS) {
			WeatherRenderer.isNeedReInitGPS = false;
			initGps();
		}
		reDrawWidget(views);
	}


	private void setLocale(Locale newlocale) {
		initRender();
		// The renderer switches at once; the service locale and weather change only after the
		// location has moved to the new locale.
		renderer.setLocale(newlocale);
		if (locale == null) {
			locale = new LastLocale();
		}
		if (lastLocation != null && lastLocation.getCurLocale() != null) {
			Locale oldLocale = lastLocation.getCurLocale().getLocale();
			Log.i(TAG, "setLocale old " + lastLocation.getCurLocale().getLang() + " "
					+ lastLocation.getCurLocale().getLocale().getLanguage());
			// Nothing more happens unless a location with a locale exists and a non-null locale
			// comes back.
			Locale newLocale = SupportedLocale.setNewLocale(getApplicationContext(), newlocale, oldLocale);
			if (newLocale != null) {
				final LastLocale newLatLocale = new LastLocale(newLocale);
				lastLocation.newLocale(this, newLatLocale, new Runnable() {

					@Override
					public void run() {
						// Runs once the location has switched locale, then fetches weather in the
						// new language.
						locale = newLatLocale;
						getNewWeatherInfo();
					}
				});
			}
		}
	}

	private WeatherRenderer getRenderer() {
		Object object = null;
		Context context = getApplicationContext();
		// The renderer class comes from a resource so a subclass can be plugged in; it must have a
		// public no-argument constructor.
		String classname = context.getResources().getString(R.string.widget_weather_renderer_class);
		Log.i(TAG, "classname=" + classname);
		if (classname != null && !classname.isEmpty()) {
			Log.i(TAG, "2 classname=" + classname);
			try {
				Class<?> clazz = Class.forName(classname);
				
				   
				Constructor<?> ctor = clazz
			        .getConstructor();
				
				object = ctor.newInstance();
			} catch (Exception e) {
				Log.i(TAG, "error loading class:" + classname);
				e.printStackTrace();
			}
		}
		// An empty name or any loading failure falls back to the base WeatherRenderer.
		if (object == null) {
			object = new WeatherRenderer();
		}
		return (WeatherRenderer) object;
	}
}
