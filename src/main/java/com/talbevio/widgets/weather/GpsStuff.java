/*
 * Reports the device position to one GpsChangeListener through LocationManager. The constructor
 * checks the GPS and network providers and, before KitKat, tries to add any disabled one to the
 * secure allowed-providers setting. startLocListening registers hourly updates on each enabled
 * provider and reports its last known fix at once. onLocationChanged forwards later fixes, while
 * onProviderDisabled reports the last fix from any provider and then detaches the listener.
 * setGpsChangeListener must come before startLocListening, because requestLocationUpdates calls
 * the listener without a null check; stopLocListening ends the updates.
 */
package com.talbevio.widgets.weather;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.List;

public class GpsStuff implements LocationListener {

	private Context context;
	/**
	 * Latest coordinates, overwritten by every reported fix.
	 */
	private double latCur;
	private double lonCur;
	private LocationManager mlocManager;
	private GpsChangeListener mListener;

	public interface GpsChangeListener {
		public void gpsLocationChanged(double latCur, double lonCur);
	}

	public GpsStuff(Context context) {
		this.context = context;
		Log.i("wdgt_weather", "GpsStuff");

		enableGPS(context);
	}

	public void enableGPS(Context context) {

		mlocManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Log.i("wdgt_weather", "GpsStuff enableGPS");

		boolean gpsStatus = getProviderStatus(LocationManager.GPS_PROVIDER);
		boolean networkStatus = getProviderStatus(LocationManager.NETWORK_PROVIDER);

		String beforeEnable = getEnabledProviders(context);

		Log.i("wdgt_weather", "GpsStuff networkStatus " + networkStatus
				+ " gpsStatus " + gpsStatus + " beforeEnable " + beforeEnable);
		// ENABLE

		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && (!gpsStatus || !networkStatus)) {
			String newSet = "";
			if (beforeEnable == null || beforeEnable.trim().equals("")) {
			} else {
				newSet = beforeEnable;
			}
			if (!gpsStatus) {
				newSet += ",gps";
			}
			if (!networkStatus) {
				newSet += ",network";
			}

			try {
				Settings.Secure.putString(context.getContentResolver(),
						android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
						newSet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when at least one of the two providers is on.
	 */
	public boolean isGpsProvidersEnabled() {
		boolean gpsStatus = getProviderStatus(LocationManager.GPS_PROVIDER);
		boolean networkStatus = getProviderStatus(LocationManager.NETWORK_PROVIDER);

		return gpsStatus || networkStatus;
	}

	private String getEnabledProviders(Context context) {
		Log.i("wdgt_weather", "GpsStuff getEnabledProviders");
		String result = null;
		try {
			result = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean getNetworkProviderStatus() {
		return getProviderStatus(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * A SecurityException, as when location permission is missing, is printed and reported as
	 * disabled.
	 */
	private boolean getProviderStatus(String provider) {
		Log.i("wdgt_weather", "GpsStuff getProviderStatus");
		boolean result = false;
		try {
			result = mlocManager.isProviderEnabled(provider);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		Log.i("wdgt_weather", "GpsStuff getProviderStatus " + provider
				+ " result = " + result);
		return result;
	}

	public boolean startLocListening() {
		Log.i("wdgt_weather", "GpsStuff startLocListening");

		boolean networkRequested = false;
		boolean gpsRequested = false;
		try {
			// Both requests share one try: if the GPS request throws, the network request is
			// skipped and both flags stay false.
			gpsRequested = requestLocationUpdates(LocationManager.GPS_PROVIDER);
			networkRequested = requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("wdgt_weather", "GpsStuff networkRequested = " + networkRequested + " gpsRequested = " + gpsRequested);

		// True only when both providers were enabled and registered; a single working provider
		// still returns false although its updates are running.
		return networkRequested && gpsRequested;
	}

	public boolean requestLocationUpdates(String prov) {
		Log.i("wdgt_weather", "GpsStuff requestLocationUpdates prov=" + prov);
		boolean result = getProviderStatus(prov);
		if (result) {
			// One-hour minimum interval and zero minimum distance; the last known fix read below
			// is reported straight away rather than waiting for the first update.
			mlocManager.requestLocationUpdates(prov, DateUtils.HOUR_IN_MILLIS, 0, this);

			if (mlocManager != null) {
				Location location = mlocManager.getLastKnownLocation(prov);
				if (location != null) {
					latCur = location.getLatitude();
					lonCur = location.getLongitude();
					Log.i("wdgt_weather",
							"GpsStuff requestLocationUpdates lat=" + latCur
									+ " lon" + lonCur);
					mListener.gpsLocationChanged(latCur, lonCur);
				}
			}
		}

		return result;
	}

	public void stopLocListening() {
		Log.i("wdgt_weather",
				"GpsStuff stopLocListening mlocManager=" + mlocManager);
		if (mlocManager != null) {
			mlocManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		latCur = loc.getLatitude();
		lonCur = loc.getLongitude();
		Log.i("wdgt_weather", "GpsStuff onLocationChanged mListener="
				+ mListener);
		if (mListener != null) {
			mListener.gpsLocationChanged(latCur, lonCur);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("wdgt_weather", "GpsStuff onProviderDisabled provider="
				+ provider + " mListener=" + mListener);
		// The fallback fix is sent once and the listener is then cleared, so later
		// onLocationChanged calls no longer reach it; if no fix is found, the listener stays
		// attached.
		if (mListener != null) {
			double[] coo = getLastKnownGPSCoo();
			Log.i("wdgt_weather", "GpsStuff getLastKnownLocation");
			if (coo != null) {
				mListener.gpsLocationChanged(coo[0], coo[1]);
				mListener = null;
			}
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("wdgt_weather", "GpsStuff onProviderEnabled provider="
				+ provider);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("wdgt_weather", "GpsStuff onStatusChanged provider=" + provider
				+ " status " + status);
	}

	public void setGpsChangeListener(GpsChangeListener listener) {
		Log.i("wdgt_weather", "GpsStuff setGpsChangeListener listener="
				+ listener);
		mListener = listener;
	}

	/**
	 * Walks the providers from last to first and keeps the first non-null fix; if none has one, it
	 * asks the best enabled fine-accuracy provider. Returns [latitude, longitude], or null when no
	 * fix exists.
	 */
	private double[] getLastKnownGPSCoo() {
		Log.i("wdgt_weather", "GpsStuff getLastKnownGPSCoo mlocManager="
				+ mlocManager);
		Location location = null;
		List<String> providers = mlocManager.getAllProviders();

		for (int i = providers.size() - 1; i >= 0; i--) {
			location = mlocManager.getLastKnownLocation(providers.get(i));
			Log.i("wdgt_weather", "location " + location + " providers " + providers.get(i));
			if (location != null)
				break;
		}
		if (location == null) {

			try {
				// getBestProvider can return null when no provider matches; any exception from
				// this lookup is printed and location stays null.
				location = mlocManager.getLastKnownLocation(getBestProvider());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		double[] gps = location != null ? new double[2] : null;
		if (location != null) {
			Log.i("wdgt_weather", "providers " + location.getLatitude());

			gps[0] = location.getLatitude();
			gps[1] = location.getLongitude();
		}
		return gps;
	}

	private String getProvider(int criteriaType) {
		Log.i("wdgt_weather", "GpsStuff getProvider criteriaType="
				+ criteriaType);

		Criteria mCriteria = new Criteria();
		mCriteria.setAccuracy(criteriaType);
		// The true argument limits the choice to enabled providers.
		String provider = mlocManager.getBestProvider(mCriteria, true);
		Log.i("wdgt_weather", "provider " + provider);
		return provider;
	}

	private String getBestProvider() {
		return getProvider(Criteria.ACCURACY_FINE);
	}

	/**
	 * False before a listener is set, and after onProviderDisabled has delivered a fallback fix
	 * and cleared it.
	 */
	public boolean notEmtryListener() {
		return mListener != null;
	}
}
