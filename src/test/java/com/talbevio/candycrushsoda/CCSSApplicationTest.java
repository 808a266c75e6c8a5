package com.talbevio.candycrushsoda;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talbevio.launcher.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCSSApplicationTest {

    @Test
    public void appStartsFromTheManifest() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CCSSApplication);
        assertSame(app, LauncherApplication.getInstance());
        assertNotNull(((LauncherApplication) app).getThemeManager());
    }
}
