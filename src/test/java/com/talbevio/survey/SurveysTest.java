package com.talbevio.survey;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.servers.ThemeBackendServer;
import com.talbevio.settings.Settings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
    private static final long HOUR = 1000 * 60 * 60;
    private static final String ONE_SURVEY = "{\"survey\":[{\"id\":\"s1\",\"step\":0,\"message\":\"Like the candy?\","
            + "\"buttons\":[{\"name\":\"Yes\",\"stepSwitch\":1,\"answerId\":\"yes\"}]}]}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetPools();
    }

    private static void resetPools() throws Exception {
        for (Class<?> pool : new Class<?>[]{SurveysPool.class, SurveyAnswersPool.class}) {
            Field instance = pool.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void cacheSurveys(String json) {
        app.getSharedPreferences(SurveysPool.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString("cache", json).commit();
    }

    private ThemeBackendServer startBackend() throws Exception {
        return new ThemeBackendServer(Uri.parse(app.getString(R.string.theme_backend_url)).getPort());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void clickButton(Dialog dialog, int index) {
        ((LinearLayout) dialog.findViewById(R.id.surveyDialogLayoutButton)).getChildAt(index).performClick();
    }

    @Test
    public void invitationAppearsOnceAfterItsTimeAndNoIsKept() {
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SurveyDialog);

        SurveyDialog.setSurveyLastTime(app, System.currentTimeMillis() - 13 * HOUR);
        launcher.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SurveyDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonNo).performClick();
        assertFalse(dialog.isShowing());

        SurveyDialog.setSurveyLastTime(app, System.currentTimeMillis() - 13 * HOUR);
        launcher.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(SurveyStatus.Status.NOT_ANSWERED, SurveyStatus.getSurveyStatus(app));
    }

    @Test
    public void answersStepThroughTheBackendsSurveysAndReachItsSendSurvey() throws Exception {
        ThemeBackendServer backend = startBackend();
        try {
            ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
            waitFor(() -> SurveysPool.getInstance().isLoaded());
            assertEquals(2, SurveysPool.getInstance().getSurveyCount());

            SurveyDialog.setSurveyLastTime(app, System.currentTimeMillis() - 13 * HOUR);
            launcher.pause().resume();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
            Dialog first = ShadowDialog.getLatestDialog();
            assertEquals("Which widgets do you use?", ((TextView) first.findViewById(R.id.surveyDialogTextView)).getText().toString());
            ((CheckBox) ((LinearLayout) first.findViewById(R.id.surveyDialogLayoutCheckBox)).getChildAt(0)).setChecked(true);
            clickButton(first, 0);
            assertEquals(SurveyStatus.Status.ANSWERED, SurveyStatus.getSurveyStatus(app));

            Dialog second = ShadowDialog.getLatestDialog();
            assertNotSame(first, second);
            ((EditText) second.findViewById(R.id.surveyDialogText)).setText("More candy");
            clickButton(second, 0);
            waitFor(() -> SurveyStatus.getSurveyStatus(app) == SurveyStatus.Status.SENT);

            // the backend kept both answers: it offers this client no survey any more
            resetPools();
            SurveyStatus.setSurveyStatus(app, SurveyStatus.Status.NOT_ANSWERED);
            cacheSurveys(null);
            SurveysPool.getInstance().loadSurveys(app);
            waitFor(() -> SurveysPool.getInstance().isLoaded());
            assertEquals(0, SurveysPool.getInstance().getSurveyCount());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void reminderAfterItsIntervalOpensTheSurvey() {
        cacheSurveys(ONE_SURVEY);
        SurveysNotification.setSurveyLastTime(app, System.currentTimeMillis() - 6 * HOUR);
        Robolectric.buildActivity(Launcher.class).setup();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));

        SurveysNotificationActivity activity = Robolectric.buildActivity(SurveysNotificationActivity.class, tap).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, notifications.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SurveyAnswerDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Like the candy?", ((TextView) dialog.findViewById(R.id.surveyDialogTextView)).getText().toString());
    }

    @Test
    public void timingRules() {
        Robolectric.buildActivity(Launcher.class).setup();
        long now = System.currentTimeMillis();
        // the first look starts the clocks: the invitation after 12 hours, the reminder after 2
        assertEquals(now, SurveyDialog.getSurveyLastTime(app), 10000);
        assertEquals(now - 4 * HOUR, SurveysNotification.getSurveyLastTime(app), 10000);

        SurveysPool.getInstance().setLoaded(true);
        SurveyDialog.setSurveyLastTime(app, now - 11 * HOUR);
        SurveysNotification.setSurveyLastTime(app, now - 5 * HOUR);
        SurveyDialog.showDialog(app);
        SurveysNotification.getInstance().showNotification(app);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // past their time, neither comes for an A/B option above 0 (dialog) or once answered (both)
        SurveyDialog.setSurveyLastTime(app, now - 13 * HOUR);
        Settings.getSharedPrefs(app).edit().putInt("SETTING_A_B_OPTION", 1).commit();
        SurveyDialog.showDialog(app);
        assertNull(ShadowDialog.getLatestDialog());
        Settings.getSharedPrefs(app).edit().putInt("SETTING_A_B_OPTION", 0).commit();
        SurveyStatus.setSurveyStatus(app, SurveyStatus.Status.ANSWERED);
        SurveysNotification.setSurveyLastTime(app, now - 7 * HOUR);
        SurveyDialog.showDialog(app);
        SurveysNotification.getInstance().showNotification(app);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void cachedSurveyListLoadsWithoutTheBackend() {
        cacheSurveys(ONE_SURVEY);
        SurveysPool.getInstance().loadSurveys(app);
        assertTrue(SurveysPool.getInstance().isLoaded());
        assertEquals("s1", SurveysPool.getInstance().getSurvey(0).getId());
    }

    @Test
    public void storedAnswersAreSentAtTheNextStartAndASentStatusLoadsNothing() throws Exception {
        SurveyAnswer answer = new SurveyAnswer();
        answer.surveyID = "ccs-1";
        answer.message = "";
        answer.answers.add("weather");
        SurveyAnswersPool.getInstance().addSurveyAnswer(answer);
        SurveyAnswersPool.getInstance().cacheAnswers(app);
        SurveyStatus.setSurveyStatus(app, SurveyStatus.Status.ANSWERED);
        resetPools();
        ThemeBackendServer backend = startBackend();
        try {
            SurveysPool.getInstance().loadSurveys(app);
            waitFor(() -> SurveyStatus.getSurveyStatus(app) == SurveyStatus.Status.SENT);
        } finally {
            backend.stop();
        }

        cacheSurveys(ONE_SURVEY);
        SurveysPool.getInstance().loadSurveys(app);
        assertFalse(SurveysPool.getInstance().isLoaded());
    }
}
