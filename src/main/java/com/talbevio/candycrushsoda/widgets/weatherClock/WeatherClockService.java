/*
 * Keeps a home-screen weather clock widget up to date from a started Android service. A repeating
 * Timer posts ticks to a Handler; each tick counts attempts, starts GPS listening and, after the
 * first two, asks for weather. A GPS fix fills LastLocation, geocoding adds a locality when it is
 * missing, and GetWeatherTask returns weather that is saved and rendered. Shared fields
 * (lastLocation, currentTimer, countUpdates, the status text and pendingIntent) carry state
 * between these callbacks, and most paths end in updateWidget, which draws through a renderer
 * loaded by class name. Screen, connectivity, location provider, time and configuration broadcasts
 * steer the same path.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock;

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
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.SupportedLocale;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.GetWeatherTask;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.GpsStuff;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.InitGeoCoderTask;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastLocale;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastLocation;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastWeather;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.StoredLocation;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the GPS, weather and address listener for the helpers it creates, so each of their
 * results re-enters this class's shared state.
 */
public class WeatherClockService extends Service implements GpsStuff.GpsChangeListener,
		GetWeatherTask.WeatherListener, InitGeoCoderTask.AddressListener {

	public final static String TAG="wdgt_weather_clock";
	public static final String WIDGET_ACTION_UPDATE ="wdgt_weather_update";
	/**
	 * Values 0 to 2 are used as indexes into the ccs_wgdt_weather_status string array, so their
	 * order must match that array; STATUS_OK marks success and selects no text.
	 */
	private static final int STATUS_CONNECTION_PROBLEM=1;
	private static final int STATUS_LOADING=0;
	private static final int STATUS_LOCATION_UNAVAIL=2;
	private static final int STATUS_OK=3;
	/**
	 * Ticks up to this count only start location listening; from the third tick on, updateGPS also
	 * calls getNewWeatherInfo, and a missing location is then reported as unavailable rather than
	 * loading.
	 */
	private static final int countFirstRequests=2;
	/**
	 * Created with the service, on the thread that builds it, so timer ticks posted here run on
	 * that thread rather than on the Timer's own thread.
	 */
	final Handler mHandler = new Handler();
	
	private LastLocation lastLocation;
	private String currentStateString;
	private GetWeatherTask wTask;
	private LastLocale locale;
	private boolean canUpdate;
	
	/**
	 * Intervals in milliseconds: one minute while loading, one hour after a successful fetch, and
	 * a five-minute first delay after too many failed ticks.
	 */
	private long WEATHER_LOADING_TIMER=60000;
	private long WEATHER_TIMER=3600000;
	private long WEATHER_ERROR_TIMER=300000;
	/**
	 * The repeat period used by initTimer at scheduling time, so it must hold the wanted period
	 * before initTimer is called.
	 */
	private long currentTimer=0;
	
	private GpsStuff mGps;
	
	private WeatherClockRenderer weatherClockRenderer;
	private String[] statusString;
	/**
	 * Stays -1 when getNewWeatherInfo finds a location that already has weather, which leaves
	 * currentStateString null.
	 */
	private int currentWidgetStatus;

	/**
	 * Counts timer ticks since the last successful fetch; weatherInfoReceived resets it to 0.
	 */
	private int countUpdates;
	private final int countMaxRequests=10;

	private Timer timer;
	/**
	 * Set by initTimer and cleared by every tick, so getNewWeatherInfo with no location schedules
	 * a fresh 10-second timer after any tick.
	 */
	private boolean timerStarted=false;

	/**
	 * Click action handed to the renderer: either the location settings screen or a
	 * WIDGET_ACTION_UPDATE broadcast, chosen in updateSettingsForProviders.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Remembers that the settings intent was installed, so it is cleared once the network provider
	 * comes back.
	 */
	private boolean initedLaunchSettings=false;
	/**
	 * System language at the last check; onConfigurationChanged redraws only when this differs.
	 */
	private String lastLanguage=null;
	private Locale curLocale;

	public static final String ACTION_HOME_SCREEN_OFF= "com.talbevio.launcher.action.HOME_SCREEN_OFF";
	public static final String ACTION_HOME_SCREEN_ON= "com.talbevio.launcher.action.HOME_SCREEN_ON";

	public WeatherClockService() {
		super();
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate ");
		canUpdate=true;
		curLocale= SupportedLocale.getSupLocaleAfterUpdateConfig(this,null);
		getResources();
		Locale loc = Resources.getSystem().getConfiguration().locale;
		lastLanguage = loc.getLanguage();
		locale =new LastLocale();
		Locale newLocale = SupportedLocale.setNewLocale(this, loc, locale.getLocale());
		if (newLocale !=null) {
			locale.setLocale(newLocale);
		}

		// Restores the saved location, and any weather stored with it, so the first updateWidget
		// can already use the full layout.
		lastLocation= new StoredLocation(this).getLastLocation();
		updateWeatherStatusArray();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ACTION_HOME_SCREEN_ON);
		filter.addAction(ACTION_HOME_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
	
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(WIDGET_ACTION_UPDATE );
		// Broadcasts arrive on the main thread, after onCreate has returned, so initGps below has
		// already created mGps when the receiver uses it.
		registerReceiver(mReceiver, filter);
		
		// Starts in loading mode, so the first repeating period is one minute.
		currentTimer=WEATHER_LOADING_TIMER;
		initGps();
		updateWidget();
	}

	private void updateWeatherStatusArray(){
		statusString=getResources().getStringArray(R.array.ccs_wgdt_weather_status);
	}


	@Override
	public void weatherInfoReceived(LastWeather weather) {
		Log.i(TAG, "WeatherUpdateService weatherInfoReceived");
		if (lastLocation!=null){
			// An empty or null result only redraws; the status, counters and timer stay as they
			// were.
			if (weather!=null && weather.isNotEmpty()){
				Log.i(TAG, "weather.isNotEmpty()");
				lastLocation.setWeather(weather);
				new StoredLocation(this).saveLastLocation(lastLocation);
				countUpdates=0;
				currentWidgetStatus=STATUS_OK;
				currentStateString=null;
				
				// Only the first success after loading switches to hourly ticks and reschedules;
				// later successes keep the running hourly timer.
				if (currentTimer==WEATHER_LOADING_TIMER ){
					currentTimer=WEATHER_TIMER;
					Log.i(TAG, "weatherInfoReceived initTimer");
					initTimer(currentTimer);
				}
			}
			updateWidget();
			if (wTask !=null){
				// Dropping the finished task lets requestWeather build a new GetWeatherTask next
				// time, since an AsyncTask instance runs only once.
				wTask=null;
			}
		}
	}

	/**
	 * request weather
	 * @param newAddresses
	 */
	@Override
	public void addressesReceived(List<Address> newAddresses) {
		Log.e(TAG, "addressesReceived="+newAddresses);
		// A null list is ignored and no weather request is made.
		if (newAddresses !=null){
			if (lastLocation !=null){
				lastLocation.setAddresses(newAddresses);
			}
			requestWeather();
		}
	}

	private void initTimer(long delay){
		Log.i(TAG, "initTimer "+delay);
		// Looper.prepare throws when the thread already has a Looper, as the main thread does;
		// that exception is ignored.
		try {
			Looper.prepare();
		} catch (Exception e) {
		}
		TimerTask updateTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "WeatherUpdateService TimerTask run");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						timerStarted=false;
						Log.i(TAG, "WeatherUpdateService TimerTask handler run");
						countUpdates++;
						Log.i(TAG, "countUpdates "+countUpdates);
						updateGPS();
					}
				});
			}
		};
		// Cancelling the old Timer before making a new one keeps only one repeating schedule
		// alive.
		if (timer==null){
			timer = new Timer();
		} else {
			timer.cancel();
			timer = new Timer();
		}

		// Example: from initGps, delay is 5001 and currentTimer is 60000, so the first tick comes
		// after about 5 s and then every minute; after a success, currentTimer is set to 3600000
		// first, giving an hourly delay and period.
		timer.scheduleAtFixedRate(updateTask, delay, currentTimer);
		timerStarted=true;
	}
	
	private void updateGPS(){
		initGpsStuff();
		// Location listening starts only when a GPS provider is enabled; the fix arrives later
		// through gpsLocationChanged.
		if (mGps.isGpsProvidersEnabled()){
			mGps.startLocListening();
		} 
		// Example: ticks 1 and 2 only listen, ticks 3 to 10 also fetch weather, and from tick 11
		// each tick reschedules with a five-minute first delay, since countUpdates is not reset
		// here.
		if (countUpdates >countMaxRequests){
			initTimer(WEATHER_ERROR_TIMER);
			updateSettingsForProviders();
		} else {
			if (countUpdates>countFirstRequests){
				getNewWeatherInfo();
			}
			updateSettingsForProviders();
		}
	}
	
	/**
	 * init mGps by context
	 */
	private void initGpsStuff(){
		// The first call creates the helper and registers this service as its listener; later
		// calls only re-enable GPS on the existing one.
		if ( mGps ==null){
			mGps =new GpsStuff(this);
			mGps.setGpsChangeListener(this);
		}else{
			mGps.enableGPS(this);
		}
	}
	
	private void getNewWeatherInfo(){
		Log.e(TAG, "WeatherUpdateService getNewWeatherInfo");
		currentStateString=null;
		currentWidgetStatus=-1;
		if (statusString !=null){
			Log.e(TAG, "WeatherUpdateService getNewWeatherInfo lastLocation"+ lastLocation);
			if ( lastLocation!=null){
				Log.e(TAG, "WeatherUpdateService getNewWeatherInfo  weather "+ lastLocation.getWeather());
			}
			// A known location without weather means the fetch failed; with no location, ticks
			// past the second report it as unavailable, earlier ones as loading.
			if ( lastLocation!=null && lastLocation.getWeather()==null){
				currentWidgetStatus=STATUS_CONNECTION_PROBLEM;
			} else if ( lastLocation ==null && countUpdates>countFirstRequests ){
				currentWidgetStatus=STATUS_LOCATION_UNAVAIL;
			} else if ( lastLocation ==null){
				currentWidgetStatus=STATUS_LOADING;
			}
			// The range check keeps -1 and STATUS_OK from indexing the array.
			if (currentWidgetStatus>=0 && currentWidgetStatus < statusString.length){
				currentStateString=statusString[currentWidgetStatus];
			}
		}
		// While a status message is shown and the screen is on, the period toggles: after two
		// failed ticks a loading period becomes hourly, otherwise it becomes one minute. Only the
		// field changes; the running Timer keeps its period until initTimer is called again.
		if (currentStateString !=null && canUpdate){
			if (countUpdates >countFirstRequests && currentTimer == WEATHER_LOADING_TIMER){
				currentTimer= WEATHER_TIMER;
			} else {
				currentTimer =WEATHER_LOADING_TIMER;
			}
		}
		updateWidget();
		if ( lastLocation!=null){
			Log.i(TAG, "WeatherUpdateService addresses != null");
			// Without a locality, geocoding runs first and addressesReceived then calls
			// requestWeather.
			if ( lastLocation.getLocality()==null ){
				Log.i(TAG, "WeatherUpdateService getLocality() == null");
				 lastLocation.initGeoCoder(this);
			} else {
				requestWeather();
			}
		} else {
			if (!timerStarted ){
				initTimer(10000);
			}
			Log.i(TAG, "WeatherUpdateService addresses = null");
		}
	}

	/**
	 * request weather by geocoder.getLocality() or by gps coordinates
	 */
	private void requestWeather(){
		// Reads lastLocation without a null check. Arguments are the locality and language, or
		// latitude, longitude and language as strings when no locality is known.
		if ( lastLocation.getLocality()!=null){
			Log.i(TAG, "WeatherUpdateService addresses != null && address.getLocality() != null");
			if (wTask !=null){
				// A task that is already running is left alone, so the request is dropped rather
				// than queued.
				if (wTask.getStatus()!= AsyncTask.Status.RUNNING){
					wTask.execute(new String[] {lastLocation.getLocality(), lastLocation.getCurLocale().getLang()});
				}
			} else {
				wTask = new GetWeatherTask();
				wTask.setWeatherListener(this);
				wTask.execute(new String[] {lastLocation.getLocality(),  lastLocation.getCurLocale().getLang()});
			}
		} else {
			if (wTask !=null){
				if (wTask.getStatus()!= AsyncTask.Status.RUNNING){
					wTask.execute(new String[] {
							String.valueOf(lastLocation.getLatitude()),
							String.valueOf(lastLocation.getLongitude()),
							lastLocation.getCurLocale().getLang()
						});
				}
			} else {
				wTask = new GetWeatherTask();
				wTask.setWeatherListener(this);
				wTask.execute(new String[] {
						String.valueOf(lastLocation.getLatitude()),
						String.valueOf(lastLocation.getLongitude()),
						lastLocation.getCurLocale().getLang()
					});
			}
			Log.i(TAG, "WeatherUpdateService address.getLocality() = null");
		}
	}
	
	private void updateSettingsForProviders(){
		// mGps must already exist; initGps creates it in onCreate.
		boolean networkProviderStatus =mGps. getNetworkProviderStatus();
		// Network location off: the widget click opens the location settings screen.
		if (!networkProviderStatus ){
			Log.i(TAG, "updateSettingsForProviders 1");
			Intent in =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			pendingIntent= PendingIntent.getActivity(WeatherClockService.this, 0, in, 0);
			initedLaunchSettings=true;
		} else if(networkProviderStatus && initedLaunchSettings) {
			Log.i(TAG, "updateSettingsForProviders 2");
			pendingIntent=null;
			initedLaunchSettings=false;
		} else {
			// Otherwise a click sends WIDGET_ACTION_UPDATE, which the receiver turns into
			// startLocListening.
			Log.i(TAG, "updateSettingsForProviders 3");
			Intent in =new Intent(WIDGET_ACTION_UPDATE);
			pendingIntent= PendingIntent.getBroadcast(WeatherClockService.this, 0, in, 0);
		}
		updateWidget();
	}

	private void initGps(){
		Log.i(TAG, "WeatherUpdateService initGps");
		initGpsStuff();
		initWeatherTask();
		Log.i(TAG, "initGps initTimer");
		// Avoids replacing a running schedule when called again from the connectivity branch of
		// the receiver.
		if (!timerStarted){
			initTimer(5001);
		}

	}

	/**
	 * Pre-creates the task so requestWeather's first call can execute it instead of building one.
	 */
	private void initWeatherTask(){
		if (wTask==null){
			wTask = new GetWeatherTask();
			wTask.setWeatherListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service onDestroy ");
		if (mGps !=null){
			mGps.stopLocListening();
		}
		// Timer cleanup is wrapped so a failure there is logged and still lets the receiver be
		// unregistered and the renderer be notified.
		try {
			if (timer !=null){
				timer.cancel();
				timer.purge();
			}
		} catch (Exception e) {
			Log.e(TAG, "error="+e.getMessage());
		}
		if (mReceiver !=null){
			unregisterReceiver(mReceiver);
		}
		if ( weatherClockRenderer !=null){
			weatherClockRenderer.onDestroyed();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory");
		// System.gc only asks the runtime to collect; it does not force a collection.
		System.gc();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			Log.i(TAG, "Service receiver " +action);
			// Branches are tested in order; the first match wins, and any other action, such as
			// the minute TIME_TICK, falls through to a plain redraw.
			if (action.equals(WIDGET_ACTION_UPDATE)){
				mGps.startLocListening();
			} else
			if (action .equals(LocationManager.PROVIDERS_CHANGED_ACTION)){
				// Provider changes reset to one-minute polling and refresh the click action.
				currentTimer=WEATHER_LOADING_TIMER;
				updateSettingsForProviders();
			} else if ( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
					action.equals(WifiManager. WIFI_STATE_CHANGED_ACTION) ||
					action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) ){
				// Network changes reset to one-minute polling and either refetch for the known
				// location or restart GPS and the timer.
				currentTimer=WEATHER_LOADING_TIMER;
				if (lastLocation !=null){
					getNewWeatherInfo();
				} else {
					initGps();
				}
			} else 
			if ( action .equals(ACTION_HOME_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_ON) ){
				canUpdate=true;
				updateWidget();
			} else if ( action .equals(ACTION_HOME_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_OFF) ){
				// With canUpdate false, updateWidget draws nothing until the screen turns on
				// again.
				canUpdate=false;
			}else {
				updateWidget();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind "+intent);
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind "+intent);
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind "+intent);
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ){
		Log.d(TAG, "service onStartCommand");
		// Each start request redraws the widget, then uses the base class's default return value.
		updateWidget();
		return super.onStartCommand( intent, flags, startId );
	}

	/**
	 * get gps coordinates, initGeocoder
	 * @param latCur
	 * @param lonCur
	 */
	@Override
	public void gpsLocationChanged(double latCur, double lonCur) {
		Log.e(TAG, "WeatherUpdateService gpsLocationChanged "+ latCur+" "+ lonCur);
		initLastLocation(latCur, lonCur);
		// Only one fix is used per round; listening stops until the next tick or click restarts
		// it.
		mGps.stopLocListening();
		getNewWeatherInfo();
	}

	/**
	 * Called by the system when the device configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The supported locale is computed on every change, but stored only when the system
		// language differs from lastLanguage.
		Locale newLocale = SupportedLocale.getSupLocaleAfterUpdateConfig(this,curLocale);
		Log.e(TAG, "onConfigurationChanged-1" );
		getResources();

		Locale loc = Resources.getSystem().getConfiguration().locale;
		if (!loc.getLanguage().equals(lastLanguage)){
			lastLanguage=loc.getLanguage();
			Log.e(TAG, "onConfigurationChanged-2" );
			curLocale = newLocale;
			updateWeatherStatusArray();
			if ( weatherClockRenderer !=null){
				weatherClockRenderer.onLanguageChanged(curLocale);
			}
			updateWidget();
		}
	}

	/**
	 * init LastLocation by gps coordinates
	 * @param latCur
	 * @param lonCur
	 */
	private void initLastLocation(double latCur, double lonCur){
		// Keeps the existing object, and with it any weather and addresses, and only updates its
		// locale and coordinates.
		if (lastLocation ==null){
			lastLocation = new LastLocation(locale);
		}
		lastLocation.setCurLocale(locale);
		lastLocation.setLocation(latCur, lonCur, this,this);
	}

	/**
	 * Updates the widget; while there is no weather yet, <b>widget_weather_clock_lite</b> is used.
	 */
	private void updateWidget(){

		Log.i(TAG, "updateWidget canUpdate "+canUpdate);
		if (canUpdate){

			// lite layout while there is no weather
			boolean  useLiteLayout=true;
			// The full layout is used only once some weather exists, whether fetched now or
			// restored from storage.
			if ( lastLocation !=null && lastLocation.getWeather()!=null){
				useLiteLayout=false;
			}

			final int layoutId = useLiteLayout ?
					R.layout.widget_weather_clock_lite :
					R.layout.widget_weather_clock ;
			RemoteViews views = new RemoteViews(getPackageName(), layoutId);
			// The renderer is built once and keeps the locale and context it got here; later
			// locale changes reach it through onLanguageChanged.
			if (weatherClockRenderer == null){
				weatherClockRenderer = getRenderer();
				weatherClockRenderer.setLocale(curLocale);
				weatherClockRenderer.setContext(this);
			}
			weatherClockRenderer.prepareWeather(
					currentStateString,
					pendingIntent,
					lastLocation);

			weatherClockRenderer.renderWidget(this, views, useLiteLayout);

			reDrawWidget(views);
		}
	}

	private void reDrawWidget(RemoteViews views){
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			if (appWidgetManager != null) {
				String className = getClassName(this);
				// Every widget instance of the provider, named by the widget_weather_clock
				// resource string, gets the same views.
				int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), className));
				Log.i(TAG, "reDrawWidget ids=" + ids.length + "  className=" + className);
				appWidgetManager.updateAppWidget(ids, views);
			}
		} catch (RuntimeException re) {
			Log.e(TAG, "error =" + re.getMessage());
			re.printStackTrace();
		}
	}

	private WeatherClockRenderer getRenderer() {
		String classname = getApplicationContext().getResources().getString(R.string.widget_weather_clock_renderer);
		Log.i(TAG, "classname=" + classname);
		Object mWidgetRenderer=null;
		// The renderer class name comes from a string resource; the class needs a public
		// no-argument constructor.
		if ( classname !=null && !classname.isEmpty() ) {
			Log.i(TAG, "2 classname=" + classname);
			Class newClass = null;
			Constructor newConstructor = null;

			try {
				newClass = Class.forName(classname);
				newConstructor = newClass.getConstructor();
				mWidgetRenderer = newConstructor.newInstance();
			} catch (Exception e) {
				Log.i(TAG, "error loading class:" + classname);
				e.printStackTrace();
			}
		}
		// A failed or missing lookup falls back to the base renderer, and a loaded class must be a
		// WeatherClockRenderer for the cast to succeed.
		if (mWidgetRenderer == null){
			mWidgetRenderer = new WeatherClockRenderer();
		}
		return (WeatherClockRenderer) mWidgetRenderer;
	}

	public static String getClassName(Context context) {
		String className = Utils.getResString("widget_weather_clock",context);
		return className;
	}

}
