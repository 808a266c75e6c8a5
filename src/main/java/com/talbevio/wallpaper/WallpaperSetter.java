/*
 * Static helpers that keep the launcher's chosen wallpaper theme in multi-process shared
 * preferences, send theme and blur changes to the wallpaper side as broadcasts, and check whether
 * this app's live wallpaper is still the active one. switchTheme finds a theme title by index,
 * stores the title and the index, then broadcasts ACTION_WALLPAPER_TYPE with the title.
 * checkLauncherWallpaper waits 200 ms and then opens the system live-wallpaper chooser with
 * WallpaperServiceLibGdx preselected, when no live wallpaper or another package's is active, or
 * when forced. sentSetNotOtherWPEvent clears the stored "our wallpaper" flag in that same case.
 */
package com.talbevio.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;
import com.talbevio.tmanager.ThemeManager;

public class WallpaperSetter {
	
	/**
	 * Process-wide flag, read and written only through isBlockWallpaper and setBlockWallpaper in
	 * this class.
	 */
	private static boolean blockWallpaper = false;
	
	public static final String ACTION_WALLPAPER_CHANGED = "ACTION_WALLPAPER_CHANGED";
	public static final String ACTION_SET_WALLPAPER = "LAUNCHER_SET_WALLPAPER";
	public static final String ACTION_START = "com.talbevio.wallpaper.start";
	public static final String EXTRA_WALLPAPER_CHAR_STATE = "charState";
	public static final String EXTRA_WALLPAPER_TYPE = "themeName";
	public static final String EXTRA_BLUR = "blur";
	public static final String EXTRA_PAGE_INDEX = "pageIndex";
	public static final String EXTRA_PAGE_COUNT = "pageCount";
	
	
	/**
	 * Broadcast action names for the wallpaper side; switchTheme sends ACTION_WALLPAPER_TYPE and
	 * setBlur sends ACTION_BLUR.
	 */
	public static String ACTION_PAGE_SCROLL = "com.talbevio.wallpaper.scrollpage";
	public static String ACTION_PAGE_SNAP = "com.talbevio.wallpaper.snaptopage";
	public static String ACTION_WALLPAPER_TYPE = "com.talbevio.wallpaper.changedtype";
	public static String ACTION_BLUR = "com.talbevio.wallpaper.blur";
	
	public static String ACTION_WALLPAPER_CHAR_ANIMATED = "com.talbevio.wallpaper.char_animated";
	
	/**
	 * Returns the empty string when no ID has been stored yet.
	 */
	public static String getCurrentWallpaperID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);
		Log.i("WallpaperFixer","getID=" + prefs.getString("current_wallpaper_id", ""));
		return prefs.getString("current_wallpaper_id", "");
	}
	
	/**
	 * commit() writes synchronously, so the value is saved before this returns; MODE_MULTI_PROCESS
	 * lets other processes that read the same preferences file see it.
	 */
	public static void setCurrentWallpaperID(Context context, String wallpaper_id) {
		SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("WallpaperFixer", "setID=" + wallpaper_id);
		editor.putString("current_wallpaper_id", wallpaper_id);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no index has been stored, so a fresh install reads as the first theme.
	 */
	public static int getCurrentWallpaperIndex(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);
		Log.i("WallpaperFixer","getIndex=" + prefs.getInt("current_wallpaper_index", 0));
		return prefs.getInt("current_wallpaper_index", 0);
	}
	
	public static void setCurrentWallpaperIndex(Context context, int position) {
		SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("WallpaperFixer", "setIndex=" + position);
		editor.putInt("current_wallpaper_index", position);
		editor.commit();
	}
	
	/**
	 * Acts only while Settings says our wallpaper is set. getWallpaperInfo returns null when a
	 * static image wallpaper is active, so that case, like another package's live wallpaper,
	 * clears the flag and records an analytics event. The check compares package names only.
	 */
	public static void sentSetNotOtherWPEvent(Activity context) {
		if(Settings.isOurWallpaperSet(context)) {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
			WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
			String packageName = context.getApplication().getPackageName();
			String className = WallpaperServiceLibGdx.class.getCanonicalName();
			Log.i("WallpaperSetter","packageName="+packageName+"  className="+className);
			ComponentName mycomponent = new ComponentName(packageName,  className);
			
			if(wallpaperInfo==null||(wallpaperInfo!=null&&!wallpaperInfo.getPackageName().equals(packageName))){
				Settings.ourWallpaperSet(context, false);
				TrackingHelper.wallpaperSetOther(context);
			}
		}
	}
	
	public static void checkLauncherWallpaper(final Activity context, final boolean forceUpdate) {
		Log.d("WallpaperChecker","start checking when wp state = "+Launcher.mWallpaperType);
		// Does nothing when the launcher's wallpaper type is NONE. new Handler() binds to the
		// calling thread's Looper, so this must run on a thread that has one, such as the main
		// thread.
		if(Launcher.mWallpaperType!=Launcher.WallpaperType.NONE){
			Handler h = new Handler();
		    h.postDelayed(new Runnable(){
		
		       @Override
		       public void run() {
		    	   WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
				   WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
				   String packageName = context.getApplication().getPackageName();
				   String className = WallpaperServiceLibGdx.class.getCanonicalName();
				   Log.i("WallpaperSetter","packageName="+packageName+"  className="+className);
				   ComponentName mycomponent = new ComponentName(packageName,  className);
				   // With forceUpdate true the chooser opens even when our wallpaper is already
				   // active.
				   if(wallpaperInfo==null||(wallpaperInfo!=null&&!wallpaperInfo.getPackageName().equals(packageName))||forceUpdate){
			   			   
				   Intent intent = null;
					   try{
							Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.apps_customize_bg);
								
							// EXTRA_LIVE_WALLPAPER_COMPONENT preselects our service in the system
							// preview; request code 20 is what the activity's onActivityResult
							// will receive.
							intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, mycomponent);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							context.startActivityForResult(intent, 20);

							// The flag is set as soon as the chooser is launched, before the user
							// confirms; sentSetNotOtherWPEvent clears it later if another
							// wallpaper ends up active.
							Settings.ourWallpaperSet(context, true);
					   }
					   catch (Exception exp)
					   {
						   // If the intent cannot be started, the error is only logged and the
						   // flag is left unchanged.
						   Log.e("WallpaperSetter","exception_wallpaper");
						   exp.printStackTrace();
					   }
		    
				   }
		    	   
		       }
		    
		    }, 200);
		}
	}

	
	/**
	 * Positions outside the theme array are ignored without notice. With three titles, position 3
	 * or -1 changes nothing, while position 1 stores titles[1] as the ID and 1 as the index before
	 * broadcasting.
	 */
	public static void switchTheme(Context context, int position){
		
		ThemeManager mTManager = ThemeManager.getInstance(context);
		String[] themeTitles = mTManager.getThemeStringArray("theme_ages_id");
		if(position<themeTitles.length&&position>=0){
			String theme = themeTitles[position];
			
			TrackingHelper.wallpapersSet(context, position);
			
			
			Log.i("billing", "switchTheme theme "+theme+" position "+position);
			setCurrentWallpaperID(context, theme);
			setCurrentWallpaperIndex(context, position);

			Intent sendIntent = new Intent();
			sendIntent.setAction(ACTION_WALLPAPER_TYPE);
			sendIntent.putExtra(EXTRA_WALLPAPER_TYPE, theme);
	    	// A failed broadcast is logged and the method still goes on to store the position
	    	// below.
	    	try {
	    		context.sendBroadcast(sendIntent);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);
	    	// The index is stored a second time here, under the key "Launcher.AGE_THEME_POSITION".
	    	prefs.edit().putInt("Launcher.AGE_THEME_POSITION", position).commit();
		}
	}
	
	public static void setBlur(Context context, boolean blur) {
		// When the blur_enabled resource is false no broadcast is sent, so a blur request has no
		// effect.
		if (!context.getResources().getBoolean(R.bool.blur_enabled)) return;
		Intent sendIntent = new Intent();
		sendIntent.setAction(ACTION_BLUR);
		sendIntent.putExtra(EXTRA_BLUR, blur);
    	try {
    		context.sendBroadcast(sendIntent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	public static boolean isBlockWallpaper() {
		return blockWallpaper;
	}

	public static void setBlockWallpaper(boolean blockWallpaper) {
		WallpaperSetter.blockWallpaper = blockWallpaper;
	}
	
	
}
