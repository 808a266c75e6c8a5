/*
 * Opened from the survey notification, this activity hides that notification, shows the survey
 * answer dialog on the launcher when the intent carries extras, then finishes at once.
 */
package com.talbevio.survey;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talbevio.launcher.Launcher;

public class SurveysNotificationActivity extends Activity  {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        Log.d("SurveysActivity", "SurveysNotificationActivity"); 
        SurveysNotification.getInstance().hideNotification(this);
                
        Bundle extras = getIntent().getExtras();
        
        if(extras != null)
        {     		
    		Log.d("SurveysActivity", "SurveysNotificationActivity-1");
    		// The dialog is hosted by the launcher instance rather than this activity, which
    		// finishes on the next line.
    		SurveyAnswerDialog.showDialog(Launcher.getInstance(), 0);
        }
        this.finish();
    }
    

}
