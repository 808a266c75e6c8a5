package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.talbevio.GdxTestSupport;
import com.talbevio.candycrushsoda.R;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.Launcher;
import com.talbevio.lockscreen.component.LockScreenComponent;
import com.talbevio.lockscreen.component.LockScreenDigitalClock;
import com.talbevio.lockscreen.component.LockScreenLabel;
import com.talbevio.lockscreen.component.LockScreenMessageBar;
import com.talbevio.lockscreen.component.LockScreenPatternBar;
import com.talbevio.lockscreen.component.LockScreenPatternCancel;
import com.talbevio.lockscreen.component.LockScreenPatternModule;
import com.talbevio.lockscreen.component.LockScreenPhoneCam;
import com.talbevio.lockscreen.component.LockScreenSwipeModule;
import com.talbevio.lockscreen.layout.LockScreenLayout;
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
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
        return app.getSharedPreferences(LockScreenPatternModule.SHARED_PREFS, Context.MODE_PRIVATE).getString(LockScreenPatternModule.STORED_PATTERN, "");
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
        app.getSharedPreferences(LockScreenPatternModule.SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(LockScreenPatternModule.STORED_PATTERN, "048").commit();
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
        app.getSharedPreferences(LockScreenPatternModule.SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(LockScreenPatternModule.STORED_PATTERN, "012").commit();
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

    @Test
    public void aComponentTakingTheWholeTapLeavesTheSwipeWorking() throws Exception {
        final LockScreenAdapter adapter = open(0);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            adapter.components.add(0, new LockScreenComponent(app) { // a theme's button at the left edge
                @Override public boolean touchDown(float x, float y, int pointer) { return x < 5; }
                @Override public boolean touchUp(float x, float y, int pointer) { return x < 5; }
            });
            LockScreenDigitalClock clock = find(adapter, LockScreenDigitalClock.class);
            int left = clock.getCurrentRect().left;
            adapter.touchDown(1, 300, 0);
            adapter.touchUp(1, 300, 0);
            adapter.touchDown(10, 300, 0);
            adapter.touchMove(100, 300, 0);
            assertEquals(left + 90, clock.getCurrentRect().left);
        });
    }

    @Test
    public void messageBarSizesItsCountsFromTheScaledIcon() throws Exception {
        final LockScreenAdapter adapter = open(0);
        GdxTestSupport.runHeadless(() -> {
            LockScreenCash.clearBitmapFontCache();
            start(adapter);
            LockScreenMessageBar bar = find(adapter, LockScreenMessageBar.class);
            Set<String> fonts = new HashSet<>(LockScreenCash.mCacheBitmapFont.keySet());
            bar.setNeedUpdate(true);
            bar.forceUpdateComponent(); // the same rect: the same font
            assertEquals(fonts, LockScreenCash.mCacheBitmapFont.keySet());
        });
    }

    @Test
    public void disposeReleasesTheBatches() throws Exception {
        final LockScreenAdapter adapter = open(0);
        GdxTestSupport.runHeadless(() -> {
            start(adapter);
            adapter.batch = spy(adapter.batch);
            adapter.polygonSpriteBatch = spy(adapter.polygonSpriteBatch);
            adapter.dispose();
            verify(adapter.batch).dispose();
            verify(adapter.polygonSpriteBatch).dispose();
        });
    }

    /** The app's context, its resources giving every xml file as the text: a theme's own component or layout file. */
    Context withXml(String text) throws Exception {
        final XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(text));
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close")) return null;
                    if (args == null || args.length != 3) return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(xml, args);
                    String value = xml.getAttributeValue(null, (String) args[1]); // getAttributeXxxValue(ns, name, default)
                    return value == null ? args[2] : method.getReturnType() == float.class ? Float.parseFloat(value)
                            : method.getReturnType() == int.class ? (Object) Integer.parseInt(value) : Boolean.parseBoolean(value);
                });
        final Resources res = spy(app.getResources());
        doReturn(parser).when(res).getXml(anyInt());
        return new ContextWrapper(app) {
            @Override public Resources getResources() {
                return res;
            }
        };
    }

    static Object get(Object component, String name) {
        try {
            Field field = component.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(component);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static final Rect RECT = new Rect(0, 0, 200, 30);

    @Test
    public void messageBarWithoutABackgroundInits() throws Exception {
        final Context context = withXml("<LockScreenNotification mesIcon='lockscreen/lock_sms.png' callIcon='lockscreen/lock_call.png'"
                + " iconScale='0.8' spaceWidth='0.5'><font fontname='fonts/CANDY.TTF' textSize='0.8'/></LockScreenNotification>");
        LockScreenManager.getInstance(app);
        GdxTestSupport.runHeadless(() -> {
            LockScreenMessageBar bar = new LockScreenMessageBar(context);
            bar.init("lock_message_bar", RECT, RECT);
            bar.forceUpdateComponent();
            assertSame(RECT, bar.getCurrentRect());
        });
    }

    @Test
    public void swipeModuleWithoutABackgroundInits() throws Exception {
        final Context context = withXml("<LockScreenModule widgetTexture='lockscreen/lock_sign.png'>"
                + "<font fontname='fonts/CANDY.TTF' textSize='0.5' border='0' strID='lock_screen_swipe_label'/></LockScreenModule>");
        LockScreenManager.getInstance(app);
        GdxTestSupport.runHeadless(() -> {
            LockScreenSwipeModule module = new LockScreenSwipeModule(context);
            module.init("lock_swipe_module", RECT, RECT);
            module.forceUpdateComponent();
            assertEquals("Swipe to unlock", ((Text) get(module, "text")).getString());
        });
    }

    @Test
    public void labelWithoutTextPutsItsDrawableLeftOfTheCentre() throws Exception {
        final Context context = withXml("<LockScreenLabel left_drawable='lockscreen/lock_sms.png'/>");
        GdxTestSupport.runHeadless(() -> {
            LockScreenLabel label = new LockScreenLabel(context);
            label.init("lock_label", RECT, RECT);
            Sprite drawable = ((Sprite[]) get(label, "drawables"))[3];
            assertEquals(RECT.centerX() - drawable.getWidth(), drawable.getClearX(), 0.01);
        });
    }

    @Test
    public void patternBarFontMayBeAStringResourceName() throws Exception {
        final Context context = withXml("<LockPatternBar><font fontname='lock_font' textSize='0.2'/></LockPatternBar>");
        doReturn(0x7f0fffff).when(context.getResources()).getIdentifier("lock_font", "string", app.getPackageName());
        doReturn("fonts/CANDY.TTF").when(context.getResources()).getString(0x7f0fffff);
        GdxTestSupport.runHeadless(() -> {
            LockScreenPatternBar bar = new LockScreenPatternBar(context);
            bar.init("lock_pattern_bar", RECT, RECT);
            assertEquals("fonts/CANDY.TTF", ((FileHandle) get(bar, "fileHandler")).path());
        });
    }

    static final String CANCEL = "<LockScreenPatternCancel button_title='lock_screen_swipe_label' label_title='lock_screen_pattern_cancel'"
            + " butttonTextureOff='lockscreen/pattern_cancel.png' butttonTextureOn='lockscreen/pattern_cancel_pressed.png'>"
            + "<fontButton fontname='fonts/CANDY.TTF' textSize='0.5'><color red='1' green='0' blue='0'/></fontButton>"
            + "<fontLabel fontname='fonts/Roboto-Regular.ttf' textSize='0.4'><color red='0' green='1' blue='0'/></fontLabel>"
            + "</LockScreenPatternCancel>";

    static LockScreenPatternCancel patternCancel(Context context) {
        LockScreenPatternCancel cancel = new LockScreenPatternCancel(context);
        cancel.init("lock_pattern_cancel", RECT, RECT);
        cancel.forceUpdateComponent();
        return cancel;
    }

    @Test
    public void patternCancelColoursFollowTheirFontTags() throws Exception {
        final Context context = withXml(CANCEL);
        LockScreenManager.getInstance(app);
        GdxTestSupport.runHeadless(() -> {
            LockScreenPatternCancel cancel = patternCancel(context);
            assertEquals(Color.RED, get(cancel, "fontButtonColor"));
            assertEquals(Color.GREEN, get(cancel, "fontTitleColor"));
        });
    }

    @Test
    public void patternCancelTitleIsInTheLabelFont() throws Exception {
        final Context context = withXml(CANCEL);
        LockScreenManager.getInstance(app);
        GdxTestSupport.runHeadless(() -> {
            Text title = (Text) get(patternCancel(context), "titleText");
            assertEquals("Swipe to unlock", title.getString());
            assertTrue(LockScreenCash.mCacheBitmapFont.entrySet().stream()
                    .anyMatch(e -> e.getKey().startsWith("Roboto-Regular.ttf") && e.getValue() == title.getFont()));
        });
    }

    static String box(String id, String portrait, String landscape) {
        String size = "<width value='0.2' relative='screenWidth'/><height value='0.1' relative='screenHeight'/>";
        return "<Box id='" + id + "' src='" + id + "' color='" + id + "'><portrait>" + portrait + size + "</portrait><landscape>"
                + landscape + size + "</landscape></Box>";
    }

    final List<String> colors = new ArrayList<>();

    List<LockScreenComponent> layout(String... boxes) throws Exception {
        LockScreenLayout layout = new LockScreenLayout(withXml("<Screen>" + String.join("", boxes) + "</Screen>"), null, 300, 500);
        layout.setCustomObjectParser((context, tag, parser, init) -> {
            colors.add(parser.getAttributeValue(null, "color"));
            return new LockScreenComponent(context) {};
        });
        return layout.parseComponent("lock_swipe_screen");
    }

    static final String XY = "<x value='0.5' relative='screenWidth'/><y value='0.1' relative='screenHeight'/>";
    static final String RIGHT_OF_A = "<x value='0' relative='screenWidth' attached='a' attachTo='top'/><y value='0.1' relative='screenHeight'/>";
    static final String ABOVE_A = "<x value='0.5' relative='screenWidth'/><y value='0' relative='screenHeight' attached='a' attachTo='top'/>";

    @Test
    public void customLayoutTagsAreReadWithTheirAttributes() throws Exception {
        layout(box("a", XY, XY));
        assertEquals(List.of("a"), colors);
    }

    @Test
    public void anElementAttachedInOneOrientationOnlyIsPlacedInBoth() throws Exception {
        List<LockScreenComponent> boxes = layout(box("a", XY, XY), box("b", ABOVE_A, XY), box("c", XY, ABOVE_A));
        assertEquals(3, boxes.size());
        assertEquals(boxes.get(0).getPortRect().bottom, boxes.get(1).getPortRect().top);
        assertEquals(30, boxes.get(1).getLandRect().top); // a tenth of the landscape height
        assertEquals(boxes.get(0).getLandRect().bottom, boxes.get(2).getLandRect().top);
    }

    @Test
    public void anElementAttachedToTheRightOfAnotherStartsAtItsRightEdge() throws Exception {
        List<LockScreenComponent> boxes = layout(box("a", XY, XY), box("b", RIGHT_OF_A, RIGHT_OF_A));
        assertEquals(boxes.get(0).getPortRect().right, boxes.get(1).getPortRect().left);
        assertEquals(boxes.get(0).getLandRect().right, boxes.get(1).getLandRect().left);
    }
}
