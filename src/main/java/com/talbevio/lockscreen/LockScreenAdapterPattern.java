/*
 * Pattern lock screen adapter that builds its components from a named layout at portrait size, and
 * has a helper that makes two-texture buttons from cached textures.
 */
package com.talbevio.lockscreen;

import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.lockscreen.layout.LockScreenLayout;
import com.talbevio.settings.Settings;

public class LockScreenAdapterPattern extends LockScreenAdapter {



    @Override
    public void create() {
        super.create();
    }

    @Override
    protected void initLayout() {
        int width = screen_width;
        int height = screen_height;
        // Swapping keeps width no larger than height, so a 1920x1080 screen yields a 1080x1920
        // layout.
        if (width > height){
            int swap = width;
            width = height;
            height = swap;
        }
        LockScreenLayout lockScreenLayout = new LockScreenLayout(getContext(), this, width, height);
        // If either settings check returns true, the "lock_pattern_screen_cancel" layout is parsed
        // instead of the plain pattern layout.
        if (Settings.isNeedNewPattern(getContext().getApplicationContext()) ||
                Settings.isRemakePattern(getContext().getApplicationContext())) {
            components = lockScreenLayout.parseComponent("lock_pattern_screen_cancel");
        } else {
            components = lockScreenLayout.parseComponent("lock_pattern_screen");
        }

    }

    /**
     * Looks up the normal and pressed textures by name in LockScreenCash and wraps them in a
     * TURNON_ONLY button.
     */
    protected Button getPatternButton(String texture_name, String buttonPressedTexture){
        MTexture texture = LockScreenCash.getTexture(texture_name);
        return new Button(texture, LockScreenCash.getTexture(buttonPressedTexture), Button.ButtonMode.TURNON_ONLY);
    }
}
