package com.talbevio.launcher;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talbevio.tmanager.ThemeManager;

public class LauncherApplication extends Application {
    private static LauncherApplication sInstance;

    private ThemeManager mThemeManager;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mThemeManager = new ThemeManager(this);
    }

    public ThemeManager getThemeManager() {
        return mThemeManager;
    }

    public static Context getInstance() {
        return sInstance;
    }

    public static boolean isDebuggable() {
        return sInstance != null && (sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
