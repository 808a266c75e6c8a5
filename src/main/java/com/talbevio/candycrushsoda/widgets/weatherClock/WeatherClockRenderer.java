/*
 * Draws the weather clock widget's text as bitmaps and puts them into a RemoteViews: the time with
 * an optional am/pm marker, the next alarm, the day name and the date. Unless lite mode is
 * requested, it also draws the city, temperature, a two-line weather status and an icon. Callers
 * set the context and locale first through setContext and setLocale, because the text drawing and
 * alarm formatting read those fields rather than renderWidget's argument. prepareWeather must run
 * before any non-lite render. Each drawn image is kept in a field, and the old one goes to
 * Utils.recycleBitmap before it is replaced; alarm, day and date images are redrawn only when
 * their text changes.
 */
package com.talbevio.candycrushsoda.widgets.weatherClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SupportedLocale;
import android.view.View;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.candycrushsoda.R;
import com.talbevio.candycrushsoda.widgets.weatherClock.clock.AlarmUtils;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastLocation;
import com.talbevio.candycrushsoda.widgets.weatherClock.weather.LastWeather;
import com.talbevio.graphics.font.FontBitmap;
import com.talbevio.graphics.font.FontType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherClockRenderer {

    /**
     * Context used by getTextBitmap and getAlarmFormat; it is set by setContext, separately from
     * the context passed into renderWidget.
     */
    private Context context;

    /**
     * Locale for every formatter and text bitmap; replaced by setLocale or onLanguageChanged.
     */
    private Locale curLocale;

    /**
     * Fonts are built on the first renderWidget call and reused after that.
     */
    private FontType candyFont;
    private FontType americanFont;
    private FontType robotoFont;

    // TIME
    private Bitmap bitmapTime = null;
    private Bitmap bitmapAmPm = null;

    // ALARM
    private Bitmap bitmapAlarmTime = null;
    private String prevAlarmTime = null;

    private int alarmTimeBg = 0;
    /**
     * Drawable id shown in the alarm icon view; 0 when no upcoming alarm text exists.
     */
    private int alarmTimeIcon = 0;

    // DATE
    private Bitmap bitmapDate = null;
    /**
     * Last date text drawn; renderDate skips redrawing while it matches, and onLanguageChanged
     * clears it to force a redraw.
     */
    private String prevDate = null;

    // DAY
    private Bitmap bitmapDay = null;
    /**
     * Last day-name text drawn, compared the same way as prevDate.
     */
    private String prevDay = null;

    // WEATHER
    private Bitmap bitmapCity = null;
    private Bitmap bitmapDegrees = null;
    private Bitmap bitmapStatus = null;
    private Bitmap bitmapStatusSupport = null;
    private Bitmap bitmapIcon = null;

    private PendingIntent pendingIntent;
    private LastLocation lastLocation;
    private String currentStateString = null;

    /**
     * Stores the click intent and location that renderWeather reads; a non-lite render before this
     * call finds lastLocation null.
     */
    public void prepareWeather(String state, PendingIntent intent,
                               LastLocation location) {
        this.currentStateString = state;
        this.pendingIntent = intent;
        this.lastLocation = location;
    }

    /**
     * Draws alarm, time and date on every call, then the weather parts only when isLite is false.
     */
    public void renderWidget(Context context, RemoteViews remoteViews, boolean isLite) {

        if (candyFont == null) {
            candyFont = new FontType("fonts/CANDY.TTF",
                    "fonts/consola.ttf");
        }

        if (americanFont == null) {
            americanFont = new FontType("fonts/AmericanTypewriterStd-Bold.otf",
                    "fonts/consola.ttf");
        }

        if (robotoFont == null) {
            robotoFont = new FontType("fonts/Roboto-Regular.ttf", "fonts/consola.ttf");
        }

        renderAlarm(context, remoteViews);
        renderTime(context, remoteViews);
        renderDate(context, remoteViews);

        if (!isLite) {
            renderWeather(context, remoteViews);
        }


    }

    /**
     * The time bitmap is redrawn on every call, unlike the date and alarm bitmaps.
     */
    private void renderTime(Context context, RemoteViews remoteViews) {
        Utils.recycleBitmap(bitmapTime);

        int fontColor = context.getResources().getColor(R.color.widget_weather_clock_time);
        int borderColor = context.getResources().getColor(R.color.widget_weather_clock_time_border);

        int textSize;
        int borderSize;

        // In 12-hour mode the smaller time size is used, leaving room for the am/pm image beside
        // it.
        if (getAmPm(context) == null) {
            textSize = context.getResources().getInteger(R.integer.widget_weather_clock_time);
        } else {
            textSize = context.getResources().getInteger(R.integer.widget_weather_clock_time_small);
        }

        borderSize = context.getResources().getInteger(R.integer.widget_weather_clock_time_border);

        String timeText = getTime(context);
        bitmapTime = getTextBitmap(timeText, fontColor, textSize, borderColor, borderSize, candyFont);

        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_time_text, bitmapTime);

        if (getAmPm(context) != null) {
            Utils.recycleBitmap(bitmapAmPm);

            fontColor = context.getResources().getColor(R.color.widget_weather_clock_am_pm);
            borderColor = context.getResources().getColor(R.color.widget_weather_clock_am_pm_border);

            textSize = context.getResources().getInteger(R.integer.widget_weather_clock_am_pm);
            borderSize = context.getResources().getInteger(R.integer.widget_weather_clock_am_pm_border);

            String ampmText = getAmPm(context);
            bitmapAmPm = getTextBitmap(ampmText, fontColor, textSize, borderColor, borderSize, candyFont);

            remoteViews.setImageViewBitmap(R.id.widget_weather_clock_time_am_pm, bitmapAmPm);
            remoteViews.setViewVisibility(R.id.widget_weather_clock_time_am_pm, View.VISIBLE);

        } else {
            remoteViews.setViewVisibility(R.id.widget_weather_clock_time_am_pm, View.GONE);
        }

    }

    private String getTime(Context context) {
        SimpleDateFormat timeformat;

        // The 12-hour pattern pads the hour to two digits, so 13:05 shows as "01:05".
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            timeformat = new SimpleDateFormat("hh:mm", curLocale);
        } else {
            timeformat = new SimpleDateFormat("HH:mm", curLocale);
        }

        return timeformat.format(Calendar.getInstance(curLocale).getTime());
    }

    private String getAmPm(Context context) {
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            SimpleDateFormat timeformat = new SimpleDateFormat("aa", curLocale);
            // The locale's marker is lowercased, so English "PM" becomes "pm"; 24-hour mode
            // returns null, which hides the marker view.
            return timeformat.format(Calendar.getInstance(curLocale).getTime()).toLowerCase();
        }
        return null;
    }

    private void renderAlarm(Context context, RemoteViews remoteViews) {
        Intent alarmClockIntent = AlarmUtils.getAlarmIntent(context);
        if (alarmClockIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.WidgetWeatherClockAlarm,
                    PendingIntent.getActivity(context, 0, alarmClockIntent, 0));
        }
        String alarmTime = getAlarmTime(context);
        // The alarm bitmap and its visibility are rebuilt only when the text differs from
        // prevAlarmTime or that field is null.
        if ((this.prevAlarmTime == null) || (!this.prevAlarmTime
                .equals(alarmTime))) {
            Utils.recycleBitmap(bitmapAlarmTime);

            // An empty alarm text hides the whole alarm block and clears the icon id.
            if (!TextUtils.isEmpty(alarmTime)) {
                int textSize = context.getResources().getInteger(
                        R.integer.widget_weather_clock_alarm);
                int fontColor = context.getResources().getColor(
                        R.color.widget_weather_clock_alarm);
                bitmapAlarmTime = getTextBitmap(alarmTime, fontColor, textSize,
                        americanFont);
                alarmTimeBg = R.drawable.widget_alarm_frame;
                alarmTimeIcon = R.drawable.widget_ico_alarm;

                remoteViews.setViewVisibility(R.id.WidgetWeatherClockAlarmBlock, View.VISIBLE);
            } else {
                bitmapAlarmTime = null;

                alarmTimeBg = 0;
                alarmTimeIcon = 0;

                remoteViews.setViewVisibility(R.id.WidgetWeatherClockAlarmBlock, View.GONE);
            }
        }

        remoteViews.setImageViewResource(R.id.widget_weather_clock_alarm_icon, alarmTimeIcon);
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_alarm_text, bitmapAlarmTime);
    }

    /**
     * Returns the next alarm as display text, or "" when there is none. On Lollipop and later it
     * formats the trigger time from AlarmManager with the alarm pattern plus the full day name,
     * e.g. "07:30 AM Monday" in 12-hour English. Older versions parse the NEXT_ALARM_FORMATTED
     * system setting as a day name followed by a time.
     */
    protected String getAlarmTime(Context context) {

        String result = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            long alarmTime = 0;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // If getNextAlarmClock throws, alarmTime stays 0 and the result stays "".
                try {
                    AlarmManager.AlarmClockInfo alarmClockInfo = am.getNextAlarmClock();
                    if (alarmClockInfo != null)
                        alarmTime = alarmClockInfo.getTriggerTime();
                } catch (Exception ex) {
                }

            }

            // Zero or past trigger times produce no text.
            if (alarmTime > 0 && alarmTime > System.currentTimeMillis()) {
                SimpleDateFormat dateformat = new SimpleDateFormat(getAlarmFormat(curLocale).toPattern() + " EEEE", curLocale);
                result = dateformat.format(new Date(alarmTime));
            }
        } else {

            String alarmStr = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
            if (!TextUtils.isEmpty(alarmStr)) {
                Locale systemLocale = SupportedLocale.getSystemLocale(context);
                // The limit of 2 keeps everything after the first space together, so "Tuesday 7:30
                // AM" gives "Tuesday" and "7:30 AM".
                String[] parts = alarmStr.split(" ", 2);

                String joinedParts = "";

                for (int i = 0; i < parts.length; i++) {
                    joinedParts += parts[i] + " // ";
                }

                Date curTime = Calendar.getInstance(curLocale).getTime();

                // The day name is tried in the current locale, then English, then the system
                // locale; the first successful parse wins.
                Date datedayOfWeek = getDateDayOfWeek(curLocale, parts[0]);
                if (datedayOfWeek == null)
                    datedayOfWeek = getDateDayOfWeek(Locale.ENGLISH, parts[0]);
                if (datedayOfWeek == null)
                    datedayOfWeek = getDateDayOfWeek(systemLocale, parts[0]);

                if (datedayOfWeek != null) {
                    SimpleDateFormat newformatter = new SimpleDateFormat("EEEE", curLocale);
                    String dayOfweek = newformatter.format(datedayOfWeek);
                    String timeStr = "";

                    // The time is parsed with the same three-locale fallback and reformatted in
                    // the current locale's alarm pattern.
                    Date timeDate = getTime(curLocale, parts[1]);
                    if (timeDate == null)
                        timeDate = getTime(Locale.ENGLISH, parts[1]);
                    if (timeDate == null)
                        timeDate = getTime(systemLocale, parts[1]);

                    if (timeDate != null) {
                        SimpleDateFormat timeformat = getAlarmFormat(curLocale);
                        timeStr = timeformat.format(timeDate);
                    }

                    result = timeStr;

                    // The day name is left off only when the alarm falls on today's weekday and
                    // later than now. For example, at Tuesday 06:00 an alarm of "Tuesday 07:30"
                    // shows "07:30", while "Tuesday 05:00" shows "05:00 Tuesday".
                    boolean abbDay = true;

                    // getDay compares only weekdays; the parsed day date carries no real calendar
                    // date.
                    if (timeDate != null && datedayOfWeek.getDay() == curTime.getDay()) {
                        if (timeDate.getHours() > curTime.getHours()) abbDay = false;
                        else if (timeDate.getHours() == curTime.getHours() && timeDate.getMinutes() > curTime.getMinutes()) abbDay = false;
                    }

                    if (abbDay)
                        result += " " + dayOfweek;
                }
            }
        }

        return result;
    }

    /**
     * Parses the time with the alarm pattern for the given locale and returns null if parsing
     * fails.
     */
    protected Date getTime(Locale locale, String timeText) {
        SimpleDateFormat timeformat = getAlarmFormat(locale);

        Date time = null;
        try {
            time = timeformat.parse(timeText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Reads the 24-hour setting from the stored context field, not from a parameter. The 12-hour
     * pattern includes the am/pm marker, so "7:30 AM" parses while a bare "7:30" does not.
     */
    protected SimpleDateFormat getAlarmFormat(Locale locale) {
        SimpleDateFormat timeformat;
        if (!android.text.format.DateFormat.is24HourFormat(getContext())) {
            timeformat = new SimpleDateFormat("hh:mm aa", locale);
        } else {
            timeformat = new SimpleDateFormat("HH:mm", locale);
        }

        return timeformat;
    }

    /**
     * Returns null when the name does not parse as a weekday in that locale, which lets the caller
     * try the next locale.
     */
    protected Date getDateDayOfWeek(Locale locale, String dayName) {
        Date dayOfWeekDate = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE", locale);
            dayOfWeekDate = formatter.parse(dayName);
        } catch (Exception ex) {
        }

        return dayOfWeekDate;
    }

    /**
     * Day name and date are each rebuilt only when their text changes, but both bitmaps are set on
     * the RemoteViews on every call.
     */
    private void renderDate(Context context, RemoteViews remoteViews) {
        String text = getDay(context);
        if ((this.prevDay == null) || (!this.prevDay.equals(text))) {
            this.prevDay = text;

            Utils.recycleBitmap(bitmapDay);

            int textSize = context.getResources().getInteger(R.integer.widget_weather_clock_day);
            int fontColor = context.getResources().getColor(R.color.widget_weather_clock_day);

            bitmapDay = getTextBitmap(text, fontColor, textSize, americanFont);
        }
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_day_text, bitmapDay);

        text = getDate(context);
        if ((this.prevDate == null) || (!this.prevDate.equals(text))) {
            this.prevDate = text;

            Utils.recycleBitmap(bitmapDate);

            int textSize = context.getResources().getInteger(R.integer.widget_weather_clock_date);
            int fontColor = context.getResources().getColor(R.color.widget_weather_clock_date);

            bitmapDate = getTextBitmap(text, fontColor, textSize, americanFont);

        }
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_date_text, bitmapDate);
    }

    private String getDate(Context context) {
        // The date layout follows the device's date-format setting rather than curLocale; only the
        // calendar instance uses curLocale.
        DateFormat dateformat = android.text.format.DateFormat.getDateFormat(context);

        return dateformat.format(Calendar.getInstance(curLocale).getTime());
    }

    private String getDay(Context context) {
        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE", curLocale);

        return dateformat.format(Calendar.getInstance(curLocale).getTime());
    }

    /**
     * Redraws city, temperature, status and icon on every call from the data in lastLocation, and
     * sends both weather halves' clicks to the stored pendingIntent.
     */
    private void renderWeather(Context context, RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.WidgetWeatherClockWeatherLeft,
                pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.WidgetWeatherClockWeatherRight,
                pendingIntent);

        LastWeather weatherInfo = lastLocation.getWeather();

        // CITY
        Utils.recycleBitmap(bitmapCity);

        String cityText = lastLocation.getCity();

        int textSize = context.getResources().getInteger(R.integer.widget_weather_clock_city);
        int fontColor = context.getResources().getColor(R.color.widget_weather_clock_city);

        // City names longer than 20 characters switch to the smaller size.
        if (cityText.length() > 20) {
            textSize = context.getResources().getInteger(R.integer.widget_weather_clock_city_small);
        }

        bitmapCity = getTextBitmap(cityText, fontColor, textSize, robotoFont);
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_city, bitmapCity);

        // DEGREES
        Utils.recycleBitmap(bitmapDegrees);

        String degreesText = weatherInfo.getTemperature();

        // An empty temperature is shown as the fixed text "0°C".
        if (degreesText.equals("")) {
            degreesText = "0°C";
        }

        textSize = context.getResources().getInteger(R.integer.widget_weather_clock_degrees);
        int borderSize = context.getResources().getInteger(R.integer.widget_weather_clock_degrees_border);

        fontColor = context.getResources().getColor(R.color.widget_weather_clock_degrees);
        int borderColor = context.getResources().getColor(R.color.widget_weather_clock_degrees_border);

        bitmapDegrees = getTextBitmap(degreesText, fontColor, textSize, borderColor, borderSize, americanFont);
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_degree, bitmapDegrees);

        // STATUS
        Utils.recycleBitmap(bitmapStatus);

        String statusText = weatherInfo.getWeatherStatus();

        if (statusText.equals("")) {
            statusText = "Cloudly";
        }

        textSize = context.getResources().getInteger(R.integer.widget_weather_clock_status);
        fontColor = context.getResources().getColor(R.color.widget_weather_clock_status);

        // The status is split over two lines
        if (statusText.length() > 12 || !optimizeString(statusText, false).equals("")) {
            // long or multi-word statuses use a smaller text size
            textSize = context.getResources().getInteger(R.integer.widget_weather_clock_status_small);
        }

        bitmapStatus = getTextBitmap(optimizeString(statusText, true), fontColor, textSize, americanFont);
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_status, bitmapStatus);

        bitmapStatusSupport = getTextBitmap(optimizeString(statusText, false), fontColor, textSize, americanFont);
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_status_support, bitmapStatusSupport);

        // ICON
        Utils.recycleBitmap(bitmapIcon);

        String iconNameStr = weatherInfo.getWeatherIcon();

        // A missing or blank icon code falls back to "02d".
        if (iconNameStr == null || iconNameStr.trim().equals("")) {
            iconNameStr = "02d";
        }

        // The drawable name is "_" plus the icon code with every 'n' turned into 'd', so "10n" and
        // "10d" both map to "_10d". getIdentifier returns 0 when no such drawable exists.
        int iconId = context.getResources().getIdentifier(
                "_" + iconNameStr.replace('n', 'd'),
                "drawable", context.getPackageName());
        // A scale of 1 keeps the icon at its decoded size.
        bitmapIcon = getScaledBitmapById(context, iconId, 1);
        remoteViews.setImageViewBitmap(R.id.widget_weather_clock_icon, bitmapIcon);
    }

    /**
     * Splits a status at the space nearest its middle and returns the part before it for the top
     * line, or the part after it otherwise. For "light rain showers" (length 18, center 9, spaces
     * at 5 and 10), index 10 is closer, giving "light rain" and "showers". On a tie the earlier
     * space wins, because only a strictly closer space replaces it. Text without spaces stays
     * whole on top and gives "" for the bottom line.
     */
    private String optimizeString(String statusText, boolean top) {

        final int size = statusText.length();
        final int centerIdx = size / 2;
        int i = 0;
        ArrayList<Integer> spaces = new ArrayList<>();


        for (char ch : statusText.toCharArray()) {
            if (ch == ' ') {
                spaces.add(i);
            }
            i++;
        }

        if (spaces.size() == 0) {
            // single word -> all on the top line
            if (!top) statusText = "";
        } else {
            int perfectSpace = spaces.get(0);
            for (Integer space : spaces) {
                if (Math.abs(centerIdx - space) < Math.abs(centerIdx - perfectSpace))
                    perfectSpace = space;
            }

            if (top) {
                statusText = statusText.substring(0, perfectSpace);
            } else {
                statusText = statusText.substring(perfectSpace + 1);
            }
        }

        return statusText;
    }

    /**
     * Returns null when the resource cannot be decoded, for example an id of 0.
     */
    private Bitmap getScaledBitmapById(Context context, int id, float scale) {
        Bitmap result = null;
        final Bitmap original = BitmapFactory.decodeResource(context.getResources(), id);
        if (original != null) {
            result = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * scale), (int) (original.getHeight() * scale), true);
        }

        return result;
    }

    /**
     * Variant that draws the text with an outline of the given color and size.
     */
    private Bitmap getTextBitmap(String text, int textColor,
                                 int textSize, int borderColor, int borderSize, FontType font) {
        return FontBitmap.getFontBitmapWithBorder(context, text, textColor,
                borderColor, textSize, borderSize, font, curLocale);
    }

    private Bitmap getTextBitmap(String text, int textColor,
                                 int textSize, FontType font) {
        return FontBitmap.getFontBitmap(this.context, text, textColor,
                textSize, font, this.curLocale);
    }

    /**
     * Passes the time and date bitmaps to Utils.recycleBitmap.
     */
    public void onDestroyed() {
        Utils.recycleBitmap(bitmapTime);
        Utils.recycleBitmap(bitmapDate);
    }

    /**
     * Clearing prevDate makes the next render redraw the date in the new locale.
     */
    public void onLanguageChanged(Locale locale) {
        this.curLocale = locale;
        prevDate = null;
    }

    public void setLocale(Locale locale) {
        this.curLocale = locale;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
