package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.talbevio.candycrushsoda.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The geocoder InitGeoCoderTask falls back on when Android's Geocoder finds nothing: a reverse lookup over HTTP
 * (a Nominatim-style "reverse" query) against the geocoding service at R.string.geocoder_url.
 */
public class MGeocoder {
    private final Context context;
    private final Locale locale;

    public MGeocoder(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String url = context.getString(R.string.geocoder_url) + "reverse?format=json&lat=" + latitude
                + "&lon=" + longitude + "&accept-language=" + locale.getLanguage();
        Log.i("wdgt_weather_clock", "MGeocoder " + url);
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
        List<Address> addresses = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
            JSONObject place = json.optJSONObject("address");
            if (place != null && maxResults > 0) {
                Address address = new Address(locale);
                address.setLatitude(json.getDouble("lat"));
                address.setLongitude(json.getDouble("lon"));
                address.setLocality(place.optString("city", null));
                address.setCountryName(place.optString("country", null));
                address.setCountryCode(place.optString("country_code").toUpperCase(Locale.ROOT));
                address.setAddressLine(0, json.optString("display_name"));
                addresses.add(address);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return addresses;
    }
}
