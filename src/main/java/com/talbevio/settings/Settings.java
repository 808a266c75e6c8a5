package com.talbevio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.talbevio.billing.BillingClient;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.settings.adapters.SettingsAdapter;

/**
 * The launcher's settings, kept in the launcher's preferences, and the settings screen that shows them: the pages
 * of SettingsAdapter, opening at the page set by setSettingsStartTab.
 */
public class Settings extends FragmentActivity {
    private static final String SETTING_SCALE = "SETTING_SCALE";
    private static final String SETTING_OUR_WALLPAPER_SET = "SETTING_OUR_WALLPAPER_SET";
    private static final String SETTING_LOCKSCREEN = "SETTING_LOCKSCREEN";
    private static final String SETTING_SOUNDS = "SETTING_SOUNDS";
    private static final String SETTING_TUTORIAL_SHOW = "SETTING_TUTORIAL_SHOW";
    private static final String SETTING_TUTORIAL_HIDE = "SETTING_TUTORIAL_HIDE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingClient.initClient(this);
        setContentView(R.layout.launcher_settings);
        ViewPager pager = (ViewPager) findViewById(R.id.settings_pager);
        pager.setAdapter(new SettingsAdapter(getSupportFragmentManager(), this));
        pager.setCurrentItem(getSettingsStartTab(this));
        setSettingsStartTab(this, 0);
    }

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

    // the settings screen
    private static final String SETTING_RECOMMENDED = "SETTING_RECOMMENDED";
    private static final String SETTING_START_TAB = "SETTING_START_TAB";

    public static boolean isUseLockSreen(Context context) {
        return getLockSreen(context) != -1;
    }

    public static void setSoundsSwitcher(Context context, boolean enabled) {
        getSharedPrefs(context).edit().putBoolean(SETTING_SOUNDS, enabled).commit();
    }

    public static boolean recommendedEnabled(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_RECOMMENDED, true);
    }

    public static void setSettingRecommendedEnabled(Context context, boolean enabled) {
        getSharedPrefs(context).edit().putBoolean(SETTING_RECOMMENDED, enabled).commit();
    }

    // the page the settings screen opens at next
    public static int getSettingsStartTab(Context context) {
        return getSharedPrefs(context).getInt(SETTING_START_TAB, 0);
    }

    public static void setSettingsStartTab(Context context, int tab) {
        getSharedPrefs(context).edit().putInt(SETTING_START_TAB, tab).commit();
    }

    // the lock screens: the type before the last change, the type to apply when the lock screen closes,
    // and the flags that open the pattern lock screen to set a new pattern or to change the stored one
    private static final String SETTING_LAST_LOCKSCREEN = "SETTING_LAST_LOCKSCREEN";
    private static final String SETTING_NEXT_LOCKSCREEN = "SETTING_NEXT_LOCKSCREEN";
    private static final String SETTING_NEW_PATTERN = "SETTING_NEW_PATTERN";
    private static final String SETTING_REMAKE_PATTERN = "SETTING_REMAKE_PATTERN";

    public static int getLastLockSreen(Context context) {
        return getSharedPrefs(context).getInt(SETTING_LAST_LOCKSCREEN, -1);
    }

    public static void setLastLockSreen(Context context, int type) {
        getSharedPrefs(context).edit().putInt(SETTING_LAST_LOCKSCREEN, type).commit();
    }

    // without a next type the lock screen keeps its type
    public static int getNextLockScreenType(Context context) {
        return getSharedPrefs(context).getInt(SETTING_NEXT_LOCKSCREEN, getLockSreen(context));
    }

    public static void setNextLockScreenType(Context context, int type) {
        getSharedPrefs(context).edit().putInt(SETTING_NEXT_LOCKSCREEN, type).commit();
    }

    public static void deleteNextLockScreenType(Context context) {
        getSharedPrefs(context).edit().remove(SETTING_NEXT_LOCKSCREEN).commit();
    }

    public static boolean isNeedNewPattern(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_NEW_PATTERN, false);
    }

    public static void setFlagForNewPattern(Context context) {
        getSharedPrefs(context).edit().putBoolean(SETTING_NEW_PATTERN, true).commit();
    }

    public static void deleteFlagForNewPass(Context context) {
        getSharedPrefs(context).edit().remove(SETTING_NEW_PATTERN).commit();
    }

    public static boolean isRemakePattern(Context context) {
        return getSharedPrefs(context).getBoolean(SETTING_REMAKE_PATTERN, false);
    }

    public static void setRemakePattern(Context context) {
        getSharedPrefs(context).edit().putBoolean(SETTING_REMAKE_PATTERN, true).commit();
    }

    public static void deleteRemakePattern(Context context) {
        getSharedPrefs(context).edit().remove(SETTING_REMAKE_PATTERN).commit();
    }

    // how all apps sorts the installed apps: 0 A-Z, 1 most used first
    private static final String SETTING_ALL_APPS_FORMATTING = "SETTING_ALL_APPS_FORMATTING";

    public static int getAllAppsFormatting(Context context) {
        return getSharedPrefs(context).getInt(SETTING_ALL_APPS_FORMATTING, 0);
    }

    public static void setAllAppsFormatting(Context context, int formatting) {
        getSharedPrefs(context).edit().putInt(SETTING_ALL_APPS_FORMATTING, formatting).commit();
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
