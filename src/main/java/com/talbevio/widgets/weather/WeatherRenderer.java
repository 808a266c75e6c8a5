/*
 * Draws the weather widget into a RemoteViews as text bitmaps plus icon resources. renderWidget
 * takes one of two paths: a non-null stateString shows only that message and clears the weather
 * images and icons, while a LastLocation with weather shows temperature, status, city and icons
 * and clears the message image. Fonts are created on the first render and reused afterwards, and
 * each bitmap field keeps the last image drawn so it can be recycled before being replaced or in
 * onDestroyed. The four getBitmap methods draw with the context and curLocale set through the
 * setters.
 */
package com.talbevio.widgets.weather;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.graphics.font.FontBitmap;
import com.talbevio.graphics.font.FontType;
import com.talbevio.launcher.R;

import java.util.Locale;

public class WeatherRenderer {

	private Context context;
	private FontType fontTemp;
	private FontType fontStatus;
	private FontType fontCity;
	private FontType fontWeather;

	/**
	 * Last bitmaps handed to the views, kept so they can be recycled on the next render or on
	 * destroy.
	 */
	private Bitmap bitmapStatus = null;
	private Bitmap bitmapDegrees = null;
	private Bitmap bitmapWeatherStatus = null;
	private Bitmap bitmapCity = null;
	private Locale curLocale;

	public static final String TAG = "wdgt_render";	
	/**
	 * Static, so one value is shared by every renderer; this class only ever sets it to true.
	 */
	public static boolean isNeedReInitGPS = false;

	/**
	 * When stateString is null and lastLocation or its weather is null, only the click intent is
	 * set and the views keep their previous images.
	 */
	public void renderWidget(Context context,  RemoteViews updateViews,
			String stateString,
			PendingIntent updatePendingIntent, LastLocation lastLocation) {
		//get and set update intent for click
		updateViews.setOnClickPendingIntent(R.id.WidgetWeather,
				updatePendingIntent);

		Log.i(TAG,"WeatherUpdateService weatherInfoReceived");
		
		// Each font is built once per renderer from a string resource and reused on later calls.
		if (fontTemp == null) {
			fontTemp = new FontType(
					context.getString(R.string.widget_weather_weather),
					"fonts/consola.ttf");
		}

		if (fontStatus == null) {
			fontStatus = new FontType(
					context.getString(R.string.widget_weather_status),
					"fonts/consola.ttf");
		}

		if (fontCity == null) {
			fontCity = new FontType(
					context.getString(R.string.widget_weather_city),
					"fonts/consola.ttf");
		}

		if (fontWeather == null) {
			fontWeather = new FontType(
					context.getString(R.string.widget_weather_weather),
					"fonts/consola.ttf");
		}

		if (stateString!=null) {//init GPS or location error 


			// A message without "..." sets the static re-init flag; a message that contains it
			// leaves the flag unchanged.
			if(!stateString.contains("...")){
				isNeedReInitGPS = true;
			}
			
			int tStatusFontColor = context.getResources().getColor(
					R.color.widget_weather_status_font_color);

			int tStatusTextSize = context.getResources().getInteger(
					R.integer.widget_weather_status_text);

			int tStatusBorderColor = context.getResources().getColor(
					R.color.widget_weather_status_border_color);

			int tStatusTextBorderSize = context.getResources().getInteger(
					R.integer.widget_weather_status_text_border);

			// Long messages shrink the font by 0.75 per character past 19, and the compound
			// assignment truncates to int. At size 20, a 20-character message gives (int)19.25 =
			// 19, and a 27-character message gives 20 - 6 = 14.
			if (stateString.length() > 19) {
				tStatusTextSize -= (stateString.length() - 19) * 0.75;
			}

			// All four cached bitmaps are recycled because this branch replaces or clears every
			// image view.
			Utils.recycleBitmap(bitmapWeatherStatus);
			Utils.recycleBitmap(bitmapCity);
			Utils.recycleBitmap(bitmapDegrees);
			Utils.recycleBitmap(bitmapStatus);

			bitmapStatus = getBitmapStatusText(stateString,
					tStatusFontColor, tStatusTextSize, tStatusBorderColor,
					tStatusTextBorderSize);

			//Remove bitmaps
			updateViews.setImageViewBitmap(R.id.wdgt_weather_degrees, null);
			updateViews.setImageViewBitmap(R.id.wdgt_weather_status, null);
			updateViews.setImageViewBitmap(R.id.wdgt_weather_city_text, null); 
			updateViews.setImageViewBitmap(R.id.wdgt_weather_status_widget,
					bitmapStatus);
			//Remove icons
			updateViews.setImageViewResource((R.id.status_bg_icon), 0);
			updateViews.setImageViewResource((R.id.status_icon), 0);


		} else if(lastLocation != null && lastLocation.getWeather() != null){
			// The message bitmap is recycled and its view cleared, so only weather content is
			// shown.
			Utils.recycleBitmap(bitmapStatus);
			updateViews.setImageViewBitmap(R.id.wdgt_weather_status_widget, null);
			
			Log.i(TAG,"WeatherUpdateService weatherInfoReceived lastLocation != null && lastLocation.getWeather() != null");
			int tDegreesBorderColor = context.getResources().getColor(
					R.color.widget_weather_degrees_border_color);

			int tDegreesFontColor = context.getResources().getColor(
					R.color.widget_weather_degrees_font_color);

			int tDegreesTextSize = context.getResources().getInteger(
					R.integer.widget_weather_degrees_text);

			int tDegreesTextBorderSize = context.getResources().getInteger(
					R.integer.widget_weather_degrees_text_border);
			LastWeather lastWeather = lastLocation.getWeather();
			String icon = lastWeather.getWeatherIcon();
			// A missing or blank icon code falls back to 02d, so a drawable name can still be
			// formed.
			if(icon==null || icon.trim().equals("")){
				icon = "02d";
			}
			// Looks the drawable up by name, e.g. icon 10n gives widget_weather_10n; getIdentifier
			// returns 0 when no such drawable exists.
			int iconId = context.getResources().getIdentifier("widget_weather_" + icon, "drawable",
					context.getPackageName());

			// The background drawable's name comes from a string resource, so it can differ per
			// resource configuration.
			int bgIconId = context.getResources().getIdentifier(
					context.getString(R.string.widget_weather_status_bg),
					"drawable", context.getPackageName());

			updateViews.setImageViewResource((R.id.status_bg_icon), bgIconId);
			updateViews.setImageViewResource((R.id.status_icon), iconId);

			String weatherDegree = lastWeather.getTemperature();

			Utils.recycleBitmap(bitmapDegrees);

			bitmapDegrees = getBitmapDegrees(weatherDegree,
					tDegreesFontColor, tDegreesTextSize, tDegreesBorderColor,
					tDegreesTextBorderSize);

			updateViews.setImageViewBitmap(R.id.wdgt_weather_degrees,
					bitmapDegrees);

			// Weather info
			String weatherStatus = " " + lastWeather.getWeatherStatus();

			int tWeatherBorderColor = context.getResources().getColor(
					R.color.widget_weather_weather_border_color);

			int tWeatherFontColor = context.getResources().getColor(
					R.color.widget_weather_weather_font_color);

			int tWeatherTextSize = context.getResources().getInteger(
					R.integer.widget_weather_weather_text);

			int tWeatherTextBorderSize = context.getResources().getInteger(
					R.integer.widget_weather_weather_text_border);

			Utils.recycleBitmap(bitmapWeatherStatus);
			bitmapWeatherStatus = getBitmapWeather(weatherStatus,
					tWeatherFontColor, tWeatherTextSize, tWeatherBorderColor,
					tWeatherTextBorderSize);
			updateViews.setImageViewBitmap(R.id.wdgt_weather_status,
					bitmapWeatherStatus);

			// City name

			int tCityBorderColor = context.getResources().getColor(
					R.color.widget_weather_city_border_color);

			int tCityFontColor = context.getResources().getColor(
					R.color.widget_weather_city_font_color);

			int tCityTextSize = context.getResources().getInteger(
					R.integer.widget_weather_city_text);

			int tCityTextBorderSize = context.getResources().getInteger(
					R.integer.widget_weather_city_text_border);

			// The city comes from LastLocation.getCity, which prefers a geocoded locality over the
			// weather's city.
			String cityName = lastLocation.getCity();

			Utils.recycleBitmap(bitmapCity);

			bitmapCity = getBitmapCity(cityName, tCityFontColor,
					tCityTextSize, tCityBorderColor, tCityTextBorderSize);

			updateViews.setImageViewBitmap(R.id.wdgt_weather_city_text,
					bitmapCity);
		}
	}

	/**
	 * Draws with a border only when the border size is positive, and plain text otherwise; both
	 * paths use fontStatus and curLocale.
	 */
	protected Bitmap getBitmapStatusText(String text, int textColor,
			int textSize, int textBorder, int textBorderSize) {
		Bitmap fontBitmap;
		if (textBorderSize > 0) {
			fontBitmap = FontBitmap.getFontBitmapWithBorder(context, text,
					textColor, textBorder, textSize, textBorderSize, fontStatus, curLocale);
		} else {
			fontBitmap = FontBitmap.getFontBitmap(context, text, textColor,
					textSize, fontStatus, curLocale);
		}
		return fontBitmap;

	}

	/**
	 * Same border choice as the status bitmap, drawn with fontTemp.
	 */
	protected Bitmap getBitmapDegrees(String text, int textColor,
			int textSize, int textBorder, int textBorderSize) {
		Bitmap fontBitmap;
		if (textBorderSize > 0) {
			fontBitmap = FontBitmap.getFontBitmapWithBorder(context, text,
					textColor, textBorder, textSize, textBorderSize, fontTemp, curLocale);
		} else {
			fontBitmap = FontBitmap.getFontBitmap(context, text, textColor,
					textSize, fontTemp, curLocale);
		}
		return fontBitmap;

	}

	/**
	 * Same border choice, drawn with fontWeather.
	 */
	protected Bitmap getBitmapWeather(String text, int textColor,
			int textSize, int textBorder, int textBorderSize) {
		Bitmap fontBitmap;
		if (textBorderSize > 0) {
			fontBitmap = FontBitmap.getFontBitmapWithBorder(context, text,
					textColor, textBorder, textSize, textBorderSize,
					fontWeather, curLocale);
		} else {
			fontBitmap = FontBitmap.getFontBitmap(context, text, textColor,
					textSize, fontWeather, curLocale);
		}
		return fontBitmap;
	}

	/**
	 * Same border choice, drawn with fontCity.
	 */
	protected Bitmap getBitmapCity(String text, int textColor, int textSize,
			int textBorder, int textBorderSize) {
		Bitmap fontBitmap;
		if (textBorderSize > 0) {
			fontBitmap = FontBitmap.getFontBitmapWithBorder(context, text,
					textColor, textBorder, textSize, textBorderSize, fontCity, curLocale);
		} else {
			fontBitmap = FontBitmap.getFontBitmap(context, text, textColor,
					textSize, fontCity, curLocale);
		}
		return fontBitmap;
	}

	public void onLanguageChanged(Locale locale) {

	}

	/**
	 * Recycles every cached bitmap when the renderer is no longer needed.
	 */
	public void onDestroyed() {
		Utils.recycleBitmap(bitmapWeatherStatus);
		Utils.recycleBitmap(bitmapCity);
		Utils.recycleBitmap(bitmapDegrees);
		Utils.recycleBitmap(bitmapStatus);

	}

	/**
	 * Locale passed to FontBitmap for every later bitmap; it stays null until set.
	 */
	public void setLocale(Locale curLocale) {
		this.curLocale = curLocale;
	}

	public Locale getLocale() {
		return curLocale;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
