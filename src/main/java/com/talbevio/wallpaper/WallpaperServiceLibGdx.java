/*
 * Runs a libGDX live wallpaper whose renderer class is named by a string resource. If a boolean
 * resource disables live wallpapers, the service stops itself. Otherwise it builds the renderer by
 * reflection through a constructor taking a Context, and falls back to WallpaperRendererLibGdx
 * when that fails. It then initializes the backend with the renderer and registers a receiver that
 * hands scroll, snap, type, blur and animated-character broadcasts to the same renderer. On
 * destroy it unregisters that receiver and, while the live type is current, restores the earlier
 * wallpaper type or marks the type as user-set.
 */
package com.talbevio.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class WallpaperServiceLibGdx extends AndroidLiveWallpaperService{
	
	public static final String TAG = "wallpaper_service";
	/**
	 * Set only once the receiver is registered, so onDestroy unregisters only if registration
	 * happened, which is not the case when the service stopped itself early.
	 */
	private boolean registered = false;

	private WallpaperBroadcastReceiver mReceiver;
	
	@Override
	public void onCreateApplication() {
		Log.i(TAG, "onCreateApplication");
		super.onCreateApplication();
		
		// When the flag is false the service stops itself, and neither the backend nor the
		// receiver is set up.
		if (!this.getResources().getBoolean(R.bool.live_wallpaper_enabled)) {
			this.stopService(new Intent(this, WallpaperServiceLibGdx.class));
		} else {
			// The resolver gets its context before the renderer is constructed.
			ResolutionFileResolver.getInstance().setContext( this );
			
			AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
			
		    Object object = null;
		    String classname = this.getApplicationContext().getResources().getString(R.string.wallpaper_class);
		    Log.e(TAG, "classname=" + classname);
	    	
		    try {
		    	// The named class needs a public constructor taking a Context; an unknown name or
		    	// any other reflection failure leaves object null.
		    	Class <?> rendererClass = Class.forName(classname);

		        Constructor <?> constructor;
		        constructor = rendererClass.getConstructor(Context.class);
		        object = constructor.newInstance(this);
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		    
		    // A null object means loading failed, so the default renderer is used instead.
		    if (object == null) {
		    	Log.e(TAG, "error loading class:" + classname);
		    	object = new WallpaperRendererLibGdx( this );
		    }
		    
		    if (object != null) {
	    		WallpaperRendererLibGdx listener = (WallpaperRendererLibGdx)object;
	        	
	        	initialize(listener, config);
	        	
	        	IntentFilter filter = new IntentFilter(WallpaperSetter.ACTION_PAGE_SCROLL);
	        	filter.addAction(WallpaperSetter.ACTION_PAGE_SNAP);
	        	filter.addAction(WallpaperSetter.ACTION_WALLPAPER_TYPE);
	        	filter.addAction(WallpaperSetter.ACTION_BLUR);
	        	filter.addAction(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED);
	        	
	        	// The receiver holds the listener, so broadcasts reach the renderer instance
	        	// passed to initialize.
	        	mReceiver = new WallpaperBroadcastReceiver(listener);
	        	registerReceiver(mReceiver, filter);
	        	
	        	registered = true;
		    }
		    
		}

	}
	
	@Override
	public void onDestroy(){
	    if( registered ){
	         unregisterReceiver(mReceiver);
	    }
	    Log.i(TAG, "onDestroy");
	    // With PrevWallpaperActive true in the multi-process prefs, the earlier type is restored;
	    // with it false or absent, the type becomes user-set.
	    if (WallpaperHelper.isWallpaperType(Launcher.WallpaperType.LIVE)) {
	    	SharedPreferences prefs = this.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);
	    	if (prefs.getBoolean("PrevWallpaperActive", false)) {
	    		WallpaperHelper.loadPrevWallpaperType();			
	    	} else {
	    		WallpaperHelper.setWallpaperTypeUser();
	    	}
	    }
	    super.onDestroy();
	}
}
