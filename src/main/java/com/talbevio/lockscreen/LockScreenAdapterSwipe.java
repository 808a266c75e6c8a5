/*
 * Swipe lock screen adapter that parses the "lock_swipe_screen" layout at portrait size, then
 * keeps both the parsed components and the layout's parameter array.
 */
package com.talbevio.lockscreen;

import com.talbevio.lockscreen.layout.LockScreenLayout;

public class LockScreenAdapterSwipe extends LockScreenAdapter {

    @Override
    public void create() {
        super.create();
    }

    @Override
    protected void initLayout() {
        int width = screen_width;
        int height = screen_height;
        // Swapping when needed means the layout always receives the shorter screen side as its
        // width.
        if (width > height){
            int swap = width;
            width = height;
            height = swap;
        }
        LockScreenLayout lockScreenLayout = new LockScreenLayout(getContext(), this, width, height);
        components =
                lockScreenLayout.parseComponent("lock_swipe_screen");
        parameters = lockScreenLayout.getArrayParameters();
    }

}
