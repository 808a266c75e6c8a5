package com.talbevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.talbevio.candycrushsoda.theme_settings.SettingsThemeAge;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.adapters.SettingsAdapter;
import com.talbevio.settings.fragments.SettingsMoreFragment;
import com.talbevio.settings.fragments.SettingsScreenLockFragment;
import com.talbevio.tmanager.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static ViewPager open(Intent intent) {
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        return (ViewPager) settings.findViewById(R.id.settings_pager);
    }

    private static String titles(ViewPager pager) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        return titles.toString();
    }

    @Test
    public void theSettingsWidgetIntentOpensTheSettingsAtTheirFirstTab() {
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), Launcher.class).setAction("settings_widget_action");
        Launcher launcher = Robolectric.buildActivity(Launcher.class, widget).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());

        ViewPager pager = open(started);
        assertEquals("Theme|Lock screen|More|", titles(pager));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aStoredStartTabOpensTheSettingsThereOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.setSettingsStartTab(app, 1);
        assertEquals(1, open(new Intent(app, Settings.class)).getCurrentItem());
        assertEquals(0, Settings.getSettingsStartTab(app));
    }

    @Test
    public void theTabsFollowTheThemeThenLockScreenThenMoreOrder() {
        Settings settings = Robolectric.buildActivity(Settings.class).get();
        SettingsAdapter withThemes = new SettingsAdapter(null, settings);
        assertEquals(3, withThemes.getCount());
        assertTrue(withThemes.getItem(0) instanceof SettingsThemeAge);
        assertTrue(withThemes.getItem(1) instanceof SettingsScreenLockFragment);
        assertTrue(withThemes.getItem(2) instanceof SettingsMoreFragment);

        // a theme without theme ages has no theme tab
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(app, "mThemeManager", new ThemeManager(app) {
            @Override
            public String[] getThemeStringArray(String name) {
                return "theme_ages".equals(name) ? new String[0] : super.getThemeStringArray(name);
            }
        });
        SettingsAdapter withoutThemes = new SettingsAdapter(null, settings);
        assertEquals(2, withoutThemes.getCount());
        assertEquals("Lock screen", withoutThemes.getPageTitle(0));
        assertTrue(withoutThemes.getItem(0) instanceof SettingsScreenLockFragment);
        assertTrue(withoutThemes.getItem(1) instanceof SettingsMoreFragment);
    }
}
