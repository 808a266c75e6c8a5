/*
 * Digital clock that reads layout weights, fonts and colours from a named XML resource. It splits
 * its rectangle vertically by those weights into top gap, clock row, middle gap, date row and
 * bottom gap. It draws hours, a blinking colon and minutes, centred, above a date line. init
 * parses the XML, loads the background and fonts, then calls onOrientationChanged, which picks the
 * rectangle, sizes the fonts and creates the Text objects. Each draw calls updateComponent to
 * refresh strings and positions before rendering, and nothing is drawn until init has finished.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;
import android.util.ResourcesUtils;

import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class LockScreenDigitalClock extends LockScreenComponent {
    static final String TAG = "LockScreenDigitalClock";
    protected float topSpaceWeight;            //верхний отступ (в весах)
    protected float clockWeight;            //в весах
    protected float middleSpaceWeight;        //с-я между часами и датой (в весах)
    protected float dateWeight;            //в весах
    protected float bottomSpaceWeight;        //нижний отступ 
    /**
     * Set by setDeltaY and reset to zero at the end of every updateComponent.
     */
    protected float deltaY = 0;

    protected float shiftClockFontOffestY;    //смещение начала координат шрифта цифры часов на экране, смещ в % высоты Текста
    protected float shiftDateFontOffestY;        //смещение начала координат шрифта даты на экране, смещ в % высоты Текста  
    protected float scaleDateFontOffestY;     //жесткое масштабирование шрифта
    /**
     * Multiplier on clockFontSize that gives the glyph size asked of the font cache; it defaults
     * to 1 when the attribute is absent.
     */
    protected float scaleClockFontOffestY;

    protected FileHandle clockFont;
    protected FileHandle dataFont;

    protected Color clockFontColor;
    protected Color clockFontBorderColor;
    protected Color dateFontColor;
    protected Color dateFontBorderColor;

    protected int clockFontBorder = 0;
    protected int dataFontBorder = 0;
    /**
     * Row heights in pixels taken from the weights. The fonts actually requested are these heights
     * times the matching scale factor.
     */
    protected int clockFontSize = 0;
    protected int dateFontSize = 0;

    /**
     * Lower edge of the date row and of the clock row, and horizontal centre of the rectangle;
     * updateComponent recomputes all three.
     */
    protected float datePosY = 0;
    protected float clockPosY = 0;
    protected float centerPosX;
    protected Rect currentRect;
    /**
     * Becomes true only at the end of init, and draw does nothing while it is false.
     */
    protected boolean inited;

    protected Sprite clockBg;
    protected Text clockDateText;

    /**
     * The time is split into three Text objects so the colon can blink on its own and each part's
     * width can be measured for centring.
     */
    protected Text clockHoursText;
    protected Text clockDotsText;
    protected Text clockMinText;

    public LockScreenDigitalClock(Context context) {
        super(context);
    }

    @Override
    public void init(String res_name, Rect port, Rect land) {
        super.init(res_name, port, land);
        String bgTexture = null;
        // Weights, font names and borders are reset on each call. Colours keep earlier values
        // until a color tag sets them, and the shift and scale fields change only when a
        // LockScreenClock tag is present.
        topSpaceWeight = 0f;
        clockWeight = 0f;
        middleSpaceWeight = 0f;
        dateWeight = 0f;
        bottomSpaceWeight = 0f;
        String clockFontName = "";
        String dataFontName = "";
        clockFontBorder = 0;
        dataFontBorder = 0;
        // A color or bordercolor tag goes to the clock when it follows clockfont, and to the date
        // after datefont or before either font tag.
        boolean waitClockColor = false;
        // The name is looked up as an xml resource in the app's own package; an unknown name gives
        // id 0.
        int resId = context.getResources().getIdentifier(res_name, "xml", context.getPackageName());
        XmlResourceParser xrp = context.getResources().getXml(resId);

        try {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String tag_name = xrp.getName();
                    if ("LockScreenClock".equals(tag_name)) {
                        bgTexture = xrp.getAttributeValue(null, "bgTexture");
                        // These five weights are required. A missing one hands null to parseFloat,
                        // and the resulting NullPointerException is not caught below.
                        topSpaceWeight = Float.parseFloat(xrp.getAttributeValue(null, "topSpaceWeight"));
                        clockWeight = Float.parseFloat(xrp.getAttributeValue(null, "clockWeight"));
                        middleSpaceWeight = Float.parseFloat(xrp.getAttributeValue(null, "middleSpaceWeight"));
                        dateWeight = Float.parseFloat(xrp.getAttributeValue(null, "dateWeight"));
                        bottomSpaceWeight = Float.parseFloat(xrp.getAttributeValue(null, "bottomSpaceWeight"));
                        //со зн-ем по умол, если атрибута нет                    
                        shiftClockFontOffestY = xrp.getAttributeFloatValue(null, "shiftClockFontOffestY", 0f);
                        shiftDateFontOffestY = xrp.getAttributeFloatValue(null, "shiftDateFontOffestY", 0f);
                        scaleDateFontOffestY = xrp.getAttributeFloatValue(null, "scaleDateFontOffestY", 1f);
                        scaleClockFontOffestY = xrp.getAttributeFloatValue(null, "scaleClockFontOffestY", 1f);
                    } else if ("clockfont".equals(tag_name)) {
                        clockFontName = xrp.getAttributeValue(null, "fontname");
                        // When fontres names an existing string resource, its value replaces the
                        // fontname attribute; a lookup result of 0 or less keeps fontname.
                        String fontResStr = xrp.getAttributeValue(null, "fontres");
                        if (fontResStr != null && !fontResStr.isEmpty()) {
                            int resID = ResourcesUtils.getStringResId(context, fontResStr);
                            if (resID > 0)
                                clockFontName = context.getString(resID);
                        }
                        clockFontBorder = xrp.getAttributeIntValue(null, "border", 0);
                        waitClockColor = true;
                    } else if ("datefont".equals(tag_name)) {
                        dataFontName = xrp.getAttributeValue(null, "fontname");
                        String fontResStr = xrp.getAttributeValue(null, "fontres");
                        if (fontResStr != null && !fontResStr.isEmpty()) {
                            int resID = ResourcesUtils.getStringResId(context, fontResStr);
                            if (resID > 0)
                                dataFontName = context.getString(resID);
                        }
                        dataFontBorder = xrp.getAttributeIntValue(null, "border", 0);
                        waitClockColor = false;
                    } else if ("color".equals(tag_name) || "bordercolor".equals(tag_name)) {
                        // libGDX Color takes components in the range 0 to 1. Alpha is always 1.
                        float red = Float.parseFloat(xrp.getAttributeValue(null, "red"));
                        float green = Float.parseFloat(xrp.getAttributeValue(null, "green"));
                        float blue = Float.parseFloat(xrp.getAttributeValue(null, "blue"));
                        Color clr = new Color(red, green, blue, 1f);
                        // A color tag sets the text colour and a bordercolor tag sets the outline
                        // colour, with the target chosen by waitClockColor.
                        if ("color".equals(tag_name))
                            if (waitClockColor)
                                clockFontColor = clr;
                            else
                                dateFontColor = clr;
                        else if (waitClockColor)
                            clockFontBorderColor = clr;
                        else
                            dateFontBorderColor = clr;
                    }
                }
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();    //То парсить не получилось
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed on every path. Values read before a parse error stay in place.
            xrp.close();
        }
        // The background sprite is created only for a non-empty bgTexture; otherwise clockBg stays
        // null and draw skips it.
        if (bgTexture != null && !bgTexture.isEmpty()) {
            clockBg = new Sprite(LockScreenCash.getTexture(bgTexture));
            Log.e(TAG, "Load bg!");
        }
        clockFont = getFontFile(clockFontName);
        dataFont = getFontFile(dataFontName);
        // The layout is computed for the current orientation before inited is set, so the first
        // draw already has fonts and Text objects.
        onOrientationChanged(iLandScapeNow());
        inited = true;
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        Rect rect = getPortRect();
        if (landscape) {
            rect = getLandRect();
        }
        // The chosen rectangle is kept so draw and updateComponent can lay out against it later.
        currentRect = rect;
        Log.i(TAG, "currentRect=" + currentRect.toString());

        if (clockBg != null) {
            clockBg.setX(currentRect.left);
            clockBg.setY(currentRect.top);
            clockBg.setCustomWidth(currentRect.width());
            clockBg.setCustomHeigth(currentRect.height());
        }
        // Example: height 300 with weights 1, 3, 1, 2, 1 (sum 8) gives top 37, clock 112, middle
        // 37, date 75 after truncation, and bottom 300-37-112-37-75 = 39. The bottom gap absorbs
        // the rounding remainder. If every weight is 0, the ratios are NaN and cast to 0, so the
        // whole height becomes bottom gap.
        float sumWeight = topSpaceWeight + clockWeight + middleSpaceWeight + dateWeight + bottomSpaceWeight;
        int topSpace = (int) (rect.height() * (topSpaceWeight / sumWeight));
        clockFontSize = (int) (rect.height() * (clockWeight / sumWeight));
        int middleSpace = (int) (rect.height() * (middleSpaceWeight / sumWeight));
        dateFontSize = (int) (rect.height() * (dateWeight / sumWeight));
        int bottomSpace = rect.height() - topSpace - clockFontSize - middleSpace - dateFontSize;

        int clockSize = (int) (clockFontSize * scaleClockFontOffestY);
        // The clock font is generated only for the digits and the colon, which is all the clock
        // strings use.
        BitmapFont fontTime = LockScreenCash.getBitmapFont(clockFont, clockSize, "0123456789:", clockFontBorder, clockFontBorderColor);
        fontTime.setColor(clockFontColor);

        int dateSize = (int) (dateFontSize * scaleDateFontOffestY);
        BitmapFont fontDate = LockScreenCash.getBitmapFont(dataFont, dateSize, null, dataFontBorder, dateFontBorderColor);
        fontDate.setColor(dateFontColor);

        // The date row starts bottomSpace above rect.top and the clock row sits dateFontSize plus
        // middleSpace above it, so the topSpace gap ends up on the far side from rect.top.
        datePosY = rect.top + bottomSpace;
        clockPosY = datePosY + dateFontSize + middleSpace;
        centerPosX = rect.left + rect.width() / 2;
        // Fresh Text objects are built on every orientation change. The horizontal clock positions
        // are left to updateComponent because they depend on the measured string widths.
        clockHoursText = new Text(fontTime);
        clockHoursText.setY(clockPosY + clockSize * shiftClockFontOffestY);

        clockDotsText = new Text(fontTime);
        clockDotsText.setY(clockPosY + clockSize * shiftClockFontOffestY);

        clockMinText = new Text(fontTime);
        clockMinText.setY(clockPosY + clockSize * shiftClockFontOffestY);
        clockDateText = new Text(fontDate);
        // The date is centred on centerPosX by its Middle alignment, so only its X needs setting.
        clockDateText.setAlignH(Widget.AlignHorizontal.Middle);
        clockDateText.setX(centerPosX);
        clockDateText.setY(datePosY + dateSize * shiftDateFontOffestY);
    }

    @Override
    public void draw(SpriteBatch batch, Camera camera) {
        if (inited) {
            updateComponent();
            LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());
            LockScreenUtils.drawDebugRect(batch, currentRect.left, datePosY, currentRect.width(), dateFontSize);
            LockScreenUtils.drawDebugRect(batch, currentRect.left, clockPosY, currentRect.width(), clockFontSize);

            if (clockBg != null) {
                clockBg.render(batch);
            }

            if (clockHoursText != null)
                clockHoursText.render(batch);

            if (clockDotsText != null)
                clockDotsText.render(batch);

            if (clockMinText != null)
                clockMinText.render(batch);

            if (clockDateText != null)
                clockDateText.render(batch);
        }
    }

    protected String getDateString(Date date) {
        // Formats as abbreviated weekday, day number and full month name in the locale from
        // LockScreenUtils, with a new formatter on each call.
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE d MMMM", LockScreenUtils.getCurLocale());
        return sdfDate.format(date);
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
    }

    @Override
    protected void updateComponent() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance(LockScreenUtils.getCurLocale());
        calendar.setTime(date);
        // HH is the 24-hour hour, 00 to 23, and these formats use the default locale.
        SimpleDateFormat hoursFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minutesFormat = new SimpleDateFormat("mm");

        centerPosX = currentRect.left + currentRect.width() / 2;

        ///update positions
        int clockSize = (int) (clockFontSize * scaleClockFontOffestY);
        float sumWeight = topSpaceWeight + clockWeight + middleSpaceWeight + dateWeight + bottomSpaceWeight;
        int topSpace = (int) (currentRect.height() * (topSpaceWeight / sumWeight));
        int middleSpace = (int) (currentRect.height() * (middleSpaceWeight / sumWeight));
        int bottomSpace = currentRect.height() - topSpace - clockFontSize - middleSpace - dateFontSize;
        datePosY = currentRect.top + bottomSpace;
        clockPosY = datePosY + dateFontSize + middleSpace;

        if (clockDateText != null) {
            int dateSize = (int) (dateFontSize * scaleDateFontOffestY);
            String currentDate = getDateString(date);
            clockDateText.setString(currentDate);
            clockDateText.setX(centerPosX);
            clockDateText.setY(datePosY + dateSize * shiftDateFontOffestY);
        }

        if (clockHoursText != null && clockDotsText != null && clockMinText != null) {

            String currentHours = hoursFormat.format(date);
            String currentMins = minutesFormat.format(date);
            int sec = calendar.get(Calendar.SECOND);                //получим "секунды" 
            clockHoursText.setString(currentHours);
            clockMinText.setString(currentMins);
            // The colon text is set before measuring, so its width is reserved even while it is
            // hidden.
            clockDotsText.setString(":");
            float sum_width = clockHoursText.getWidth() + clockDotsText.getWidth() + clockMinText.getWidth();
            // Example: with widths 60, 20 and 60 and centre 200, the total is 140, so hours start
            // at 130, the colon at 190 and minutes at 210.
            float leftpos = centerPosX - sum_width / 2;
            //все рисуем от левого края
            clockHoursText.setX(leftpos);
            clockHoursText.setY(clockPosY + clockSize * shiftClockFontOffestY);

            clockDotsText.setX(clockHoursText.getWidth() + leftpos);
            clockDotsText.setY(clockPosY + clockSize * shiftClockFontOffestY);

            clockMinText.setX(clockHoursText.getWidth() + leftpos + clockDotsText.getWidth());
            clockMinText.setY(clockPosY + clockSize * shiftClockFontOffestY);

            // The colon shows on even seconds and hides on odd ones, blinking once every two
            // seconds.
            boolean dotsVisible = (sec % 2 == 0);
            clockDotsText.setVisible(dotsVisible);
        }

        deltaY = 0;
    }

    private void init(int resID) {
    }

    public Rect getCurrentRect() {
        return currentRect;
    }

    /**
     * Draw and updateComponent follow the new rectangle from the next frame, but font sizes change
     * only when onOrientationChanged runs.
     */
    public void setCurrentRect(Rect currentRect) {
        this.currentRect = currentRect;
    }

}
