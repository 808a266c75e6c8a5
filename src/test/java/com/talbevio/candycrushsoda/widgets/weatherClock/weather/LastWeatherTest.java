package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastWeatherTest {
    private static String reply(String country, String temp) {
        return "{\"weather\":[{\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10n\"}],"
                + "\"main\":{\"temp\":" + temp + "},\"sys\":{\"country\":\"" + country + "\"},\"name\":\"Town\",\"cod\":200}";
    }

    private static LastWeather parse(String response, int requestType) {
        LastWeather weather = new LastWeather();
        weather.initWeather(response, requestType);
        return weather;
    }

    @Test
    public void readsCelsiusByCityAndKelvinByCoordinatesInFahrenheitForTheListedCountries() {
        LastWeather byCity = parse(reply("GB", "11.6"), 0);
        assertTrue(byCity.isNotEmpty());
        assertEquals("Town", byCity.getCity());
        assertEquals("11\u00B0C", byCity.getTemperature());
        assertEquals("Light rain", byCity.getWeatherStatus());
        assertEquals("10n", byCity.getWeatherIcon());

        assertEquals("11\u00B0C", parse(reply("GB", "284.75"), 1).getTemperature());
        assertEquals("-3\u00B0C", parse(reply("RU", "270.15"), 1).getTemperature());
        assertEquals("71\u00B0F", parse(reply("US", "22"), 0).getTemperature());
        assertEquals("71\u00B0F", parse(reply("BS", "295.15"), 1).getTemperature());
    }

    @Test
    public void anUnknownCityLeavesItEmpty() {
        assertFalse(parse("{\"cod\":\"404\",\"message\":\"city not found\"}", 0).isNotEmpty());
        assertFalse(parse("not json", 0).isNotEmpty());
    }
}
