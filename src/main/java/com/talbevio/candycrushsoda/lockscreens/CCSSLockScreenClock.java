/*
 * Lock-screen digital clock whose only override, draw, hands the batch and camera straight to
 * LockScreenDigitalClock.
 */
package com.talbevio.candycrushsoda.lockscreens;

import android.content.Context;

import com.talbevio.lockscreen.component.LockScreenDigitalClock;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class CCSSLockScreenClock extends LockScreenDigitalClock {
    public CCSSLockScreenClock(Context context) {
        super(context);
    }

    /**
     * The override adds no drawing of its own.
     */
    @Override
    public void draw(final SpriteBatch batch, final Camera camera) {
        super.draw(batch, camera);
    }

}
