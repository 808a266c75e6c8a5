package com.talbevio.tmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
}
