/*
 * Shows an animated character on the lock screen, keeping one instance sized to the portrait rect
 * and one to the landscape rect and swapping which one is active on orientation change. init
 * builds both, then calls onOrientationChanged so that the active rect and character are set
 * before any draw or update. Both draw variants, update and animate act only on the active
 * character.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class LockScreenCharacter extends LockScreenComponent {
    /**
     * Points at characterPort or characterLand; it stays null until init runs, which is why draw,
     * update and animate check it.
     */
    com.talbevio.graphics.components.Character characterCurrent;
    com.talbevio.graphics.components.Character characterPort;
    com.talbevio.graphics.components.Character characterLand;
    /**
     * Rect of the active orientation, set in onOrientationChanged; draw(SpriteBatch) reads it
     * without a null check, so init must run before drawing.
     */
    Rect currentRect;

    public LockScreenCharacter(Context context) {
        super(context);
    }

    @Override
    public void init(String res_name, Rect port, Rect land) {
        super.init(res_name, port, land);
        Log.e("LockScreenCharacter", "init res_name=" + res_name);

        // Each character takes its width from the rect of its own orientation.
        characterPort = new com.talbevio.graphics.components.Character(res_name, port.width());
        characterPort.setAlignH(Widget.AlignHorizontal.Middle);
        characterPort.setAlignV(Widget.AlignVertical.Center);

        characterLand = new com.talbevio.graphics.components.Character(res_name, land.width());
        characterLand.setAlignH(Widget.AlignHorizontal.Middle);
        characterLand.setAlignV(Widget.AlignVertical.Center);

        // Selects the starting orientation so currentRect and characterCurrent are filled in right
        // away.
        onOrientationChanged(iLandScapeNow());

    }

    @Override
    public void draw(SpriteBatch batch, Camera camera) {
        LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());
        if (characterCurrent != null)
            characterCurrent.render(batch);
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Camera camera) {
        if (characterCurrent != null)
            characterCurrent.render(batch);
    }

    @Override
    public void update(float dt) {
        if (characterCurrent != null)
            characterCurrent.update(dt);
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        Rect rect = getPortRect();
        if (landscape) {
            rect = getLandRect();
        }
        currentRect = rect;
        if (!landscape) {
            characterCurrent = characterPort;
        } else {
            characterCurrent = characterLand;
        }
        if (characterCurrent != null) {
            // Centres the character in the rect: with left 100 and width 301, x = 100 + 150 = 250,
            // since integer division drops the odd pixel.
            characterCurrent.setX(currentRect.left + currentRect.width() / 2);
            characterCurrent.setY(currentRect.top + currentRect.height() / 2);
        }
    }

    //для анимации
    public void animate(String animation) {
        if (characterCurrent != null) {
            characterCurrent.startAnimation(animation, false);
        }
    }
}
