package com.talbevio.widgets.promoIconWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.talbevio.InstalledApps;
import com.talbevio.candycrushsoda.widgets.firstPromo.CCSSFirstPromoWidgetProvider;
import com.talbevio.candycrushsoda.widgets.secondPromo.CCSSSecondPromoWidgetProvider;
import com.talbevio.launcher.R;
import com.talbevio.servers.ThemeBackendServer;
import com.talbevio.widgets.promoIconWidgets.firstPromoWidget.FirstPromoWidgetProvider;
import com.talbevio.widgets.promoIconWidgets.firstPromoWidget.FirstWidgetPromoActivity;
import com.talbevio.widgets.promoIconWidgets.secondPromoWidget.SecondPromoWidgetProvider;
import com.talbevio.widgets.promoIconWidgets.secondPromoWidget.SecondWidgetPromoActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoWidgetsTest {
    private static final String SODA = "com.king.candycrushsodasaga";
    private static final String JELLY = "com.king.candycrushjellysaga";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: the loader and the widgets' campaigns are statics
        setStatic(CampaignLoader.class, "mInstance", null);
        setStatic(FirstPromoWidgetProvider.class, "mCampaign", null);
        setStatic(SecondPromoWidgetProvider.class, "mCampaign", null);
    }

    @After
    public void tearDown() throws Exception {
        setStatic(CampaignLoader.class, "mInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String shownPackage(String widget) {
        return CampaignLoader.getSharedPreferences(app).getString(widget + "PromoWidgetCampaignPackage", "");
    }

    /** The intent that a tap on the widget sends (the widget's PendingIntent, as the provider last set it). */
    private Intent tapIntent(Class<?> activity) {
        PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(app, activity).setAction(Intent.ACTION_VIEW),
                PendingIntent.FLAG_NO_CREATE);
        assertNotNull(pi);
        return shadowOf(pi).getSavedIntent();
    }

    @Test
    public void widgetsShowTheBackendsFreeCampaignsAndATapOpensTheReferralLink() throws Exception {
        ThemeBackendServer server = new ThemeBackendServer(Uri.parse(app.getString(R.string.theme_backend_url)).getPort());
        try {
            CampaignLoader.init(app);
            waitFor(() -> !shownPackage("First").isEmpty() && !shownPackage("Second").isEmpty());
        } finally {
            server.stop();
        }
        assertEquals(new HashSet<String>(Arrays.asList(SODA, JELLY)),
                new HashSet<String>(Arrays.asList(shownPackage("First"), shownPackage("Second"))));

        Intent tap = tapIntent(FirstWidgetPromoActivity.class);
        assertEquals(shownPackage("First"), tap.getStringExtra("packageName"));
        FirstWidgetPromoActivity activity = Robolectric.buildActivity(FirstWidgetPromoActivity.class, tap).create().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().startsWith("http://adtrack.example/click?linkId="));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCampaignsAWidgetShowsItsDefaultAndItsAppStartsWhenInstalled() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(CCSSSecondPromoWidgetProvider.class,
                R.layout.second_promo_widget_layout);
        Intent tap = tapIntent(SecondWidgetPromoActivity.class);
        assertEquals(JELLY, tap.getStringExtra("packageName"));

        ComponentName main = InstalledApps.install(JELLY);
        SecondWidgetPromoActivity activity = Robolectric.buildActivity(SecondWidgetPromoActivity.class, tap).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JELLY, started.getComponent().getPackageName());
    }

    @Test
    public void theChosenCampaignIsKeptAcrossRestarts() throws Exception {
        CampaignLoader.getSharedPreferences(app).edit().putInt("FirstPromoWidgetCampaignID", 1)
                .putString("FirstPromoWidgetCampaignPackage", SODA).putString("FirstPromoWidgetCampaignTitle", "Soda")
                .putString("FirstPromoWidgetCampaignRef", "http://adtrack.example/click?linkId=1")
                .putString("FirstPromoWidgetCampaignIcon", "http://localhost:8081/icons/soda.png").commit();
        ThemeBackendServer server = new ThemeBackendServer(Uri.parse(app.getString(R.string.theme_backend_url)).getPort());
        try {
            new CCSSFirstPromoWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
            waitFor(() -> SODA.equals(tapIntent(FirstWidgetPromoActivity.class).getStringExtra("packageName")));
        } finally {
            server.stop();
        }
        assertEquals(SODA, shownPackage("First"));
    }

    @Test
    public void theCheckTimerWaitsWhileAWidgetTakesACampaign() throws Exception {
        CampaignLoader.getSharedPreferences(app).edit().putLong("LastUpdate", System.currentTimeMillis())
                .putInt("CampaignsCount", 1).putInt("CampaignID0", 1).putString("CampaignPackage0", SODA)
                .putString("CampaignTitle0", "Soda").putString("CampaignRef0", "http://adtrack.example/click?linkId=1")
                .putString("CampaignIcon0", "http://localhost:8081/icons/soda.png").commit();
        final CountDownLatch saving = new CountDownLatch(1);
        final CountDownLatch saved = new CountDownLatch(1);
        final List<String> sent = new CopyOnWriteArrayList<String>();
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                if ("widget".equals(Thread.currentThread().getName())) {
                    saving.countDown();
                    try {
                        saved.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.getSharedPreferences(name, mode);
            }

            @Override
            public void sendBroadcast(Intent intent) {
                sent.add(intent.getAction());
            }
        };
        long start = System.currentTimeMillis();
        CampaignLoader loader = new CampaignLoader(context);
        setStatic(CampaignLoader.class, "mInstance", loader);
        // the campaigns as the loader holds them once loaded (its timer first runs after 5 s)
        Method load = CampaignLoader.class.getDeclaredMethod("loadCampaigns");
        load.setAccessible(true);
        load.invoke(loader);
        Field state = CampaignLoader.class.getDeclaredField("mState");
        state.setAccessible(true);
        state.set(loader, Enum.valueOf((Class) state.getType(), "IDLE"));

        Thread widget = new Thread(() -> CampaignLoader.getFreeCampaign(new DefaultCampaign()), "widget");
        widget.start();
        saving.await();
        Thread.sleep(Math.max(0, start + 6500 - System.currentTimeMillis()));
        assertTrue(sent.isEmpty());
        saved.countDown();
        widget.join();
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(CampaignLoader.ACTION_CHECK), sent);
    }
}
