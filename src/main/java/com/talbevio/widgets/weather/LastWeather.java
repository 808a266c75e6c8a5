/*
 * Turns a JSON weather response into display fields: city, a description with its first letter
 * capitalized, an icon code, a temperature string and an update time. initWeather stores the raw
 * text once it parses, then reads weather[0], main, name and sys.country. The getters for city,
 * temperature and status return "" instead of null, and isNotEmpty reports whether all four
 * display fields are set.
 */
package com.talbevio.widgets.weather;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastWeather {
		
	private String city;
	private String temperature ;
	private String weatherStatus;
	private long lastUpdate ;
	private String weatherIcon;
	private String weatherInfo;
	
	/**
	 * Any exception is caught and printed, so fields set before the failing step keep their new
	 * values. An empty description, for example, makes substring throw, which leaves the
	 * temperature and update time unchanged.
	 */
	public void initWeather(String weatherInfo, int mTemperatureInFarenheit){
		try {
			JSONObject response = new JSONObject(weatherInfo);
			setWeatherInfo(weatherInfo);
			Log.i("wdgt_weather","response = "+response.toString());
			if(!response.isNull("weather")){

				JSONArray weather = response.getJSONArray("weather");
				String status = weather.getJSONObject(0).getString("description");
				if(status!=null){
					String first = status.substring(0, 1);
					status = status.replaceFirst(first, first.toUpperCase());
				}
				Log.i("wdgt_weather", "status=" + status);
				setWeatherStatus(status);
				String icon = weather.getJSONObject(0).getString("icon");
				setWeatherIcon(icon);

				JSONObject main = response.getJSONObject("main");

				setCity(response.getString("name"));

				String country = (String) response.getJSONObject("sys").get(
						"country");

				float  temp = Float.parseFloat(main.getString("temp"));

				temperature = getConvertedTemp(country, temp,	mTemperatureInFarenheit);

				setTemperature(temperature);

				// lastUpdate stays 0 until a response gets this far.
				setLastUpdate(System.currentTimeMillis());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getCity(){
		String city = "";
		if(this.city!=null){
			city = this.city;
		}
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public String getTemperature() {
		String temperature = "";
		if(this.temperature!=null){
			temperature = this.temperature;
			
		}
		return temperature;
	}
	

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
	/**
	 * A flag of 1 means the input is in Kelvin. The six listed country codes get Fahrenheit. The
	 * (int) cast truncates toward zero: 300 K with US gives 26.85 × 1.8 + 32 = 80.33, so "80°F";
	 * with any other country it gives "26°C".
	 */
	public  String getConvertedTemp(String country, float celsiusTemp, int mTemperatureInFarenheit) {
		float temp = celsiusTemp;

		// request type 1 delivers the temperature in Kelvin
		if (mTemperatureInFarenheit == 1) {
			temp = celsiusTemp - 273.15f;
		}

		if (country != null
				&& (country.equals("US") || country.equals("BS")
						|| country.equals("KY") || country.equals("CYM")
						|| country.equals("PW") || country.equals("BZ"))) {
			return (int) (temp * 1.8f + 32.0f) + "°F";
		} else {
			return (int) (temp) + "°C";
		}
	}

	public String getWeatherStatus() {
		String weatherStatus = "";
		if(this.weatherStatus!=null){
			weatherStatus = this.weatherStatus;
		}
		return weatherStatus;
	}

	public void setWeatherStatus(String weatherStatus) {
		this.weatherStatus = weatherStatus;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}

	public void setWeatherIcon(String weatherIcon) {
		this.weatherIcon = weatherIcon;
	}
	public String getWeatherInfo() {
		return weatherInfo;
	}

	public void setWeatherInfo(String weatherInfo) {
		this.weatherInfo = weatherInfo;
	}
	
	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
	/**
	 * lastUpdate is not checked here.
	 */
	public boolean isNotEmpty(){
		return (city != null && temperature !=null && weatherIcon != null && weatherStatus != null);
	}
}
