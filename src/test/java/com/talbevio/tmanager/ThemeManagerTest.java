package com.talbevio.tmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.talbevio.InstalledApps;
import com.talbevio.launcher.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void readsByNameAndFallsBackToOwnPackageWhenThemeIsNotInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
                .putString("theme_prefs_package_name", "com.talbevio.notinstalled").commit();

        ThemeManager theme = new ThemeManager(context);

        assertEquals(context.getPackageName(), theme.getThemePackageName());
        assertEquals("Candy Crush Soda Launcher", theme.getThemeString("app_name"));
        assertTrue(theme.getThemeBool("support_russian"));
    }

    @Test
    public void readsArraysAndValuesFromOwnPackageWhenTheInstalledThemeLacksThem() {
        ThemeManager theme = themeOfAnotherPackage();

        assertEquals("com.talbevio.othertheme", theme.getThemePackageName());
        assertArrayEquals(new String[] {"lock_swipe.png", "lock_pattern.png"},
                theme.getThemeStringArray("settings_screenlock_lockscreen_bg_arr"));
        assertArrayEquals(new int[] {0, 1}, theme.getThemeIntegerArray("settings_screenlock_lockscreen_list"));
        assertEquals(2, theme.getThemeTypedArray("settings_screenlock_lockscreen_list").length());
        assertEquals("Candy Crush Soda Launcher", theme.getThemeString("app_name"));
        assertEquals(1, theme.getThemeInt("default_theme_position"));
        assertFalse(theme.getThemeBool("allapps_intro_custom_margins"));
    }

    @Test
    public void setsOwnDrawableWhenTheInstalledThemeLacksIt() {
        View view = new View(RuntimeEnvironment.getApplication());

        themeOfAnotherPackage().setThemeImage(view, "ic_applied");

        assertNotNull(view.getBackground());
    }

    private static ThemeManager themeOfAnotherPackage() {
        Context context = RuntimeEnvironment.getApplication();
        InstalledApps.install("com.talbevio.othertheme");
        context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
                .putString("theme_prefs_package_name", "com.talbevio.othertheme").commit();
        return new ThemeManager(context);
    }
}
