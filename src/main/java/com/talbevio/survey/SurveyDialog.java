/*
 * Shows a full-width survey prompt inside the launcher and decides when it may appear. The static
 * showDialog gate checks two resource flags and an A/B setting, then a 12-hour interval kept in
 * this class's own preferences file, then that SurveyStatus is NOT_ANSWERED, and finally a
 * one-time "dialogShown" flag. The back and No buttons only dismiss the dialog, while Yes also
 * opens SurveyAnswerDialog at step 0. The very first call only records the current time, so the
 * earliest prompt comes 12 hours later.
 */
package com.talbevio.survey;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;

public class SurveyDialog extends Dialog
{
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher.surveydialog";

    public SurveyDialog(Context context)
	{
	    super(context, R.style.survey_dialog);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey_dialog_base);	
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	dismiss();
            }
        });
        // The back key and outside touches no longer close the dialog, so only the three buttons
        // can dismiss it.
        setCancelable(false);

        Button buttonNo = (Button) findViewById(R.id.buttonNo);
        
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	dismiss();
            }
        });
        	    
        Button buttonYes = (Button) findViewById(R.id.buttonYes);
        
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	dismiss();
            	// The answer dialog gets the Launcher instance as its context rather than this
            	// dialog's context, because this dialog has just been dismissed.
            	SurveyAnswerDialog.showDialog(Launcher.getInstance(), 0);
            }
        });
        
        Rect displayRectangle = new Rect();   
        Window window = getWindow();
        // The visible display frame excludes system bars, so the width is measured on the area the
        // dialog can really use.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
      
        LinearLayout base_layout = (LinearLayout) findViewById(R.id.base_layout);
        // The dialog is at least 80% of that width, so an 1080 px frame gives a minimum of 864 px.
        base_layout.setMinimumWidth((int)(displayRectangle.width() * 0.8f));
	}

    public static void showDialog(Context context)
    {
		Log.d("SurveyDialog", "showDialog");

		// When the resource flag is off, the method returns before touching any stored time.
		if(!context.getResources().getBoolean(R.bool.use_survey))
			return;

    	if(context.getResources().getBoolean(R.bool.support_a_b_testing))
        {
            SharedPreferences prefs = Settings.getSharedPrefs(context);
        	int ab_testing = prefs.getInt("SETTING_A_B_OPTION",-1);
        	// Only a stored A/B option above 0 suppresses the survey, so the default -1 and an
        	// option of 0 both go on.
        	if(ab_testing > 0)
        		return;
        }
   	
		Log.d("SurveyDialog", "showDialog-1");

    	long lastTime = getSurveyLastTime(context);
    	long currentTime = System.currentTimeMillis();
    	Log.d("SurveyDialog", "showDialog lastTime=" + lastTime + "  currentTime="+currentTime);

    	// A stored 0 means no earlier call, so the clock starts now and nothing is shown yet.
    	if(lastTime == 0)
    	{
    		setSurveyLastTime(context,currentTime);
    	}
    	else
    	{
    		long delta = currentTime - lastTime;
			Log.d("SurveyDialog", "showDialog delta=" + delta);
    		// The threshold is 43,200,000 ms, or 12 hours, which fits in an int. With lastTime
    		// 1,000,000 and currentTime 44,200,000 the delta equals it exactly, and the dialog may
    		// show.
    		if(delta >= 1000*60*60*12)
    		{
	    		Log.d("SurveyDialog", "showDialog 2");
	    		
	    		SurveyStatus.Status status = SurveyStatus.getSurveyStatus(context);
	    		if(status  == SurveyStatus.Status.NOT_ANSWERED)
	    		{       
	        		Log.d("SurveyDialog", "showDialog 3");
	        		
	        		// The timestamp is reset before dialogShown is checked, so every qualifying
	        		// pass restarts the 12-hour wait even when nothing is shown.
	        		setSurveyLastTime(context,currentTime);
	        		
	        		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
	                boolean dialogShown = prefs.getBoolean("dialogShown", false);
	                
	                if(!dialogShown)
	                {                	
	                    SurveyDialog dialog = new SurveyDialog(context);
	                    // The dialog is built first, but it is shown and marked only when a
	                    // Launcher exists, so dialogShown stays false and a later pass can try
	                    // again.
	                    if ((Launcher.getInstance() != null)) 
	                    {
			        		dialog.show();
			        		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS).edit();
			                editor.putBoolean("dialogShown", true);
			                editor.commit();
	                    }
	                }
	    		}
    		}
    	}
    }
    

    /**
     * The time goes to this class's own preferences file, so it runs independently of the
     * notification timer in SurveysNotification.
     */
    public static void setSurveyLastTime(Context context, long lastTime)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS).edit();
        Log.d("SurveyDialog", "lastTime");
        editor.putLong("lastTime", lastTime);
        editor.commit();
    }
    
    /**
     * Returns 0 when no time was ever stored, and showDialog treats that value as the first run.
     */
    public static long getSurveyLastTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
        long lastTime = prefs.getLong("lastTime",0);
        Log.d("SurveyDialog", "getSurveyStatus = "+lastTime);
        return lastTime;
    }
}
