package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.talbevio.candycrushsoda.R;
import com.talbevio.servers.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetWeatherTaskTest {
    private LastWeather received;
    private boolean called;

    private void fetch(String... params) throws Exception {
        GetWeatherTask task = new GetWeatherTask();
        task.setWeatherListener(weather -> {
            called = true;
            received = weather;
        });
        task.execute(params).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called);
    }

    @Test
    public void fetchesByCoordinatesInKelvinFromTheWeatherService() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.weather_url);
        WeatherServer server = new WeatherServer(Uri.parse(url).getPort());
        try {
            fetch("40.6", "-73.9", "en");
        } finally {
            server.stop();
        }
        assertEquals("New York", received.getCity());
        assertEquals("71\u00B0F", received.getTemperature());
        assertEquals("Few clouds", received.getWeatherStatus());
    }

    @Test
    public void reportsNoWeatherWhenTheServiceIsDown() throws Exception {
        fetch("Paris", "en");
        assertNull(received);
    }
}
