/*
 * Implements a nine-dot unlock pattern drawn with libGDX. init reads textures and sizes from an
 * XML resource, updateComponent lays the 3x3 buttons out in the rect for the current orientation,
 * and draw renders the background, buttons, chosen icons and connecting lines. As the finger
 * enters dots, the touch handlers build patternList, filling in any dot skipped on a straight
 * line, and touchUp judges the result by mode. The saved pattern is kept in private shared
 * preferences as a string of digits. REMAKE checks the old pattern and leads to SET, SET leads to
 * REPEAT, which saves the pattern, and BASE only unlocks. A successful unlock calls the close
 * listener after a delay run by the animation manager, so update must keep being called.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.Line;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParserException;

public class LockScreenPatternModule extends LockScreenComponent {

    public static final String TAG = "PatternModule";

    /**
     * BASE checks the drawn pattern against the saved one. REMAKE checks the old pattern before a
     * new one may be set. SET takes a new pattern. REPEAT checks the new pattern again and saves
     * it on a match.
     */
    protected enum MODE {
        BASE, REMAKE, SET, REPEAT;
    }

    ;

    public static final String SHARED_PREFS = "PatternPrefs";
    public static final String STORED_PATTERN = "stored_pattern";
    public static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;

    protected LockScreenCloseInterface listener;

    protected LockScreenPatternResultInterface resultInterface;

    protected Sprite background;

    protected Rect currentRect;

    protected boolean inited = false;
    protected boolean needUpdate = false;

    protected float chosenIconPercent = 1f;
    protected float spacePercent = 1f;
    protected float delayBeforeClose = 1f;
    protected float buttonPercent = 1f;

    /**
     * Indices 0 to 8 run row by row across the grid. handleBetweenCellConnection and the layout in
     * updateComponent both depend on this order.
     */
    protected Button[] patternButtons = new Button[9];
    /**
     * Entries stay null when no chosenIconTexture is configured, so every use checks for null.
     */
    protected Widget[] chosenIcon = new Widget[9];

    protected String chosenIconTexture = "";

    /**
     * Dots in the order they were entered during the current gesture; no index appears twice.
     * Cleared by clearAfterSelect.
     */
    protected ArrayList<Integer> patternList = new ArrayList<Integer>();
    /**
     * Compared element by element with patternList; in SET mode it temporarily holds the pattern
     * drawn first, until REPEAT saves it.
     */
    protected ArrayList<Integer> storedPattern;

    /**
     * Patterns shorter than this are rejected in SET mode through onSmallPattern.
     */
    protected int minPatternSize = 3;
    /**
     * The rubber-band line from the last entered dot to the finger. It is created lazily by
     * getCurrentLine and set back to null after each gesture.
     */
    protected Line currentLine = null;
    /**
     * Index of the dot the finger line starts from. -1 means no gesture started on a dot, and
     * touchMove ignores input in that state.
     */
    protected int currentLineAttachIndex = -1;

    protected AnimationManager animationManager = new AnimationManager();

    protected String lineTexture;
    protected Color lineColor;
    protected int lineThickness;

    protected MODE mode = MODE.BASE;

    /**
     * One fixed segment between two entered dots. It keeps the dot indices so updateComponent can
     * re-anchor the segment after a relayout.
     */
    public class LinePattern {
        public Line line;
        public int attachFirstIndex;
        public int attachSecondIndex;
    }

    /**
     * Chooses whether lines are drawn before the buttons (under them) or after the chosen icons
     * (over them).
     */
    protected boolean lineUnderButton = false;

    /**
     * True only when the last touchDown hit a dot, so touchUp ignores releases of gestures that
     * began outside the grid.
     */
    protected boolean waitTouchUp;

    protected ArrayList<LinePattern> lines = new ArrayList<LockScreenPatternModule.LinePattern>(10);

    /**
     * Stores the application context through the superclass. REMAKE is checked after SET, so it
     * wins when both settings flags are set.
     */
    public LockScreenPatternModule(Context context) {
        super(context.getApplicationContext());
        if (Settings.isNeedNewPattern(context.getApplicationContext())) {
            mode = MODE.SET;
        }
        if (Settings.isRemakePattern(context.getApplicationContext())) {
            mode = MODE.REMAKE;
        }
        // Loads the saved pattern once here; storePattern reloads it after each save.
        storedPattern = getStoredPattern();
    }

    public void setListener(LockScreenCloseInterface listener) {
        this.listener = listener;
    }

    public void setResultInterface(LockScreenPatternResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    /**
     * Must run before draw does anything, since inited is set only at its end. The XML resource is
     * looked up by name in the app package.
     */
    @Override
    public void init(String res_name, Rect portrect, Rect landrect) {
        super.init(res_name, portrect, landrect);
        String buttonTexture = "";
        String buttonPressedTexture = "";
        String backgroundTexture = "";
        int id = context.getResources().getIdentifier(res_name, "xml", context.getPackageName());
        XmlResourceParser xpp = context.getResources().getXml(id);
        chosenIconTexture = "";
        try {
            // Walks the whole document. A later tag can overwrite values from an earlier one; for
            // example, a line tag replaces the lineTexture read from LockPatternModule.
            while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlResourceParser.START_TAG) {
                    String tag_name = xpp.getName();
                    if ("LockPatternModule".equals(tag_name)) {
                        lineTexture = xpp.getAttributeValue(null, "lineTexture");
                        buttonTexture = xpp.getAttributeValue(null, "buttonTexture");
                        buttonPressedTexture = xpp.getAttributeValue(null,
                                "buttonPressedTexture");
                        chosenIconTexture = xpp.getAttributeValue(null, "chosenIconTexture");
                        backgroundTexture = xpp.getAttributeValue(null, "bgTexture");
                        // Numeric and boolean attributes fall back to the given defaults when
                        // absent. String attributes become null instead.
                        spacePercent = xpp.getAttributeFloatValue(null, "space", 1f);
                        chosenIconPercent = xpp.getAttributeFloatValue(null,
                                "chosenIconPercent", 1f);
                        delayBeforeClose = xpp.getAttributeFloatValue(null,
                                "delayBeforeClose", 1f);
                        buttonPercent = xpp.getAttributeFloatValue(null, "buttonPercent", 1f);
                        lineUnderButton = xpp.getAttributeBooleanValue(null, "lineUnderButton",
                                false);
                        Log.i("LockScreenPatternModule", "lineUnderButton=" + lineUnderButton);
                    } else if ("line".equals(tag_name)) {
                        lineTexture = xpp.getAttributeValue(null, "texture");
                        lineThickness = xpp.getAttributeIntValue(null, "thickness", 1);
                    } else if ("color".equals(tag_name)) {
                        // All four channels must be present and numeric, because Float.parseFloat
                        // throws on null or bad text and these exceptions are not caught here.
                        float red = Float.parseFloat(xpp.getAttributeValue(null, "red"));
                        float green = Float.parseFloat(xpp.getAttributeValue(null, "green"));
                        float blue = Float.parseFloat(xpp.getAttributeValue(null, "blue"));
                        float alpha = Float.parseFloat(xpp.getAttributeValue(null, "alpha"));
                        lineColor = new Color(red, green, blue, alpha);
                    } else {
                        // Unrecognized tags go to parseElse, a no-op hook that subclasses can
                        // override to read extra elements.
                        parseElse(xpp);
                    }
                }
                xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xpp.close();
        }
        // The background is optional; it is built only for a non-empty texture name.
        if (backgroundTexture != null && backgroundTexture.isEmpty() == false) {
            MTexture bg = LockScreenCash.getTexture(backgroundTexture);
            background = new Sprite(bg);
            background.setAlignH(Widget.AlignHorizontal.Middle);
            background.setAlignV(Widget.AlignVertical.Center);
        }
        for (int i = 0; i < 9; i++) {
            patternButtons[i] = getPatternButton(i, buttonTexture, buttonPressedTexture);
            patternButtons[i].setAlignH(Widget.AlignHorizontal.Middle);
            patternButtons[i].setAlignV(Widget.AlignVertical.Center);
        }
        // Chosen icons start hidden and become visible as their dot is entered.
        if (chosenIconTexture != null && chosenIconTexture.isEmpty() == false) {
            for (int i = 0; i < 9; i++) {
                chosenIcon[i] = getPatternChosenIcon(chosenIconTexture);
                if (chosenIcon[i] != null) {
                    chosenIcon[i].setAlignH(Widget.AlignHorizontal.Middle);
                    chosenIcon[i].setAlignV(Widget.AlignVertical.Center);
                    chosenIcon[i].setVisible(false);
                }
            }
        }
        // Picks the rect for the current orientation and sets needUpdate, so the first draw
        // performs the layout.
        onOrientationChanged(iLandScapeNow());
        inited = true;
    }

    @Override
    public void onOrientationChanged(boolean isLandScape) {
        Rect newrect = getPortRect();
        if (isLandScape) {
            newrect = getLandRect();
        }
        currentRect = newrect;
        needUpdate = true;
    }

    /**
     * Draw order sets stacking: background, then lines if lineUnderButton, then buttons, then
     * chosen icons, then lines otherwise.
     */
    @Override
    public void draw(SpriteBatch batch, Camera camera) {
        if (inited) {
            // Applies any pending layout before rendering, so a rotation takes effect on the next
            // frame.
            updateComponent();

            LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top,
                    currentRect.width(), currentRect.height());

            if (background != null) {
                background.render(batch);
            }

            if (lineUnderButton) {
                // lines
                for (int i = 0; i < lines.size(); i++) {
                    lines.get(i).line.render(batch);
                }
                if (currentLine != null) {
                    currentLine.render(batch);
                }
            }

            // circles
            for (int i = 0; i < patternButtons.length; i++) {
                patternButtons[i].render(batch);
            }

            // chosen
            for (int i = 0; i < chosenIcon.length; i++) {
                if (chosenIcon[i] != null) {
                    chosenIcon[i].render(batch);
                }
            }

            if (lineUnderButton == false) {
                // lines
                for (int i = 0; i < lines.size(); i++) {
                    lines.get(i).line.render(batch);
                }
                if (currentLine != null) {
                    currentLine.render(batch);
                }
            }

        }
    }

    @Override
    public void update(float delta) {
        animationManager.update(delta);
        for (int i = 0; i < patternButtons.length; i++) {
            patternButtons[i].update(delta);
        }
    }

    @Override
    protected void updateComponent() {
        // Runs once per layout change, because the flag is cleared first.
        if (needUpdate) {
            needUpdate = false;
            float cenx = currentRect.left + currentRect.width() / 2;
            float ceny = currentRect.top + currentRect.height() / 2;
            if (background != null) {
                background.setX(cenx);
                background.setY(ceny);
                background.setScaleToSize(currentRect.width(), currentRect.height());
            }
            // Each cell plus a spacePercent-sized gap on both sides of the middle column is fitted
            // to the rect. For example, width 900 with spacePercent 1 gives 900/5 = 180.
            float expectedW = currentRect.width() / (3f + 2 * spacePercent);
            float expectedH = currentRect.height() / (3f + 2 * spacePercent);
            for (int i = 0; i < patternButtons.length; i++) {
                // Scales by the smaller expected size so buttons fit both ways. For example,
                // 900x1200 gives 180 and 240, so the width 180 times buttonPercent is used.
                if (expectedW > expectedH) {
                    patternButtons[i].setScaleToHeight(buttonPercent * expectedH);
                } else {
                    patternButtons[i].setScaleToWidth(buttonPercent * expectedW);
                }
            }
            // Rect width and height are ints, so these divisions truncate. Width 1000 gives dx 333
            // and a centre column at left+500.
            float dx = currentRect.width() / 3;
            float dy = currentRect.height() / 3;
            // Rows sit at the centre and one third of the height above and below it; columns are
            // placed the same way horizontally.
            float dy1 = currentRect.top + currentRect.height() / 2;
            float dy0 = dy1 - dy;
            float dy2 = dy1 + dy;
            float dx1 = currentRect.left + currentRect.width() / 2;
            float dx0 = dx1 - dx;
            float dx2 = dx1 + dx;
            // relative positioning
            patternButtons[0].setX(dx0);
            patternButtons[0].setY(dy2);

            patternButtons[1].setX(dx1);
            patternButtons[1].setY(dy2);

            patternButtons[2].setX(dx2);
            patternButtons[2].setY(dy2);

            patternButtons[3].setX(dx0);
            patternButtons[3].setY(dy1);

            patternButtons[4].setX(dx1);
            patternButtons[4].setY(dy1);

            patternButtons[5].setX(dx2);
            patternButtons[5].setY(dy1);

            patternButtons[6].setX(dx0);
            patternButtons[6].setY(dy0);

            patternButtons[7].setX(dx1);
            patternButtons[7].setY(dy0);

            patternButtons[8].setX(dx2);
            patternButtons[8].setY(dy0);

            for (int i = 0; i < chosenIcon.length; i++) {
                if (chosenIcon[i] != null) {
                    // Every icon is sized from button 0 because all buttons share one scale.
                    chosenIcon[i].setScaleToWidth(patternButtons[0].getWidth() * chosenIconPercent);
                    chosenIcon[i].setX(patternButtons[i].getClearX());
                    chosenIcon[i].setY(patternButtons[i].getClearY());
                }
            }

            // Re-anchors committed segments to the moved buttons using their stored indices.
            for (int i = 0; i < lines.size(); i++) {
                int index1 = lines.get(i).attachFirstIndex;
                int index2 = lines.get(i).attachSecondIndex;
                setLineStart(lines.get(i).line, index1);
                setLineEnd(lines.get(i).line, index2);
                normalizeLine(lines.get(i).line, true);
            }

            // Moves the start of the in-progress line to its dot; its other end follows the finger
            // on the next touchMove.
            if (currentLine != null) {
                currentLine.setPos1(patternButtons[currentLineAttachIndex].getX(),
                        patternButtons[currentLineAttachIndex].getY());
            }
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        waitTouchUp = false;
        for (int i = 0; i < patternButtons.length; i++) {
            if (patternButtons[i].touchDown(x, y)) {
                Log.v(TAG, "touched");
                if (chosenIcon[i] != null) {
                    chosenIcon[i].setVisible(true);
                }
                MediaPlayerManager.playSound(context,
                        SoundsType.PATTERN_DOT_TAP_SOUND);
                patternList.add(i);
                currentLineAttachIndex = i;
                setLineStart(getCurrentLine(), i);
                // libGDX touch y counts from the top of the screen, so it is flipped into drawing
                // coordinates for the line end.
                getCurrentLine().setPos2(x, Gdx.graphics.getHeight() - y);
                normalizeLine(getCurrentLine(), false);
                waitTouchUp = true;
            }
        }
        // Always returns false, leaving the touch event unconsumed for other handlers.
        return false;
    }

    /**
     * No-op hook called after every line update with whether both ends sit on dots; subclasses can
     * override it to adjust line geometry.
     */
    protected void normalizeLine(Line line, boolean attached) {

    }

    /**
     * Extends the gesture started by touchDown. The finger end is clamped to the grid rect, and
     * each new dot reached is appended.
     */
    @Override
    public boolean touchMove(float x, float y, int pointer) {
        if (currentLineAttachIndex != -1) {
            if (x < currentRect.left) {
                x = currentRect.left;
            }
            if (x > currentRect.right) {
                x = currentRect.right;
            }
            // The y clamp works in flipped coordinates and then converts back. For example, with
            // screen height 1920, rect top 400 and bottom 1400, a touch at y 100 flips to 1820, is
            // limited to 1400, and y becomes 520.
            if (Gdx.graphics.getHeight() - y < currentRect.top) {
                y = Gdx.graphics.getHeight() - currentRect.top;
            }
            if (Gdx.graphics.getHeight() - y > currentRect.bottom) {
                y = Gdx.graphics.getHeight() - currentRect.bottom;
            }
            setLineStart(getCurrentLine(), currentLineAttachIndex);
            getCurrentLine().setPos2(x, Gdx.graphics.getHeight() - y);
            normalizeLine(getCurrentLine(), false);
            for (int i = 0; i < patternButtons.length; i++) {
                // Skips dots already in patternList, so each dot can be entered only once per
                // gesture.
                if (patternList.contains(i) == false) {
                    if (patternButtons[i].touchDown(x, y)) {
                        Log.v(TAG, "touched");
                        // Must run before addLine and before currentLineAttachIndex changes. Any
                        // skipped middle dot is appended first and becomes the new line start, so
                        // the segments go 0 to 4 and then 4 to 8, not 0 to 8.
                        handleBetweenCellConnection(currentLineAttachIndex, i);
                        if (chosenIcon[i] != null) {
                            chosenIcon[i].setVisible(true);
                        }

                        addLine(currentLineAttachIndex, i);
                        MediaPlayerManager.playSound(context,
                                SoundsType.PATTERN_CONNECTION);
                        patternList.add(i);
                        currentLineAttachIndex = i;
                        setLineStart(getCurrentLine(), i);
                        getCurrentLine().setPos2(x, Gdx.graphics.getHeight() - y);
                        normalizeLine(getCurrentLine(), false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Covers every straight jump over one middle dot in the grid: the corner pairs along edges and
     * diagonals, plus the edge-centre pairs across the centre. For example, 0 to 8 passes 4, and 3
     * to 5 passes 4.
     */
    protected void handleBetweenCellConnection(int currentIndex, int nextIndex) {
        if (currentIndex == 0) {
            switch (nextIndex) {
                case 2:
                    connectCell(1);
                    break;
                case 6:
                    connectCell(3);
                    break;
                case 8:
                    connectCell(4);
                    break;
                default:
                    break;
            }
        } else if (currentIndex == 2) {
            switch (nextIndex) {
                case 0:
                    connectCell(1);
                    break;
                case 6:
                    connectCell(4);
                    break;
                case 8:
                    connectCell(5);
                    break;
                default:
                    break;
            }
        } else if (currentIndex == 6) {
            switch (nextIndex) {
                case 0:
                    connectCell(3);
                    break;
                case 2:
                    connectCell(4);
                    break;
                case 8:
                    connectCell(7);
                    break;
                default:
                    break;
            }
        } else if (currentIndex == 8) {
            switch (nextIndex) {
                case 0:
                    connectCell(4);
                    break;
                case 2:
                    connectCell(5);
                    break;
                case 6:
                    connectCell(7);
                    break;
                default:
                    break;
            }
        } else if (currentIndex == 1 && nextIndex == 7) {
            connectCell(4);
        } else if (currentIndex == 3 && nextIndex == 5) {
            connectCell(4);
        } else if (currentIndex == 7 && nextIndex == 1) {
            connectCell(4);
        } else if (currentIndex == 5 && nextIndex == 3) {
            connectCell(4);
        }
    }

    /**
     * Appends a dot that was passed over rather than entered directly. Its state is set to PRESSED
     * here because its touchDown never ran; a dot already in the pattern is left alone.
     */
    protected void connectCell(int index) {
        if (patternList.contains(index) == false) {
            patternList.add(index);
            if (chosenIcon[index] != null) {
                chosenIcon[index].setVisible(true);
            }
            patternButtons[index].setState(Button.ButtonState.PRESSED);
            // Draws from the dot that was last before the jump, then makes the passed dot the new
            // start for the segment to the target.
            addLine(currentLineAttachIndex, index);
            currentLineAttachIndex = index;
        }
    }

    @Override
    public boolean touchUp(float x, float y, int pointer) {
        boolean needClear = true;
        if (waitTouchUp) {
            Log.d(TAG, "touchUp mode=" + mode);
            if (mode == MODE.SET) {
                if (patternList.size() >= minPatternSize) {
                    // The clone keeps the first drawing when patternList is cleared below. REPEAT
                    // then compares the second drawing against it.
                    storedPattern = (ArrayList<Integer>) patternList.clone();
                    mode = MODE.REPEAT;
                    onRepeatPattern();
                } else {
                    onSmallPattern();
                }
            } else if (mode == MODE.REPEAT || mode == MODE.BASE) {
                boolean success = isPatternCorrect();

                if (success) {
                    onSuccessPattern();
                    // Drops the finger line but keeps the drawn pattern visible, since needClear
                    // becomes false, until the lock screen closes after delayBeforeClose seconds.
                    currentLine = null;
                    animationManager.addAnimation(new Sequence(new Delay(delayBeforeClose),
                            new Event(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    if (listener != null) {
                                        listener.closeLockScreen();
                                    }
                                    return null;
                                }
                            })));
                    needClear = false;
                    // A successful REPEAT saves the confirmed pattern, but the mode stays REPEAT
                    // for this instance.
                    if (mode == MODE.REPEAT) {
                        storePattern();
                    }
                } else {
                    onFailPattern();
                }
            } else if (mode == MODE.REMAKE) {
                boolean success = isPatternCorrect();

                // Once the old pattern is verified, the settings flags switch from remake to
                // new-pattern, and the next gesture is taken as a new pattern.
                if (success) {
                    Settings.deleteRemakePattern(context.getApplicationContext());
                    Settings.setFlagForNewPattern(context.getApplicationContext());
                    mode = MODE.SET;
                    onConfirmedPattern();
                } else {
                    onFailPattern();
                }
            }
            if (needClear) {
                clearAfterSelect();
            }
            currentLineAttachIndex = -1;
        }
        return false;
    }

    /**
     * Resets the grid for the next gesture: hides the icons, idles the buttons, and drops the
     * entered dots and all lines.
     */
    protected void clearAfterSelect() {
        unSelectAllButton();
        patternList.clear();
        lines.clear();
        currentLine = null;
    }

    /**
     * Each result hook plays its sound where one applies, then notifies the optional result
     * interface.
     */
    protected void onSuccessPattern() {
        Log.d(TAG, "onSuccessPattern");
        MediaPlayerManager.playSound(context,
                SoundsType.PATTERN_CORRECT);
        if (resultInterface != null) {
            resultInterface.onSuccessPattern();
        }
    }

    protected void onFailPattern() {
        Log.d(TAG, "onFailPattern");
        MediaPlayerManager.playSound(context,
                SoundsType.PATTERN_INCORRECT);
        if (resultInterface != null) {
            resultInterface.onFailPattern();
        }
    }

    protected void onRepeatPattern() {
        Log.d(TAG, "onRepeatPattern");
        if (resultInterface != null) {
            resultInterface.onRepeatPattern();
        }
    }

    protected void onSmallPattern() {
        Log.d(TAG, "onSmallPattern");
        MediaPlayerManager.playSound(context,
                SoundsType.PATTERN_INCORRECT);
        if (resultInterface != null) {
            resultInterface.onSmallPattern();
        }
    }

    protected void onConfirmPattern() {
        Log.d(TAG, "onConfirmPattern");
        if (resultInterface != null) {
            resultInterface.onConfirmPattern();
        }
    }

    protected void onConfirmedPattern() {
        Log.d(TAG, "onConfirmedPattern");
        if (resultInterface != null) {
            resultInterface.onConfirmedPattern();
        }
    }

    /**
     * Hook for building each dot button; the index is unused here but passed so subclasses can
     * vary buttons per dot.
     */
    protected Button getPatternButton(int index, String texture_name, String buttonPressedTexture) {
        MTexture texture = LockScreenCash.getTexture(texture_name);
        return new Button(texture, LockScreenCash.getTexture(buttonPressedTexture),
                Button.ButtonMode.TURNON_ONLY);
    }

    /**
     * Returns null for an empty texture name, which init also avoids by calling this only for
     * non-empty names.
     */
    protected Widget getPatternChosenIcon(String texture) {
        if (texture.isEmpty()) {
            return null;
        } else {
            MTexture iconTexture = LockScreenCash.getTexture(texture);
            return new Sprite(iconTexture);
        }
    }

    /**
     * Hook for building line objects; here only color and thickness are used.
     */
    protected Line getPatternLine(String texture, Color lineColor, int lineThickness) {
        return new Line(lineColor, lineThickness);
    }

    protected void parseElse(XmlResourceParser xpp) {
    }

    /**
     * Creates the finger line on first use after each reset, using the line settings read in init.
     */
    protected Line getCurrentLine() {
        if (currentLine == null) {
            currentLine = getPatternLine(lineTexture, lineColor, lineThickness);
        }
        return currentLine;
    }

    /**
     * Adds a committed segment between two entered dots and positions it at once.
     */
    protected void addLine(int attachIndexFirst, int attachIndexSecond) {
        LinePattern patternLine = new LinePattern();
        patternLine.line = getPatternLine(lineTexture, lineColor, lineThickness);
        patternLine.attachFirstIndex = attachIndexFirst;
        patternLine.attachSecondIndex = attachIndexSecond;
        setLineStart(patternLine.line, attachIndexFirst);
        setLineEnd(patternLine.line, attachIndexSecond);
        normalizeLine(patternLine.line, true);
        lines.add(patternLine);
    }

    protected void setLineStart(Line line, int index) {
        // Lines attach to each button's clear position, which chosen icons also use.
        line.setPos1(patternButtons[index].getClearX(), patternButtons[index].getClearY());
    }

    protected void setLineEnd(Line line, int index) {
        line.setPos2(patternButtons[index].getClearX(), patternButtons[index].getClearY());
    }

    /**
     * Order matters as well as membership. For example, stored [0,4,8] fails against drawn
     * [8,4,0].
     */
    protected boolean isPatternCorrect() {
        if (patternList.size() != storedPattern.size()) {
            return false;
        }

        Log.i(TAG, "isPatternCorrect");
        for (int i = 0; i < storedPattern.size(); i++) {
            int storedIndex = storedPattern.get(i);
            int drawnIndex = patternList.get(i);

            if (storedIndex != drawnIndex) {
                return false;
            }
        }

        return true;
    }

    protected void unSelectAllButton() {
        for (int i = 0; i < chosenIcon.length; i++) {
            if (chosenIcon[i] != null) {
                chosenIcon[i].setVisible(false);
            }
        }
        for (int i = 0; i < patternButtons.length; i++) {
            patternButtons[i].setState(Button.ButtonState.IDLE);
        }
    }

    protected void storePattern() {
        // Each index 0 to 8 is a single digit, so the list joins into one character per dot. For
        // example, [0,4,8] becomes "048".
        String patternText = "";
        for (int i = 0; i < patternList.size(); i++) {
            patternText += String.valueOf(patternList.get(i));
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS,
                SHARED_PREFS_MODE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(STORED_PATTERN, patternText);
        // commit writes synchronously, so the following reload reads the new value.
        prefsEditor.commit();
        Settings.deleteFlagForNewPass(context);
        Log.e(TAG, "storePattern");
        // Reloads so storedPattern matches exactly what was saved.
        storedPattern = getStoredPattern();
    }

    /**
     * Returns a new list with the pattern read from the preferences
     */

    private ArrayList<Integer> getStoredPattern() {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS,
                SHARED_PREFS_MODE);
        // With no saved value the result is an empty list. Any drawn pattern has at least one dot,
        // so it can never match an empty list.
        String pattern_str = sharedPreferences.getString(STORED_PATTERN, "");
        int index;
        // Reads one digit per character, reversing storePattern. A non-digit character would make
        // Integer.parseInt throw NumberFormatException.
        for (int i = 0; i < pattern_str.length(); i++) {
            String index_str = "" + pattern_str.charAt(i);
            index = Integer.parseInt(index_str);
            arrayList.add(index);
        }
        Log.e(TAG, "getStoredPattern");
        return arrayList;
    }

    public Rect getCurrentRect() {
        return currentRect;
    }

    /**
     * Replaces the rect without setting needUpdate, so positions change only after the next
     * onOrientationChanged.
     */
    public void setCurrentRect(Rect currentRect) {
        this.currentRect = currentRect;
    }

}
