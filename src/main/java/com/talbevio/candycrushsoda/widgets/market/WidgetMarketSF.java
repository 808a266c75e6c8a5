/*
 * Market widget provider whose title and "get" button are drawn as bitmaps of text in a custom
 * font. The text, size and colour come from resources, and the locale comes from SupportedLocale.
 */
package com.talbevio.candycrushsoda.widgets.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SupportedLocale;
import android.widget.RemoteViews;

import com.talbevio.candycrushsoda.R;
import com.talbevio.graphics.font.FontBitmap;
import com.talbevio.graphics.font.FontType;
import com.talbevio.widgets.talbevioMarket.TalbevioMarketWidgetProvider;

public class WidgetMarketSF extends TalbevioMarketWidgetProvider {
	
	/**
	 * One FontType built from two font asset paths, shared by both labels.
	 */
	private FontType font = new FontType("fonts/RobotoCondensed-Regular.ttf","fonts/consola.ttf");

	@Override
	protected void renderWidget(Context context, RemoteViews views) {
		// The title's string, size and colour come from resources before it is drawn into the
		// title image view.
		String getMoreThemes = context.getResources().getString(R.string.widget_talbevio_market_title); 
		int moreSize = context.getResources().getInteger(R.integer.widget_talbevio_market_title_size);
		int moreColor = context.getResources().getColor(R.color.widget_talbevio_market_title_color);		
		views.setImageViewBitmap(R.id.widget_talbevio_title, getTextBitmap(context, getMoreThemes, moreColor, moreSize, font));
		
		// The button uses the wallpaper widget's "get" string but the market widget's size and
		// colour.
		String get = context.getResources().getString(R.string.widget_wallpaper_get_btn); 
		int getSize = context.getResources().getInteger(R.integer.widget_talbevio_market_get_size);
		int getColor = context.getResources().getColor(R.color.widget_talbevio_market_get_color);
		views.setImageViewBitmap(R.id.widget_talbevio_market_get, getTextBitmap(context, get, getColor, getSize, font));
	}
	
	private Bitmap getTextBitmap(Context context,String text,int textColor,int textSize,FontType font){
		// Draws the text with the given colour, size and font, using the locale that
		// SupportedLocale returns for this context.
		return FontBitmap.getFontBitmap(context,text,textColor,textSize,font,SupportedLocale.getSupLocaleAfterUpdateConfig(context,null));
	}
}
