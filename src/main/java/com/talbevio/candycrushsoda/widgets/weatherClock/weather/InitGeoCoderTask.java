/*
 * Resolves a latitude/longitude pair into up to three addresses off the main thread, first with
 * the platform Geocoder and then, if that gives nothing, with MGeocoder. The addresses travel in
 * the newAddresses field rather than in the task result, which is always null. onPostExecute hands
 * them to the AddressListener and then runs the optional Runnable.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

    public class InitGeoCoderTask extends AsyncTask<String, Void, LastWeather> {
    Context context;
    Locale locale;
    double latitude;
    double longitude;
    AddressListener listener;
    List<Address> newAddresses = null;
    /**
     * True once either lookup produced a list, even an empty one; it is only logged here.
     */
    boolean result = false;
    Runnable runnable;

    InitGeoCoderTask(Context context, Locale locale, double latitude, double longitude, AddressListener listener, Runnable runnable){
        this.context = context;
        this.locale = locale;
        this.latitude = latitude;
        this.longitude = longitude;
        this.listener = listener;
        this.runnable = runnable;
    }

    @Override
        protected LastWeather doInBackground(String... params) {
        Log.e("wdgt_weather_clock", "WeatherUpdateService initGeoCoder");
        result = false;
        Geocoder defaultGeocoder = new Geocoder(context, locale);
        try {
            Log.e("wdgt_weather_clock", "initGeoCoder default");
            newAddresses = defaultGeocoder.getFromLocation(latitude, longitude, 3);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // An IOException or an empty list from the platform lookup both trigger the second
        // attempt.
        if (newAddresses == null || newAddresses.isEmpty()) {
            try {
                Log.e("wdgt_weather_clock", "initGeoCoder ours");
                MGeocoder geocoder = new MGeocoder(context, locale);
                newAddresses = geocoder.getFromLocation(latitude, longitude, 3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (newAddresses != null) {
            result = true;
        }

        Log.i("wdgt_weather_clock", "WeatherUpdateService initGeoCoder result=" + result);
        return null;
    }


    @Override
    protected void onPostExecute(LastWeather result) {
        Log.i("wdgt_weather_clock", "WeatherUpdateService onPostExecute ");
        if(listener != null){
            // The list may be null or empty when both lookups fail, so receivers must check it.
            listener.addressesReceived(newAddresses);
        }
        if (runnable != null)
            runnable.run();
    }



    public interface AddressListener{
        void addressesReceived(List<Address> addresses);
    }
}
