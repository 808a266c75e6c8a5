/*
 * Reads a swipe-to-unlock module's settings from an XML resource, then lays out a background
 * sprite, a draggable scroller and a text label inside the portrait or landscape rect. init parses
 * the XML and builds the widgets, then calls onOrientationChanged, which picks the rect and sets
 * needUpdate; the next draw runs updateComponent to compute positions, font size and the drag
 * distance. Touch handlers drag the scroller horizontally and fade the text, and a drag past
 * maxScrollSize calls onClose once, which sets finished and notifies the listener. Releasing the
 * touch animates the scroller back, and subclasses can swap the scroller, react to movement or
 * read extra tags.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;
import android.util.ResourcesUtils;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.MoveToWidget;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockScreenSwipeModule extends LockScreenComponent{
    protected   Sprite				    background;
    protected   Text                    text;
    protected   LockScreenCloseInterface listener;

    protected   FileHandle 				fileHandler;
    protected   String 					widgetTexture;

    /**
     * Border width from the font tag's required "border" attribute, passed to getBitmapFont with
     * fontBorderColor.
     */
    protected   int                     borderFont;
    protected   String                  textStringId;
    /**
     * Font pixel size as a fraction of the current rect height, so a height of 200 with the
     * default 0.5 gives a 100 px font.
     */
    protected   float 					textSizeRatio;
    /**
     * Vertical text offset measured in font sizes, so it scales with the rect height.
     */
    protected   float 					textShift;
    protected   Color                   fontColor;
    protected   Color                   fontBorderColor;

    /**
     * Stays false until init finishes, so draw renders nothing before the widgets and currentRect
     * exist.
     */
    protected   boolean                 inited;
    /**
     * Set by onOrientationChanged and cleared by updateComponent, so layout is recomputed once per
     * rect change rather than every frame.
     */
    protected   boolean                 needUpdate;
    protected   Widget                  scroller;
    /**
     * Scroller height as a fraction of the rect height.
     */
    protected   float                   scrollerRation;
    /**
     * Gap on each side of the scroller's track, measured in scroller widths.
     */
    protected   float 				    padding;
    protected   float                   startScrollerPosX;
    protected   float                   scrollerPosY;
    /**
     * First argument given to MoveToWidget when the scroller returns to its start; defaults to 1
     * when the XML omits it.
     */
    protected   float 			        backoutSpeed;
    /**
     * Horizontal drag in pixels that triggers onClose, after padding and successScrollPercent are
     * applied.
     */
    protected   float 			        maxScrollSize;
    protected   float                   successScrollPercent;

    /**
     * Touch x where the drag began; the drag offset is measured from here, not from the scroller's
     * own position.
     */
    protected   float 				    startTouchPosX;
    protected   Rect                    currentRect;
    protected   boolean                 movingScroller;
    /**
     * Once true, update and all touch handlers do nothing; this class never sets it back to false.
     */
    protected   boolean                 finished;
    /**
     * Keeps onClose from running more than once when several move events pass the threshold.
     */
    protected   boolean                 closeCalled;

    protected   AnimationManager        animationManager;


    /**
     * Defaults keep the module usable when the XML omits attributes: ratios of 1 mean a
     * full-height scroller and a close only at the end of the track.
     */
    public LockScreenSwipeModule(Context context) {
        super(context);
        needUpdate = false;
        movingScroller = false;
        startTouchPosX = 0;
        padding = 0;
        scrollerRation = 1;
        backoutSpeed = 1;
        successScrollPercent = 1;

        fontColor = Color.WHITE;
        fontBorderColor = Color.WHITE;
        textSizeRatio = 0.5f;
        textShift = 0;
        textStringId = "";
        animationManager = new AnimationManager();
        finished = false;
    }

    @Override
    public void init(String res_name, Rect port, Rect land) {
        super.init(res_name, port, land);
        widgetTexture = "";

        String backgroundTecture = "";
        String fontName = "";
        // getIdentifier returns 0 when no XML resource has this name, and getXml then throws
        // Resources.NotFoundException, which the try below does not catch.
        int resid = context.getResources().getIdentifier(res_name, "xml", context.getPackageName());
        XmlResourceParser parser = context.getResources().getXml(resid);
        try {
            while (parser.getEventType()!= XmlPullParser.END_DOCUMENT){
                // Only start tags are acted on; each recognised tag overwrites the fields it sets,
                // so a later tag wins over an earlier one.
                if(parser.getEventType()==XmlPullParser.START_TAG){
                    String tag_name = parser.getName();
                    if ("LockScreenModule".equals(tag_name)){
                        backgroundTecture = parser.getAttributeValue(null,"bgTexture");
                        widgetTexture = parser.getAttributeValue(null,"widgetTexture");
                        // getAttributeFloatValue returns the given default when the attribute is
                        // absent, so these four settings are optional.
                        backoutSpeed = parser.getAttributeFloatValue(null,"backoutSpeed",1);
                        padding = parser.getAttributeFloatValue(null,"padding",0);
                        scrollerRation = parser.getAttributeFloatValue(null,"scrollerRation",1);
                        successScrollPercent = parser.getAttributeFloatValue(null,"successScrollPercent",1);
                    } else  if ("font".equals(tag_name)){
                        fontName = parser.getAttributeValue(null,"fontname");
                        String fontResStr = parser.getAttributeValue(null,"fontres");
                        // A non-empty fontres replaces fontname, but only when it resolves to a
                        // string resource id above zero.
                        if(fontResStr!=null && !fontResStr.isEmpty() ){
                            int resID = ResourcesUtils.getStringResId(context,fontResStr);
                            if(resID > 0) fontName = context.getString(resID);
                        }
                        // textSize and border have no default: a missing one makes parseFloat or
                        // parseInt throw, and neither exception is caught here.
                        textSizeRatio = Float.parseFloat(parser.getAttributeValue(null,"textSize"));
                        textShift = parser.getAttributeFloatValue(null,"textShift",0);
                        borderFont = Integer.parseInt(parser.getAttributeValue(null,"border"));
                        textStringId = parser.getAttributeValue(null,"strID");
                    } else if ("color".equals(tag_name) || "bordercolor".equals(tag_name)){
                        // Channels are parsed as floats and alpha is fixed at 1, so colours from
                        // the XML are always opaque.
                        float red = Float.parseFloat(parser.getAttributeValue(null,"red"));
                        float green = Float.parseFloat(parser.getAttributeValue(null,"green"));
                        float blue = Float.parseFloat(parser.getAttributeValue(null,"blue"));
                        Color clr = new Color(red,green,blue,1.0f);
                        if ("color".equals(tag_name)){
                            fontColor = clr;
                        } else {
                            fontBorderColor = clr;
                        }
                    } else if("widgetTexture".equals((tag_name))){
                        // A separate widgetTexture tag overrides the attribute of the same name on
                        // the LockScreenModule tag when it comes later.
                        widgetTexture = parser.getAttributeValue(null,"widgetTexture");
                    } else parseElse(parser);
                }
                // Advances after each event, whether or not it was handled, until END_DOCUMENT
                // ends the loop.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();;
        } catch (IOException e) {
            e.printStackTrace();;
        }
        fileHandler = Gdx.files.internal(fontName);
        // The background is optional; draw and updateComponent skip it while it is null.
        if(backgroundTecture != null && !backgroundTecture.isEmpty()){
            background = new Sprite(LockScreenCash.getTexture(backgroundTecture));
            background.setAlignH(Widget.AlignHorizontal.Middle);
            background.setAlignV(Widget.AlignVertical.Center);
        }
        // The scroller is created after parsing so getScroller sees the final widgetTexture.
        scroller = getScroller();
        scroller.setAlignH(Widget.AlignHorizontal.Middle);
        scroller.setAlignV(Widget.AlignVertical.Center);

        // Selecting the rect here means the first draw already has a layout, and inited is set
        // last so draw waits for all of it.
        onOrientationChanged(iLandScapeNow());
        inited = true;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        // Portrait is the default; the landscape rect replaces it only when isLandscape is true.
        Rect rect = getPortRect();
        if (isLandscape){
            rect = getLandRect();
        }
        currentRect = rect;
        needUpdate = true;
    } // recalculate position and size

    @Override
    public void draw(SpriteBatch batch, Camera camera) {
        if (inited){
            updateComponent();
            LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width() , currentRect.height());
            if(background != null) background.render(batch);
            if(scroller != null) scroller.render(batch);
            if(text != null) text.render(batch);
        }
    }

    @Override
    public void update(float dt) {
        if (!finished){
            if (scroller != null) scroller.update(dt);
            animationManager.update(dt);
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        // A drag starts only when the touch lands on the scroller; returning true claims that
        // touch.
        if (!finished && scroller != null && scroller.isTouched(x,y)){
            scroller.touchDown(x,y);
            movingScroller = true;
            startTouchPosX = x;
            MediaPlayerManager.playSound(context, SoundsType.SWIPE_BUTTON_TOUCH);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchMove(float x, float y, int pointer) {
        // The offset is clamped to [0, maxScrollSize]; with startTouchPosX 100, x 400 and
        // maxScrollSize 656, pos is 300, the text alpha becomes about 0.54 and the scroller moves
        // to startScrollerPosX + 300.
        if (!finished && movingScroller && scroller != null){
            scroller.touchMove(x,y);
            float pos = x -startTouchPosX;
            if (pos  < 0) pos = 0;
            // Reaching the end calls onClose, but this call still finishes moving the scroller to
            // the end; later moves are ignored because finished is then true.
            if (pos > maxScrollSize) {
                pos = maxScrollSize;
                if(!closeCalled) {
                    closeCalled = true;
                    onClose();
                }
            }
            onScrollerMoved(pos/maxScrollSize);
            scroller.setX(startScrollerPosX + pos);
        }
        return false;
    }

    /**
     * The listener is optional; with none set, onClose only marks the module finished and plays
     * its sound.
     */
    public void setListener(LockScreenCloseInterface listen){
        listener = listen;
    }

    @Override
    public boolean touchUp(float x, float y, int pointer) {
        // The scroller is sent back on every touch up before the module finishes, even when no
        // drag was in progress.
        if (!finished){
            if (movingScroller && scroller != null) scroller.touchUp(x,y);
            backoutScroller();
        }
        return false;
    }

    protected void onClose(){
        // finished is set before the listener runs, so no further touch or update changes the
        // scroller.
        finished = true;
        MediaPlayerManager.playSound(context,SoundsType.PATTERN_CORRECT);
        if (listener!=null) listener.closeLockScreen();
    }

    @Override
    protected void updateComponent() {
        if(needUpdate){
            needUpdate = false;

            float posx = currentRect.left + currentRect.width()/2;
            float posy = currentRect.top + currentRect.height()/2;

            if (background != null){
                background.setX(posx);
                background.setY(posy);
                background.setScaleToSize(currentRect.width(),currentRect.height());
            }

            // The font size is the rect height times textSizeRatio truncated to an int, and a new
            // Text is built on each layout pass.
            BitmapFont font = LockScreenCash.getBitmapFont(fileHandler,(int)(currentRect.height() * textSizeRatio),null,borderFont,fontBorderColor);
            font.setColor(fontColor);
            text = new Text (font);
            text.setAlignH(Widget.AlignHorizontal.Middle);

            // Text content is set only when strID is given; a name that resolves to no string
            // resource leaves it empty.
            if (textStringId != null && !textStringId.isEmpty()) {
                int resStringID = context.getResources().getIdentifier(textStringId, "string", context.getPackageName());
                String textValue = "";
                if(resStringID != 0) {
                    textValue = context.getString(resStringID);
                }
                text.setString(textValue);
                Log.e("LSWM","text =" + textValue);
            }
            if (text != null){
                text.setX( currentRect.left + currentRect.width()/2);

                // The offset grows with font size, so a height of 200, ratio 0.5 and textShift 0.4
                // adds 40 to the text's y.
                float shiftY = currentRect.height() * textSizeRatio * textShift;
                text.setY(currentRect.top + currentRect.height()/2 + shiftY);
            }

            maxScrollSize = currentRect.width();
            if (scroller != null){
                // getWidth is read only after this scaling, so the track calculations below use
                // the scroller's scaled width.
                scroller.setScaleToHeight(scrollerRation * currentRect.height());
                scrollerPosY = currentRect.top + currentRect.height()/2;
                scroller.setY(scrollerPosY);

                // Subtracts the scroller width plus padding on both sides, leaving the distance
                // its centre can travel.
                maxScrollSize -= scroller.getWidth() * (1 +(padding*2));
                startScrollerPosX = currentRect.left + scroller.getWidth() * (0.5f + padding);
                scroller.setX(startScrollerPosX);
            }

            // Applied last, so a value below 1 closes the module before the scroller reaches the
            // far end of its track.
            maxScrollSize *= successScrollPercent;
        }
    }

    /**
     * percent runs from 0 to 1, so the text fades out linearly as the scroller moves and is
     * invisible at the close point.
     */
    protected void onScrollerMoved(float percent){
        if(text!=null) text.setAlpha(1 - percent);
    }

    /**
     * Subclasses can override this to supply a different widget; it runs once from init, after
     * parsing.
     */
    protected Widget getScroller(){
        return new Sprite(LockScreenCash.getTexture(widgetTexture));
    }

    /**
     * Ends the drag and queues an animation back to the scroller's start point, and makes the text
     * fully visible again at once.
     */
    protected void backoutScroller(){
        movingScroller = false;
        animationManager.addAnimation(new MoveToWidget(backoutSpeed,startScrollerPosX,scrollerPosY,scroller));
        if(text!=null) text.setAlpha(1);
    }

    /**
     * Hook for tags this class does not recognise; init advances the parser itself after it
     * returns.
     */
    protected void parseElse(XmlResourceParser parser){

    }

}
