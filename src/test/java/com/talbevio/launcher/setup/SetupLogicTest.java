package com.talbevio.launcher.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talbevio.launcher.CellLayout;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;
import com.talbevio.wallpaper.WallpaperChooseActivity;
import com.talbevio.wallpaper.WallpaperSetterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetupLogicTest {
    private static final String WIDGETS = "com.talbevio.candycrushsoda.widgets.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private int setupStep() {
        return app.getSharedPreferences(SetupLogic.SHARED_PREFS, Context.MODE_PRIVATE).getInt("SetupStep", 0);
    }

    private static CharSequence textAt(CellLayout layout, int cellX, int cellY) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY && layout.getChildAt(i) instanceof TextView) {
                return ((TextView) layout.getChildAt(i)).getText();
            }
        }
        return null;
    }

    @Test
    public void firstRunPlacesWhatTheXmlNamesThenAsksForTheWallpaperOnce() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", "com.android.settings.Settings"));
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName(app, WIDGETS + "weatherClock.WeatherClockProvider");
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(clock);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);

        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();

        // hotseat: posx -2 from the all-apps button (rank 2); right-aligned posx 1 of 4 columns is cell 3
        assertEquals("com.android.dialer.DialtactsActivity", String.valueOf(textAt(launcher.getHotseat(), 0, 0)));
        CellLayout start = launcher.getWorkspace().getScreenWithId(launcher.getStartScreenID(0));
        assertEquals("com.android.settings.Settings", String.valueOf(textAt(start, 3, 4)));
        // the one registered widget provider is placed, the others are skipped
        View widget = start.getChildAt(1);
        assertTrue(widget instanceof AppWidgetHostView);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widget.getLayoutParams();
        assertEquals(4, lp.spanX);
        assertEquals(2, lp.spanY);
        assertEquals(0, launcher.getWorkspace().getScreenWithId(launcher.getStartScreenID(1)).getChildCount());
        // no A/B group yet: the user chooses the wallpaper
        assertEquals(5, setupStep());
        assertEquals(WallpaperChooseActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop().destroy();
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(2, again.getHotseat().getChildCount()); // the dialer and the all-apps button
        assertEquals(2, again.getWorkspace().getScreenWithId(again.getStartScreenID(0)).getChildCount());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tutorial).getVisibility());
    }

    @Test
    public void permissionResultsLeadOnToTheWallpaperAndItsContinuation() throws Exception {
        app.getSharedPreferences(SetupLogic.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt("SetupStep", 2).commit();
        Settings.getSharedPrefs(app).edit().putInt("SETTING_A_B_OPTION", 2).commit();

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // the service the Launcher starts sets the wallpaper
        Robolectric.buildService(WallpaperSetterService.class, shadowOf(app).getNextStartedService()).create();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(6, request.requestedPermissions.length);
        assertEquals(2, setupStep());

        int[] results = new int[6];
        results[0] = PackageManager.PERMISSION_DENIED;
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // group C sets the static wallpaper and continues the setup once it is set
        Intent set = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("LAUNCHER_SET_WALLPAPER", set.getAction());
        assertEquals("STATIC", set.getStringExtra("WallpaperType"));
        for (int i = 0; i < 100 && Launcher.mWallpaperType != Launcher.WallpaperType.STATIC; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        for (int i = 0; i < 100 && launcher.findViewById(R.id.tutorial).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, setupStep());
        assertEquals(Launcher.WallpaperType.STATIC, Launcher.mWallpaperType);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tutorial).getVisibility());
    }
}
