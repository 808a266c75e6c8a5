/*
 * Finds an installed clock or alarm app by probing a fixed table of package and activity pairs,
 * and returns a launcher intent aimed at the match so a clock widget can open it. Returns null
 * when no pair in the table resolves on the device.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock.clock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlarmUtils {
        public static Intent getAlarmIntent(Context context){
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

            // Each row is {package name, fully qualified activity class}; the package can differ
            // from the class's own prefix, so both are needed to build the ComponentName.
            final String[][] alarmClocks = {
                    { "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
                    { "com.google.android.deskclock", "com.android.deskclock.AlarmClock" },
                    { "com.android.deskclock", "com.android.deskclock.DeskClock" },
                    { "com.android.deskclock", "com.android.deskclock.AlarmClock" },
                    { "com.android.alarmclock", "com.android.alarmclock.DeskClock" },
                    { "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm" },
                    { "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock" },
                    { "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer" },
                    { "com.asus.deskclock", "com.asus.deskclock.DeskClock" },
                    { "com.asus.alarmclock", "com.asus.alarmclock.AlarmClock" },
                    { "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
                    { "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },
                    { "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
                    { "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.alarm.Alarm" },
                    { "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.TabletClockPackage" },
                    { "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity" },
                    { "com.lge.clock", "com.lge.clock.AlarmClockActivity" },
                    
            };

            boolean supported = false;

            // the last installed clock implementation in the list wins
            for (final String[] clockImpl : alarmClocks) {
                final String pkg = clockImpl[0];
                final String cls = clockImpl[1];

                try {
                    final ComponentName component = new ComponentName(pkg, cls);

                    // Used only as an existence check: the returned info is discarded, and a
                    // NameNotFoundException means the pair is absent and is skipped silently.
                    packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
                    intent.setComponent(component);
                    // Once set, this stays true even if later rows fail, so a single match
                    // anywhere in the table is enough for a non-null result.
                    supported = true;
                } catch (final PackageManager.NameNotFoundException e) { }
            }

            return supported ? intent : null;
        }

    }
