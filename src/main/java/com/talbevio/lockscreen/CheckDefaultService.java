/*
 * Service with no binding that holds a stop flag and a polling check. While the flag is clear, the
 * check asks CommonLauncher.isMyLauncherDefault once a second. Once that returns false, it
 * broadcasts LockScreenReceiver.ACTION_STOP_DEFAULT through the Launcher instance and stops
 * rescheduling.
 */
package com.talbevio.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talbevio.launcher.Launcher;
import com.talbevio.settings.CommonLauncher;

public class CheckDefaultService extends Service {
	/**
	 * Set in onDestroy; a pending check then returns at once, ending the loop.
	 */
	boolean stopService = false;
	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		Log.e("CheckDefaultService", "onDestroy");
		stopService = true;
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void reCheckIfIamAlive(){
        if (stopService)
            return;
        Log.i("CheckDefaultService" , "check default");
        if (!CommonLauncher.isMyLauncherDefault(this, false)) {
        	Log.i("CheckDefaultService" , "!!!!!!!! check default");
            Intent newIntent = new Intent();
            newIntent.setAction(LockScreenReceiver.ACTION_STOP_DEFAULT);
            Launcher.getInstance().sendBroadcast(newIntent);
        } else {
            // Each pass posts the next one 1000 ms later on this thread's Looper, only while the
            // launcher stays default.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reCheckIfIamAlive();
                }
            }, 1000);
        }
    }
}
