package com.talbevio.widgets.gameWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.talbevio.InstalledApps;
import com.talbevio.analytics.TrackingDevAppService;
import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.sfgame.SFWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameWidgetTest {
    private static final String GAME = "com.king.candycrushsodasaga";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The widget as the host shows it, tapped: the activity that the tap opens. */
    private GameWidgetActivity tapWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(SFWidgetProvider.class, R.layout.widget_sf_game_widget);
        ImageView icon = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.imageView2);
        assertNotNull(icon.getDrawable());
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_image).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(GameWidgetActivity.class.getName(), tap.getComponent().getClassName());
        return Robolectric.buildActivity(GameWidgetActivity.class, tap).create().get();
    }

    @Test
    public void aTapStartsTheInstalledGameAndTracksItsPlayTime() {
        ComponentName main = InstalledApps.install(GAME);

        GameWidgetActivity activity = tapWidget();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(TrackingDevAppService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheGameATapOpensItsStorePageAndRemembersTheClick() {
        GameWidgetActivity activity = tapWidget();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + GAME, store.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(GameWidgetActivity.isClicked(app));
    }
}
