package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.talbevio.GdxTestSupport;
import com.talbevio.launcher.Launcher;
import com.talbevio.lockscreen.component.LockScreenComponent;
import com.talbevio.lockscreen.component.LockScreenDigitalClock;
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
}
