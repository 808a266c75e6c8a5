/*
 * Posts an ongoing notification whose content is the recommended widget layout and which opens the
 * Launcher activity when tapped. A single shared instance keeps the time of the last post, and
 * calls are ignored until seven minutes have passed since it.
 */
package com.talbevio.launcher.recommended;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.widgets.recommended.RecommendedWidget;

public class RecommendedNotification {

	/**
	 * A fixed id, so each post replaces the previous notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 20555;
	private static RecommendedNotification instance = null;
	/**
	 * Starts at 0 so the first call always posts.
	 */
	private long lastUpdateTime = 0;

	public static RecommendedNotification getInstance() {
		if (instance == null) {
			instance = new RecommendedNotification();
			Log.d("RecommendedNotification", "RecommendedNotification getInstance==null");
		}
		return instance;
	}

	public void showNotification(Context context) {
		long curTime = System.currentTimeMillis();
		
		Log.d("RecommendedNotification", "showNotification");
		
		// 1000 * 60 * 7 = 420000 ms; with Math.abs, a clock moved back by at least that much also
		// lets a post through.
		if ( Math.abs(curTime - lastUpdateTime) >= 1000 * 60 * 7 )
		{
			int iconID = R.drawable.icon;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				iconID = R.drawable.icon;
			}
	        Notification notification = new Notification.Builder(context)
	                .setContentTitle("Nitro Nation theme")
	                .setSmallIcon(iconID)
	                .build();
	        
	        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        RemoteViews remoteViews = RecommendedWidget.getRemoteView(context, R.layout.notification_recommended, false);
	        notification.contentView = remoteViews;
	        notification.vibrate = new long[]{0};
	        
	        Intent notificationIntent = new Intent(context, Launcher.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	        notification.contentIntent = contentIntent;	    
	        // The no-clear flag keeps the notification in place when the user clears all
	        // notifications.
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	        
	        mNotificationManager.notify(NOTIFICATION_ID, notification);
	        Log.d("RecommendedNotification", "showNotification-2");
	        
	        // Updated only after notify, so an exception before it leaves the next call free to
	        // try again.
	        lastUpdateTime = curTime;
		}
	}
}
