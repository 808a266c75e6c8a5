/*
 * Static helpers that drive the tutorial overlay run by TutorialViewService1. Persisted show and
 * hide flags in Settings decide when the service starts and stops. Showing is one-shot:
 * needStartTutorial sets the show flag, and startTutorial1 clears it before starting the service.
 * Visibility of a running tutorial changes through broadcasts of the service's show and hide
 * actions. Removal broadcasts hide, clears the hide flag and stops the service.
 */
package com.talbevio.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.talbevio.settings.Settings;

public class Tutorial {

    public static WindowManager windowManager;

    public static void initTutorialLayout(Activity activity){
        Context context = activity.getApplicationContext();
        Resources res = context.getResources();
        // getIdentifier resolves the layout by name at runtime and returns 0 if no such layout
        // exists.
        int layoutId = res.getIdentifier("tutorial1", "layout", context.getPackageName());
        // A null parent inflates a detached view and ignores any root layout parameters.
        View layout = activity.getLayoutInflater().inflate(layoutId, null);
        Log.i("tutor", "initTutorialLayout view=" + layout);
        // The inflated view reaches the service class through its static layout field, not through
        // the start intent.
        TutorialViewService1.layout = layout;
        Log.i("tutor", "initTutorialLayout TutorialViewService1.layout=" + TutorialViewService1.layout);
    }

    public static void needStartTutorial(Context context){
        Settings.setTutorialShowStatus(context, true);
        Settings.getTutorialShowStatus(context);
    }

    public static boolean isNeedToShow(Context context){
        boolean result = Settings.getTutorialShowStatus(context);
        Log.i("tutor", "isNeedToShow result=" + result + " context=" + context);
        return result;
    }

    public static boolean isNeedToHide(Context context){
        Log.i("tutor", "isNeedToHide context=" + context);
        boolean result = Settings.getTutorialHideStatus(context);
        return result;
    }

    public static void startTutorialIfrequired(Context context){
        // Because startTutorial1 clears the show flag, a second call starts nothing until
        // needStartTutorial sets it again.
        if (isNeedToShow(context)) {
            startTutorial1(context);
        }
    }

    public static void startTutorial1(Context context){
        Log.i("tutor", "setTutorial1 context=" + context);
        if(context != null) {
            Settings.setTutorialShowStatus(context, false);
            //Start service
            context.startService(new Intent(context, TutorialViewService1.class));
        }
    }

    public static void showTutorial(Context context){
        context.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_SHOW));
    }

    public static void hideTutorial(Context context){
        Log.i("tutor", "hideTutorial content=" + context);
        context.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_HIDE));
    }

    public static void removeTutorial1(Context context){
        Log.i("tutor", "removeTutorial1 context=" + context);
        if(context != null){
            context.stopService(new Intent(context, TutorialViewService1.class));
        }
    }

    /**
     * Unlike removeTutorialIfRequired, this only hides and clears the flag; the service keeps
     * running.
     */
    public static void removeTutorial(Context context){
        hideTutorial(context);
        Settings.setTutorialHideStatus(context, false);
    }

    public static void removeTutorialIfRequired(Context context){
        Log.i("tutor", "removeTutorialIfRequired content=" + context);
        // Clearing the hide flag before stopping makes a repeated call a no-op.
        if (isNeedToHide(context)) {
            hideTutorial(context);
            Settings.setTutorialHideStatus(context, false);
            removeTutorial1(context);
        }
    }
}
