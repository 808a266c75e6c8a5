package com.talbevio.launcher;

public class LauncherAppState {
    private static final String SHARED_PREFERENCES_KEY = "com.talbevio.launcher.prefs";
    private static LauncherAppState sInstance;

    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    public static synchronized LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
        }
        return sInstance;
    }
}
