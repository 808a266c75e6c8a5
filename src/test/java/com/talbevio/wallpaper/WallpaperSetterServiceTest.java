package com.talbevio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Choosing the wallpaper type in the first-run setup: the chooser's buttons, handled by WallpaperSetterService. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSetterServiceTest {
    private Application app;
    private Launcher launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the first start asks for the wallpaper type once the setup reaches it
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Robolectric.buildService(WallpaperSetterService.class, shadowOf(app).getNextStartedService()).create();
    }

    private void choose(int button) {
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WallpaperChooseActivity.class.getName(), chooser.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(WallpaperChooseActivity.class, chooser).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void staticSetsTheSystemWallpaperAndTheSetupGoesOn() throws Exception {
        choose(R.id.wallpaper_set_static);
        waitFor(() -> launcher.findViewById(R.id.tutorial) != null
                && launcher.findViewById(R.id.tutorial).getVisibility() == View.VISIBLE);

        assertEquals(Launcher.WallpaperType.STATIC, Launcher.mWallpaperType);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tutorial).getVisibility());
    }

    @Test
    public void liveOpensThePickerAndItsResultGoesOnWithTheSetup() throws Exception {
        choose(R.id.wallpaper_set_live);
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        assertEquals(Launcher.WallpaperType.LIVE, Launcher.mWallpaperType);
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, WallpaperServiceLibGdx.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // the picker's result comes back under the setup's request code
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tutorial).getVisibility());
    }

    @Test
    public void onlyOurOwnRequestsAreHandledAndAnOutsideChangeMakesItTheUsers() throws Exception {
        Intent foreign = new Intent(WallpaperSetter.ACTION_SET_WALLPAPER).putExtra("WallpaperType", "STATIC")
                .putExtra("PackageName", "com.example.other").putExtra("RunImmediately", true);
        app.sendBroadcast(foreign);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(Launcher.WallpaperType.NONE, Launcher.mWallpaperType);

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Launcher.WallpaperType.USER, Launcher.mWallpaperType);
    }

    @Test
    public void theRequestReceiverTakesOnlyThisAppsBroadcasts() {
        int found = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(WallpaperSetter.ACTION_SET_WALLPAPER)) {
                found++;
                assertTrue((receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(1, found);
    }
}
