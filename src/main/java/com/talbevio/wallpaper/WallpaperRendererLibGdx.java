package com.talbevio.wallpaper;

import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.talbevio.graphics.animations.AnimationManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Draws the chosen parallax wallpaper of res/xml/wallpaper_layers, scrolled with the launcher's pages.
 */
public class WallpaperRendererLibGdx implements ApplicationListener, AndroidWallpaperListener, Wallpaper.onWallpaperLoadInterface {
    static final String TAG = "wallpaper_render";
    // seconds the offset takes to ease to a snapped page
    static final float INERTIA_TIME = 0.5f;

    protected final Context mContext;
    protected Wallpaper wallpaper;
    protected boolean animationState = true;
    protected final AnimationManager stage = new AnimationManager();

    // the page offsets (0..1) of the launcher's pages and the easing towards one of them
    protected float[] mScreenOffsets;
    protected int mScreenCount;
    protected float mPageOffset;
    protected boolean mInerciya;
    protected float curDelay;
    protected float mOffsetStart;
    protected float mOffsetTo;
    protected float prevOffset;
    protected float mOffsetY;
    protected boolean mBlur;

    private SpriteBatch mBatch;
    private PolygonSpriteBatch mPolygonBatch;
    private Texture mBlurTexture;
    private float mOffsetX;
    private final AtomicReference<String> mPendingWallpaperId = new AtomicReference<String>();

    public WallpaperRendererLibGdx(Context context) {
        mContext = context;
    }

    @Override
    public void create() {
        mBatch = new SpriteBatch();
        mPolygonBatch = new PolygonSpriteBatch();
        Pixmap shade = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        shade.setColor(0, 0, 0, 0.5f);
        shade.fill();
        mBlurTexture = new Texture(shade);
        shade.dispose();
        reInit(WallpaperSetter.getCurrentWallpaperID(mContext));
        loadPendingWallpaper();
    }

    // may come from any thread: the wallpaper is loaded on the GL thread at the next frame
    public void reInit(String wallpaperId) {
        mPendingWallpaperId.set(wallpaperId != null ? wallpaperId : "");
    }

    private void loadPendingWallpaper() {
        String wallpaperId = mPendingWallpaperId.getAndSet(null);
        Wallpaper chosen = null;
        for (Wallpaper w : WallpaperParser.loadResources(mContext)) {
            if (chosen == null || wallpaperId.equals(w.getId())) {
                if (chosen != null) {
                    chosen.dispose();
                }
                chosen = w;
            } else {
                w.dispose();
            }
        }
        if (chosen != null) {
            chosen.setListener(this);
            chosen.startLoading();
        }
        if (wallpaper != null) {
            wallpaper.dispose();
        }
        wallpaper = chosen;
    }

    @Override
    public void onWallpaperLoad() {
        Log.i(TAG, "loaded " + wallpaper.getId());
    }

    public void onPageChanged(int offsetToLeft, int pageCount) {
        onPageSnap(offsetToLeft, pageCount);
    }

    public void onPageSnap(int pageIndex, int pageCount) {
        if (pageIndex < 0 || pageIndex >= pageCount) {
            return;
        }
        mInerciya = true;
        curDelay = 0;
        mOffsetStart = getOffsetX();
        mOffsetTo = pageCount > 1 ? (float) pageIndex / (pageCount - 1) : 0;
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                             int xPixelOffset, int yPixelOffset) {
        if (!mInerciya) {
            setOffsetX(xOffset);
        }
        prevOffset = xOffset;
        mOffsetY = yOffset;
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        Log.i(TAG, "previewStateChange " + isPreview);
    }

    @Override
    public void iconDropped(int x, int y) {
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public void setOffsetX(float offsetX) {
        mOffsetX = offsetX;
    }

    protected boolean isOffsetPageAlign() {
        return !mInerciya;
    }

    public void setBlur(boolean blur) {
        mBlur = blur;
    }

    public void setAnimationState(boolean state) {
        animationState = state;
    }

    public void update(float delta) {
        stage.update(delta);
        if (mInerciya) {
            curDelay += delta;
            float progress = Math.min(curDelay / INERTIA_TIME, 1f);
            if (progress >= 1f) {
                mInerciya = false;
            }
            setOffsetX(mOffsetStart + (mOffsetTo - mOffsetStart) * Interpolation.pow2Out.apply(progress));
        }
        if (wallpaper != null && animationState) {
            wallpaper.update(delta);
        }
    }

    @Override
    public void render() {
        if (mPendingWallpaperId.get() != null) {
            loadPendingWallpaper();
        }
        update(Gdx.graphics.getDeltaTime());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (wallpaper != null) {
            wallpaper.draw(mBatch, mPolygonBatch, getOffsetX(), 0);
        }
        if (mBlur) {
            mBatch.begin();
            mBatch.setColor(1, 1, 1, 1);
            mBatch.draw(mBlurTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            mBatch.end();
        }
    }

    @Override
    public void resize(int width, int height) {
        mBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        mPolygonBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        if (wallpaper != null && wallpaper.isLoaded()) {
            wallpaper.updateWallpaperOrientation();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        mBatch.dispose();
        mPolygonBatch.dispose();
        mBlurTexture.dispose();
        if (wallpaper != null) {
            wallpaper.dispose();
        }
    }
}
