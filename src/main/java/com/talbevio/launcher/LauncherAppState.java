package com.talbevio.launcher;

public class LauncherAppState {
    private static final String SHARED_PREFERENCES_KEY = "com.talbevio.launcher.prefs";
    private static LauncherAppState sInstance;
    private DynamicGrid mDynamicGrid;

    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    public static synchronized LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
        }
        return sInstance;
    }

    public synchronized DynamicGrid getDynamicGrid() {
        if (mDynamicGrid == null) {
            mDynamicGrid = new DynamicGrid(LauncherApplication.getInstance());
        }
        return mDynamicGrid;
    }
}
