/*
 * Keeps a sticky, unbound service listening for set-wallpaper requests and the system's
 * wallpaper-changed broadcast. A request whose PackageName extra matches this app's package is
 * handed to WallpaperHelper after a short delay, or at once when RunImmediately is set. Before
 * applying it the service raises isLauncherChanging, so the next wallpaper-changed broadcast only
 * clears the flag. Any other change marks the wallpaper type as user-set.
 */
package com.talbevio.wallpaper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talbevio.Utils;
import com.talbevio.launcher.Launcher;

public class WallpaperSetterService extends Service
{
	private BroadcastReceiver mReceiver;
	private Handler mHandler;
	
	private boolean isLauncherChanging;

	public WallpaperSetterService() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(WallpaperSetter.ACTION_SET_WALLPAPER);
		intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		
		// Created on the thread running onCreate, so delayed runnables run on that thread's
		// looper.
		mHandler = new Handler();
		
		mReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				
				String action = intent.getAction();
				Log.i("WallpaperSetterService","action="+action);
				
				if( action.equals(WallpaperSetter.ACTION_SET_WALLPAPER) ){

					if (context != null){
								
						long time = 0L;
						{
							// The default delay is 300 ms; RunImmediately true drops it to 0.
							time = 300L;
						}
						
						boolean immediately = intent.getBooleanExtra("RunImmediately", false);
						if (immediately) {
							time = 0L;
						}

						{
							String packageName = intent.getStringExtra("PackageName");
							// Requests that name another package, or no package, are ignored.
							if( packageName != null && packageName.equals( context.getPackageName() ) ){
								
								mHandler.postDelayed( new Runnable() {
									
									@Override
									public void run() {
										
										isLauncherChanging = true;
										// Prefers the running Launcher instance as context and
										// falls back to the receiver's context when there is none.
										WallpaperHelper.setWallpaper(
												
												Launcher.getInstance() != null ? Launcher.getInstance() : context, intent );
										
									}

								}, time);

							}
						}

					}

				}else if( action.equals( Intent.ACTION_WALLPAPER_CHANGED) ){
					
					if (isLauncherChanging) {
						isLauncherChanging = false;
					} else {
						WallpaperHelper.setWallpaperTypeUser();
					}

				}

			}

		};

		// Registered once per service instance, and unregistered in onDestroy.
		Utils.registerNotExportedReceiver(this, mReceiver, intentFilter);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("WallpaperSetterService", "Received start id " + startId + ": " + intent);
	    // We want this service to continue running until it is explicitly
	    // stopped, so return sticky.
	    return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

}
