/*
 * Draws every placed game widget with one view built from this app's layout and icon.
 */
package com.talbevio.candycrushsoda.widgets.sfgame;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.talbevio.candycrushsoda.R;
import com.talbevio.widgets.gameWidget.GameWidget;

public class SFWidgetProvider extends GameWidget {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final RemoteViews remoteView = getRemoteView(context, R.layout.widget_sf_game_widget, R.drawable.app_icon_soda,
				R.id.widget_image);
		// The same view goes to the whole id array in one call.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
	}
}
