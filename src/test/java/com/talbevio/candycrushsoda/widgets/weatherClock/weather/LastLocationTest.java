package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LastLocationTest {

    @Test
    public void cityIsTheGeocodedLocalityThenTheWeathersCityThenTheSetOne() {
        LastLocation location = new LastLocation();
        assertEquals("", location.getCity());
        location.setCity("Stored");
        assertEquals("Stored", location.getCity());

        LastWeather weather = new LastWeather();
        weather.setCity("From weather");
        location.setWeather(weather);
        assertEquals("From weather", location.getCity());

        location.setAddresses(Collections.singletonList(new Address(Locale.ENGLISH)));
        assertEquals("From weather", location.getCity());
        Address street = new Address(Locale.ENGLISH);
        Address town = new Address(Locale.ENGLISH);
        town.setLocality("Geocoded");
        location.setAddresses(Arrays.asList(street, town));
        assertEquals("Geocoded", location.getCity());
        assertEquals("Geocoded", location.getLocality());
    }
}
