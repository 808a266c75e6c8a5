/*
 * Pattern lock screen that names its portrait and landscape background images in init, then
 * applies the current orientation once.
 */
package com.talbevio.candycrushsoda.lockscreens;

import com.talbevio.lockscreen.LockScreenAdapterPattern;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.Gdx;

public class CCSSLockScreenPattern extends LockScreenAdapterPattern {
    @Override
    protected void init() {
        super.init();
        // The debug rendering switch is set through the shared LockScreenUtils helper.
        LockScreenUtils.setUseDebugRender(false);
        lockscreenPortraitString = "lockscreen/bg_lock_pattern.png";
        lockscreenLandscapeString = "lockscreen/bg_lock_pattern_land.png";
        // Passes true only when width exceeds height, so a square screen passes false.
        onOrientationChanged(Gdx.graphics.getWidth() > Gdx.graphics.getHeight());
    }
}
