/*
 * Tracks the device location through the platform LocationManager and pushes latitude/longitude to
 * a single GpsChangeListener. The constructor calls enableGPS, which obtains the LocationManager
 * every other method uses, and on releases before KitKat tries to switch on the GPS and network
 * providers by rewriting the secure settings list. startLocListening subscribes to network then
 * GPS updates and immediately reports any cached fix. onLocationChanged reports later fixes,
 * onProviderDisabled reports a last known fix and then detaches the listener, and stopLocListening
 * unsubscribes.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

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

    /**
     * Most recent coordinates seen, from a cached fix or a live update; both start at 0.0.
     */
    private double latCur, lonCur;
    private LocationManager mlocManager;
    private GpsChangeListener mListener;
    private Context mContext;

    public GpsStuff(Context context) {
        Log.i("wdgt_weather_clock", "GpsStuff");
        mContext = context;
        enableGPS(mContext);
    }

    /**
     * Must run before any provider query because it assigns mlocManager; the constructor
     * guarantees this.
     */
    public void enableGPS(Context context) {
        mlocManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        Log.i("wdgt_weather_clock", "GpsStuff enableGPS");
        boolean gpsStatus = getProviderStatus(LocationManager.GPS_PROVIDER);
        boolean networkStatus = getProviderStatus(LocationManager.NETWORK_PROVIDER);
        String beforeEnable = getEnabledProviders(context);
        Log.i("wdgt_weather_clock", "GpsStuff networkStatus " + networkStatus + " gpsStatus "+gpsStatus + " beforeEnable " + beforeEnable);
        // From KitKat on, the settings list is left untouched and only the status checks above
        // run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!gpsStatus || !networkStatus) {
                // Builds the new comma list from the current one, e.g. "network" with GPS off
                // becomes "network,gps"; a null or blank current value gives ",gps".
                String newSet = "";
                if (beforeEnable != null) {
                    if (!beforeEnable.trim().equals("")) {
                        newSet = beforeEnable;
                    }
                }

                if (!gpsStatus) {
                    newSet = newSet + "," + LocationManager.GPS_PROVIDER;
                }

                if (!networkStatus) {
                    newSet = newSet + "," + LocationManager.NETWORK_PROVIDER;
                }

                // Any failure while writing the setting is logged, and the providers keep their
                // current state.
                try {
                    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, newSet);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }


    public boolean isGpsProvidersEnabled() {
        boolean gpsStatus = getProviderStatus(LocationManager.GPS_PROVIDER);
        boolean networkStatus = getProviderStatus(LocationManager.NETWORK_PROVIDER);
        return gpsStatus || networkStatus;
    }

    private String getEnabledProviders(Context context) {
        Log.i("wdgt_weather_clock", "GpsStuff getEnabledProviders");
        String result = null;
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean getNetworkProviderStatus() {
        return getProviderStatus(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A SecurityException is logged and counted as the provider being disabled.
     */
    private boolean getProviderStatus(String provider) {
        Log.i("wdgt_weather_clock", "GpsStuff getProviderStatus");
        boolean result = false;
        try {
            result = mlocManager.isProviderEnabled(provider);
        }catch (SecurityException e){
            e.printStackTrace();
        }
        Log.i("wdgt_weather_clock", "GpsStuff getProviderStatus " + provider + " result = " + result);
        return result;
    }

    public boolean startLocListening(){
        Log.i("wdgt_weather_clock", "GpsStuff startLocListening");
        // Network is requested first; if that call throws, GPS is never requested and gpsRequested
        // stays false.
        boolean networkRequested = false, gpsRequested = false;
        try {
            networkRequested = requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
            gpsRequested = requestLocationUpdates(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // True only when both providers were enabled and subscribed, e.g. network on and GPS off
        // returns false although network updates still arrive.
        return networkRequested && gpsRequested;
    }

    /**
     * Subscribes only if the provider is enabled, with updates at most once an hour and no minimum
     * distance, then reports the cached fix at once. mListener must be set beforehand, because the
     * cached fix is passed to it without a null check.
     */
    public boolean requestLocationUpdates(String prov){
        Log.i("wdgt_weather_clock", "GpsStuff requestLocationUpdates prov=" + prov);
        boolean result = getProviderStatus(prov);
        if (result) {
            mlocManager.requestLocationUpdates(prov, DateUtils.HOUR_IN_MILLIS, 0, this);
            if (mlocManager != null) {
                Location location = mlocManager.getLastKnownLocation(prov);
                if (location != null) {
                    latCur = location.getLatitude();
                    lonCur = location.getLongitude();
                    Log.i("wdgt_weather_clock", "GpsStuff requestLocationUpdates lat=" + latCur + " lon" + lonCur);
                    mListener.gpsLocationChanged(latCur, lonCur);
                }
            }
        }
        return result;
    }

    public void stopLocListening(){
        Log.i("wdgt_weather_clock", "GpsStuff stopLocListening mlocManager=" + mlocManager);
        if (mlocManager != null) {
            // Both subscriptions share this object as listener, so one call removes updates from
            // every provider.
            mlocManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        latCur = loc.getLatitude();
        lonCur = loc.getLongitude();
        Log.i("wdgt_weather_clock", "GpsStuff onLocationChanged mListener=" + mListener);
        if (mListener != null) {
            mListener.gpsLocationChanged(latCur, lonCur);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("wdgt_weather_clock", "GpsStuff onProviderDisabled provider="+provider + " mListener=" + mListener);
        if (mListener != null) {
            // Falls back to the newest cached fix from any provider and reports it once. The
            // listener is then detached, so later updates go nowhere until setGpsChangeListener is
            // called again; if no fix exists, the listener stays attached.
            double coo[] = getLastKnownGPSCoo();
            Log.i("wdgt_weather_clock", "GpsStuff getLastKnownLocation");
            if (coo != null) {
                mListener.gpsLocationChanged(coo[0], coo[1]);
                mListener = null;
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("wdgt_weather_clock", "GpsStuff onProviderEnabled provider="+provider);
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("wdgt_weather_clock", "GpsStuff onStatusChanged provider="+provider + " status "+status);
    }

    public void setGpsChangeListener(GpsChangeListener listener){
        Log.i("wdgt_weather_clock", "GpsStuff setGpsChangeListener listener=" + listener);
        mListener = listener;
    }

    public interface GpsChangeListener{
        void gpsLocationChanged(double lat, double lon);
    }

    private double[] getLastKnownGPSCoo(){
        Log.i("wdgt_weather_clock", "GpsStuff getLastKnownGPSCoo mlocManager=" + mlocManager);
           // Scans providers from the end of the list backwards and keeps the first cached fix
           // found.
           List<String> providers = mlocManager.getAllProviders();
       Location location = null;
        for (int i = providers.size()-1; i>=0; i--) {
            location = mlocManager.getLastKnownLocation(providers.get(i));
            Log.i("wdgt_weather_clock", "location "+ location + " providers "+providers.get(i));
            if (location != null) break;
        }
        if(location == null){
            // Only when no provider has a cached fix does it ask the best enabled fine-accuracy
            // provider, and this can still produce no location.
            String bestProvider = getBestProvider();
            if (bestProvider != null) location = mlocManager.getLastKnownLocation(bestProvider);
        }
        // Returns {latitude, longitude}, or null when no fix was found anywhere.
        double[] gps = location != null ? new double[2] : null;
        if (location != null) {
            Log.i("wdgt_weather_clock", "providers " + location.getLatitude());
            gps[0] = location.getLatitude();
            gps[1] = location.getLongitude();
        }
        return gps;
    }

    /**
     * Yields null when no enabled provider meets the accuracy level, and getLastKnownGPSCoo checks
     * for that before use.
     */
    private String getProvider(int criteriaType){
        Log.i("wdgt_weather_clock", "GpsStuff getProvider criteriaType="+ criteriaType );
        Criteria mCriteria = new Criteria();
        // criteria for getting GPS coords
        mCriteria.setAccuracy(criteriaType);
        // get the best enabled provider for these criteria


        String provider = mlocManager.getBestProvider(mCriteria, true);
        Log.i("wdgt_weather_clock", "provider "+provider);
        return provider;
    }

    private String getBestProvider(){
        return getProvider(Criteria.ACCURACY_FINE);
    }

    /**
     * False before a listener is set, and again after onProviderDisabled has delivered a fix and
     * cleared it.
     */
    public boolean notEmtryListener(){
        return mListener != null;
    }
}
