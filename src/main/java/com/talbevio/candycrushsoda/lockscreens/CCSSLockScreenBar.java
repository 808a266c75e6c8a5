/*
 * Draws a hint bar for the pattern lock screen, made of a panel sprite, a character sprite and two
 * text lines, and reacts to pattern results by changing their content. `init` creates the sprites
 * and font colors. `draw` lazily lays everything out through `updateComponent` once the bar is
 * initialised. `updateComponent` needs the sprites from `init`, and `updateTextPos` needs the
 * texts created in `updateComponent`, so the calls must run in that order. On success the whole
 * bar is hidden and an animated sprite flies up across the screen.
 */
package com.talbevio.candycrushsoda.lockscreens;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.talbevio.candycrushsoda.R;
import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.MoveToWidget;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.talbevio.lockscreen.component.LockScreenPatternBar;
import com.talbevio.settings.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class CCSSLockScreenBar extends LockScreenPatternBar {
    /**
     * Created in `init`; its scaled size is read by `updateTextPos` to place both text lines over
     * it.
     */
    Sprite panelSprite;
    Sprite charSprite;
    /**
     * Null until a pattern succeeds; `draw` only renders it after `onSuccessPattern` creates it.
     */
    Sprite textSuccess;
    /**
     * Hidden when created in `updateComponent`; the pattern callbacks change its string but not
     * its visibility.
     */
    Text secondText;

    public CCSSLockScreenBar(Context context) {
        super(context);
        Log.d("CCSSLSBR", "CCSSLockScreenBar");

    }

    @Override
    public void draw(final SpriteBatch batch, final Camera camera) {
        // Layout runs inside `draw`, so sizes come from the rect current at the first frame after
        // `needUpdate` is raised, not at `init` time.
        if (inited == true) {
            updateComponent();
            LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());


            // Render order sets stacking: the character is drawn over the panel, the texts over
            // both, and the success sprite on top.
            if (panelSprite != null)
                panelSprite.render(batch);
            if (charSprite != null)
                charSprite.render(batch);
            if (text != null)
                text.render(batch);
            if (secondText != null)
                secondText.render(batch);
            if (textSuccess != null)
                textSuccess.render(batch);
        }

    }

    @Override
    public void onFailPattern() {
        // A wrong pattern swaps the hint text and the character to its sad texture, then
        // re-centres the text because the string length changed.
        String str = getContext().getString(R.string.lock_screen_wrong_pattern_hint1);
        text.setString(str);
        text.setColor(fontColor);
        str = getContext().getString(R.string.lock_screen_pattern_new_2);
        secondText.setString(str);
        updateTextPos();
        charSprite.setTexture(LockScreenCash.getTexture("lockscreen/char_kimmy_sad.png"));
    }

    @Override
    public void onSuccessPattern() {
        if (panelSprite != null)
            panelSprite.setVisible(false);
        if (charSprite != null)
            charSprite.setVisible(false);
        if (text != null)
            text.setVisible(false);
        if (secondText != null)
            secondText.setVisible(false);

        textSuccess = new Sprite(LockScreenCash.getTexture("lockscreen/exclamation_tasty.png"));
        textSuccess.setAlignH(Widget.AlignHorizontal.Middle);
        int centerX = Gdx.graphics.getWidth() / 2;
        textSuccess.setX(centerX);
        textSuccess.setY(0);
        Sequence sequence = new Sequence(
                new MoveToWidget(0.3f, centerX, Gdx.graphics.getHeight() / 2, textSuccess),
                new Delay(0.7f),
                new MoveToWidget(0.3f, centerX, Gdx.graphics.getHeight(), textSuccess));
        animationManager.addAnimation(sequence);

    }

    @Override
    public void onRepeatPattern() {
        // The character is reset to the happy texture here, undoing the sad one set by
        // `onFailPattern`.
        String str = getContext().getString(R.string.lock_screen_new_pattern2_hint1);
        text.setString(str);
        text.setColor(fontColor);
        str = getContext().getString(R.string.lock_screen_pattern_new_2);
        secondText.setString(str);
        if (charSprite != null)
            charSprite.setTexture(LockScreenCash.getTexture("lockscreen/char_kimmy_happy.png"));
        updateTextPos();
    }


    @Override
    protected void updateComponent() {
        // Clearing the flag first makes this a one-shot rebuild until something raises
        // `needUpdate` again.
        if (needUpdate) {
            needUpdate = false;
            Log.d("CCSSLSBR", "updateComponent-1");
            panelSprite.setScaleToHeight(currentRect.height() * 0.9f);
            charSprite.setScaleToHeight(currentRect.height());
            panelSprite.setY(currentRect.top);
            charSprite.setY(currentRect.top);
            // Example with a rect left 0, width 1000, height 400: the panel becomes 360 high and
            // the character 400 high. shiftX is 50 and centerX 500, so the left-aligned panel
            // starts at 550 and the right-aligned character ends at 450, leaving a 100 px gap
            // around the centre.
            int shiftX = (int) (currentRect.width() * 0.05f);
            int centerX = currentRect.left + currentRect.width() / 2;
            panelSprite.setX(centerX + shiftX);
            charSprite.setX(centerX - shiftX);
            // The font size is 8% of the bar height, e.g. 32 for a 400 px bar. Both text lines
            // share this one font.
            int fontsize = (int) (currentRect.height() * 0.08f);
            fileHandler = Gdx.files.internal("fonts/CANDY.TTF");
            font = LockScreenCash.getBitmapFont(fileHandler, fontsize, null, fontBorder, fontBorderColor);
            font.setColor(fontColor);
            text = new Text(font, "");
            text.setAlignV(Widget.AlignVertical.Center);
            text.setAlignH(Widget.AlignHorizontal.Middle);
            secondText = new Text(font, "");
            secondText.setAlignV(Widget.AlignVertical.Center);
            secondText.setAlignH(Widget.AlignHorizontal.Middle);
            String str = getContext().getString(R.string.lock_screen_pattern_hint1);
            String secondStr = getContext().getString(R.string.lock_screen_pattern_new_2);
            // When a new pattern must be set, both lines switch to the set-pattern prompts instead
            // of the unlock prompts.
            if (Settings.isNeedNewPattern(context.getApplicationContext())) {
                str = getContext().getString(R.string.lock_screen_new_pattern1_hint1);
                secondStr = getContext().getString(R.string.lock_screen_pattern_unlock_2);
            }
            text.setString(str);
            text.setColor(fontColor);
            secondText.setString(secondStr);
            secondText.setColor(fontColor);
            secondText.setVisible(false);
            updateTextPos();
        }
    }

    /**
     * Places the first line at the panel's horizontal midpoint (panel left edge plus half its
     * width) and 55% of the panel height above the rect top. The second line sits 1.2 × (10% of
     * bar height) lower; for a 400 px bar that offset is 48 px.
     */
    void updateTextPos() {
        int centerX = currentRect.left + currentRect.width() / 2;
        int shiftX = (int) (currentRect.width() * 0.05f);
        int fontsize = (int) (currentRect.height() * 0.1f);
        int shiftTextX = (int) (panelSprite.getWidth() * 0.5f);
        int shiftTextY = (int) (panelSprite.getHeight() * 0.55f);
        text.setX(centerX + shiftX + shiftTextX);
        text.setY(currentRect.top + shiftTextY);
        secondText.setX(centerX + shiftX + shiftTextX);
        secondText.setY(currentRect.top + shiftTextY - 1.2f * fontsize);
        Log.d("CCSSLSBR", "updateComponent-2");
    }

    @Override
    public void init(String res_name, Rect port, Rect land) {
        super.init(res_name, port, land);
        panelSprite = new Sprite(LockScreenCash.getTexture("lockscreen/lock_sign.png"));
        charSprite = new Sprite(LockScreenCash.getTexture("lockscreen/char_kimmy_happy.png"));
        charSprite.setAlignH(Widget.AlignHorizontal.Right);
        panelSprite.setAlignH(Widget.AlignHorizontal.Left);
        charSprite.setAlignV(Widget.AlignVertical.Bottom);
        panelSprite.setAlignV(Widget.AlignVertical.Bottom);
        fontBorderColor = new Color(0.51f, 0.07f, 0.43f, 1.0f);
        fontColor = new Color(0.51f, 0.07f, 0.43f, 1.0f);
        fontBorder = 0;
    }

}
