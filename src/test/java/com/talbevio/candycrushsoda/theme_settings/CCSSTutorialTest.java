package com.talbevio.candycrushsoda.theme_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.setup.SetupLogic;
import com.talbevio.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCSSTutorialTest {

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Launcher startLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(SetupLogic.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt("SetupStep", 5).commit();
        Settings.getSharedPrefs(app).edit().putBoolean("LauncherTutorialComplete", true).commit();
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    @Test
    public void offersTheGameThatIsNotInstalledAndHidesOnItsClick() {
        Launcher launcher = startLauncher();
        assertEquals(View.GONE, launcher.findViewById(R.id.tutorial).getVisibility());

        launcher.showTutorial(View.VISIBLE);
        assertNotNull(launcher.findViewById(R.id.download_soda));
        assertNotNull(launcher.findViewById(R.id.download_jelly));

        install("com.king.candycrushsodasaga");
        launcher.showTutorial(View.VISIBLE);
        assertNull(launcher.findViewById(R.id.download_soda));
        launcher.findViewById(R.id.download).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().contains("creativeName=ccjs_icon_skins"));
        assertEquals(View.GONE, launcher.findViewById(R.id.tutorial).getVisibility());

        install("com.king.candycrushjellysaga");
        launcher.showTutorial(View.VISIBLE);
        assertNull(launcher.findViewById(R.id.download));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tutorial).getVisibility());
    }
}
