package com.talbevio.settings.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;
import com.talbevio.wallpaper.WallpaperHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsMoreFragmentTest {
    private Application app;
    private Settings settings;

    @Before
    public void openTheMoreTab() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Launcher.class).setup();
        Settings.setSettingsStartTab(app, 2);
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void theSwitchesAreStoredAndResetTurnsOurLockAndWallpaperOffAndAsksForHome() {
        ((Switch) settings.findViewById(R.id.sw_theme_sounds)).setChecked(false);
        ((Switch) settings.findViewById(R.id.sw_theme_sorting)).setChecked(true);
        ((Switch) settings.findViewById(R.id.sw_theme_recommended)).setChecked(false);
        assertFalse(Settings.soundsAvailable(app));
        assertEquals(1, Settings.getAllAppsFormatting(app));
        assertFalse(Settings.recommendedEnabled(app));

        Settings.setLockSreen(app, 0);
        WallpaperHelper.setWallpaperTypeLive();
        settings.findViewById(R.id.reset_launcher_button).performClick();

        assertEquals(-1, Settings.getLockSreen(app));
        assertTrue(WallpaperHelper.isWallpaperType(Launcher.WallpaperType.NONE));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("terminate_launcher", sent.get(sent.size() - 1).getAction());
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theAboutTextAndTheWebsiteAndMarketButtons() {
        String about = ((TextView) settings.findViewById(R.id.settings_more_about_desc_textView)).getText().toString();
        assertTrue(about, about.startsWith("Candy Crush Soda Launcher\nVersion: "));
        assertTrue(about, about.contains("Installed: "));

        settings.findViewById(R.id.btVisitWebSite).performClick();
        assertEquals("http://www.theme-vendor.example/", shadowOf(settings).getNextStartedActivity().getDataString());
        // no market app here: the store's web page
        settings.findViewById(R.id.btOpenTalbeVio).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.market", market.getDataString());
        assertTrue(settings.isFinishing());
    }
}
