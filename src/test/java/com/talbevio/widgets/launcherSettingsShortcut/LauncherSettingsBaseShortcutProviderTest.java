package com.talbevio.widgets.launcherSettingsShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.settings.WidgetSettingsSF;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsBaseShortcutProviderTest {

    @Test
    public void aTapOpensTheLaunchersSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetSettingsSF.class, R.layout.widget_settings_shortcut);
        assertNotNull(((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.imageView2)).getDrawable());
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_image).performClick();

        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertEquals("settings_widget_action", tap.getAction());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, tap).setup().get();
        assertEquals(Settings.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
