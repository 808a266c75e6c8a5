/*
 * Fetches current weather from the OpenWeatherMap API on a background thread, either by city name
 * and language (two parameters) or by latitude, longitude and language (three parameters), and
 * parses the body into a LastWeather. onPostExecute hands the result, or null on any failure, to
 * the listener on the main thread, so setWeatherListener must be called before execute.
 */
package com.talbevio.widgets.weather;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.launcher.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetWeatherTask extends AsyncTask<String, Void, LastWeather> {

	private static final String TAG = GetWeatherTask.class.getSimpleName();
	/**
	 * Characters Uri.encode leaves untouched, so the URL's separators survive while a space in a
	 * city name becomes %20.
	 */
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	/**
	 * 0 for a city request, 1 for coordinates; passed to initWeather so the parser knows which
	 * kind of request it answers.
	 */
	private int requestType = 0;
	private String weatherStatus;
	private WeatherListener mListener;
	private String APPID;

	public interface WeatherListener {
		public void weatherInfoReceived(LastWeather lastWeather);
	}

	public GetWeatherTask(Context context) {
		APPID = context.getString(R.string.weather_api);
	}

	@Override
	protected LastWeather doInBackground(String... params) {
		String cityUrl = "https://api.openweathermap.org/data/2.5/weather?APPID=" + APPID + "&q=";
		String coordinatesUrl = "https://api.openweathermap.org/data/2.5/weather?APPID=" + APPID + "&lat=%s&lon=%s&lang=%s";

		String paramStr = "";

		for (int i = 0; i < params.length; i++) {
			paramStr += params[i] + " ";
		}

		Log.i("wdgt_weather", "GetWeatherTask doInBackground params " + paramStr);

		HttpClient client = new DefaultHttpClient();
		String url = null;
		if (params.length == 2) {
			requestType = 0;
			url = cityUrl + params[0] + "&units=metric&cnt=1";
			if (params.length > 1) {
				url += "&lang=" + params[1];
			}
		} else if (params.length == 3) {
			requestType = 1;
			// The params array fills the three %s slots in order: latitude, longitude, language.
			// Unlike the city request, no units parameter is added.
			url = String.format(coordinatesUrl, params);
		}

		// the url carries the API key, so it is not logged
		Log.e("wdgt_weather", "weather url requestType=" + requestType);
		// With any other parameter count url stays null and Uri.encode returns null, so the task
		// ends with a null result.
		final String urlStr = Uri.encode(url, ALLOWED_URI_CHARS);
		if (urlStr == null) {
			Log.e("wdgt_weather", "weather url is null!");
			return null;
		}
		Log.i("wdgt_weather", "------ request");
		HttpGet httpGet = new HttpGet(urlStr);

		try {
			HttpResponse response = client.execute(httpGet);
			if (response != null) {
				String resultString = EntityUtils.toString(response.getEntity());

				LastWeather weather = new LastWeather();
				Log.i("wdgt_weather", "resultString = " + resultString);

				// An empty body also leads to a null result.
				if (!resultString.isEmpty()) {
					weather.initWeather(resultString, requestType);
					return weather;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, exceptions included, to release the client's connections.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(LastWeather result) {
		Log.i("wdgt_weather", "onPostExecute ");

		if (mListener != null) {
			if (result != null) {
				mListener.weatherInfoReceived(result);
			} else {
				mListener.weatherInfoReceived(null);
			}
		}
	}
	
	public void setWeatherListener(WeatherListener listener) {
		mListener = listener;

	}
	
	public String getWeatherStatus() {
		Log.i("wdgt_weather", "getWeatherStatus ");
		String result = "";
		if (weatherStatus != null) {
			result = weatherStatus;
		}
		return result;
	}

}
