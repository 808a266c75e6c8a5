/*
 * Maps weather API icon codes, one day and one night code per condition, to the widget's own icon
 * suffixes. getOurIcon scans the constants in declaration order and returns the suffix paired with
 * the first matching code, or an empty string when none matches.
 */
package com.talbevio.widgets.weather;

public enum WeatherStatus {

	CLEAR_SKY("01d","01n","_2","_3"),
	FEW_CLOUDS("02d","02n","_0","_4"),
	SCATTERED_CLOUDS("03d","03n","_6"),
	BROKEN_CLOUDS("04d","04n","_12"),
	SHOWER_RAIN("09d","09n","_8"),
	RAIN("10d","10n","_9"),
	THUNDERSTORM("11d","11n","_1"),
	SNOW("13d","13n","_10"),
	MIST("50d","50n","_5");

	
	private String mOurIconDay;
	private String mOurIconNight;
	private String mApiIconDay;
	private String mApiIconNight;
	
	/**
	 * The three-argument form uses one suffix for both day and night.
	 */
	WeatherStatus(String apiIconDay, String apiIconNight, String ourIcon){
		this.mApiIconDay = apiIconDay;
		this.mApiIconNight = apiIconNight;
		this.mOurIconDay = ourIcon;
		this.mOurIconNight = ourIcon;
	}
	

	WeatherStatus(String apiIconDay, String apiIconNight, String ourIconDay, String ourIconNight){
		this.mApiIconDay = apiIconDay;
		this.mApiIconNight = apiIconNight;
		this.mOurIconDay = ourIconDay;
		this.mOurIconNight = ourIconNight;
	}

	public static String getOurIcon(String apiIcon){
		// The day code is checked before the night code for each constant; e.g. 02n matches
		// FEW_CLOUDS's night code and returns _4, while 03n returns _6. A null code matches
		// nothing.
		for(int i=0; i!=WeatherStatus.values().length; ++i){
			WeatherStatus istatus = WeatherStatus.values()[i];
			if(istatus.mApiIconDay.equals(apiIcon)){
				return istatus.mOurIconDay;
			}
			if(istatus.mApiIconNight.equals(apiIcon)){
				return istatus.mOurIconNight;
			}
		}
		return "";
	}
		

}
