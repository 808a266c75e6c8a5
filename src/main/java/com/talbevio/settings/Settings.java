package com.talbevio.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbevio.launcher.LauncherAppState;

/**
 * The launcher's settings, kept in the launcher's preferences.
 */
public class Settings {
    private static final String SETTING_SCALE = "SETTING_SCALE";
    private static final String SETTING_OUR_WALLPAPER_SET = "SETTING_OUR_WALLPAPER_SET";

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);
    }

    public static boolean getScale(Context context) {
        return context == null || getSharedPrefs(context).getBoolean(SETTING_SCALE, true);
    }

    public static boolean isOurWallpaperSet(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_OUR_WALLPAPER_SET, false);
    }

    public static void ourWallpaperSet(Context context, boolean set) {
        getSharedPrefs(context).edit().putBoolean(SETTING_OUR_WALLPAPER_SET, set).commit();
    }
}
