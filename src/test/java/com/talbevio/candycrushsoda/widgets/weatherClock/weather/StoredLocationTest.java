package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredLocationTest {

    @Test
    public void keepsTheLastLocationAndItsWeather() {
        StoredLocation stored = new StoredLocation(RuntimeEnvironment.getApplication());
        assertNull(stored.getLastLocation());

        LastWeather weather = new LastWeather();
        weather.setCity("Paris");
        weather.setTemperature("14\u00B0C");
        weather.setWeatherStatus("Clear sky");
        weather.setWeatherIcon("01d");
        LastLocation location = new LastLocation();
        location.setLatitude(48.85);
        location.setLongitude(2.34);
        location.setWeather(weather);
        stored.saveLastLocation(location);

        LastLocation back = new StoredLocation(RuntimeEnvironment.getApplication()).getLastLocation();
        assertEquals(48.85, back.getLatitude(), 1e-4);
        assertEquals(2.34, back.getLongitude(), 1e-4);
        assertEquals("Paris", back.getCity());
        assertEquals("14\u00B0C", back.getWeather().getTemperature());
        assertEquals("Clear sky", back.getWeather().getWeatherStatus());
        assertEquals("01d", back.getWeather().getWeatherIcon());
    }

    @Test
    public void keepsAPlaceWestOrSouthOfZero() {
        LastWeather weather = new LastWeather();
        weather.setTemperature("25\u00B0C");
        weather.setWeatherStatus("Scattered clouds");
        weather.setWeatherIcon("03d");
        LastLocation location = new LastLocation();
        location.setCity("Sydney");
        location.setLatitude(-33.87);
        location.setLongitude(151.21);
        location.setWeather(weather);
        new StoredLocation(RuntimeEnvironment.getApplication()).saveLastLocation(location);

        LastLocation back = new StoredLocation(RuntimeEnvironment.getApplication()).getLastLocation();
        assertEquals(-33.87, back.getLatitude(), 1e-4);
        assertEquals("25\u00B0C", back.getWeather().getTemperature());
    }
}
