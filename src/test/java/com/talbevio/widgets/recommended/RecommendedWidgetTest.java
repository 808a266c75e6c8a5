package com.talbevio.widgets.recommended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talbevio.InstalledApps;
import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.recommended.RecommendedWidgetSF;
import com.talbevio.launcher.recommended.RecommendedLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendedWidgetTest {
    private Application app;
    private View widget;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(RecommendedWidgetSF.class, R.layout.widget_recommended);
        widget = shadowOf(manager).getViewFor(id);
    }

    private ActivityRecommended tap(int layoutId) {
        widget.findViewById(layoutId).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRecommended.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromWidget", false));
        return Robolectric.buildActivity(ActivityRecommended.class, tap).create().get();
    }

    private int recordedClick(String packageName) {
        return app.getSharedPreferences(RecommendedLibrary.SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_PRIVATE)
                .getInt("recommended_click" + packageName, -1);
    }

    @Test
    public void showsFourAppsAndATapOpensTheTappedAppsStorePage() {
        int[] labels = {R.id.label1, R.id.label2, R.id.label3, R.id.label4};
        for (int label : labels) {
            assertEquals(View.VISIBLE, ((View) widget.findViewById(label).getParent()).getVisibility());
            assertTrue(((TextView) widget.findViewById(label)).getText().length() > 0);
        }
        // nothing loaded from the backend yet: the predefined apps, in their order
        assertEquals("Drag Racing", ((TextView) widget.findViewById(R.id.label1)).getText().toString());

        ActivityRecommended activity = tap(R.id.iconLayout1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.creativemobile.DragRacing", store.getDataString());
        assertEquals(1, recordedClick("com.creativemobile.DragRacing"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedAppThatIsInstalledStarts() {
        String pkg = "com.creativemobile.nns";
        ComponentName main = InstalledApps.install(pkg);

        ActivityRecommended activity = tap(R.id.iconLayout2);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(1, recordedClick(pkg));
    }
}
