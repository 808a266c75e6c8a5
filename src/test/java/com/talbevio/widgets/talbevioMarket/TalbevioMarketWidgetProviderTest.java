package com.talbevio.widgets.talbevioMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.talbevio.InstalledApps;
import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.market.WidgetMarketSF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalbevioMarketWidgetProviderTest {
    private static final String MARKET = "com.talbevio.market";

    @Test
    public void aTapOpensTheMarketsStorePageOrTheMarketOnceInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetMarketSF.class, R.layout.widget_talbevio_market);
        assertNotNull(((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_talbevio_title)).getDrawable());
        shadowOf(manager).getViewFor(id).findViewById(R.id.ccs_wdgt_talbevio_market_main_layout).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + MARKET + "&referrer=utm_source%3D"
                + app.getPackageName(), store.getDataString());

        ComponentName main = InstalledApps.install(MARKET);
        // the home screen coming to the front redraws the widget
        app.sendBroadcast(new Intent(TalbevioMarketWidgetProvider.ACTION_HOME_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).getViewFor(id).findViewById(R.id.ccs_wdgt_talbevio_market_main_layout).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
