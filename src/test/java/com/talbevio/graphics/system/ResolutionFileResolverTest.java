package com.talbevio.graphics.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which asset folder the screen gets. */
@RunWith(RobolectricTestRunner.class)
public class ResolutionFileResolverTest {

    @Test
    @Config(qualifiers = "w360dp-h600dp-420dpi")
    public void aDensityBetweenTheFoldersTakesTheDenserOne() {
        ResolutionFileResolver resolver = new ResolutionFileResolver();
        resolver.setContext(RuntimeEnvironment.getApplication());
        // 1575 px high is nearer xhdpi's screen, but the 2.625 density needs xxhdpi's assets
        assertEquals("xxhdpi", resolver.getCurrentDPI().folder);
    }
}
