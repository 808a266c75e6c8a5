package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.talbevio.GdxTestSupport;
import com.talbevio.candycrushsoda.R;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.Launcher;
import com.talbevio.lockscreen.component.LockScreenComponent;
import com.talbevio.lockscreen.component.LockScreenDigitalClock;
import com.talbevio.lockscreen.component.LockScreenMessageBar;
import com.talbevio.lockscreen.component.LockScreenPatternBar;
import com.talbevio.lockscreen.component.LockScreenPatternModule;
import com.talbevio.lockscreen.component.LockScreenPhoneCam;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {
    static final int W = 320, H = 470; // Robolectric's default screen

    Application app;
    final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = LockScreenManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(Launcher.class).setup(); // the lock screen's context
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities(); // the launcher's first-run setup
    }

    /** Opens the lock screen of the type through the manager and returns the adapter its window shows. */
    LockScreenAdapter open(int type) {
        Settings.setLockSreen(app, type);
        LockScreenManager manager = LockScreenManager.getInstance(app);
        manager.setOnChangeLockScreenListener(reported::add);
        manager.openLockScreen();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenManager.LockScreenActivity.class.getName(), started.getComponent().getClassName());
        return manager.createAdapter();
    }

    /** Creates the adapter on the headless backend (a W x H screen) and renders its first frames. */
    static void start(LockScreenAdapter adapter) {
        Graphics graphics = mock(Graphics.class);
        when(graphics.getWidth()).thenReturn(W);
        when(graphics.getHeight()).thenReturn(H);
        when(graphics.getDeltaTime()).thenReturn(0.05f);
        Gdx.graphics = graphics;
        adapter.create();
        render(adapter, 3);
    }

    static void render(LockScreenAdapter adapter, int frames) {
        for (int i = 0; i < frames; i++) adapter.render();
    }

    static <T> T find(LockScreenAdapter adapter, Class<T> type) {
        for (LockScreenComponent component : adapter.components) {
            if (type.isInstance(component)) return type.cast(component);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void swipeRollsBackAShortDragAndUnlocksPastHalfTheWidth() throws Exception {
        final LockScreenAdapter adapter = open(0);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            LockScreenDigitalClock clock = find(adapter, LockScreenDigitalClock.class);
            int left = clock.getCurrentRect().left;
            // the layout puts the message bar, attached to the clock, right under it
            assertEquals(clock.getCurrentRect().top, find(adapter, LockScreenMessageBar.class).getCurrentRect().bottom);
            adapter.touchDown(10, 300, 0);
            adapter.touchMove(100, 300, 0);
            assertEquals(left + 90, clock.getCurrentRect().left);
            adapter.touchUp(100, 300, 0);
            render(adapter, 10);
            assertEquals(left, clock.getCurrentRect().left);

            adapter.touchDown(10, 300, 0);
            adapter.touchMove(200, 300, 0);
            assertTrue(MediaPlayerManager.activeMP.containsKey(SoundsType.SWIPE_UNLOCK));
            render(adapter, 10);
            assertTrue(clock.getCurrentRect().left > left + 190);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), reported);
    }

    /** Where dot i (0 top left .. 8 bottom right) of the pattern module is, in touch coordinates (y down). */
    static float[] dot(LockScreenAdapter adapter, int i) {
        Rect r = find(adapter, LockScreenPatternModule.class).getCurrentRect();
        int x = r.left + r.width() / 2 + (i % 3 - 1) * (r.width() / 3);
        int y = r.top + r.height() / 2 + (1 - i / 3) * (r.height() / 3);
        return new float[] {x, H - y};
    }

    static void drawPattern(LockScreenAdapter adapter, int... dots) {
        float[] p = dot(adapter, dots[0]);
        adapter.touchDown(p[0], p[1], 0);
        for (int d : dots) {
            p = dot(adapter, d);
            adapter.touchMove(p[0], p[1], 0);
        }
        adapter.touchUp(p[0], p[1], 0);
        render(adapter, 20);
    }

    String storedPattern() {
        return app.getSharedPreferences(LockScreenPatternModule.SHARED_PREFS, 0).getString(LockScreenPatternModule.STORED_PATTERN, "");
    }

    static String hint(LockScreenAdapter adapter) {
        try {
            Field text = LockScreenPatternBar.class.getDeclaredField("text");
            text.setAccessible(true);
            return ((Text) text.get(find(adapter, LockScreenPatternBar.class))).getString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newPatternNeedsThreeDotsTwiceThenUnlocks() throws Exception {
        Settings.setFlagForNewPattern(app);
        final LockScreenAdapter adapter = open(1);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            drawPattern(adapter, 0, 1);
            drawPattern(adapter, 0, 1, 2);
            assertEquals("", storedPattern());
            drawPattern(adapter, 0, 1, 2);
            assertEquals("012", storedPattern());
            render(adapter, 30);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.isNeedNewPattern(app));
        assertEquals(List.of(1), reported);
    }

    @Test
    public void wrongPatternShowsTheHintAndStaysRightOneUnlocksWithSkippedCellJoined() throws Exception {
        app.getSharedPreferences(LockScreenPatternModule.SHARED_PREFS, 0).edit().putString(LockScreenPatternModule.STORED_PATTERN, "048").commit();
        final LockScreenAdapter adapter = open(1);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            drawPattern(adapter, 0, 1, 2);
            assertEquals(app.getString(R.string.lock_screen_wrong_pattern_hint1), hint(adapter));
            render(adapter, 30);
            drawPattern(adapter, 0, 8);
            render(adapter, 30);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), reported);
    }

    @Test
    public void remakeAsksForTheOldPatternFirst() throws Exception {
        app.getSharedPreferences(LockScreenPatternModule.SHARED_PREFS, 0).edit().putString(LockScreenPatternModule.STORED_PATTERN, "012").commit();
        Settings.setLastLockSreen(app, 0);
        Settings.setNextLockScreenType(app, 1);
        Settings.setRemakePattern(app);
        final LockScreenAdapter adapter = open(1);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            drawPattern(adapter, 3, 4, 5);
            assertTrue(Settings.isRemakePattern(app));
            drawPattern(adapter, 0, 1, 2);
            assertTrue(Settings.isNeedNewPattern(app));
            drawPattern(adapter, 3, 4, 5);
            drawPattern(adapter, 3, 4, 5);
            render(adapter, 30);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("345", storedPattern());
        assertEquals(List.of(1), reported);
    }

    @Test
    public void backOnANewPatternRestoresThePreviousType() throws Exception {
        Settings.setLastLockSreen(app, 0);
        Settings.setFlagForNewPattern(app);
        final LockScreenAdapter adapter = open(1);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            adapter.onKeyDown(KeyEvent.KEYCODE_BACK);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.isNeedNewPattern(app));
        assertEquals(List.of(0), reported);
    }

    @Test
    public void cacheKeepsTheLockTexturesOfTheAssets() throws Exception {
        LockScreenCash.mCache.clear();
        GdxTestSupport.runHeadless(() -> LockScreenCash.cashLockScreenTexture("lockscreen", app));
        assertTrue(LockScreenCash.mCache.containsKey("lockscreen/pattern_candy.png"));
        assertEquals(app.getAssets().list("lockscreen/" + ResolutionFileResolver.getInstance().getCurrentDPI().folder).length, LockScreenCash.mCache.size());
    }

    @Test
    public void cameraBarTapOpensTheCameraAndUnlocks() throws Exception {
        final LockScreenAdapter adapter = open(0);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            Rect bar = find(adapter, LockScreenPhoneCam.class).getCurrentRect();
            adapter.touchDown(bar.right - 5, H - bar.centerY(), 0);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(List.of(0), reported);
    }

    String nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Robolectric hands an explicit broadcast to the launcher's LockScreenReceiver too
        shadowOf(app).clearNextStartedActivities();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void screenOffAndAnAddedLockScreenOpenItUnlessThereIsNone() {
        Settings.setLockSreen(app, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockScreenManager.LockScreenActivity.class.getName(), nextStartedActivity());
        app.sendBroadcast(new Intent(app, LockScreenReceiver.class).setAction(LockScreenReceiver.ACTION_ADD_LOCK_SCREEN));
        assertEquals(LockScreenManager.LockScreenActivity.class.getName(), nextStartedActivity());
        Settings.setLockSreen(app, -1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStartedActivity());
    }
}
