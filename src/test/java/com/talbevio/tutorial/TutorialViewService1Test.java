package com.talbevio.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewService1Test {

    private static void foreground(String packageName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.pkgList = new String[] {packageName};
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void drawsItsHintsAnswersItsBroadcastsAndLeavesWhenTheChooserDoes() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        foreground("android");

        TutorialViewService1 service = Robolectric.buildService(TutorialViewService1.class).create().get();
        assertNotNull(service.mainLayout.getParent());

        app.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_HIDE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, service.mainLayout.getVisibility());
        assertEquals(TutorialViewService1.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_SHOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.mainLayout.getVisibility());

        // the user picked a home app: the chooser ("android") is gone from the foreground
        foreground("com.talbevio.candycrushsoda");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, service.mainLayout.getVisibility());
        assertEquals(TutorialViewService1.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutTheOverlayPermissionItShowsNothingAndStopsCleanly() {
        ShadowSettings.setCanDrawOverlays(false);
        TutorialViewService1 service = Robolectric.buildService(TutorialViewService1.class).create().destroy().get();
        assertNull(service.mainLayout);
    }
}
