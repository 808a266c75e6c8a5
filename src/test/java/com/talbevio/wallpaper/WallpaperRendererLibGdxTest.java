package com.talbevio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talbevio.GdxTestSupport;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The live wallpaper: the renderer that wallpaper_class names, run on the headless backend at 60 frames a second
 * the way the wallpaper service runs it, with the broadcasts the service hands it through WallpaperBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererLibGdxTest {
    private Application app;
    private GL20 gl;
    private WallpaperRendererLibGdx renderer;
    private HeadlessApplication headless;
    private final AtomicReference<Throwable> error = new AtomicReference<>();
    private final CountDownLatch disposed = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        renderer = (WallpaperRendererLibGdx) Class.forName(app.getString(R.string.wallpaper_class))
                .getConstructor(Context.class).newInstance(app);
        IntentFilter filter = new IntentFilter(WallpaperSetter.ACTION_PAGE_SCROLL);
        filter.addAction(WallpaperSetter.ACTION_PAGE_SNAP);
        filter.addAction(WallpaperSetter.ACTION_WALLPAPER_TYPE);
        filter.addAction(WallpaperSetter.ACTION_BLUR);
        filter.addAction(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED);
        app.registerReceiver(new WallpaperBroadcastReceiver(renderer), filter);
    }

    @After
    public void tearDown() throws Exception {
        if (headless != null) {
            headless.exit();
            assertTrue("the wallpaper did not stop", disposed.await(10, TimeUnit.SECONDS));
        }
    }

    private void start() {
        gl = GdxTestSupport.mockGl();
        // textures get a handle, so a disposed one leaves the managed ones
        when(gl.glGenTexture()).thenReturn(1);
        Gdx.gl = Gdx.gl20 = gl;
        HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
        cfg.updatesPerSecond = 60;
        headless = new HeadlessApplication(new ApplicationListener() {
            @Override public void create() {
                // the app's assets are read from src/main/assets
                final Files files = Gdx.files;
                Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                        (proxy, method, args) -> "internal".equals(method.getName())
                                ? files.internal("src/main/assets/" + args[0]) : method.invoke(files, args));
                run(renderer::create);
            }
            @Override public void resize(int width, int height) { run(() -> renderer.resize(width, height)); }
            @Override public void render() { run(renderer::render); }
            @Override public void pause() { renderer.pause(); }
            @Override public void resume() { renderer.resume(); }
            @Override public void dispose() { renderer.dispose(); disposed.countDown(); }
        }, cfg);
    }

    private void run(Runnable step) {
        if (error.get() != null) {
            return;
        }
        try {
            step.run();
        } catch (Throwable t) {
            error.set(t);
        }
    }

    private void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (error.get() != null) {
                throw new AssertionError(what, error.get());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private boolean shows(String id) {
        Wallpaper wallpaper = renderer.wallpaper;
        return wallpaper != null && id.equals(wallpaper.getId()) && wallpaper.isLoaded();
    }

    private static Intent page(String action, int index, int count) {
        return new Intent(action).putExtra(WallpaperSetter.EXTRA_PAGE_INDEX, index)
                .putExtra(WallpaperSetter.EXTRA_PAGE_COUNT, count);
    }

    @Test
    public void drawsTheStoredWallpaperAndFollowsThePages() throws Exception {
        WallpaperSetter.setCurrentWallpaperID(app, "bubble");
        start();
        waitFor("the stored wallpaper loads", () -> shows("bubble"));
        WallpaperCharacter tiffi = renderer.wallpaper.getCharacter("Tiffi");
        assertNotNull(tiffi);
        // once loaded it eases to the middle of the five pages
        waitFor("offset 0.5", () -> Math.abs(renderer.getOffsetX() - 0.5f) < 0.001f);

        app.sendBroadcast(page(WallpaperSetter.ACTION_PAGE_SNAP, 4, 5));
        waitFor("snap to the last page", () -> Math.abs(renderer.getOffsetX() - 1f) < 0.001f);
        app.sendBroadcast(page(WallpaperSetter.ACTION_PAGE_SCROLL, 3, 5));
        app.sendBroadcast(new Intent(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED)
                .putExtra(WallpaperSetter.EXTRA_WALLPAPER_CHAR_STATE, false));
        waitFor("Tiffi stops", () -> !renderer.animationState);
        assertEquals(tiffi.getStartX(), tiffi.getCharacter().getX(), 0.001f);

        headless.exit();
        assertTrue(disposed.await(10, TimeUnit.SECONDS));
        verify(gl, atLeastOnce()).glDrawElements(anyInt(), anyInt(), anyInt(), any(Buffer.class));
    }

    @Test
    public void wallpaperSetterSwitchesTheThemeAndBlur() throws Exception {
        start();
        // no stored id: the first wallpaper of the xml
        waitFor("the first wallpaper loads", () -> shows("soda"));
        int textures = Texture.getNumManagedTextures();

        WallpaperSetter.switchTheme(app, 1);
        assertEquals("candy", WallpaperSetter.getCurrentWallpaperID(app));
        assertEquals(1, WallpaperSetter.getCurrentWallpaperIndex(app));
        waitFor("the chosen theme loads", () -> shows("candy"));
        // the old theme's textures went with it
        assertEquals(textures, Texture.getNumManagedTextures());

        assertFalse(renderer.mBlur);
        WallpaperSetter.setBlur(app, true);
        waitFor("blurred", () -> renderer.mBlur);
    }

    // runs body on the headless backend with a 480x800 screen
    private static void onScreen(Runnable body) throws Exception {
        ResolutionFileResolver.getInstance().setContext(RuntimeEnvironment.getApplication());
        GdxTestSupport.runHeadless(() -> {
            Graphics headless = Gdx.graphics;
            Gdx.graphics = mock(Graphics.class);
            when(Gdx.graphics.getWidth()).thenReturn(480);
            when(Gdx.graphics.getHeight()).thenReturn(800);
            try {
                body.run();
            } finally {
                Gdx.graphics = headless;
            }
        });
    }

    // an image at xoffset showing a 100x250 texture
    private static WallpaperImage image(float xoffset, Texture texture) {
        when(texture.getWidth()).thenReturn(100);
        when(texture.getHeight()).thenReturn(250);
        AssetManager assets = mock(AssetManager.class);
        when(assets.isLoaded(anyString())).thenReturn(true);
        when(assets.get(anyString(), eq(Texture.class))).thenReturn(texture);
        WallpaperImage image = new WallpaperImage("a.png", 1, 1, xoffset, 0, 0, 0, 0, 0);
        image.load(assets);
        return image;
    }

    @Test
    public void tiledLayersRepeatByTheirImagesWidthAndHeight() throws Exception {
        onScreen(() -> {
            Texture texture = mock(Texture.class);
            WallpaperLayer layer = new WallpaperLayer();
            layer.addImage(image(0.1f, texture));
            layer.setTiledX(1);
            layer.setTiledY(1);
            // the layer's width counts the image's place (48) before any draw
            layer.onOrientationChanged(false, 0);
            SpriteBatch batch = mock(SpriteBatch.class);
            layer.draw(batch, null, 0, 0);
            verify(batch).draw(texture, 196f, 0f, 100f, 250f);
            verify(batch).draw(texture, 48f, 250f, 100f, 250f);
        });
    }

    @Test
    public void anImagesFramesTakeTurnsAtItsRate() throws Exception {
        onScreen(() -> {
            WallpaperImage image = image(0, mock(Texture.class));
            image.addFrame("wallpaper/candies.png");
            image.addFrame("wallpaper/soda_bg.png");
            image.setRate(0.1f);
            WallpaperLayer layer = new WallpaperLayer();
            layer.addImage(image);
            layer.onOrientationChanged(false, 0);
            SpriteBatch batch = mock(SpriteBatch.class);
            layer.draw(batch, null, 0, 0);
            verify(batch).draw(image.mTextures.get(0), 0f, 0f, 100f, 250f);
            layer.update(0.1f);
            layer.draw(batch, null, 0, 0);
            verify(batch).draw(image.mTextures.get(1), 0f, 0f, 100f, 250f);
        });
    }
}
