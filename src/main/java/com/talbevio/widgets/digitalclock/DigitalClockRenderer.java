/*
 * Draws a digital clock widget as bitmaps. renderWidget builds the alarm, time, weekday and date
 * strings, turns each into a Bitmap through FontBitmap using the base font and the current locale,
 * and puts them into the given RemoteViews. The alarm, weekday and date bitmaps are cached
 * together with the string they were drawn from, and are redrawn only when that string changes.
 * The time bitmap is redrawn on every call. setContext must be called before rendering, because
 * the bitmap helpers and getAlarmFormat read the stored context. onLanguageChanged forces the
 * cached parts to redraw, and onDestroyed recycles all four bitmaps.
 */
package com.talbevio.widgets.digitalclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SupportedLocale;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.graphics.font.FontBitmap;
import com.talbevio.graphics.font.FontType;
import com.talbevio.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DigitalClockRenderer {
    private final static String TAG = "DigitalClockRenderer";

    /**
     * Set only through setContext. Used by the FontBitmap calls and by getAlarmFormat, separately
     * from the Context that is passed into renderWidget and the string getters.
     */
    private Context context;
    /**
     * Locale for every SimpleDateFormat, Calendar and FontBitmap call. It is set by setLocale or
     * onLanguageChanged.
     */
    private Locale curLocale;

    private Bitmap bitmapAlarmTime = null;
    /**
     * Drawable ids for the alarm frame and icon. They stay 0 while no alarm text is shown, and are
     * passed to the image views unchanged.
     */
    private int alarmFrameRes = 0;
    private int alarmIconRes = 0;

    private Bitmap bitmapTime = null;

    private Bitmap bitmapDayOfWeekBm = null;
    private Bitmap bitmapDateBm = null;

    /**
     * Picked in the alarm branch of renderWidget from one of two integer resources, depending on
     * whether alarm text is shown. The first render always sets it, because prevAlarmTime starts
     * as null.
     */
    private int timeTextSize = 0;

    /**
     * Each of these holds the last string drawn into its cached bitmap. A null value forces the
     * next renderWidget call to redraw that part.
     */
    private String prevAlarmTime = null;
    private String prevDayOfWeek = null;
    private String prevDate = null;
    /**
     * Created lazily in renderWidget. baseFont is the font used by all four bitmap helpers.
     */
    private FontType baseFont;
    private FontType smallFont;


    public void renderWidget(Context context, RemoteViews remoteViews) {
        // Each font is built once per instance, from a font name held in a string resource plus a
        // bundled font file path.
        if (baseFont == null)
            baseFont = new FontType(context.getString(R.string.widget_dc_baseFont), "fonts/consola.ttf");
        if (smallFont == null)
            smallFont = new FontType(context.getString(R.string.widget_dc_smallFont), "fonts/consola.ttf");


        // A tap on the widget opens the alarm intent only when AlarmUtils returns one. Otherwise
        // no click handler is set.
        Intent alarmIntent = AlarmUtils.getAlarmIntent(context);
        if( alarmIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.WidgetDigitalClock, PendingIntent.getActivity(
                    context, 0, alarmIntent, 0));
        }
        String curAlarmText = getAlarmTime(context);
        // getAlarmTime returns an empty string when no alarm is pending, so "no alarm" is also a
        // cached state. For example, if the text stays "07:30 Monday" across calls, the old bitmap
        // and resource ids are reused.
        if (prevAlarmTime == null || !prevAlarmTime.equals(curAlarmText)) {
            // The old bitmap is recycled before its field is replaced, so each alarm text holds at
            // most one live bitmap.
            Utils.recycleBitmap(bitmapAlarmTime);

            if (!TextUtils.isEmpty(curAlarmText)) {
                int alarmTextSize = context.getResources().getInteger(R.integer.widget_dc_alarm_text_size);
                int alarmBorderSize = context.getResources().getInteger(R.integer.widget_dc_alarm_border);
                int alarmFontColor = context.getResources().getColor(R.color.widget_dc_alarm);
                int alarmBorderColor = context.getResources().getColor(R.color.widget_dc_alarm_border);
                bitmapAlarmTime = getBitmapAlarmTime(curAlarmText, alarmFontColor, alarmTextSize, alarmBorderColor, alarmBorderSize);
                alarmFrameRes = R.drawable.widget_dc_bg_alarm;
                alarmIconRes = R.drawable.widget_dc_alarm_ico;
                // The time text size changes with the alarm state, so it is only recomputed here
                // when the alarm text changes.
                timeTextSize = context.getResources().getInteger(R.integer.widget_dc_time_text);
            } else
                  {
                bitmapAlarmTime = null;
                alarmIconRes = 0;
                alarmFrameRes = 0;
                timeTextSize = context.getResources().getInteger(R.integer.widget_dc_time_text_single);
            }

            prevAlarmTime = curAlarmText;
        }
        // These three views are set on every call, even from cached values, so the RemoteViews
        // passed in always carries all the images.
        remoteViews.setImageViewResource(R.id.digitalclock_widget_alarm_frame, alarmFrameRes);
        remoteViews.setImageViewResource(R.id.digitalclock_widget_alarm_icon, alarmIconRes);
        remoteViews.setImageViewBitmap(R.id.digitalclock_widget_alarm_text, bitmapAlarmTime);

        int timeTextBorderSize = context.getResources().getInteger(R.integer.widget_dc_time_text_stroke);
        int fontColor = context.getResources().getColor(R.color.widget_dc_time);
        int borderColor = context.getResources().getColor(R.color.widget_dc_time_border);
        // The time changes every minute, so its bitmap is not cached. The previous one is recycled
        // first.
        Utils.recycleBitmap(bitmapTime);
        bitmapTime = getBitmapTime(getTime(context), fontColor, timeTextSize, borderColor, timeTextBorderSize);
        remoteViews.setImageViewBitmap(R.id.digitalclock_widget_time_text, bitmapTime);

        String curDayOfWeek = getDayOfWeek(context);

        // The weekday bitmap is rebuilt only when the formatted name differs from the last one,
        // which normally happens once a day or after onLanguageChanged.
        if (prevDayOfWeek == null || !prevDayOfWeek.equals(curDayOfWeek)) {
            Utils.recycleBitmap(bitmapDayOfWeekBm);
            prevDayOfWeek = curDayOfWeek;
            int dayTextSize = context.getResources().getInteger(R.integer.widget_dc_day_text);
            int dayBorderSize = context.getResources().getInteger(R.integer.widget_dc_day_border);
            int dayFontColor = context.getResources().getColor(R.color.widget_dc_day);
            int dayBorderColor = context.getResources().getColor(R.color.widget_dc_day_border);

            bitmapDayOfWeekBm = getBitmapDay(curDayOfWeek, dayFontColor, dayTextSize, dayBorderColor, dayBorderSize);

        }
        remoteViews.setImageViewBitmap(R.id.digitalclock_widget_day_text, bitmapDayOfWeekBm);

        String curDate = getDate(context);
        // The date bitmap follows the same caching rule as the weekday: it is redrawn only when
        // the formatted date text changes.
        if (prevDate == null || !prevDate.equals(curDate)) {
            prevDate = curDate;
            Utils.recycleBitmap(bitmapDateBm);
            int dateTextSize = context.getResources().getInteger(R.integer.widget_dc_date_text);
            int dateBorderSize = context.getResources().getInteger(R.integer.widget_dc_date_border);
            int dateFontColor = context.getResources().getColor(R.color.widget_dc_date);
            int dateBorderColor = context.getResources().getColor(R.color.widget_dc_date_border);

            bitmapDateBm = getBitmapDate(curDate, dateFontColor, dateTextSize, dateBorderColor, dateBorderSize);
        }
        remoteViews.setImageViewBitmap(R.id.digitalclock_widget_date_text, bitmapDateBm);
    }


    /**
     * This helper and the three below work the same way. A positive borderSize draws outlined text
     * with borderColor, while zero or less draws plain text, always with baseFont, the stored
     * context and curLocale.
     */
    protected Bitmap getBitmapAlarmTime(String alarmTime, int curTextColor, int fontSize, int borderColor, int borderSize) {
        if (borderSize > 0)
            return FontBitmap.getFontBitmapWithBorder(context, alarmTime, curTextColor, borderColor, fontSize, borderSize, baseFont, curLocale);
        else
            return FontBitmap.getFontBitmap(context, alarmTime, curTextColor, fontSize, baseFont, curLocale);
    }

    protected Bitmap getBitmapTime(String text, int curTextColor, int fontSize, int borderColor, int borderSize) {
        if (borderSize > 0)
            return FontBitmap.getFontBitmapWithBorder(context, text, curTextColor, borderColor, fontSize, borderSize, baseFont, curLocale);
        else
            return FontBitmap.getFontBitmap(context, text, curTextColor, fontSize, baseFont, curLocale);
    }

    protected Bitmap getBitmapDate(String text, int curTextColor, int fontSize, int borderColor, int borderSize) {
        if (borderSize > 0)
            return FontBitmap.getFontBitmapWithBorder(context, text, curTextColor, borderColor, fontSize, borderSize, baseFont, curLocale);
        else
            return FontBitmap.getFontBitmap(context, text, curTextColor, fontSize, baseFont, curLocale);
    }


    protected Bitmap getBitmapDay(String text, int curTextColor, int fontSize, int borderColor, int borderSize) {
        if (borderSize > 0)
            return FontBitmap.getFontBitmapWithBorder(context, text, curTextColor, borderColor, fontSize, borderSize, baseFont, curLocale);
        else
            return FontBitmap.getFontBitmap(context, text, curTextColor, fontSize, baseFont, curLocale);
    }


    /**
     * Clearing the three cached strings makes the next renderWidget redraw the alarm, weekday and
     * date in the new locale. The time is redrawn anyway.
     */
    public void onLanguageChanged(Locale locale) {
        curLocale = locale;
        prevAlarmTime = null;
        prevDayOfWeek = null;
        prevDate = null;
    }

    /**
     * Recycles every bitmap this renderer has cached.
     */
    public void onDestroyed() {
        Utils.recycleBitmap(bitmapAlarmTime);
        Utils.recycleBitmap(bitmapTime);
        Utils.recycleBitmap(bitmapDayOfWeekBm);
        Utils.recycleBitmap(bitmapDateBm);
    }


    /** Locale */
    public void setLocale(Locale loc) {
        this.curLocale = loc;
    }

    public Locale getLocale() {
        return curLocale;
    }

    /**
     * Context
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    protected String getDayOfWeek(Context context) {
        // "EEEE" gives the full weekday name in curLocale, and the first character is then
        // upper-cased. For example, a French locale gives "lundi", which becomes "Lundi".
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", curLocale);
        String sDayOfWeek = sdf.format(Calendar.getInstance(curLocale).getTime());
        return sDayOfWeek.replaceFirst(sDayOfWeek.substring(0, 1), sDayOfWeek.substring(0, 1).toUpperCase());
    }

    protected String getDate(Context context) {
        // Gives a two-digit day and the standalone full month name, for example "05 March" in an
        // English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL", curLocale);
        String date = sdf.format(Calendar.getInstance(curLocale).getTime());
        return date;
    }

    protected String getTime(Context context) {
        SimpleDateFormat timeformat;

        // Follows the device's 12/24-hour setting for the passed context. For example, 14:05
        // becomes "02:05 PM" in 12-hour mode or "14:05" in 24-hour mode.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            //12 hour format
            timeformat = new SimpleDateFormat("hh:mm aa", curLocale);
        } else {
            timeformat = new SimpleDateFormat("HH:mm", curLocale);
        }
        String time = timeformat.format(Calendar.getInstance(curLocale).getTime());
        return time;

    }


    /**
     * Returns "" when no alarm is found. On Lollipop and later, the next alarm clock's trigger
     * time is formatted as the alarm pattern plus the full weekday, for example "07:30 Monday".
     * Any exception from getNextAlarmClock is swallowed and treated as no alarm.
     */
    protected String getAlarmTime(Context context) {
        String result = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long nextAlarm = 0;
            if (am != null) {
                try {
                    AlarmManager.AlarmClockInfo aci = am.getNextAlarmClock();
                    if (aci != null)
                        nextAlarm = aci.getTriggerTime();
                }catch (Exception e){}
            }
            // Only alarms still in the future are shown.
            if (nextAlarm > 0 && nextAlarm > System.currentTimeMillis()) {
                SimpleDateFormat timeformat = new SimpleDateFormat(getAlarmFormat(curLocale).toPattern() + " EEEE", curLocale);
                result = timeformat.format(new Date(nextAlarm));
            }
        } else {
            // Before Lollipop, the system only offers an already formatted string, expected to
            // look like "<day> <time>". It is parsed and then formatted again in curLocale.
            String nextAlarm = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
            if (!TextUtils.isEmpty(nextAlarm)) {
                Date curTime = null;
                Locale systemLocale = SupportedLocale.getSystemLocale(context);

                // The limit of 2 keeps an AM/PM suffix together with the time. For example, "Mon
                // 7:30 AM" splits into "Mon" and "7:30 AM".
                String[] split = nextAlarm.split(" ", 2);
                String aux = "";
                for (int i = 0; i < split.length; i++)
                    aux += split[i] + " // ";
                curTime = Calendar.getInstance(curLocale).getTime();
                // The weekday is tried in curLocale first, then English, then the system locale,
                // because the settings string may use any of these.
                Date alarmdayOfWeek = getDateDayOfWeek(curLocale, split[0]);
                if (alarmdayOfWeek == null)
                    alarmdayOfWeek = getDateDayOfWeek(Locale.ENGLISH, split[0]);

                if (alarmdayOfWeek == null)
                    alarmdayOfWeek = getDateDayOfWeek(systemLocale, split[0]);

                if (alarmdayOfWeek != null) {

                    SimpleDateFormat newformatter = new SimpleDateFormat("EEEE", curLocale);
                    // Only the weekday of the parsed Date matters. Formatting it back with "EEEE"
                    // gives the full name in curLocale, so "Mon" becomes "Monday".
                    String dayOfweek = newformatter.format(alarmdayOfWeek);
                    String sTime = "";
                    Date time = null;
                    // The time is tried in the same three locales and formatted again with the
                    // alarm format. If it cannot be parsed, the result has only the weekday part.
                    time = getTime(curLocale, split[1]);
                    if (time == null)
                        time = getTime(Locale.ENGLISH, split[1]);
                    if (time == null)
                        time = getTime(systemLocale, split[1]);
                    if (time != null) {
                        SimpleDateFormat timeformat = getAlarmFormat(curLocale);
                        sTime = timeformat.format(time);
                    }
                    result = sTime;
                    // The weekday is appended unless the alarm falls on today's weekday at a later
                    // hour or minute. For example, at Monday 06:00 an alarm "Mon 07:30" shows
                    // "07:30", while "Mon 05:00" shows "05:00 Monday".
                    boolean abbDay = true;
                    if (time != null && alarmdayOfWeek.getDay() == curTime.getDay()) {
                        if (time.getHours() > curTime.getHours())
                            abbDay = false;
                        else if (time.getHours() == curTime.getHours() && time.getMinutes() > curTime.getMinutes())
                            abbDay = false;
                    }
                    if (abbDay)
                        result += " " + dayOfweek;

                }
            }
        }
        return result;
    }

    /**
     * Parses an abbreviated weekday name. Returns null when the text does not match in the given
     * locale, so the caller can try the next locale.
     */
    protected Date getDateDayOfWeek(Locale locale, String strDayOfWeek) {
        Date parsed = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE", locale);
            parsed = formatter.parse(strDayOfWeek);
        } catch (Exception e) {
        }

        return parsed;
    }


    /**
     * Parses the text with the alarm format for the given locale. Returns null on a parse failure
     * after printing the stack trace.
     */
    protected Date getTime(Locale locale, String currentTime) {
        Date time = null;

        SimpleDateFormat timeformat;
        timeformat = getAlarmFormat(locale);

        try {
            time = timeformat.parse(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    protected SimpleDateFormat getAlarmFormat(Locale locale) {
        SimpleDateFormat timeformat;
        // The 12/24-hour choice comes from the stored context, not from the locale argument. The
        // locale only affects localized parts such as the AM/PM marker.
        if (!android.text.format.DateFormat.is24HourFormat(this.getContext())) {
            //12 hour format
            timeformat = new SimpleDateFormat("hh:mm aa", locale);
        } else {
            timeformat = new SimpleDateFormat("HH:mm", locale);
        }

        return timeformat;
    }
}
