/*
 * Holds a position, the weather fetched for it, geocoded addresses and the locale used for
 * geocoding, and resolves a display city from them. setLocation records the coordinates and the
 * address listener, then starts an InitGeoCoderTask; every initGeoCoder overload ends in the one
 * that builds that task from the current coordinates and listener. newLocale re-geocodes only when
 * the language changes, and switches curLocale through the runnable it hands to the task.
 * setWeather also stamps updateTime.
 */
package com.talbevio.widgets.weather;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class LastLocation {
	//location
	private double latitude;
	private double  longitude;
	private List<Address> addresses;
	/**
	 * Milliseconds since the epoch of the last setWeather call, 0 until then.
	 */
	private long updateTime = 0;
	private LastWeather weather;
	
	private LastLocale curLocale;
	private String city;
	
	/**
	 * Listener given to each new geocoder task; it is assigned only in setLocation.
	 */
	InitGeoCoderTask.AddressListener listener;
	
	public  LastLocation(){
		
		curLocale = new LastLocale();
		
	}

	public  LastLocation(LastLocale locale){
		setCurLocale(locale);
	}
	
	/**
	 * Coordinates are set before initGeoCoder because the task captures them when it is built.
	 */
	public  void  setLocation(double latitude,double longitude, Context context, InitGeoCoderTask.AddressListener listener){
		setLatitude(latitude);
		setLongitude(longitude);
		this.listener = listener;
		initGeoCoder(context);
		
	}
	
	public void initGeoCoder(Context context){
		initGeoCoder( context, curLocale.getLocale(), null);
	}

	public void initGeoCoder(Context context,Runnable runnable){

		initGeoCoder( context,  curLocale.getLocale(), runnable);		
	}

	public void initGeoCoder(Context context,Locale locale, Runnable runnable){
		// A new task is created per call, with the latitude, longitude and listener as they are
		// now; later changes to these fields do not reach a task already built.
		InitGeoCoderTask task = new InitGeoCoderTask(context,locale, getLatitude(), getLongitude(), listener,runnable);		

		task.execute();
	}
	
	public void  newLocale(Context context, final LastLocale newLocale, final Runnable runnable){
		

		if (newLocale!=null) {
			Log.i("wdgt_weather","newLocale.getLocale().getLanguage()="+newLocale.getLang());
			Log.i("wdgt_weather","urLocale.getLocale().getLanguage()="+curLocale.getLang());
			// Equal languages skip geocoding and the caller's runnable entirely. Otherwise
			// curLocale keeps its old value until the task runs the wrapper runnable, which
			// switches the locale and then runs the caller's runnable.
			if(!newLocale.getLang().equals(curLocale.getLang())) {
				
				initGeoCoder( context,  newLocale.getLocale(),  new Runnable() {
					
					@Override
					public void run() {
						setCurLocale(newLocale);
						runnable.run();
					}
				});
				
			}
		}
		Log.i("wdgt_weather","newLocale result ");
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
		this.updateTime = System.currentTimeMillis();
	}

	public LastWeather getWeather() {
		return weather;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	/**
	 * Setting weather also stamps updateTime with the current time.
	 */
	public void setWeather(LastWeather weather) {
		this.weather = weather;
		setLastTime();
	}

	public LastLocale getCurLocale() {
		return curLocale;
	}

	public void setCurLocale(LastLocale curLocale) {
		Log.i("wdgt_weather","setCurLocale new locale"+curLocale.getLang());
		if(this.curLocale != null){
			Log.i("wdgt_weather","setCurLocale  this.curLocale"+this.curLocale.getLang());
		}
		this.curLocale = curLocale;

	}
	
	/**
	 * Prefers a geocoded locality, then the weather's city, then the city field, then an empty
	 * string; e.g. with no addresses and a weather object whose city is Paris, this returns Paris
	 * even if the city field is set.
	 */
	public String getCity(){
		String localCity;
		localCity = getLocality();
		if (localCity == null) {
			if (weather != null) {
				localCity = weather.getCity();
			} else if (city != null) {
				localCity = city;
			} else {
				localCity = "";
			}
		}
		return localCity; 
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * Returns the first non-null locality in address order, or null when there are no addresses or
	 * none of them has a locality.
	 */
	public String getLocality(){
		if(getAddresses()!=null){
			for(Address address: getAddresses()){
					if(address.getLocality() != null){
						return address.getLocality();
					}
			}
		}
		return null;
	}

}
