/*
 * Reverse-geocodes one coordinate pair off the main thread into at most three addresses, trying
 * the platform Geocoder first and MGeocoder only when that yields no list. On the main thread, the
 * list, possibly null, goes to the listener and then the runnable runs. doInBackground returns
 * null each time; the addresses travel through the newAddresses field instead.
 */
package com.talbevio.widgets.weather;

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
	public interface AddressListener {
		void addressesReceived(List<Address> address);
	}

	List<Address> newAddresses = null;
	boolean result = false;
	Locale locale;
	double latitude;
	double longitude;
	Runnable runnable;
	AddressListener listener;
	InitGeoCoderTask(Context context, Locale locale, double latitude,
			double longitude, AddressListener listener, Runnable runnable) {
		this.context = context;
		this.locale = locale;
		this.latitude = latitude;
		this.longitude = longitude;
		this.listener = listener;
		this.runnable = runnable;
	}

	@Override
	protected LastWeather doInBackground(String... params) {
		Log.e("wdgt_weather", "WeatherUpdateService initGeoCoder");

		result = false;
		Geocoder defaultGeocoder = new Geocoder(context, locale);
		try {
			Log.e("wdgt_weather", "initGeoCoder default");
			newAddresses = defaultGeocoder.getFromLocation(latitude, longitude, 3);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// An IOException leaves newAddresses null and brings in MGeocoder; an empty list from the
		// platform geocoder counts as an answer and skips it.
		if (newAddresses == null)
			try {
				Log.e("wdgt_weather", "initGeoCoder ours");
				MGeocoder mGeocoder = new MGeocoder(context, locale);
				newAddresses = mGeocoder.getFromLocation(latitude, longitude, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// result turns true for any list, empty included.
		if (newAddresses != null)
			result = true;
		Log.i("wdgt_weather", "WeatherUpdateService initGeoCoder result="
				+ result);
		return null;
	}

	@Override
	protected void onPostExecute(LastWeather result) {
		Log.i("wdgt_weather", "WeatherUpdateService onPostExecute ");

		// The listener runs before the runnable, so the runnable sees the addresses already
		// delivered.
		if (listener != null){
			listener.addressesReceived(newAddresses);
		}
		if(runnable!=null)
			runnable.run();

	}

}
