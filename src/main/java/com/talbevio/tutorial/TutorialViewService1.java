/*
 * Runs a service that, when the app may draw overlays, builds a two-step instruction panel in code
 * and adds it to the top of the screen as a system window. It also registers a receiver for the
 * show, hide and update actions, which toggles the panel's visibility. It starts a polling task on
 * the service's handler that checks every 500 ms whether a foreground process holds a package
 * other than "android"; when one does, it asks Tutorial to remove the tutorial. Installed home
 * launchers are queried before the panel is built, because the layout code reads their count.
 * onDestroy removes the window and, if they were set up, stops the polling and unregisters the
 * receiver.
 */
package com.talbevio.tutorial;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.util.DPIUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.launcher.PermissionController;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;

import java.util.Iterator;
import java.util.List;

public class TutorialViewService1 extends Service {

	/**
	 * Broadcasting an intent with one of these actions reaches the receiver registered in
	 * onCreate.
	 */
	public static String TUTORIAL_ACTION_SHOW = "ccs.tutorial.show";
	public static String TUTORIAL_ACTION_HIDE = "ccs.tutorial.hide";
    public static String TUTORIAL_ACTION_UPDATE = "ccs.tutorial.update";
	
	private String packageOnStart;

	public Context context;
	/**
	 * Created in onCreate only when overlay permission is granted and stays null otherwise;
	 * onDestroy relies on that to know whether there is polling and a receiver to stop.
	 */
	Runnable checkSelectActivityRun;
	/**
	 * A Handler built with no looper argument binds to the looper of the thread that constructs
	 * the service, so the polling task runs on that thread.
	 */
	Handler handler = new Handler();

	public static View layout;
	/**
	 * Filled in onCreate before initMainLayout, which reads its size, so that order must be kept.
	 */
	private List<ResolveInfo> launcherList;
	/**
	 * Root of the overlay; null until initMainLayout runs, which is why show, hide and onDestroy
	 * test it first.
	 */
	LinearLayout mainLayout;
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("tutor", "BroadcastReceiver onReceive "+action);
            // The checks are independent ifs, but each action string matches at most one of them.
            if (action.equals(TUTORIAL_ACTION_SHOW)) {
                showTutorial();
            }
            
            if (action.equals(TUTORIAL_ACTION_HIDE)) {
                hideTutorial();
                // The context here is the receiver's argument, which shadows the service field of
                // the same name.
                Tutorial.removeTutorial1(context);
            }
            
            if (action.equals(TUTORIAL_ACTION_UPDATE)) {
            }

        } 
    };

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Request code 0 and no flags mean that a later call with an equal intent gets back the
	 * existing PendingIntent instead of a new one.
	 */
	private PendingIntent createUpdateIntent(Context context) {
        Intent intent = new Intent(TUTORIAL_ACTION_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0 /* no requestCode */,
                intent, 0 /* no flags */);
        return pendingIntent;
    }
	
	@Override
	public void onCreate() {
	    Log.i("tutor", "TutorialViewService1 onCreate ");
	    
		context = this;
		Settings.getTutorialHideStatus(this);
		// list installed home launchers
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// Flags 0 return every activity matching MAIN plus HOME, not only the default one.
		launcherList = pm.queryIntentActivities(intent, 0);
		if(!launcherList.isEmpty()){
			for(ResolveInfo r : launcherList) {
				Log.d("tutor", "New Launcher Found: " + r.activityInfo.packageName);
			}
		}

		final WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);
		
		// Without the permission nothing is built: no window, no receiver and no polling task.
		if (!PermissionController.getInstance().hasOverlayPermission(this)) {
		    Log.i("tutor", "havn't permission for tutorial");
		} else {
            initMainLayout(windowManager);
	        
	        if (mainLayout != null) {
	            int height = mainLayout.getHeight();
	            Log.i("tutor", "height ="+height);
	            // Not focusable and not touch-modal, so key input stays with other windows and
	            // touches outside the panel pass to the windows beneath it.
	            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	                    ViewGroup.LayoutParams.WRAP_CONTENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT,
	                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
	                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
	                    PixelFormat.TRANSLUCENT
	                    );

	            params.gravity = Gravity.TOP;
	            windowManager.addView(mainLayout, params);
	        }
		
			IntentFilter filter = new IntentFilter();
			filter.addAction(TUTORIAL_ACTION_SHOW);
			filter.addAction(TUTORIAL_ACTION_HIDE);
			filter.addAction(TUTORIAL_ACTION_UPDATE);
			registerReceiver(receiver, filter);
				
			// Each run either ends the tutorial once a non-"android" foreground package is seen,
			// or schedules the next check through startCheck.
			checkSelectActivityRun = new Runnable() {
				@Override
				public void run() {
					Log.i("tutor", "checkSelectActivityRun run");
					if (selectLauncherIntentRun()) {
						Tutorial.removeTutorial(context);
					} else {
						startCheck();
					}
				}
			};
			// The first check runs at once, so if the condition already holds the tutorial is
			// removed and nothing is posted.
			checkSelectActivityRun.run();

			super.onCreate();
		}
	}
	
	public void startCheck() {
		Log.i("tutor", "startCheck");
		// Clearing any pending run before posting keeps at most one check queued, so repeated
		// calls do not stack.
		handler.removeCallbacks(checkSelectActivityRun);
		handler.postDelayed(checkSelectActivityRun, 500);
	}

	// Only the first running process is examined; any foreground package other than "android" counts
	public boolean selectLauncherIntentRun() {
		boolean launcherShow = false;

		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = mActivityManager
				.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		if (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			// Example: a foreground first process with pkgList {"android"} yields false, while
			// {"android", "x"} returns true on the second entry.
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (int j = 0; j < info.pkgList.length; j++) {
					Log.e("tutor", "selectLauncherIntentRun " + info.pkgList[j] + "  =  " + getPackageName());
					if (!info.pkgList[j].equals("android")) {
					    return true;
					}
				}
				// Reached when the foreground process lists only "android" packages.
				return launcherShow;
			}
		}
		
		return launcherShow;
	}
	
	public void showTutorial() {
	    // Only visibility changes and the window stays attached. INVISIBLE still takes layout
	    // space, while VISIBLE restores drawing.
	    if (mainLayout != null)
	        mainLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideTutorial() {
	    Log.i("tutor", "hideTutorial mainLayout="+mainLayout);
	    
		if (mainLayout != null)
		    mainLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("tutor", "TutorialViewService1 onStartCommand");
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    Log.i("tutor", "TutorialViewService1 onDestroy");
		if (mainLayout != null) {
			WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);
			windowManager.removeView(mainLayout);
		}
		// both are set up only where onCreate had the overlay permission
		if (checkSelectActivityRun != null) {
			handler.removeCallbacks(checkSelectActivityRun);
			unregisterReceiver(receiver);
		}
	}

	
	/**
	 * Resolves a resource by name at run time within this package; getIdentifier returns 0 when no
	 * such name exists for the given type.
	 */
	public int getResIdByStrId(String id, String type) {
		return this.getResources().getIdentifier(id, type, getPackageName());
	}

	public int getResId(String id) {
		 return getResIdByStrId(id, "id");
	}

	public int getDrawableResId(String id) {
		 return getResIdByStrId(id, "drawable");
	}
	
	public int getStringResId(String id) {
		 return getResIdByStrId(id, "string");
	}
	
	/**
	 * Builds the panel as a green root holding one vertical block that is as wide as the display.
	 * The block holds two rows, each a numbered badge (image with centered text) followed by a
	 * description. The isVerySimple variant switches the block to white, the badges to red_dot and
	 * the descriptions to black text.
	 */
	private void initMainLayout(WindowManager windowManager) {
	    boolean isVerySimple = false;
        
        if (this.getResources().getBoolean(R.bool.support_a_b_testing)) {
            SharedPreferences prefs = Settings.getSharedPrefs(this);
            // A missing key reads as -1, so only an explicitly stored 2 picks the simple variant.
            int option = (prefs.getInt("SETTING_A_B_OPTION", -1));
            if (option == 2)
                isVerySimple = true;
        }
        
        // This resource flag forces the simple variant whatever the A/B setting says.
        if (this.getResources().getBoolean(R.bool.tutorial_use_b))
            isVerySimple = true;
        
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        Log.i("tutor", "display size "+size.x+" "+size.y);
        
        ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is the display width in pixels taken from getSize above, so each row spans the
        // screen.
        ViewGroup.LayoutParams wrapParamsW = new ViewGroup.LayoutParams(size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        mainLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams tutorialLayout1Params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tutorialLayout1Params.gravity = Gravity.TOP;
        mainLayout.setLayoutParams(tutorialLayout1Params);
        
        mainLayout.setBackgroundColor(Color.GREEN);
        
        int ltMarginLeft = DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line_left");
        int ltMarginRight = DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line_right");
        
        LinearLayout mainSubLayout = new LinearLayout(this);
        
        LinearLayout.LayoutParams tSubLayout1Params = new LinearLayout.LayoutParams(
                size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        tSubLayout1Params.gravity = Gravity.TOP;
        // Example: with 3 launchers this gives 243 - 1*55 = 188 dp before conversion to pixels;
        // the value is logged, and the top margin applied is zero.
        int dp = 243 - (launcherList.size() - 2) * 55;
        int margin = DPIUtils.dpToPx(this, dp);
        Log.i("tutor", "margin "+margin);
        margin = 0;
        tSubLayout1Params.setMargins(0, margin, 0, 0);
        mainSubLayout.setLayoutParams(tSubLayout1Params);
        mainSubLayout.setOrientation(LinearLayout.VERTICAL);
        mainSubLayout.setBackgroundColor(isVerySimple ? Color.WHITE : Color.BLACK);
        
        //Line 1
        LinearLayout tLLayoutT1 = new LinearLayout(this); // LinearLayout in SubLayout
        LinearLayout.LayoutParams tLLayoutT1Params = new LinearLayout.LayoutParams(
                wrapParamsW);
        int lt1MarginTOP = DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line1_top");
        tLLayoutT1Params.setMargins(ltMarginLeft, lt1MarginTOP,
                ltMarginRight, 0);
        tLLayoutT1.setLayoutParams(tLLayoutT1Params);
        tLLayoutT1.setOrientation(LinearLayout.HORIZONTAL);
        
        // The FrameLayout stacks the badge image and its number text on top of each other, both
        // centered.
        FrameLayout t1FrLayout = new FrameLayout(this);
        LinearLayout.LayoutParams t1frLParams = new LinearLayout.LayoutParams(
                wrapParams);
        t1frLParams.gravity = Gravity.LEFT;
        t1FrLayout.setLayoutParams(t1frLParams);
        
        ImageView t1ImageView = new ImageView(this);
        FrameLayout.LayoutParams t1ImVParams = new FrameLayout.LayoutParams(wrapParams);
        t1ImVParams.gravity = Gravity.CENTER;
        t1ImageView.setLayoutParams(t1ImVParams);
        if (isVerySimple)
            t1ImageView.setImageResource(getDrawableResId("red_dot"));
        else
            t1ImageView.setImageResource(getDrawableResId("tutorial_bg_round"));
        t1FrLayout.addView(t1ImageView);
        
        TextView t1TextView = new TextView(this);
        FrameLayout.LayoutParams t1TVParams = new FrameLayout.LayoutParams(wrapParams);
        t1TVParams.gravity = Gravity.CENTER;
        t1TextView.setLayoutParams(t1TVParams);
        t1TextView.setTextColor(Color.WHITE);
        // The int overload of setText looks up the string resource by its id.
        t1TextView.setText(getStringResId("ccs_tutorial_1"));
        t1FrLayout.addView(t1TextView);
        
        tLLayoutT1.addView(t1FrLayout);
        
        TextView t1dTextView = new TextView(this);
        LinearLayout.LayoutParams t1dTVParams = new LinearLayout.LayoutParams(
                wrapParams);
        t1dTVParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        int t1dLeft = DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line_desc_left");
        t1dTVParams.setMargins(t1dLeft, 0, 0 , 0);
        t1dTextView.setLayoutParams(t1dTVParams);
        t1dTextView.setTextColor(isVerySimple ? Color.BLACK : Color.WHITE);
        
        String appName = getResources().getString(getStringResId("application_theme_name"));
        // The description is a format string that takes the theme's app name as its argument.
        String t1dText = getResources().getString(getStringResId("ccs_tutorial_1_text_with_app_name"), appName);
        t1dTextView.setText(t1dText);
        tLLayoutT1.addView(t1dTextView);
        
        mainSubLayout.addView(tLLayoutT1);

        //Line 2
        LinearLayout tLLayoutT2 = new LinearLayout(this); // LinearLayout in SubLayout
        LinearLayout.LayoutParams tLLayoutT2Params = new LinearLayout.LayoutParams(
                wrapParamsW);
        int lt2MarginTOP = DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line2_top");
        // Only the second row has a bottom margin, so it sets the space at the bottom of the
        // panel.
        int lt2MarginBottom = DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line2_bottom");
        tLLayoutT2Params.setMargins(ltMarginLeft, lt2MarginTOP,
                ltMarginRight, lt2MarginBottom);
        tLLayoutT2.setLayoutParams(tLLayoutT2Params);
        tLLayoutT2.setOrientation(LinearLayout.HORIZONTAL);
        
        FrameLayout t2FrLayout = new FrameLayout(this);
        LinearLayout.LayoutParams t2frLParams = new LinearLayout.LayoutParams(
                wrapParams);
        t2frLParams.gravity = Gravity.LEFT;
        t2FrLayout.setLayoutParams(t2frLParams);
        
        ImageView t2ImageView = new ImageView(this);
        FrameLayout.LayoutParams t2ImVParams = new FrameLayout.LayoutParams(wrapParams);
        t2ImVParams.gravity = Gravity.CENTER;
        t2ImageView.setLayoutParams(t2ImVParams);
        if (isVerySimple)
            t2ImageView.setImageResource(getDrawableResId("red_dot"));
        else
            t2ImageView.setImageResource(getDrawableResId("tutorial_bg_round"));
        t2FrLayout.addView(t2ImageView);
        
        TextView t2TextView = new TextView(this);
        FrameLayout.LayoutParams t2TVParams = new FrameLayout.LayoutParams(wrapParams);
        t2TVParams.gravity = Gravity.CENTER;
        t2TextView.setLayoutParams(t2TVParams);
        t2TextView.setTextColor(Color.WHITE);
        t2TextView.setText(getStringResId("ccs_tutorial_2"));
        t2FrLayout.addView(t2TextView);
        
        tLLayoutT2.addView(t2FrLayout);
        
        TextView t2dTextView = new TextView(this);
        LinearLayout.LayoutParams t2dTVParams = new LinearLayout.LayoutParams(
                wrapParams);
        t2dTVParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        // Reuses the first row's description indent so both descriptions start at the same x
        // position.
        t2dTVParams.setMargins(t1dLeft, 0, 0 , 0);
        t2dTextView.setLayoutParams(t2dTVParams);
        t2dTextView.setTextColor(isVerySimple ? Color.BLACK : Color.WHITE);
        t2dTextView.setText(getStringResId("ccs_tutorial_2_text"));
        tLLayoutT2.addView(t2dTextView);
        
        mainSubLayout.addView(tLLayoutT2);
        
        // The root now holds the whole panel; onCreate adds the root to the window manager after
        // this method returns.
        mainLayout.addView(mainSubLayout);
    }

};
