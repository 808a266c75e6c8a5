package com.talbevio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class TrackingDevAppServiceTest {

    private static void gameInForeground(Application app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
        game.pkgList = new String[] {"com.king.candycrushsodasaga"};
        game.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(game));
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

    // a geocoder that finds a place without a country code
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithoutCountry {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(new Address(Locale.UK));
        }
    }

    @Test
    @Config(shadows = ShadowGeocoderWithoutCountry.class)
    public void aPlaceWithoutCountryCodeGivesTheLocalesCountry() {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location("passive");
        here.setLatitude(51.5);
        here.setLongitude(-0.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("passive", here);
        assertEquals(Locale.getDefault().getCountry(), TrackingHelper.getCountry(app));
    }
}
