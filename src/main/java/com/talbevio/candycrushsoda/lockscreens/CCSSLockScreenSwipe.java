/*
 * Implements a swipe-right unlock screen. Touches go to the components first; when no component
 * claims a touch, dragging right shifts the clock, message bar, image and label right by the drag
 * distance, and raises the camera shortcut by a quarter of it. Dragging past half the shorter
 * screen side plays a sound and starts an accelerating slide that closes the lock screen.
 * Releasing earlier makes `update` slide everything back to its start. `onOrientationChanged` must
 * run before any drag, since it caches the five components and their base positions that
 * `shiftComponents` dereferences.
 */
package com.talbevio.candycrushsoda.lockscreens;

import android.graphics.Rect;
import android.util.Log;

import com.talbevio.lockscreen.LockScreenAdapterSwipe;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.lockscreen.LockScreenUtils;
import com.talbevio.lockscreen.component.LockScreenComponent;
import com.talbevio.lockscreen.component.LockScreenDigitalClock;
import com.talbevio.lockscreen.component.LockScreenImage;
import com.talbevio.lockscreen.component.LockScreenLabel;
import com.talbevio.lockscreen.component.LockScreenMessageBar;
import com.talbevio.lockscreen.component.LockScreenPhoneCam;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;

public class CCSSLockScreenSwipe extends LockScreenAdapterSwipe {
    /**
     * The slide speed as a multiple of screen width per second; `update` raises it by 0.05 each
     * frame during the finishing slide.
     */
    float speed = 1.5f;
    /**
     * The current horizontal offset applied to the components; it is never negative after a move
     * or rollback step.
     */
    float delta = 0;
    float startPosX = 0;
    boolean moving = false;
    boolean rollback = false;
    boolean moveToFinish = false;
    protected LockScreenPhoneCam lockScreenPhoneCam;
    protected int lockScreenPhoneCamY;
    protected LockScreenDigitalClock lockScreenDigitalClock;
    protected int lockScreenDigitalClockX;
    protected LockScreenMessageBar lockScreenMessageBar;
    protected int lockScreenMessageBarX;
    protected LockScreenImage lockScreenImage;
    protected int lockScreenImageX;
    protected LockScreenLabel lockScreenLabel;
    protected int lockScreenLabelX;
    protected ArrayList<LockScreenComponent> movingRightComp = new ArrayList<>();
    /**
     * Set when a component claims touchDown, so the rest of that gesture is consumed without
     * swiping.
     */
    private boolean touchOnComponent;

    @Override
    protected void init() {
        super.init();
        LockScreenUtils.setUseDebugRender(false);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        Log.d("LSW", "touchDown");
        // While uninitialised or during the finishing slide, every touch returns true and is
        // consumed, so no new swipe can start.
        if (mInited == true && moveToFinish == false) {
            Log.d("LSW", "touchDown 1");

            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).touchDown(x, y, pointer)) {
                    touchOnComponent = true;
                    return true;
                }
            }
            // Each new swipe restarts from offset 0 at the touch point and cancels any rollback in
            // progress.
            startPosX = x;
            moving = true;
            delta = 0;
            rollback = false;
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean touchMove(float x, float y, int pointer) {
        Log.d("LSW", "touchMove");
        if (mInited == true && moveToFinish == false) {
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).touchMove(x, y, pointer))
                    return true;
            }
            if (touchOnComponent == true)
                return true;
            delta = x - startPosX;
            // Leftward drags are clamped to 0, so components only move right of their base
            // position.
            if (delta < 0)
                delta = 0;

            Log.d("LSW", "touchMove delta=" + delta);
            int resWid = Gdx.graphics.getWidth();
            if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight())
                resWid = Gdx.graphics.getHeight();
            // The threshold is half the shorter side: on 1080×1920 a drag beyond 540 px triggers
            // the unlock slide, and the components are not shifted by this final move.
            if (delta > resWid * 0.5) {
                if (mInited == true) {
                    MediaPlayerManager.playSound(getContext(), SoundsType.SWIPE_UNLOCK);
                    moveToFinish = true;
                    return true;
                }
            }
            shiftComponents(movingRightComp, (int) delta);
            moving = true;
        } else {
            return true;
        }
        return false;
    }

    private void shiftComponents(ArrayList<LockScreenComponent> movingRightComp, int shift) {
        Rect rectCR;
        int width;
        rectCR = lockScreenDigitalClock.getCurrentRect();
        width = rectCR.width();
        // Each rect keeps its width and is re-anchored at its cached base x plus the shift, so
        // repeated calls do not accumulate offsets.
        rectCR.left = lockScreenDigitalClockX + shift;
        rectCR.right = (lockScreenDigitalClockX + width + shift);
        lockScreenDigitalClock.setCurrentRect(rectCR);
        lockScreenDigitalClock.forceUpdateComponent();

        rectCR = lockScreenMessageBar.getCurrentRect();
        width = rectCR.width();
        rectCR.left = (lockScreenMessageBarX + shift);
        rectCR.right = lockScreenMessageBarX + width + shift;
        lockScreenMessageBar.setCurrentRect(rectCR);
        lockScreenMessageBar.setNeedUpdate(true);
        // The update-count block is raised only around the forced update and cleared right after
        // it.
        lockScreenMessageBar.setBlockUpdateCount(true);
        lockScreenMessageBar.forceUpdateComponent();
        lockScreenMessageBar.setBlockUpdateCount(false);

        rectCR = lockScreenImage.getCurrentRect();
        width = rectCR.width();
        rectCR.left = (lockScreenImageX + shift);
        rectCR.right = lockScreenImageX + width + shift;
        lockScreenImage.setCurrentRect(rectCR);
        lockScreenImage.forceUpdateComponent();

        rectCR = lockScreenLabel.getCurrentRect();
        width = rectCR.width();
        rectCR.left = (lockScreenLabelX + shift);
        rectCR.right = lockScreenLabelX + width + shift;
        lockScreenLabel.setCurrentRect(rectCR);
        lockScreenLabel.forceUpdateComponent();

        rectCR = lockScreenPhoneCam.getCurrentRect();
        int heigth = rectCR.height();
        // The camera moves up by a quarter of the shift, using integer division: a shift of 200
        // lowers top by 50.
        rectCR.top = lockScreenPhoneCamY - shift / 4;
        rectCR.bottom = (lockScreenPhoneCamY + heigth - shift / 4);
        lockScreenPhoneCam.setCurrentRect(rectCR);
        lockScreenPhoneCam.setNeedUpdate(true);
        lockScreenPhoneCam.forceUpdateComponent();
    }

    @Override
    public boolean touchUp(float x, float y, int pointer) {
        Log.d("LSW", "touchUp delta=" + delta);
        if (mInited == true && moveToFinish == false) {
            Log.d("LSW", "touchUp delta=" + delta);
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).touchUp(x, y, pointer)) {
                    touchOnComponent = false;
                    return true;
                }
            }
            // A gesture that began on a component ends here without a rollback, and the flag is
            // cleared for the next touch.
            if (touchOnComponent == true) {
                touchOnComponent = false;
                return true;
            }
            moving = false;
            // The release does not move anything itself; `update` animates the offset back to 0.
            rollback = true;
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void update(float dt) {
        super.update(dt);
        if (moveToFinish == true) {
            // Example: with width 1080, speed 1.5 and dt 0.016, the offset grows by about 25.9 px
            // this frame. Since speed rises per frame, the acceleration depends on frame rate.
            delta += Gdx.graphics.getWidth() * speed * dt;
            speed += 0.05f;
            // The close fires once the original touch x plus the offset passes the screen width;
            // with startPosX 100 on a 1080 px screen, that happens when the offset exceeds 980.
            if (startPosX + delta > Gdx.graphics.getWidth()) {
                LockScreenManager.getInstance(getContext()).onCloseLockScreen();
                moveToFinish = false;
            }
            shiftComponents(movingRightComp, (int) delta);
        } else if (rollback == true && mInited) {
            // Rollback reuses the current speed and stops at exactly 0, so the components land on
            // their cached base positions.
            delta -= Gdx.graphics.getWidth() * speed * dt;
            if (delta < 0) {
                delta = 0;
                rollback = false;
            }
            shiftComponents(movingRightComp, (int) delta);
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();

    }


    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // Base positions are read from the rects the superclass produces for the new orientation.
        // They are the reference points for every later shift.
        for (LockScreenComponent component : components
                ) {
            if (component instanceof LockScreenPhoneCam) {
                lockScreenPhoneCam = (LockScreenPhoneCam) component;
                lockScreenPhoneCamY = lockScreenPhoneCam.getCurrentRect().top;
                continue;
            } else if (component instanceof LockScreenDigitalClock) {
                lockScreenDigitalClock = (LockScreenDigitalClock) component;
                lockScreenDigitalClockX = lockScreenDigitalClock.getCurrentRect().left;
                continue;
            } else if (component instanceof LockScreenMessageBar) {
                lockScreenMessageBar = (LockScreenMessageBar) component;
                lockScreenMessageBarX = lockScreenMessageBar.getCurrentRect().left;
                continue;
            } else if (component instanceof LockScreenImage) {
                lockScreenImage = (LockScreenImage) component;
                lockScreenImageX = lockScreenImage.getCurrentRect().left;
                continue;
            } else if (component instanceof LockScreenLabel) {
                lockScreenLabel = (LockScreenLabel) component;
                lockScreenLabelX = lockScreenLabel.getCurrentRect().left;
            }
        }
    }
}
