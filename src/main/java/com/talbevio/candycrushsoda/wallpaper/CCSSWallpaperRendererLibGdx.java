/*
 * Runs a live-wallpaper renderer that maps any launcher page count onto a five-slot offset scale
 * (0, 0.25, 0.5, 0.75, 1) and glides the scroll offset to a page on snap. When the offset changes,
 * moveChar moves the "Tiffi" character back to its start x through the AnimationManager, which
 * update advances each frame. At the end of the move, the stop event releases the character only
 * if the offset sits on a page. Otherwise it sets waitPageAlign, and setOffsetX releases the
 * character later. mMovingNow blocks new moves until that release.
 */
package com.talbevio.candycrushsoda.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.MoveToWidget;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.wallpaper.WallpaperCharacter;
import com.talbevio.wallpaper.WallpaperRendererLibGdx;

import java.util.concurrent.Callable;

public class CCSSWallpaperRendererLibGdx extends WallpaperRendererLibGdx {

    /**
     * Sentinel far below the 0..1 page offsets, so the first moveChar call never matches it and
     * always proceeds.
     */
    private float mLastOffsetX = -100;

    WallpaperCharacter mTiffi;

    private AnimationManager animationManager;

    public CCSSWallpaperRendererLibGdx(Context context) {
        super(context);
        Log.i("wallpaper_render", "CCSSWallpaperRendererLibGdx");
        animationManager = new AnimationManager();
    }

    @Override
    public void reInit(String newFileID) {
        // Drops the cached character so getTiffi looks it up again in the newly loaded wallpaper.
        mTiffi = null;
        super.reInit(newFileID);
    }

    @Override
    public void onWallpaperLoad() {
        super.onWallpaperLoad();
        moveChar();
        // Reads the launcher's page position from shared preferences, defaulting to page 2 of 5.
        SharedPreferences firstPref = mContext.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);
        int pageIndex = firstPref.getInt("EXTRA_PAGE_INDEX", 2);
        int pageCount = firstPref.getInt("EXTRA_PAGE_COUNT", 5);
        Log.i("wallpaper_render", "wp loaded, index=" + pageIndex + " count=" + pageCount);
        // Snapping right after load starts the wallpaper aligned to that page.
        onPageSnap(pageIndex, pageCount);
    }

    @Override
    public void onPageChanged(int offsetToLeft, int pageCount) {
        // offsetToLeft is not used; only the page count rebuilds the offset table.
        updateScrollPosses(pageCount);
        moveChar();
    }

    @Override
    public void onPageSnap(int pageIndex, int pageCount) {
        updateScrollPosses(pageCount);
        Log.i("wallpaper_render", "Snap to page=" + pageIndex + " count =" + pageCount);
        // Ignores the snap until updateScrollPosses has built the table, or when the index falls
        // outside it.
        if (mScreenOffsets == null || pageIndex < 0 || pageIndex >= mScreenOffsets.length)
            return;
        // A glide already in progress has its stage cleared before the new glide starts from the
        // current offset.
        if (mInerciya)
            stage.clear();
        mInerciya = true;
        curDelay = 0;
        mOffsetStart = getOffsetX();
        mOffsetTo = mScreenOffsets[pageIndex];
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                             int xPixelOffset, int yPixelOffset) {
        Log.i("wallpaper_render", "offsetChange prev xOffset=" + xOffset);
        // Fewer than five screens compresses the offset onto the five-slot scale; with 4 screens
        // leftOffset is 0, so an incoming 1.0 becomes 0.75, the last slot those screens use.
        if (mScreenCount < 5) {
            int perfectScreenCount = 5;
            float[] screenOffsets = new float[]{
                    0.f, 0.25f, 0.5f, 0.75f, 1.f
            };

            int leftOffset = calcLeftPerfectOffset(perfectScreenCount, mScreenCount);
            xOffset = xOffset * 3f / 4f + screenOffsets[leftOffset];
        }
        Log.i("wallpaper_render", "offsetChange xOffset=" + xOffset);
        // During a glide the launcher offset is only recorded in prevOffset, not applied.
        if (!mInerciya) {
            setOffsetX(xOffset);
        }
        prevOffset = xOffset;
        mOffsetY = yOffset;
    }

    /**
     * Rebuilds the table only when the count changes; above five screens the offsets are evenly
     * spaced (6 screens give steps of 0.2), otherwise they are consecutive slots, e.g. 3 screens
     * take slots 1..3 = 0.25, 0.5, 0.75.
     */
    void updateScrollPosses(int pageCount){
        if (mScreenCount != pageCount) {
            mScreenCount = pageCount;
            mScreenOffsets = new float[mScreenCount];
            float[] screenOffsets = new float[]{
                    0.f, 0.25f, 0.5f, 0.75f, 1.f
            };
            int perfectScreenCount = 5;
            if (mScreenCount > perfectScreenCount) {
                mPageOffset = 1.f / (mScreenCount - 1);
                for (int i = 0; i < mScreenCount; i++) {
                    mScreenOffsets[i] = mPageOffset * i;
                    Log.i("wallpaper_render", "xOffset mScreenOffsets[" + i + "]=" + mScreenOffsets[i]);
                }
            }
            else {
                mPageOffset = 1.f / 4;
                int leftOffset = calcLeftPerfectOffset(perfectScreenCount, mScreenCount);
                for (int i = 0; i < mScreenCount; i++) {
                    mScreenOffsets[i] = screenOffsets[i + leftOffset];
                    Log.i("wallpaper_render", "xOffset mScreenOffsets[" + i + "]=" + mScreenOffsets[i]);
                }
            }
        }
    }

    /**
     * leftCount of 1 yields 0, so 4 screens start at slot 0; 2 screens give 1 and 1 screen gives
     * 2.
     */
    private int calcLeftPerfectOffset(int perfectScreenCount, int currentScreenCount){
        int leftOffset = 0;
        int leftCount = perfectScreenCount - currentScreenCount;
        if (leftCount > 1)
            leftOffset = leftCount/2;
        Log.i("wallpaper_render", "xOffset leftOffset=" + leftOffset);
        return leftOffset;
    }

    private void moveChar() {
        Log.i("wallpaper_render", "moveChar");
        // Each guard ends the call: a move already running, animation off, an offset unchanged
        // since the last call, or no character; mLastOffsetX is stored before the character check.
        if (mMovingNow)
            return;

        Log.e("wallpaper_render", "animationState=" + animationState);
        if (!animationState)
            return;

        if (mLastOffsetX == getOffsetX())
            return;

        mLastOffsetX = getOffsetX();

        if (getTiffi() == null)
            return;

        // The first move that gets this far skips starting the character animation.
        if (mFirstChanged) {
            mFirstChanged = false;
        }
        else {
            getTiffi().getCharacter().startAnimation("kimmy_main_animation", false);
        }
        getTiffi().setAttach(true);
        // Clears pending moves so only this move and its stop event run; the character heads to
        // its start x and keeps its y.
        animationManager.clear();
        float posTo = getTiffi().getStartX();

        // Releases the character if the offset is on a page; otherwise setOffsetX finishes the
        // release once alignment happens, and mMovingNow stays true until then.
        Event stop_event = new Event(new Callable<Void>() {
            public Void call() {
                if (isOffsetPageAlign()) {
                    getTiffi().setAttach(false);
                    mMovingNow = false;
                }
                else
                    waitPageAlign = true;
                return null;
            }
        });

        Log.v("wallpaper_render", "start tiffy animation");

        Sequence moveTo = new Sequence(new MoveToWidget(1.1f, posTo, getTiffi().getPosY(),
                getTiffi().getCharacter()), stop_event);
        animationManager.addAnimation(moveTo);

        mMovingNow = true;
    }

    private boolean mFirstChanged = true;
    private boolean waitPageAlign = false;

    @Override
    protected boolean isOffsetPageAlign() {
        for(int i=0;i<mScreenCount;i++) {
            Log.i("wallpaper_render", "getOX=" + Math.abs(getOffsetX()) + " mSO[" + i + "]=" + mScreenOffsets[i]);
            if (Math.abs(getOffsetX() - mScreenOffsets[i]) < 0.001f) {
                Log.e("wallpaper_render", "isOffsetPageAlign true getOffsetX()=" + getOffsetX() + " mScreenOffsets[i]=" + mScreenOffsets[i]);
                return true;
            }
        }
        Log.e("wallpaper_render", "isOffsetPageAlign=false");
        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Drives the character move queued by moveChar.
        animationManager.update(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // A resize can start a move when the offset differs from the last one seen.
        moveChar();
    }

    @Override
    public void setAnimationState(boolean state) {
        super.setAnimationState(state);
        if (getTiffi() == null)
            return;

        // Turning animation off cancels any move, puts the character back at its start x and
        // attaches it; turning it on detaches it.
        if (!animationState) {
            animationManager.clear();
            mMovingNow = false;
            Log.e("wallpaper_render", "animationState==false && mMovingNow=true");
            mTiffi.getCharacter().setX(getTiffi().getStartX());
            getTiffi().setAttach(true);
        }
        else {
            getTiffi().setAttach(false);
        }
    }

    boolean mMovingNow = false;

    @Override
    public void setOffsetX(float mOffsetX) {
        super.setOffsetX(mOffsetX);

        // Acts only while a finished move is waiting for page alignment.
        if (!waitPageAlign)
            return;

        if (isOffsetPageAlign()) {
            waitPageAlign = false;
            getTiffi().setAttach(false);
            mMovingNow = false;
        }
    }

    boolean mFirst = true;

    /**
     * Looks up "Tiffi" once and caches it; returns null while no wallpaper is loaded.
     */
    private WallpaperCharacter getTiffi() {
        if (wallpaper == null)
            return null;
        if (mTiffi == null) {
            mTiffi = wallpaper.getCharacter("Tiffi");
        }
        return mTiffi;
    }
}
