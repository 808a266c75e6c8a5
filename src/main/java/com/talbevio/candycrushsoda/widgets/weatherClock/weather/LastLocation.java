/*
 * Keeps one cached location: coordinates, reverse-geocoded addresses, a fallback city name, the
 * latest weather and the locale used for geocoding. setLocation stores the coordinates and
 * listener, then starts an InitGeoCoderTask with the current locale. newLocale starts that task
 * with a different locale and hands it a callback that adopts the locale and then runs the
 * caller's runnable. getCity tries the first address locality, then the weather's city, then the
 * stored city, and finally an empty string.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import java.util.List;
import java.util.Locale;

    public class LastLocation {
    private double latitude;
    private double longitude;
    private String city;
    /**
     * Stays 0 until setWeather, setLastTime or setUpdateTime assigns it.
     */
    private long updateTime = 0;
    private LastLocale curLocale;
    private List<Address> addresses;
    private LastWeather weather;
    /**
     * Set only by setLocation and passed to every task that initGeoCoder builds, so a task started
     * before setLocation receives null.
     */
    InitGeoCoderTask.AddressListener listener;

    public LastLocation() {
        curLocale = new LastLocale();
    }

    /**
     * setCurLocale reads newLocale's language for logging, so a null argument throws
     * NullPointerException here.
     */
    public LastLocation(LastLocale curLocale){
        setCurLocale(curLocale);
    }

    public void setLocation(double lat, double lon, Context context, InitGeoCoderTask.AddressListener listener){
        setLatitude(lat);
        setLongitude(lon);
        // The listener must be stored before initGeoCoder runs, because the task captures it when
        // it is constructed.
        this.listener = listener;
        initGeoCoder(context);
    }

    public void initGeoCoder(Context context){
        initGeoCoder(context, curLocale.getLocale(), null);
    }

    public void initGeoCoder(Context context, Runnable runnable){
        initGeoCoder(context, curLocale.getLocale(), runnable);
    }

    public void initGeoCoder(Context context, Locale locale, Runnable runnable){
        // Coordinates are passed as values now, so later setLatitude or setLongitude calls do not
        // change a task already started.
        InitGeoCoderTask initGeoCoderTask = new InitGeoCoderTask(context, locale, getLatitude(), getLongitude(), listener, runnable);
        initGeoCoderTask.execute();
    }

    public void newLocale(Context context, final LastLocale newLocale, final Runnable runnable) {
        if (newLocale != null) {
            Log.i("wdgt_weather_clock", "newLocale.getLocale().getLanguage()=" + newLocale.getLang());
            Log.i("wdgt_weather_clock", "urLocale.getLocale().getLanguage()=" + curLocale.getLang());

            // Same language does nothing and the runnable is never run; for example "en" to "en"
            // is skipped, while "en" to "de" starts geocoding.
            if (!newLocale.getLang().equals(curLocale.getLang())) {
                initGeoCoder(context, newLocale.getLocale(), new Runnable() {
                    @Override
                    public void run() {
                        // curLocale switches only when the task invokes this callback; the
                        // caller's runnable must be non-null or run() throws.
                        setCurLocale(newLocale);
                        runnable.run();
                    }
                });
            }
        }
        // Logged whether or not a task was started.
        Log.i("wdgt_weather_clock", "newLocale result ");
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLastTime(){
        updateTime = System.currentTimeMillis();
    }

    public LastWeather getWeather() {
        return weather;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses =   addresses;
    }

    public void setWeather(LastWeather weather) {
        this.weather = weather;
        // Storing weather always refreshes updateTime to the current epoch milliseconds.
        setLastTime();
    }

    public LastLocale getCurLocale() {
        return curLocale;
    }

    public void setCurLocale(LastLocale newLocale) {
        Log.i("wdgt_weather_clock", "setCurLocale new locale"+newLocale.getLang());
        if(curLocale != null){
            Log.i("wdgt_weather_clock", "setCurLocale  this.curLocale"+curLocale.getLang());
        }
        this.curLocale = newLocale;
    }

    public String getCity() {
        String result = getLocality();
        // null here covers a null or empty address list, and addresses that all lack a locality.
        if(result == null){
            if(weather != null){
                result = weather.getCity();
            }else if(city != null){
                result = city;
            }else {
                result = "";
            }
        }
        return result;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality(){

        if(getAddresses()!= null) {
            // Returns the first non-null locality in list order.
            for (Address address : getAddresses()) {
                if (address.getLocality() != null) {
                    return address.getLocality();
                }
            }
        }
        return null;
    }
}
