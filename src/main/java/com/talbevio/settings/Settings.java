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
    private static final String SETTING_LOCKSCREEN = "SETTING_LOCKSCREEN";
    private static final String SETTING_SOUNDS = "SETTING_SOUNDS";
    private static final String SETTING_TUTORIAL_SHOW = "SETTING_TUTORIAL_SHOW";
    private static final String SETTING_TUTORIAL_HIDE = "SETTING_TUTORIAL_HIDE";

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

    // the lock screen type, -1 for none
    public static int getLockSreen(Context context) {
        return getSharedPrefs(context).getInt(SETTING_LOCKSCREEN, -1);
    }

    public static void setLockSreen(Context context, int type) {
        getSharedPrefs(context).edit().putInt(SETTING_LOCKSCREEN, type).commit();
    }

    public static boolean soundsAvailable(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_SOUNDS, true);
    }

    public static boolean getTutorialShowStatus(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_TUTORIAL_SHOW, false);
    }

    public static void setTutorialShowStatus(Context context, boolean show) {
        getSharedPrefs(context).edit().putBoolean(SETTING_TUTORIAL_SHOW, show).commit();
    }

    public static boolean getTutorialHideStatus(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_TUTORIAL_HIDE, false);
    }

    public static void setTutorialHideStatus(Context context, boolean hide) {
        getSharedPrefs(context).edit().putBoolean(SETTING_TUTORIAL_HIDE, hide).commit();
    }

    // the unlock-wallpaper popup (WallpaperPopup): when its clock started, when its first popup showed, whether it is done
    private static final String SETTING_WALLPAPER_POPUP_COMPLETE = "SETTING_WALLPAPER_POPUP_COMPLETE";
    private static final String SETTING_FIRST_POPUP_TIME = "SETTING_FIRST_POPUP_TIME";
    private static final String SETTING_SECOND_POPUP_TIME = "SETTING_SECOND_POPUP_TIME";

    public static boolean getWallpaperPopupComplete(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_WALLPAPER_POPUP_COMPLETE, false);
    }

    public static void setWallpaperPopupComplete(Context context, boolean complete) {
        getSharedPrefs(context).edit().putBoolean(SETTING_WALLPAPER_POPUP_COMPLETE, complete).commit();
    }

    public static long getFirstPopupTime(Context context) {
        return getSharedPrefs(context).getLong(SETTING_FIRST_POPUP_TIME, 0);
    }

    public static void setFirstPopupTime(Context context, long time) {
        getSharedPrefs(context).edit().putLong(SETTING_FIRST_POPUP_TIME, time).commit();
    }

    public static long getSecondPopupTime(Context context) {
        return getSharedPrefs(context).getLong(SETTING_SECOND_POPUP_TIME, 0);
    }

    public static void setSecondPopupTime(Context context, long time) {
        getSharedPrefs(context).edit().putLong(SETTING_SECOND_POPUP_TIME, time).commit();
    }
}
