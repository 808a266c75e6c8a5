package com.talbevio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens the lock screen when the settings add one and when the screen turns off.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    public static final String ACTION_STOP_DEFAULT = "com.talbevio.lockscreen.action.STOP_DEFAULT";
    public static final String ACTION_ADD_LOCK_SCREEN = "add_lock_screen_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("LockScreenReceiver", "onReceive " + action);
        if (ACTION_ADD_LOCK_SCREEN.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            LockScreenManager.getInstance(context).openLockScreen();
        }
    }
}
