package com.talbevio.candycrushsoda.widgets.weatherClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.GpsStuff;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastLocation;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastWeather;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.StoredLocation;
import com.talbevio.servers.WeatherServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WeatherClockProviderTest {

    @Test
    public void placedWidgetFindsTheLocationItsCityAndTheWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherServer server = new WeatherServer(Uri.parse(app.getString(R.string.weather_url)).getPort());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location paris = new Location(LocationManager.NETWORK_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.34);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, paris);
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(WeatherClockProvider.class, R.layout.widget_weather_clock_lite);

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WeatherClockProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherClockService.class.getName(), started.getComponent().getClassName());
        ServiceController<WeatherClockService> service =
                Robolectric.buildService(WeatherClockService.class, started).create().startCommand(0, 1);
        try {
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
            assertNotNull(((ImageView) widget.findViewById(R.id.widget_weather_clock_time_text)).getDrawable());
            assertEquals(null, widget.findViewById(R.id.widget_weather_clock_degree));

            // the widget's tap (and the timer) ask for the location; the city and weather come in the background
            app.sendBroadcast(new Intent(WeatherClockService.WIDGET_ACTION_UPDATE));
            StoredLocation stored = new StoredLocation(app);
            for (int i = 0; i < 200 && stored.getTemperature() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            service.destroy();
            server.stop();
        }
        StoredLocation stored = new StoredLocation(app);
        assertEquals("Paris", stored.getCityParam());
        assertEquals("14\u00B0C", stored.getTemperature());
        assertEquals("Clear sky", stored.getStatus());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_weather_clock_degree)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_weather_clock_city)).getDrawable());
    }

    @Test
    public void tapsOpenTheLocationSettingsWhenLocationIsOffAndTheClockApp() {
        Application app = RuntimeEnvironment.getApplication();
        StoredLocation stored = new StoredLocation(app);
        stored.setLatitudeParam(48.85);
        stored.setLongitudeParam(2.34);
        stored.setCityParam("Paris");
        stored.setTemperature("14\u00B0C");
        stored.setStatus("Clear sky");
        stored.setIcon("01d");
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(WeatherClockProvider.class, R.layout.widget_weather_clock_lite);
        ServiceController<WeatherClockService> service = Robolectric.buildService(WeatherClockService.class).create();

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        widget.findViewById(R.id.WidgetWeatherClockWeatherLeft).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        widget.findViewById(R.id.WidgetWeatherClockAlarm).performClick();
        assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());
        service.destroy();
    }

    @Test
    public void aDisabledProviderWithNoKnownLocationKeepsWaitingForARealFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final double[] fixes = new double[3];
        GpsStuff gps = new GpsStuff(app);
        gps.setGpsChangeListener((lat, lon) -> {
            fixes[0]++;
            fixes[1] = lat;
            fixes[2] = lon;
        });
        gps.startLocListening();

        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fixes[0], 0);
        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        gps.onLocationChanged(berlin);
        assertEquals(1, fixes[0], 0);
        assertEquals(52.52, fixes[1], 1e-6);
        assertEquals(13.405, fixes[2], 1e-6);
    }

    @Test
    public void theFirstWeatherMovesTheRunningMinuteTimerToHourly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoredLocation stored = new StoredLocation(app);
        stored.setLatitudeParam(48.85);
        stored.setLongitudeParam(2.34);
        stored.setCityParam("Paris");
        stored.setTemperature("14\u00B0C");
        stored.setIcon("01d");
        ServiceController<WeatherClockService> service = Robolectric.buildService(WeatherClockService.class).create();
        Field timer = WeatherClockService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Object minuteTimer = timer.get(service.get());
        LastWeather weather = new LastWeather();
        weather.setCity("Paris");
        weather.setTemperature("15\u00B0C");
        weather.setWeatherStatus("Clear sky");
        weather.setWeatherIcon("01d");

        service.get().weatherInfoReceived(weather);
        Object hourTimer = timer.get(service.get());
        service.destroy();
        assertNotNull(minuteTimer);
        assertTrue(hourTimer != minuteTimer);
    }

    @Test
    public void anEveningAlarmShowsPmOrTheTwentyFourHourTime() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar evening = Calendar.getInstance();
        evening.add(Calendar.DAY_OF_YEAR, 1);
        evening.set(Calendar.HOUR_OF_DAY, 19);
        evening.set(Calendar.MINUTE, 30);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(evening.getTimeInMillis(), null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        WeatherClockRenderer renderer = new WeatherClockRenderer();
        renderer.setContext(app);
        renderer.setLocale(Locale.US);
        String day = new SimpleDateFormat("EEEE", Locale.US).format(evening.getTime());

        assertEquals("07:30 PM " + day, renderer.getAlarmTime(app));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("19:30 " + day, renderer.getAlarmTime(app));
    }

    /** The status lines' sizes as the widget shows them: top line height and width, second line width. */
    private static int[] statusLines(WeatherClockRenderer renderer, String status) {
        Application app = RuntimeEnvironment.getApplication();
        LastWeather weather = new LastWeather();
        weather.setCity("Paris");
        weather.setTemperature("14\u00B0C");
        weather.setWeatherStatus(status);
        weather.setWeatherIcon("01d");
        LastLocation location = new LastLocation();
        location.setWeather(weather);
        renderer.prepareWeather(null, null, location);
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.widget_weather_clock);
        renderer.renderWidget(app, views, false);
        View widget = views.apply(app, null);
        ImageView top = widget.findViewById(R.id.widget_weather_clock_status);
        ImageView second = widget.findViewById(R.id.widget_weather_clock_status_support);
        return new int[] {((BitmapDrawable) top.getDrawable()).getBitmap().getHeight(),
                ((BitmapDrawable) top.getDrawable()).getBitmap().getWidth(),
                ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth()};
    }

    @Test
    public void aOneWordStatusIsDrawnOnceInTheLargeSize() {
        WeatherClockRenderer renderer = new WeatherClockRenderer();
        renderer.setContext(RuntimeEnvironment.getApplication());
        renderer.setLocale(Locale.US);
        int[] mist = statusLines(renderer, "Mist");
        int[] rain = statusLines(renderer, "Light rain");
        assertTrue(mist[0] > rain[0]);
        assertTrue(mist[2] < mist[1]);
    }
}
