/*
 * Keeps the survey's progress as a single enum ordinal in its own preferences file. SurveyDialog,
 * SurveysNotification and SurveysPool read it to decide whether to prompt, load surveys or send
 * answers.
 */
package com.talbevio.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SurveyStatus
{
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher.surveystatus";
    
    enum Status
    {
    	NOT_ANSWERED,
    	ANSWERED ,
    	SENT
    } 
    public static void setSurveyStatus(Context context, Status status)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS).edit();
        Log.d("SurveyStatus", "setSurveyStatus");
        // The ordinal is stored rather than the name, so reordering the constants would change
        // what saved values mean.
        editor.putInt("surveyStatus", status.ordinal());
        editor.commit();
    }
    
    public static Status getSurveyStatus(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
        int ordinal = prefs.getInt("surveyStatus",0);
        Log.d("SurveyStatus", "getSurveyStatus = "+ordinal);
        // A missing key reads as 0, which maps to NOT_ANSWERED. A stored number outside 0 to 2
        // throws ArrayIndexOutOfBoundsException.
        return Status.values()[ordinal];
    }
}
