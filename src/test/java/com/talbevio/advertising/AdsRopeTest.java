package com.talbevio.advertising;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdService;
import com.applovin.sdk.AppLovinSdk;
import com.talbevio.feedpresso.NewsItem;
import com.talbevio.feedpresso.NewsLibrary;
import com.talbevio.feedpresso.NewsWebActivity;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.servers.NewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsRopeTest {
    private NewsServer server;
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private AdsRope adsRope;
    private View rope;
    private final AtomicInteger applovinAsked = new AtomicInteger();
    private final List<AppLovinNativeAd> nativeAds = new ArrayList<AppLovinNativeAd>();

    @Before
    public void startLauncher() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.news_url);
        server = new NewsServer(Uri.parse(url).getPort());
        ReflectionHelpers.setField(AppLovinSdk.getInstance(null), "mNativeAdService", new AppLovinNativeAdService() {
            @Override
            public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
                if (nativeAds.isEmpty()) {
                    super.loadNativeAds(count, listener);
                } else {
                    listener.onNativeAdsLoaded(nativeAds);
                }
                applovinAsked.set(count);
            }
        });
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        adsRope = (AdsRope) launcher.findViewById(R.id.adsRope);
        rope = adsRope.findViewById(R.id.layoutRope);
        waitFor(() -> adsRope.getVisibility() == View.VISIBLE && rope.getHeight() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void pull(float by, boolean release) {
        float x = rope.getX() + rope.getWidth() / 2f;
        float y = rope.getY() + rope.getHeight() / 2f;
        adsRope.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        adsRope.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + by, 0));
        if (release) {
            adsRope.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + by, 0));
        }
    }

    private int panelTop() {
        return ((LinearLayout.LayoutParams) adsRope.findViewById(R.id.layoutAds).getLayoutParams()).topMargin;
    }

    private ViewGroup openPanel() throws InterruptedException {
        pull(rope.getHeight(), false);
        waitFor(() -> adsRope.isAdsShown());
        ViewGroup rows = (ViewGroup) ((ViewGroup) adsRope.findViewById(R.id.scrollView)).getChildAt(0);
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.newsPreview) != null
                && ((ImageView) rows.getChildAt(0).findViewById(R.id.newsPreview)).getDrawable() != null);
        return rows;
    }

    // whether the rope's timer still takes tasks (a cancelled one refuses them)
    private boolean timerIsSet() {
        try {
            ((Timer) ReflectionHelpers.getField(adsRope, "timer")).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return true;
        } catch (IllegalStateException cancelled) {
            return false;
        }
    }

    @Test
    public void destroyingTheLauncherStopsTheRopesTimer() {
        assertTrue(timerIsSet());
        controller.pause().stop().destroy();
        assertFalse(timerIsSet());
    }

    @Test
    public void aForcedOpenPanelIsNotPulledUpByTheIdleRope() {
        assertTrue(timerIsSet());
        adsRope.forceShow();
        assertEquals(0, panelTop());
        assertFalse(timerIsSet());
    }

    @Test
    public void pullingTheRopeOpensTheNewsPanelAndBackClosesIt() throws Exception {
        ViewGroup rows = openPanel();
        assertEquals(0, panelTop());
        assertEquals(View.INVISIBLE, launcher.getWorkspace().getVisibility());
        NewsItem first = ((NewsView) rows.getChildAt(0)).getNewsItem();
        assertEquals(NewsLibrary.getInstance().getNewses().get(0).getId(), first.getId());
        assertEquals(first.getTitle(), ((TextView) rows.getChildAt(0).findViewById(R.id.newsTitle)).getText());
        assertTrue(first.isLoaded());
        // the ad row: no ad loads, so it falls back to the placeholder without the ad badge
        View adRow = rows.getChildAt(1);
        waitFor(() -> adRow.findViewById(R.id.ads_badge) != null
                && adRow.findViewById(R.id.ads_badge).getVisibility() == View.GONE);
        assertEquals(View.GONE, adRow.findViewById(R.id.native_ad_media).getVisibility());
        assertEquals(View.GONE, adRow.findViewById(R.id.progressBar).getVisibility());

        launcher.onBackPressed();
        assertFalse(adsRope.isAdsShown());
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void anAppLovinAdRowShowsTheAdsIconAndPicture() throws Exception {
        String res = "android.resource://" + launcher.getPackageName() + "/";
        nativeAds.add(new AppLovinNativeAd() {
            public String getTitle() { return "Soda game"; }
            public String getDescriptionText() { return "Play it now"; }
            public String getCtaText() { return "Install"; }
            public String getClickUrl() { return "https://ads.example.com/soda"; }
            public String getIconUrl() { return res + R.drawable.ico_king; }
            public String getImageUrl() { return res + R.drawable.first_promo_widget; }
        });
        try {
            applovinAsked.set(0);
            ApplovinLibrary.update();
            waitFor(() -> applovinAsked.get() > 0);
            View adRow = openPanel().getChildAt(1);
            waitFor(() -> adRow.findViewById(R.id.newsTitle) != null
                    && "Soda game".equals(((TextView) adRow.findViewById(R.id.newsTitle)).getText().toString()));
            assertNotNull(((ImageView) adRow.findViewById(R.id.newsIcon)).getDrawable());
            assertNotNull(((ImageView) adRow.findViewById(R.id.placeholder)).getDrawable());
        } finally {
            nativeAds.clear(); // the ad library keeps this list: the other tests get no ad
        }
    }

    @Test
    public void tappingANewsItemOpensItsPage() throws Exception {
        ViewGroup rows = openPanel();
        NewsItem item = ((NewsView) rows.getChildAt(0)).getNewsItem();
        rows.getChildAt(0).findViewById(R.id.bottomLayout).performClick();

        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(item.getId(), intent.getStringExtra("entryId"));
        String url = "http://" + item.getLink();
        assertEquals(url, intent.getStringExtra("url"));
        NewsWebActivity page = Robolectric.buildActivity(NewsWebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void releasingTheRopeBeforeItsThresholdRollsItBack() throws Exception {
        int start = panelTop();
        pull(rope.getHeight() * 0.5f, false);
        assertEquals(start + rope.getHeight() / 2, panelTop(), 1);
        pull(rope.getHeight() * 0.5f, true);
        waitFor(() -> panelTop() < start);
        waitFor(() -> panelTop() == start);
        assertFalse(adsRope.isAdsShown());
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
    }

    @Test
    public void everyNewsItemTheServerSentShowsInOrderWithTheAdRowsBetween() throws Exception {
        ViewGroup rows = openPanel();
        // the finger scrolls the list up a row at a time: each step loads the next row
        ScrollViewEx scroll = (ScrollViewEx) adsRope.findViewById(R.id.scrollView);
        float x = scroll.getWidth() / 2f, y = scroll.getHeight() * 0.9f;
        for (int step = 0; step < 10; step++) {
            float to = y - 20 - rows.getChildAt(0).getHeight();
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - 20, 0));
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, to, 0));
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x, to, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.append(row instanceof NewsView ? ((NewsView) row).getNewsItem().getId() : "ad").append(' ');
        }
        // the server's English list for the US; an ad row is the second and every sixth from the sixth
        assertEquals("n1 ad n2 n3 n4 ad n6 n7 n8 n9 ", shown.toString());
        // AppLovin's native ads were asked for, for the ad rows' fallback
        waitFor(() -> applovinAsked.get() > 0);
    }
}
