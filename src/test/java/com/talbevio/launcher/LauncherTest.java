package com.talbevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talbevio.wallpaper.WallpaperSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsAsHomeWithWorkspaceAndHotseat() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        Launcher launcher = controller.get();
        assertSame(launcher, Launcher.getInstance());
        assertNotNull(launcher.getWorkspace());
        assertNotNull(launcher.getHotseat());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Launcher.ACTION_HOME_SCREEN_ON, sent.get(sent.size() - 1).getAction());

        controller.pause();
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Launcher.ACTION_HOME_SCREEN_OFF, sent.get(sent.size() - 1).getAction());

        // the terminate / continue-setup receiver is not exported: only the app's own broadcasts reach it
        int flags = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("terminate_launcher")) {
                flags = wrapper.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
        launcher.sendBroadcast(new Intent("terminate_launcher"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void swipeBringsTheNextPageAndTellsTheWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo market = new AppWidgetProviderInfo();
        market.provider = new ComponentName(app, "com.talbevio.candycrushsoda.widgets.market.WidgetMarketSF");
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(market);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        Workspace workspace = Robolectric.buildActivity(Launcher.class).setup().get().getWorkspace();
        assertEquals(Workspace.DEFAULT_PAGE, workspace.getCurrentItem());

        // the finger moves from right to left over most of the page
        long down = SystemClock.uptimeMillis();
        float y = workspace.getHeight() / 2f;
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, workspace.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, workspace.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, workspace.getWidth() * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        workspace.computeScroll(); // two frames: the scroll's last step, then it settles
        workspace.computeScroll();

        assertEquals(3, workspace.getCurrentItem());
        // screenInd 1 of the setup's xml is the page after the start page
        AppWidgetHostView widget = (AppWidgetHostView) workspace.getScreenWithId(3).getChildAt(0);
        assertEquals(market.provider, widget.getAppWidgetInfo().provider);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent snap = sent.get(sent.size() - 1);
        assertEquals(WallpaperSetter.ACTION_PAGE_SNAP, snap.getAction());
        assertEquals(3, snap.getIntExtra(WallpaperSetter.EXTRA_PAGE_INDEX, -1));
        assertEquals(5, snap.getIntExtra(WallpaperSetter.EXTRA_PAGE_COUNT, -1));
        assertEquals(3, app.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS).getInt("EXTRA_PAGE_INDEX", -1));
        assertEquals(5, app.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS).getInt("EXTRA_PAGE_COUNT", -1));
        boolean scrolled = false;
        for (Intent intent : sent) {
            scrolled |= WallpaperSetter.ACTION_PAGE_SCROLL.equals(intent.getAction());
        }
        assertTrue(scrolled);
    }
}
