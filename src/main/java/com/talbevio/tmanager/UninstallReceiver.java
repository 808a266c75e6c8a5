/*
 * Logs the data URI of each package broadcast it receives, then singles out full removals whose
 * URI mentions the com.talbevio. prefix.
 */
package com.talbevio.tmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String packName = intent.getData().toString();
        Log.i("onReceive", "------------------ UninstallReceiver bundle ---------- " + packName);
        // The URI string, not a bare package name, is tested, so contains still matches despite
        // any scheme prefix.
        if (packName != null && intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            if(packName.contains("com.talbevio.")){

            }
        }
    }
}
