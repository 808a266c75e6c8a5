/*
 * Home-screen widget whose King icon opens KingWidgetActivity; every update builds the same view
 * and applies it to all widget instances.
 */
package com.talbevio.candycrushsoda.widgets.kings;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talbevio.candycrushsoda.R;

public class KingWidget extends AppWidgetProvider{
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
				
		//Creo el widget y lo construyo
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_wdgt_king);
			
		//Creo el intent que abre KingWidgetActivity
		Intent intent = new Intent(context, KingWidgetActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		// CLEAR_TOP with SINGLE_TOP brings an existing KingWidgetActivity to the top instead of
		// stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							
		//pongo el listener en el icono de King
		PendingIntent	pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ico_king, pendingIntent);
	
		// The same views go to every id passed in.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
