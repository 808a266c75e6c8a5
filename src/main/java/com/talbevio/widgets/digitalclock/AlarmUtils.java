/*
 * Builds an intent that opens the device's clock or alarm app by checking a fixed list of package
 * and activity names through the PackageManager. It returns a launcher intent aimed at an
 * installed match, or null when none of the listed activities exists, so callers must check for
 * null before starting it.
 */
package com.talbevio.widgets.digitalclock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class AlarmUtils {

    public static Intent getAlarmIntent(Context context){
        final PackageManager packageManager = context.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER opens the activity as the home screen would; only the
        // component is filled in later.
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each row is {package name, activity class name}, read as index 0 and 1 in the loop.
        String[][] alarmClocks = { { "com.google.android.deskclock", "com.android.deskclock.DeskClock" }, // Originals
                { "com.google.android.deskclock", "com.android.deskclock.AlarmClock" },
                { "com.android.deskclock", "com.android.deskclock.DeskClock" },
                { "com.android.deskclock", "com.android.deskclock.AlarmClock" },
                { "com.android.alarmclock", "com.android.alarmclock.DeskClock" },
                { "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm" }, // Sony
                { "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock" },
                { "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer" },
                { "com.asus.deskclock", "com.asus.deskclock.DeskClock" }, // ASUS
                { "com.asus.alarmclock", "com.asus.alarmclock.AlarmClock" },
                { "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" }, // HTC
                { "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },// Motorola
                { "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },// Samsung
                { "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" }, { "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity" },// Lg
                { "com.lge.clock", "com.lge.clock.AlarmClockActivity" } };
        boolean foundClockImpl = false;
        // The loop never stops at a hit, so each later match overwrites the component and the
        // lowest installed row in the table wins.
        for (String[] clockImpl : alarmClocks) {
            final String packageName = clockImpl[0];
            final String className = clockImpl[1];
            try {
                // Check if activity exists
                final ComponentName cn = new ComponentName(packageName, className);
                // Serves only as an existence test: a missing activity throws
                // NameNotFoundException, which skips the two lines below.
                packageManager.getActivityInfo(cn,PackageManager.GET_META_DATA);
                alarmClockIntent.setComponent(cn);
                foundClockImpl = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("error","AlarmService couldnt retrieve activity info packageName="+packageName+" className="+className);
            }
        }

        // With no match the intent has no component, so null is returned rather than a bare
        // launcher intent.
        if(!foundClockImpl){
            alarmClockIntent = null;
        }
        return alarmClockIntent;
    }
}
