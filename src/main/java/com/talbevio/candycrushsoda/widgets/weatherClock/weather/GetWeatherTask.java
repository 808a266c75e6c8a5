/*
 * Fetches current weather over HTTP on a background thread and hands the parsed result to a
 * listener on the main thread. doInBackground picks a city query (two params: city, language) or a
 * coordinate query (three params: latitude, longitude, language), sends a GET, and passes the body
 * and the request kind to LastWeather.initWeather. onPostExecute then forwards the result, or
 * null, to the WeatherListener set via setWeatherListener, which must be attached before the task
 * finishes to be notified.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

    public class GetWeatherTask extends AsyncTask<String, Void, LastWeather>{
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private static final String TAG = GetWeatherTask.class.getSimpleName();
    private WeatherListener mListener;
    private String weatherStatus;
    /**
     * 0 for a city query and 1 for a coordinate query; LastWeather uses it to decide which unit
     * the temperature arrives in.
     */
    private int requestType = 0;


    @Override
    protected LastWeather doInBackground(final String... params) {

        String APPID;
        if(Launcher.getInstance() == null){
            APPID = "YOUR_OPENWEATHERMAP_APP_ID";
        }else {
            APPID = Launcher.getInstance().getString (R.string.weather_api);
        }
        String baseUrl = LauncherApplication.getInstance().getString(R.string.weather_url);
        String cityUrl = baseUrl + "data/2.5/weather?APPID=" + APPID +"&q=";
        String coordinatesUrl = baseUrl + "data/2.5/weather?APPID=" + APPID +"&lat=%s&lon=%s&lang=%s";
        String paramStr = "";
        for(int i = 0; i < params.length; i++){
            paramStr += params[i]+" ";
        }
        Log.i("wdgt_weather", "GetWeatherTask doInBackground params "+paramStr);
        HttpClient client = new DefaultHttpClient();
        String url = null;
        // Any other param count leaves url null, which leads to the early null return below.
        if(params.length == 2){
            requestType = 0;
            url = cityUrl+params[0]+"&units=metric&cnt=1";
            if(params.length > 1){
                url+="&lang="+params[1];
            }
        }else if(params.length == 3){
            requestType = 1;
            // The three params fill the %s slots in order, e.g. ("52.5", "13.4", "en") gives
            // ...&lat=52.5&lon=13.4&lang=en.
            url = String.format(coordinatesUrl, params);
        }
        Log.e("wdgt_weather", "weather url "+(url == null ? null : url.replace(APPID, "***")));
        // Percent-encodes everything except letters, digits and ALLOWED_URI_CHARS, so query
        // separators survive while a city such as "New York" becomes New%20York.
        url = Uri.encode(url, ALLOWED_URI_CHARS);
        if (url == null) {
            Log.e("wdgt_weather", "weather url is null!");
            return null;
        }
        Log.i("wdgt_weather", "------ " + url.replace(APPID, "***"));
        HttpGet httpGet = new HttpGet(url);
        LastWeather weather = null;
        try {
            HttpResponse response = client.execute(httpGet);
            if (response != null) {
                String resultString = EntityUtils.toString(response.getEntity());
                weather = new LastWeather();
                Log.i("wdgt_weather", "resultString = " + resultString);
                // An empty body yields null, while any non-empty body yields a LastWeather even if
                // parsing fills none of its fields.
                if(!resultString.isEmpty()){
                    weather.initWeather(resultString, requestType);
                }else {
                    return  null;
                }
            }
        } catch (Exception e) {
            // A failed request or body read is logged and swallowed, leaving weather null so the
            // listener gets null.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the empty-body return, so each task's client is
            // released.
            client.getConnectionManager().shutdown();
        }
        return weather;
    }


    @Override
    protected void onPostExecute(LastWeather result) {
        Log.i("wdgt_weather", "onPostExecute ");
        if(mListener != null) {
            if (result != null) {
                mListener.weatherInfoReceived(result);
            } else {
                mListener.weatherInfoReceived(null);
            }
        }
    }

    public interface WeatherListener{
        void weatherInfoReceived(LastWeather result);
    }

    public void setWeatherListener(WeatherListener listener){
        mListener = listener;
    }

    public String getWeatherStatus(){
        String result = "";
        Log.i("wdgt_weather", "getWeatherStatus ");
        if(weatherStatus != null){
            result = weatherStatus;
        }
        return result;
    }

}
