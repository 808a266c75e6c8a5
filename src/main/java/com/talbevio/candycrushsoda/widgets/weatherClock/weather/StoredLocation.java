/*
 * Persists the weather widget's last known coordinates and weather text in one private
 * SharedPreferences file, and rebuilds a LastLocation from what was stored. Every setter opens the
 * preferences and commits a single key synchronously, and every getter reads a single key, so
 * saveLastLocation makes one commit per field. getLastLocation reads the coordinates and strings
 * back and returns an object only when enough of them were stored.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StoredLocation {
	
	/**
	 * Context used on every access to open the preferences file.
	 */
	private Context mContext;
 
	/**
	 * Name of the preferences file that holds every key below; changing it means earlier saved
	 * values are no longer read.
	 */
	public static final String SHARED_PREFS = "LauncherCustomPrefs_WeatherWidget";
	public static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;
	public static final String PARAM_CITY = "wdgt_weather_city";
	public static final String PARAM_LATITUDE = "wdgt_weather_latitude";
	public static final String PARAM_LONGITUDE = "wdgt_weather_longitude";
	public static final String PARAM_TEMPERATURE = "wdgt_weather_temperature";
	public static final String PARAM_STATUS = "wdgt_weather_status";
	public static final String PARAM_ICON = "wdgt_weather_icon";
	public static final String PARAM_LOCALE = "wdgt_weather_locale";
	
	public StoredLocation(Context context){
		mContext = context;
	}
	
	/**
	 * Builds a LastLocation carrying the coordinates and a LastWeather from stored values, or
	 * returns null when required values are missing.
	 */
	public LastLocation getLastLocation(){
		LastLocation lastLocation = null;
		
		double longitude = getLongitudeParam();
		double latitude = getLatitudeParam();
		
		String city = getCityParam();
		String temperature =  getTemperature();
		String status = getStatus();
		String icon = getIcon();
		String lang = getLocale();
		
		Log.i("wdgt_weather","StoredLocation getLastLocation long=" + longitude +"lat" + latitude);
	
		// Unsaved coordinates read as 0, so (0, 0) counts as nothing stored: with longitude 0 and
		// latitude 0 this returns null even if a city was saved. City, temperature and icon must
		// be present, while status may be null.
		if ((longitude != 0 || latitude != 0) && city !=null && temperature !=null && icon !=null) {
			LastLocale lastLocale = new LastLocale(lang);
			
			lastLocation = new LastLocation();
			
			lastLocation.setLongitude(longitude);
			lastLocation.setLatitude(latitude);
			
			LastWeather lastWeather = new LastWeather();
			lastWeather.setCity(city);
			lastWeather.setTemperature(temperature);
			lastWeather.setWeatherStatus(status);
			lastWeather.setWeatherIcon(icon);
			
			lastLocation.setWeather(lastWeather);
		}
		
		return lastLocation;
	}
	
	/**
	 * Coordinates and city are always written, and temperature, status and icon only when a
	 * weather object is attached; each setter commits on its own.
	 */
	public void saveLastLocation(LastLocation lastLocation){
		setLongitudeParam(lastLocation.getLongitude());
		setLatitudeParam(lastLocation.getLatitude());
		
		// The city saved is the one LastLocation.getCity resolves, which prefers a geocoded
		// locality over the weather's city.
		setCityParam(lastLocation.getCity());
		if (lastLocation.getWeather()!=null) {
			setTemperature(lastLocation.getWeather().getTemperature());
			setStatus(lastLocation.getWeather().getWeatherStatus());
			setIcon(lastLocation.getWeather().getWeatherIcon());
		}
	}
	
	//longitude:
	public void setLongitudeParam(double value){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
		if(prefs!=null){
			SharedPreferences.Editor editor = prefs.edit();
			// Stored as a float, so reading it back gives the value rounded to float precision
			// rather than the exact double.
			editor.putFloat(PARAM_LONGITUDE, (float)value);
			editor.commit();
		}
	}
	
	public double getLongitudeParam(){
		double value=0;
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
		if(prefs!=null){
			// Returns 0 when the key was never written, which getLastLocation treats as no saved
			// location.
			value =  prefs.getFloat(PARAM_LONGITUDE, 0);
		}
		return  value;
	}
	
	//latitude:
	public void setLatitudeParam(double value){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
		if(prefs!=null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(PARAM_LATITUDE, (float)value);
			editor.commit();
		}
	}
	
	public double getLatitudeParam(){
		double value=0;
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
		if(prefs!=null){
			value =  prefs.getFloat(PARAM_LATITUDE, 0);
		}
		return value;
	}
	
	//city
	
	public void setCityParam(String value){
		setStringValue( value,  PARAM_CITY);
	}
	
	public String getCityParam(){
		return getStringValue( PARAM_CITY);
	}
	
	
	//temperature:
	
	public void setTemperature(String value){
		setStringValue( value,  PARAM_TEMPERATURE);
	}
	
	public String getTemperature(){
		return getStringValue( PARAM_TEMPERATURE);
	}

	//status:
	
	public void setStatus(String value){
		setStringValue( value,  PARAM_STATUS);
	}
	
	public String getStatus(){
		return getStringValue( PARAM_STATUS);
	}
	
	//icon:
	public void setIcon(String value){
		setStringValue( value,  PARAM_ICON);
	}
	
	public String getIcon(){
		return getStringValue( PARAM_ICON);
	}
	
	//locale:
	public void setLocale(String value){
		setStringValue( value,  PARAM_LOCALE);
	}
	
	public String getLocale(){
		return getStringValue( PARAM_LOCALE);
	}
	
	//string value processor
	
	public void setStringValue(String value, String param){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
		if(prefs!=null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(param, value);
			editor.commit();
		}
	}
	
	public String  getStringValue(String param){
		String value = "";
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
		if(prefs!=null){
			// A missing key yields null, not the empty string the local started with;
			// getLastLocation relies on that null to detect unsaved fields.
			value = prefs.getString(param, null);
		}
		Log.i("weather", param+" getStringValue =" + value );
		return value;
	}
	
	
	
}
