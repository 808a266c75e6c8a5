/*
 * libGDX application listener that draws a lock screen: a background texture followed by a list of
 * LockScreenComponent objects, with single-pointer touch and key input routed to them. Rendering
 * is staged. The first render call only clears the screen, the second runs init (UI type, batches,
 * screen size, camera, layout, background), and the third reports onScreenLockInited to
 * LockScreenManager before normal update and draw begin. Subclasses fill components in initLayout
 * and can draw around them through onPreDraw and onAfterDraw. Orientation changes swap the
 * background texture and are passed on to every component.
 */
package com.talbevio.lockscreen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.component.LockScreenCharacter;
import com.talbevio.lockscreen.component.LockScreenCloseInterface;
import com.talbevio.lockscreen.component.LockScreenComponent;
import com.talbevio.lockscreen.layout.LockElementParameters;
import com.talbevio.settings.Settings;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class LockScreenAdapter extends ApplicationAdapter implements LockScreenCloseInterface {
    public static final String TAG = "lockscreen_adapter";


    /**
     * Chosen in init: SETTINGS when Settings reports a new pattern is needed, otherwise SWIPE for
     * lock screen setting 0 and PATTERN for 1.
     */
    public static enum UIType{
        SWIPE,
        PATTERN,
        SETTINGS
    }

    protected SpriteBatch batch;
    protected PolygonSpriteBatch polygonSpriteBatch;
    protected int screen_width;
    protected int screen_height;

    protected UIType mUIType;
    protected OrthographicCamera mCamera;
    /**
     * Makes the very first render call only clear the screen, deferring init to the next frame.
     */
    protected boolean mFirstRender = true;

    /**
     * Set after init runs; until then touch and key handlers consume events without passing them
     * on, and resize and dispose skip the camera and batches, which do not exist yet.
     */
    protected boolean mInited;
    protected boolean mUpdated;
    /**
     * Updated, drawn and given input in list order; input stops at the first component that
     * returns true, so earlier entries take priority.
     */
    protected ArrayList<LockScreenComponent> components;

    protected ArrayList<LockElementParameters> parameters = new ArrayList<LockElementParameters>();

    protected Texture background;
    protected String lockscreenPortraitString;
    protected String lockscreenLandscapeString;

    public LockScreenAdapter(){
        components = new ArrayList<LockScreenComponent>();
    }

    @Override
    public void create () {
        // Only pointer 0 is forwarded; touches from further fingers are reported as unhandled.
        Gdx.input.setInputProcessor(new InputAdapter(){
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                return pointer > 0 ? false : LockScreenAdapter.this.touchDown(x, y, pointer);
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                return pointer > 0 ? false : LockScreenAdapter.this.touchMove(x, y, pointer);
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                return pointer > 0 ? false : LockScreenAdapter.this.touchUp(x, y, pointer);
            }

            @Override
            public boolean keyDown(int keycode) {
                return LockScreenAdapter.this.onKeyDown(keycode);
            }
        });
    }

    @Override
    public void render () {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (mFirstRender) {
            mFirstRender = false;
            return;
        }

        if (!mInited) {
            init();
            mInited = true;
            return;
        }
        // Runs once, on the frame after init, so LockScreenManager is notified only after
        // everything init builds exists.
        if (!initedCalled){
            initedCalled = true;
            LockScreenManager.getInstance(null).onScreenLockInited();
        }

        // Delta is capped at 1/30 s, so a 0.5 s stall advances components by about 0.033 s; a zero
        // delta skips update but still draws.
        final float delta = Math.min(Gdx.graphics.getDeltaTime(), 1/30f);

        if (delta > 0) {
            update(delta);
        }
        onDraw();
    }

    public void onDraw(){
        // An empty begin/end pass resets the batch tint to opaque white before the background is
        // drawn.
        batch.begin();
        batch.setColor(1, 1, 1, 1);
        batch.end();

        if(background != null) {
            batch.begin();
            batch.draw(background, 0, 0, screen_width, screen_height);
            batch.end();
        }

        onPreDraw(batch);
        for (int j = 0; j < components.size(); j++){
            // LockScreenCharacter components use the polygon batch, all others the sprite batch,
            // each inside its own begin/end pair.
            if (components.get(j) instanceof LockScreenCharacter) {
                polygonSpriteBatch.begin();
                components.get(j).draw(polygonSpriteBatch, mCamera);
                polygonSpriteBatch.end();
            } else {
                batch.begin();
                components.get(j).draw(batch, mCamera);
                batch.end();
            }

        }
        onAfterDraw(batch);
        // The camera matrix is applied after drawing, so a camera change made during this frame
        // reaches both batches on the next frame.
        mCamera.update();
        batch.setProjectionMatrix(mCamera.combined);
        polygonSpriteBatch.setProjectionMatrix(mCamera.combined);
    }

    protected void onPreDraw(SpriteBatch sp){

    }
    protected void onAfterDraw(SpriteBatch sp){

    }

    @Override
    public void pause() {
        Log.e(TAG, "pause");
        for (int i = 0; i < components.size(); i++) {
            LockScreenComponent lockScreenComponent = components.get(i);
            lockScreenComponent.onPause();
        }
    }

    @Override
    public void resume() {
        Log.e(TAG, "resume");
        for (int i = 0; i < components.size(); i++) {
            LockScreenComponent lockScreenComponent = components.get(i);
            lockScreenComponent.onResume();
        }
    }

    @Override
    public void closeLockScreen(){
        Log.i(TAG, "closeLockScreen");
        // Also empties the shared bitmap font cache, so fonts are generated again when next
        // requested.
        LockScreenManager.getInstance(getContext()).onCloseLockScreen();
        LockScreenCash.clearBitmapFontCache();
    }

    @Override
    public void reInitLockScreen() {
        Log.i(TAG, "reInitLockScreen");
    }

    @Override
    public void dispose() {
        for (int i = 0; i < components.size(); i++) {
            LockScreenComponent lockScreenComponent = components.get(i);
            lockScreenComponent.onDispose();
        }
        // Batches exist only after init, so they are disposed only then; components are disposed
        // in either case.
        if (mInited) {
            batch.dispose();
            polygonSpriteBatch.dispose();
        }
    }


    @Override
    public void resize(int width, int height) {
        Log.i(TAG, "adapter resize "+width+ " "+height);
        // Resizing is ignored when ScreenScaleHelper reports landscape unavailable, or before init
        // while mCamera is still null.
        boolean landsAvail = ScreenScaleHelper.getInstance().landscapeAvail();
        if(landsAvail) {
            Log.i(TAG, "adapter resize landsAvail " + landsAvail);
            if (mInited) {
                mCamera.viewportWidth = width;
                mCamera.viewportHeight = height;
                mCamera.setToOrtho(false, width, height);
                // Landscape is decided by the new size, e.g. 1920x1080 gives true;
                // updateScreenSize recomputes the fields from the display's real size, not from
                // these arguments.
                boolean landscape = width > height;
                updateScreenSize();
                onOrientationChanged(landscape);
            }
        }
    }

    /**
     * Before init the event is consumed by returning true; afterwards components are asked in
     * order until one handles it.
     */
    public boolean touchDown(float x, float y, int pointer) {
        if (mInited) {
            for (int i = 0; i < components.size(); i++) {
                LockScreenComponent lockScreenComponent = components.get(i);
                if (lockScreenComponent.touchDown(x, y, pointer))
                    return true;
            }

            return false;
        }
        else
            return true;
    }

    /**
     * Same dispatch rule as touchDown.
     */
    public boolean touchMove(float x, float y, int pointer) {
        if (mInited) {
            for (int i = 0; i < components.size(); i++) {
                LockScreenComponent lockScreenComponent = components.get(i);
                if(lockScreenComponent.touchMove(x, y, pointer))
                    return true;
            }
            return false;
        }
        else
            return true;
    }


    public boolean touchUp(float x, float y, int pointer) {
        if (mInited) {
            for (int i = 0; i < components.size(); i++) {
                LockScreenComponent lockScreenComponent = components.get(i);
                if(lockScreenComponent.touchUp(x, y, pointer))
                    return true;
            }
            return false;
        }
        else
            return true;
    }

    public void onBackPressed(){

    }

    /**
     * Before init every key is consumed. After init, Back reaches every component without stopping
     * early, and every key returns false.
     */
    public boolean onKeyDown(int keyCode) {
        Log.i(TAG, "LockScreenAdapter onKeyDown");
        if (!mInited) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                for (int i = 0; i < components.size(); i++) {
                    LockScreenComponent lockScreenComponent = components.get(i);
                    lockScreenComponent.onBackPressed();
                }
                return false;
        }

        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "LockScreenAdapter dispatchKeyEvent=" + event.getKeyCode());
        return false;
    }


    /**
     * All Android lookups in this class, including display size, resources and the manager call in
     * closeLockScreen, go through the Launcher instance.
     */
    protected Context getContext(){
        return Launcher.getInstance();
    }

    protected void init(){
        Log.i(TAG, "LockAdapter init");
        if (Settings.isNeedNewPattern(getContext())){
            mUIType = UIType.SETTINGS;
        }else {
            // Values other than 0 and 1 match no case and leave mUIType as it was.
            switch (Settings.getLockSreen(getContext())) {
                case 0:
                    mUIType = UIType.SWIPE;
                    break;
                case 1:
                    mUIType = UIType.PATTERN;
                    break;
            }
        }
        batch = new SpriteBatch();
        polygonSpriteBatch = new PolygonSpriteBatch();

        // Order matters here: screen size before the camera is set to ortho, and the layout and
        // string ids before onOrientationChanged picks the background.
        updateScreenSize();
        mCamera = new OrthographicCamera();
        initGdxCamera();

        initLayout();

        lockscreenPortraitString = getContext().getString(R.string.lockscreen_portait);
        lockscreenLandscapeString = getContext().getString(R.string.lockscreen_landscape);

        // Initial orientation comes from the libGDX surface size, not from the adjusted
        // screen_width and screen_height.
        onOrientationChanged(Gdx.graphics.getWidth() > Gdx.graphics.getHeight());
    }

    protected void initLayout(){

    }

    private void initGdxCamera() {
        Log.i(LockScreenAdapter.TAG, "initGdxCamera screen_width=" + screen_width + "  screen_height=" + screen_height);
        if (mCamera != null) {
            mCamera.setToOrtho(false, screen_width, screen_height);
        }
    }

    protected void update(float dt) {
            for (int i=0;i < components.size(); i++)
                  components.get(i).update(dt);
    }


    private void updateScreenSize() {
        // Uses the display's real size, including system bars. When landscape is unavailable the
        // larger side becomes the height, so a real size of 2340x1080 is stored as width 1080,
        // height 2340.
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Point size = new Point();
        display.getRealSize(size);

        screen_width = size.x;
        screen_height = size.y;

        boolean landsAvail = ScreenScaleHelper.getInstance().landscapeAvail();
        if (!landsAvail){
            // keep portrait dimensions when landscape is not available
            if (size.y > size.x) {
                screen_width = size.x;
                screen_height = size.y;
            }
            else{
                screen_width = size.y;
                screen_height = size.x;
            }
        }

        Log.i(TAG, "initScreenSize " + size.x + " " + size.y + " our size " + screen_width + " " + screen_height + " " + dm.heightPixels+ " gdx.height="+Gdx.graphics.getHeight());
    }

    protected boolean initedCalled = false;

    /**
     * The background is fetched from LockScreenCash by the portrait or landscape string read in
     * init; before init those ids are null and getTexture returns null.
     */
    protected void onOrientationChanged(boolean isLandscepe){
        Log.i(LockScreenAdapter.TAG, "onOrientationChanged landscape="+isLandscepe);
        if (isLandscepe){
            background = LockScreenCash.getTexture(lockscreenLandscapeString);
        }
        else {
            background = LockScreenCash.getTexture(lockscreenPortraitString);
        }
        for (int i = 0; i < components.size(); i++) {
            LockScreenComponent component = components.get(i);
            component.onOrientationChanged(isLandscepe);
        }
    }
}
