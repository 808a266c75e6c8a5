package com.talbevio.candycrushsoda.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Page snapping: the page offsets and the easing to them (no GL: neither touches the wallpaper). */
@RunWith(RobolectricTestRunner.class)
public class CCSSWallpaperRendererLibGdxTest {

    @Test
    public void aSnapEasesToItsPageAndHoldsOffTheSystemOffsetMeanwhile() {
        CCSSWallpaperRendererLibGdx renderer = new CCSSWallpaperRendererLibGdx(RuntimeEnvironment.getApplication());
        // five pages sit a quarter apart
        renderer.onPageSnap(3, 5);
        renderer.update(0.25f);
        float halfWay = renderer.getOffsetX();
        assertTrue(halfWay > 0 && halfWay < 0.75f);
        renderer.offsetChange(0.1f, 0, 0.25f, 0, 0, 0);
        assertEquals(halfWay, renderer.getOffsetX(), 1e-4f);
        renderer.update(0.25f);
        assertEquals(0.75f, renderer.getOffsetX(), 1e-4f);

        // at rest the system's offset moves it; a page that is not there is no snap
        renderer.offsetChange(0.2f, 0, 0.25f, 0, 0, 0);
        renderer.onPageSnap(5, 5);
        renderer.update(0.5f);
        assertEquals(0.2f, renderer.getOffsetX(), 1e-4f);
    }

    @Test
    public void otherPageCountsSpreadOverTheOffsets() {
        CCSSWallpaperRendererLibGdx renderer = new CCSSWallpaperRendererLibGdx(RuntimeEnvironment.getApplication());
        // fewer than five keep the middle of the five offsets
        renderer.onPageSnap(0, 3);
        renderer.update(0.5f);
        assertEquals(0.25f, renderer.getOffsetX(), 1e-4f);
        // more than five spread evenly from 0 to 1
        renderer.onPageSnap(1, 7);
        renderer.update(0.5f);
        assertEquals(1f / 6, renderer.getOffsetX(), 1e-4f);
    }
}
