/*
 * Application subclass that keeps the launcher's startup and then starts Crashlytics crash
 * reporting through Fabric.
 */
package com.talbevio.candycrushsoda;

import com.talbevio.launcher.LauncherApplication;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CCSSApplication extends LauncherApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so launcher setup finishes first.
        Fabric.with(this, new Crashlytics());
    }
}
