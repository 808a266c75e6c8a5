/*
 * Static helpers for building ad requests: the API key parameter and host come from string
 * resources. getRealGeo returns a country code from the last known location, or from the default
 * locale when that fails. The advertising id is looked up on its own thread, cached in adId and
 * passed to a listener.
 */
package com.talbevio.launcher.recommended;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.launcher.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendedLeadbolt {

	public interface StringRequest {
		public void onGetted(String str);
	}

	/**
	 * Cached advertising id; "" until the threaded lookup succeeds, and written from that thread.
	 */
	public static String adId = "";

	public static List<NameValuePair> getRequestParams(Context context) {
		final List<NameValuePair> res = new ArrayList<NameValuePair>();

		// The only parameter added to the request.
		res.add(new BasicNameValuePair("api_key", getApiKey(context)));			// application key for the LeadBolt API

		return res;
	}

	public static String getRealGeo(final Context context) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... voids) {
				String res = "";
				try {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					// With no last known passive location this is null, the next call throws, and
					// the catch leaves res "".
					Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					Geocoder geocoder = new Geocoder(context);
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					Address address = addresses.get(0);
					res = address.getCountryCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Falls back to the default locale's country, so an en_US default gives "US".
				if ( res == null || res.equals("") )
					res = Locale.getDefault().getCountry();

				return res;
			}
		};

		// task.get() blocks the calling thread until the background lookup returns; on
		// interruption or failure "" is returned.
		task.execute();
		String res = "";
		try {
			res = task.get();
		} catch (Exception ie) {
			ie.printStackTrace();
		}
		return res;
	}

	public static String getAdvertisingId() {
		return adId;
	}

	public static void getAdvertisingId(final Context context, final StringRequest listener) {
		// do it in thread
		new Thread(new Runnable() {
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo;

					// Runs on the new thread, and the listener is called on that thread with the
					// id, or with "error" on failure, leaving adId unchanged.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
					adId = adInfo.getId();
					listener.onGetted(adInfo.getId());
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("Leadbolt","adId error");
					listener.onGetted("error");
				}
			}
		}).start();

	}

	public static String getApiKey(final Context context) {
		return context.getResources().getString(R.string.leadbolt_api_key);
	}
	
	public static String getHost(final Context context) {
		return context.getResources().getString(R.string.leadbolt_server_url);
	}
}
