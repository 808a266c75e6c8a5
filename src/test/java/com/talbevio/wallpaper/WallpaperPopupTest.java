package com.talbevio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The unlock-wallpaper popup that the home screen runs when it comes to the front. Its background swings
 * without end, so once a popup is up the main looper is not idled: the popups are shown by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPopupTest {
    private static final long MINUTE = 60 * 1000;

    private static DialogFragment show(Launcher launcher, String tag) {
        WallpaperPopup.getInstance(launcher).show();
        launcher.getFragmentManager().executePendingTransactions();
        return (DialogFragment) launcher.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void showsAfterAnHourThenAfterTwelveHoursAndRecordsTheChoice() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        // nothing while the wallpaper is not ours; with ours, coming to the front starts the clock
        assertEquals(0, Settings.getFirstPopupTime(launcher));
        WallpaperHelper.setWallpaperTypeLive();
        controller.pause().resume();
        long start = Settings.getFirstPopupTime(launcher);
        assertTrue(start > 0);
        assertNull(show(launcher, "1st"));

        Settings.setFirstPopupTime(launcher, start - 61 * MINUTE);
        DialogFragment first = show(launcher, "1st");
        assertNotNull(first);
        long firstShown = Settings.getSecondPopupTime(launcher);
        assertTrue(firstShown > 0);
        first.getDialog().findViewById(R.id.btnBack).performClick();
        assertFalse(Settings.getWallpaperPopupComplete(launcher));
        assertNull(show(launcher, "2nd"));

        Settings.setSecondPopupTime(launcher, firstShown - 12 * 60 * MINUTE - MINUTE);
        DialogFragment second = show(launcher, "2nd");
        assertNotNull(second);
        assertTrue(Settings.getWallpaperPopupComplete(launcher));

        // yes unlocks the first theme and plays the video for the second, which the ad stand-in never finishes
        second.getDialog().findViewById(R.id.buttonYes).performClick();
        SharedPreferences prefs = launcher.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);
        String[] titles = launcher.getResources().getStringArray(R.array.theme_ages_titles);
        assertFalse(prefs.getBoolean("VungleLock" + titles[0], true));
        assertTrue(prefs.getBoolean("VungleLock" + titles[1], true));
        assertEquals("", WallpaperSetter.getCurrentWallpaperID(launcher));
    }
}
