package com.talbevio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.talbevio.launcher.recommended.RecommendedLibraryTest;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class TrackingDevAppServiceTest {

    // as since Android 5.1: the running processes list only the app's own, the usage stats tell the app in front
    private static void gameInForeground(Application app, boolean foreground) {
        String game = "com.king.candycrushsodasaga";
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(foreground ? app.getPackageName() : game, now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(foreground ? game : app.getPackageName(), now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void sendsTheGamesPlayTimeWhenItStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        gameInForeground(app, true);
        ServiceController<TrackingDevAppService> service = Robolectric.buildService(TrackingDevAppService.class).create();
        assertNull(shadowOf(app).getNextStoppedService());

        Thread.sleep(1100);
        service.destroy();
        List<Map<String, String>> hits = TrackingHelper.getTracker().getHits();
        Map<String, String> last = hits.get(hits.size() - 1);
        assertEquals("TrackedApplicationAndTime", last.get("&ea"));
        assertEquals("com.king.candycrushsodasaga", last.get("&el"));
        assertEquals("1", last.get("&ev"));
    }

    @Test
    public void stopsItselfWhenTheGameIsNotInFront() {
        Application app = RuntimeEnvironment.getApplication();
        gameInForeground(app, false);
        Robolectric.buildService(TrackingDevAppService.class).create();
        assertEquals(TrackingDevAppService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @Config(shadows = RecommendedLibraryTest.ShadowNoCountryGeocoder.class)
    public void aPlaceWithoutCountryCodeGivesTheLocalesCountry() {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        assertEquals(Locale.getDefault().getCountry(), TrackingHelper.getCountry(app));
    }
}
