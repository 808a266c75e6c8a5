/*
 * Holds one weather reading parsed from a JSON response, plus display-ready text. initWeather
 * fills the city, capitalised status, icon code, temperature string and update time from the
 * response's weather, main, name and sys fields. The numbered temperature and icon slots are
 * filled only by their setters. Getters for city, temperature and status return an empty string
 * rather than null, while the icon and info getters can return null.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

    public class LastWeather {
    private String city;
    private String temperature;
    private String temperature1;
    private String temperature2;
    /**
     * Wall-clock milliseconds of the last successful parse; 0 until then.
     */
    private long lastUpdate;
    private String weatherStatus;
    private String weatherIcon;
    private String weatherIcon1;
    private String weatherIcon2;
    private String weatherInfo;



    public void initWeather(String response, int requestType) {
        try {
            JSONObject json = new JSONObject(response);
            // Stored right after the text parses as JSON, so a later failure still leaves the raw
            // response available.
            setWeatherInfo(response);
            Log.i("wdgt_weather_clock", "response = " + json.toString());
            // A response without a weather array sets nothing else, so isNotEmpty stays false.
            if(!json.isNull("weather")){
                JSONArray weather = json.getJSONArray("weather");
                String status = weather.getJSONObject(0).getString("description");
                if(status != null) {
                    // Capitalises the first letter, e.g. "light rain" becomes "Light rain". An
                    // empty description throws here, and the catch below leaves the remaining
                    // fields unset.
                    String first = status.substring(0, 1);
                    status = status.replaceFirst(first, first.toUpperCase());
                }
                Log.i("wdgt_weather_clock", "status=" + status);

                setWeatherStatus(status);
                String icon = weather.getJSONObject(0).getString("icon");
                setWeatherIcon(icon);
                JSONObject main = json.getJSONObject("main");
                setCity(json.getString("name"));
                String country = (String) json.getJSONObject("sys").get("country");
                // temp is read as a string and then parsed, so numeric JSON values work as well.
                float tempC = Float.parseFloat(main.getString("temp"));
                String temp = getConvertedTemp(country, tempC, requestType);
                setTemperature(temp);
                setLastUpdate(System.currentTimeMillis());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getCity() {
        String result = "";
        if(city != null) {
            result = city;
        }
        return result;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTemperature() {
        String result = "";
        if(temperature != null) {
            result = temperature;
        }
        return result;
    }

    public String getTemperature1() {
        return temperature1 != null? temperature1:"";
    }

    public String getTemperature2() {
        return temperature2 != null? temperature2:"";
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperature1(String temperature) {
        this.temperature1 = temperature;
    }

    public void setTemperature2(String temperature) {
        this.temperature2 = temperature;
    }

    /**
     * Truncates toward zero into whole degrees. For example, requestType 1 with 293.65 gives 20.5,
     * which becomes "20°C" for most countries and (int)(20.5*1.8+32) = 68, so "68°F", for the
     * listed country codes.
     */
    public String getConvertedTemp(String country, float tempC, int requestType) {
        // coordinate requests come back in Kelvin
        if (requestType == 1) {
            tempC -= 273.15f;
        }
        if (country == null) {
            return (int) tempC + "\u00B0C";
        }
        if (country.equals("US") || country.equals("BS") || country.equals("KY") || country.equals("CYM")
                || country.equals("PW") || country.equals("BZ")) {
            return (int) (((tempC) * 1.8f) + 32) + "\u00B0F";
        }
        return (int) tempC + "\u00B0C";
    }

    public String getWeatherStatus() {
        String result = "";
        if(weatherStatus != null) {
            result = weatherStatus;
        }
        return result;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public String getWeatherIcon1() {
        return weatherIcon1;
    }

    public String getWeatherIcon2() {
        return weatherIcon2;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setWeatherIcon1(String weatherIcon) {
        this.weatherIcon1 = weatherIcon;
    }

    public void setWeatherIcon2(String weatherIcon) {
        this.weatherIcon2 = weatherIcon;
    }

    public String getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(String weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * True only when all four display fields are set, as after a complete initWeather.
     */
    public boolean isNotEmpty(){
        return  city != null && temperature != null && weatherIcon != null && weatherStatus != null;
    }
}
