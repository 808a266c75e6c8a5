/*
 * Posts a status-bar notification inviting the user to a survey, through a lazily created
 * singleton. showNotification keeps its own "lastTime" value and posts only when 6 hours have
 * passed, the survey is NOT_ANSWERED, and SurveysPool has parsed its surveys. Tapping the
 * notification opens SurveysNotificationActivity. hideNotification removes the notification and
 * restarts the 6-hour wait.
 */
package com.talbevio.survey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.launcher.R;

public class SurveysNotification
{	 
   public static final String SHARED_PREFERENCES_KEY = "com.android.launcher.surveynotification";
   /**
    * One fixed id lets notify replace any earlier copy and lets cancel remove it.
    */
   private static final int NOTIFICATION_ID = 20777;
   
   private static SurveysNotification instance = null;
	
   public static SurveysNotification getInstance()
   {
	   if(instance == null)
	   {
		   instance = new SurveysNotification();
		   Log.d("SurveysNotification", "getInstance==null");
	   }
	   return instance;
   }

   
   public void showNotification(Context context)
   {
		Log.d("SurveysNotification", "showNotification");
		
		long lastTime = getSurveyLastTime(context);
		long currentTime = System.currentTimeMillis();
		// The delta is computed before the first-run check, but it is only used when a time was
		// already stored.
		long delta = currentTime - lastTime;
		Log.d("SurveysNotification", "showNotification lastTime=" + lastTime + "  currentTime="+currentTime+" delta = "+delta);

		if(lastTime == 0)
		{
			// The first time is backdated by 4 hours (14,400,000 ms) against the 6-hour threshold
			// (21,600,000 ms), so a call at least 2 hours later can post.
			setSurveyLastTime(context,currentTime - 1000*60*60*4);
		}
		else if(delta >=  1000*60*60*6)
		{		
			Log.d("SurveysNotification", "showNotification-2");

			SurveyStatus.Status status = SurveyStatus.getSurveyStatus(context);
			if(status == SurveyStatus.Status.NOT_ANSWERED)
			{
				Log.d("SurveysNotification", "showNotification-3");
				// The notification waits until surveys are parsed, so the activity it opens has
				// content to show.
				if(SurveysPool.getInstance().isLoaded())
				{
					int iconID;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
						iconID = R.drawable.icon;
					else
						iconID = R.drawable.icon;					
					
					Notification.Builder mBuilder = new Notification.Builder(context);
					mBuilder.setContentTitle(context.getString(R.string.survey_dialog_header));
					mBuilder.setSmallIcon(iconID);
					// Auto-cancel removes the notification once the user taps it.
					mBuilder.setAutoCancel(true);
					
					Notification notification =mBuilder.build();
		
					NotificationManager mNotificationManager =
					    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_surveys);
					// The custom layout replaces the builder's default content, and its root view
					// R.id.layout is made clickable with the same activity intent.
					remoteView.setOnClickPendingIntent(R.id.layout, buildButtonPendingIntent(context));
					notification.contentView = remoteView;
					// contentIntent is set as well, so a tap anywhere on the notification also
					// opens the activity.
					notification.contentIntent = buildButtonPendingIntent(context);	
					// This vibration pattern holds only a zero initial delay and no on-period.
					notification.vibrate = new long[] { 0 };
		
					// Issues the notification.
					mNotificationManager.notify(NOTIFICATION_ID, notification);
					Log.d("SurveysNotification", "showNotification-2");
				}
			}
		}
	}

   public void hideNotification(Context context)
   {
       NotificationManager mNotificationManager =
               (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       mNotificationManager.cancel(NOTIFICATION_ID);

       long currentTime = System.currentTimeMillis();
       // Storing the current time here makes the next notification wait a full 6 hours after it is
       // hidden.
       setSurveyLastTime(context,currentTime);
   }
   
   private static PendingIntent buildButtonPendingIntent(Context context) {
        // Opens SurveysNotificationActivity when the notification is tapped.
        Intent intent = new Intent(context, SurveysNotificationActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the activity is brought forward
        // and receives the intent, and activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("packageName", context.getPackageName());
        // Request code 0 and equal intents make both calls in showNotification resolve to the same
        // PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
   
    /**
     * This uses its own preferences file, so this timer does not share a value with SurveyDialog's
     * key of the same name.
     */
    public static void setSurveyLastTime(Context context, long lastTime)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS).edit();
        Log.d("SurveyStatus", "lastTime");
        editor.putLong("lastTime", lastTime);
        editor.commit();
    }
    
    public static long getSurveyLastTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
        long lastTime = prefs.getLong("lastTime",0);
        Log.d("SurveyStatus", "getSurveyStatus = "+lastTime);
        return lastTime;
    }
}
