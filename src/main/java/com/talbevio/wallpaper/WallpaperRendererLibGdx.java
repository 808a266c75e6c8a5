package com.talbevio.wallpaper;

import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draws the chosen parallax wallpaper of res/xml/wallpaper_layers, scrolled with the launcher's pages.
 */
public class WallpaperRendererLibGdx implements ApplicationListener, Wallpaper.onWallpaperLoadInterface {
    static final String TAG = "wallpaper_render";

    protected final Context mContext;
    protected Wallpaper wallpaper;
    protected boolean animationState = true;
    private SpriteBatch mBatch;
    private PolygonSpriteBatch mPolygonBatch;
    private float mOffsetX;
    private boolean mBlur;

    public WallpaperRendererLibGdx(Context context) {
        mContext = context;
    }

    @Override
    public void create() {
        mBatch = new SpriteBatch();
        mPolygonBatch = new PolygonSpriteBatch();
        reInit(WallpaperSetter.getCurrentWallpaperID(mContext));
    }

    public void reInit(String wallpaperId) {
        wallpaper = null;
        for (Wallpaper w : WallpaperParser.loadResources(mContext)) {
            if (wallpaper == null || w.getId().equals(wallpaperId)) {
                wallpaper = w;
            }
        }
        if (wallpaper != null) {
            wallpaper.setListener(this);
            wallpaper.startLoading();
        }
    }

    @Override
    public void onWallpaperLoad() {
        Log.i(TAG, "loaded " + wallpaper.getId());
    }

    public void onPageChanged(int offsetToLeft, int pageCount) {
        onPageSnap(offsetToLeft, pageCount);
    }

    public void onPageSnap(int pageIndex, int pageCount) {
        mOffsetX = pageCount > 1 ? (float) pageIndex / (pageCount - 1) : 0;
    }

    public void setBlur(boolean blur) {
        mBlur = blur;
    }

    public void setAnimationState(boolean state) {
        animationState = state;
    }

    @Override
    public void render() {
        float shade = mBlur ? 0.5f : 1f;
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (wallpaper != null) {
            if (animationState) {
                wallpaper.update(Gdx.graphics.getDeltaTime());
            }
            mBatch.setColor(shade, shade, shade, 1);
            wallpaper.draw(mBatch, mPolygonBatch, mOffsetX, 0);
        }
    }

    @Override
    public void resize(int width, int height) {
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
    }
}
