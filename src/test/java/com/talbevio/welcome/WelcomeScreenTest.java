package com.talbevio.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.talbevio.tutorial.TutorialViewService1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs = Settings.getSharedPrefs(RuntimeEnvironment.getApplication());
    }

    // Start asks for the permissions; the system's dialog pauses the screen, and on resuming it goes on
    private ActivityController<WelcomeScreen> startAndAnswerPermissions() {
        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class).setup();
        controller.get().findViewById(R.id.welcome_start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(6, request.requestedPermissions.length);
        return controller.pause().resume();
    }

    @Test
    public void startWithOverlayPermissionSetsTheLockScreenAndTheTutorialThenAsksForHome() {
        prefs.edit().putInt("SETTING_A_B_OPTION", 0).commit();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        WelcomeScreen welcome = startAndAnswerPermissions().get();

        assertTrue(MediaPlayerManager.activeMP.get(SoundsType.BACKGOUND_MUSIC).isLooping());
        assertEquals(0, Settings.getLockSreen(welcome));
        assertTrue(Settings.getTutorialShowStatus(welcome));
        assertEquals(TutorialViewService1.class.getName(),
                shadowOf(welcome).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(welcome).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startWithoutOverlayPermissionLeavesNoLockScreen() {
        prefs.edit().putInt("SETTING_A_B_OPTION", 0).commit();
        ShadowSettings.setCanDrawOverlays(false);

        WelcomeScreen welcome = startAndAnswerPermissions().get();

        assertEquals(-1, Settings.getLockSreen(welcome));
        assertNull(shadowOf(welcome).getNextStartedService());
        assertTrue(shadowOf(welcome).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theABGroupIsChosenOnceAndTheTermsOpen() {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        int group = prefs.getInt("SETTING_A_B_OPTION", -1);
        assertTrue(group >= 0 && group <= 2);
        for (int i = 0; i < 5; i++) {
            Robolectric.buildActivity(WelcomeScreen.class).setup();
            assertEquals(group, prefs.getInt("SETTING_A_B_OPTION", -1));
        }

        welcome.findViewById(R.id.welcome_terms).performClick();
        Intent browser = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.talbevio.com/terms", browser.getDataString());
    }
}
