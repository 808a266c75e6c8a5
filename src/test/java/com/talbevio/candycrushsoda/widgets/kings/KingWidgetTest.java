package com.talbevio.candycrushsoda.widgets.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.talbevio.candycrushsoda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KingWidgetTest {

    @Test
    public void aTapOpensTheKingPageThroughKingWidgetActivity() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(KingWidget.class, R.layout.widget_wdgt_king);
        shadowOf(manager).getViewFor(id).findViewById(R.id.ico_king).performClick();

        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(KingWidgetActivity.class.getName(), tap.getComponent().getClassName());
        KingWidgetActivity activity = Robolectric.buildActivity(KingWidgetActivity.class, tap).create().get();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://king.com/", page.getDataString());
        assertTrue(activity.isFinishing());
    }
}
