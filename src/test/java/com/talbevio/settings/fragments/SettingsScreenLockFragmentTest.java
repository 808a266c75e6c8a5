package com.talbevio.settings.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevio.launcher.DisableDialog;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenLockFragmentTest {
    private static final int SWIPE = 0, PATTERN = 1, SYSTEM = 2;
    private Application app;
    private Settings settings;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(app).clearNextStartedActivities();
    }

    private void openTheLockScreenTab() {
        Settings.setSettingsStartTab(app, 1);
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        list = (ListView) settings.findViewById(R.id.lvLockScreen);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void choose(int position) {
        row(position).findViewById(R.id.llScreenLock).performClick();
    }

    private String nextStartedClass() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLockTypesAreChosenThroughTheLockScreenAndTheSystemLockTurnsOursOff() {
        ShadowSettings.setCanDrawOverlays(true);
        openTheLockScreenTab();
        assertEquals("Swipe", text(SWIPE, R.id.tvTitle));
        assertEquals("Pattern", text(PATTERN, R.id.tvTitle));
        assertEquals("System lock screen", text(SYSTEM, R.id.tvTitle));
        assertEquals(View.GONE, settings.findViewById(R.id.textViewNotice).getVisibility());

        // pattern: the lock screen opens to set a new pattern, and the settings reopen at this tab
        choose(PATTERN);
        assertEquals(1, Settings.getLockSreen(app));
        assertTrue(Settings.isNeedNewPattern(app));
        assertEquals(1, Settings.getSettingsStartTab(app));
        assertEquals(LockScreenManager.LockScreenActivity.class.getName(), nextStartedClass());

        // leaving pattern: the lock screen asks for the old pattern first, then swipe applies
        choose(SWIPE);
        assertEquals(1, Settings.getLockSreen(app));
        assertEquals(1, Settings.getLastLockSreen(app));
        assertEquals(LockScreenManager.LockScreenActivity.class.getName(), nextStartedClass());
        LockScreenManager.getInstance(app).onCloseLockScreen();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Settings.getLockSreen(app));
        assertEquals("Applied", text(SWIPE, R.id.tvApply));

        // the system's lock: ours goes off and the system's lock settings open
        choose(SYSTEM);
        assertEquals(-1, Settings.getLockSreen(app));
        assertEquals("Applied", text(SYSTEM, R.id.tvApply));
        assertEquals("com.android.settings.ChooseLockGeneric",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeWithASecureSystemLockAsksToTurnTheSystemLockOff() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        openTheLockScreenTab();

        choose(SWIPE);
        assertEquals(0, Settings.getLockSreen(app));
        View warning = row(SWIPE).findViewById(R.id.tvWarningDoubleLockScreen);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        assertEquals("com.android.settings.ChooseLockGeneric", nextStartedClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DisableDialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutTheOverlayPermissionALockTypeAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        openTheLockScreenTab();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textViewNotice).getVisibility());

        choose(PATTERN);
        assertEquals(-1, Settings.getLockSreen(app));
        assertFalse(Settings.isNeedNewPattern(app));
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
    }
}
