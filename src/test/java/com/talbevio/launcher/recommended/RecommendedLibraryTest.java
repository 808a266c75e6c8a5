package com.talbevio.launcher.recommended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbevio.launcher.AppsCustomizePagedView;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.PagedViewIcon;
import com.talbevio.launcher.R;
import com.talbevio.launcher.allapps.AllAppsAdapter;
import com.talbevio.launcher.allapps.AllAppsListView;
import com.talbevio.launcher.categories.AppCategory;
import com.talbevio.servers.ThemeBackendServer;
import com.talbevio.settings.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class RecommendedLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ThemeBackendServer server;

    @Before
    public void setUp() throws Exception {
        // a fresh library for each test: the singleton outlives Robolectric's reset
        Field instance = RecommendedLibrary.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        stopBackend();
    }

    private void startBackend() throws Exception {
        server = new ThemeBackendServer(Uri.parse(context.getString(R.string.theme_backend_url)).getPort());
    }

    private void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    // lets the providers' replies arrive on the main thread until all have reported
    private static void awaitLoad(RecommendedLibrary library) throws Exception {
        Field loading = RecommendedLibrary.class.getDeclaredField("loading");
        loading.setAccessible(true);
        for (int i = 0; i < 400 && loading.getBoolean(library); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.getBoolean(library));
    }

    private static ArrayList<String> packages(ArrayList<RecommendedApp> apps) {
        ArrayList<String> ids = new ArrayList<String>();
        for (RecommendedApp app : apps) {
            ids.add(app.getPackageId());
        }
        return ids;
    }

    @Test
    public void categoryPageShowsRecommendedAppsSendsImpressionOnceAndOpensTheStoreLink() throws Exception {
        startBackend();
        Settings.getSharedPrefs(context).edit().putBoolean("AppsCustomizeIntroShown", true).commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View allApps = launcher.getHotseat().findViewById(R.id.all_apps_button);
        allApps.performClick();
        awaitLoad(RecommendedLibrary.getInstance());
        // the backend's five offers get their icons from it, which makes them the ad-recommended list (its special
        // app, on every page, has no offer link)
        for (int i = 0; i < 200 && RecommendedLibrary.getInstance().getAdRecommended().size() < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<RecommendedApp> adApps = RecommendedLibrary.getInstance().getAdRecommended();
        assertEquals(5, adApps.size());
        allApps.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppsCustomizePagedView pages = (AppsCustomizePagedView) launcher.findViewById(R.id.apps_customize_pane_content);
        for (int recentOrAll = 0; recentOrAll < 2; recentOrAll++) {
            ListView shown = (ListView) ((AllAppsListView) pages.getPageAt(recentOrAll)).getChildOnPageAt(0);
            ViewGroup last = (ViewGroup) shown.getAdapter().getView(shown.getAdapter().getCount() - 1, null, shown);
            RecommendedApp recommended = (RecommendedApp) last.getChildAt(0).getTag();
            assertTrue(adApps.contains(recommended));
            assertTrue(recommended.getIcon() != null);
        }
        int tools = 5;
        pages.setCurrentItem(tools);
        AllAppsListView page = (AllAppsListView) pages.getPageAt(tools);
        ListView list = (ListView) page.getChildOnPageAt(0);
        long impressions = RecommendedExecutor.THREAD_POOL_EXECUTOR.getTaskCount();
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        page.layout(0, 0, 480, 800);
        // the flashlight is the tools page's only app with an impression link; the backend takes it
        assertEquals(impressions + 1, RecommendedExecutor.THREAD_POOL_EXECUTOR.getTaskCount());
        for (int i = 0; i < 100 && !server.impressions().contains("light"); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.impressions().contains("light"));

        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        PagedViewIcon icon = (PagedViewIcon) row.getChildAt(0);
        RecommendedApp app = (RecommendedApp) icon.getTag();
        icon.performClick();
        Intent opened = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(app.getLink(), opened.getDataString());
        assertEquals(0, RecommendedLibrary.getInstance().getRecommendedClick(context, app.getPackageId()));

        // switched off in the settings, the pages show no recommended apps
        Settings.setSettingRecommendedEnabled(context, false);
        allApps.performClick();
        ListView again = (ListView) page.getChildOnPageAt(0);
        assertEquals(-1, ((AllAppsAdapter) again.getAdapter()).getFooter());
    }

    @Test
    public void savedRepliesServeUntilCacheTtlPasses() throws Exception {
        startBackend();
        RecommendedLibrary library = RecommendedLibrary.getInstance();
        library.loadRecommended(context);
        awaitLoad(library);
        stopBackend();
        ArrayList<String> games = packages(library.getRecommended(AppCategory.GAMES_CATEGORY));
        assertTrue(games.contains("com.king.farmheroessaga"));

        RecommendedLibrary cached = new RecommendedLibrary();
        cached.loadRecommended(context);
        assertTrue(cached.isLoaded());
        assertEquals(games, packages(cached.getRecommended(AppCategory.GAMES_CATEGORY)));
        // a saved app keeps its offer type
        ArrayList<RecommendedApp> media = cached.getRecommended(AppCategory.MEDIA_CATEGORY);
        assertEquals(2, media.get(packages(media).indexOf("com.example.player")).getOfferType());

        SharedPreferences prefs = context.getSharedPreferences(RecommendedLibrary.SHARED_PREFERENCES_RECOMMENDED_KEY, 0);
        prefs.edit().putLong("last_update_date",
                System.currentTimeMillis() - context.getResources().getInteger(R.integer.cache_ttl) - 1000).commit();
        RecommendedLibrary expired = new RecommendedLibrary();
        expired.loadRecommended(context);
        awaitLoad(expired);
        assertFalse(packages(expired.getRecommended(AppCategory.GAMES_CATEGORY)).contains("com.king.farmheroessaga"));
    }

    @Test
    public void failedProvidersStillCountAndTheOtherProvidersOffersAreSaved() throws Exception {
        // no backend: its providers fail (the last to answer among them), BlueStacks' built-in list comes through
        RecommendedLibrary library = RecommendedLibrary.getInstance();
        library.loadRecommended(context);
        awaitLoad(library);
        assertTrue(library.isLoaded());
        RecommendedLibrary cached = new RecommendedLibrary();
        cached.loadRecommended(context);
        assertTrue(packages(cached.getRecommended(AppCategory.GAMES_CATEGORY)).contains("com.nekki.vector"));
    }

    // a geocoder that finds a place without a country code (TrackingDevAppServiceTest uses it too)
    @Implements(Geocoder.class)
    public static class ShadowNoCountryGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(new Address(Locale.US));
        }
    }

    @Test
    @Config(shadows = ShadowNoCountryGeocoder.class)
    public void anAddressWithoutCountryFallsBackToTheLocalesCountry() {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, new Location(LocationManager.PASSIVE_PROVIDER));
        assertEquals("US", RecommendedLeadbolt.getRealGeo(context));
    }
}
