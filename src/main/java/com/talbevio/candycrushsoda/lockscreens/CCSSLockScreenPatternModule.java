/*
 * Extends the pattern grid so a successful pattern bursts each chosen cell with a particle effect,
 * one cell at a time. `patternList` holds the chosen cell indices in order, and `lines` holds the
 * connectors between them. `connectCell` appends to these, while `reset` clears them along with
 * the button selection. The grid buttons are disabled for their own touch handling, so selection
 * goes only through `connectCell`. A failure tints the lines out and marks the chosen buttons,
 * then defers the base failure handling by 0.3 s.
 */
package com.talbevio.candycrushsoda.lockscreens;

import android.content.Context;
import android.util.Log;

import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.Line;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.component.LockScreenPatternModule;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class CCSSLockScreenPatternModule extends LockScreenPatternModule {
    /**
     * Effects started during the success animation; `draw` advances and renders each one every
     * frame.
     */
    ArrayList<ParticleEffect> particleEffects = new ArrayList<>();

    public CCSSLockScreenPatternModule(Context context) {
        super(context);
    }

    @Override
    public void draw(final SpriteBatch batch, final Camera camera) {
        super.draw(batch, camera);
        // Effects are drawn after `super.draw`, so they appear over the grid and lines.
        if (inited == true)
            for (ParticleEffect pe : particleEffects) {
                float dt = Gdx.graphics.getDeltaTime();
                pe.draw(batch, dt);
            }
    }

    @Override
    protected void onSuccessPattern() {
        super.onSuccessPattern();
        float delay = 0.12f;
        // The close is held back one step longer than the burst chain. For a 4-cell pattern,
        // delayBeforeClose is 5 × 0.12 = 0.6 s, while the last burst fires at 0.36 s.
        delayBeforeClose = (patternList.size() + 1) * delay;
        Sequence sequence = new Sequence();
        for (int i = 0; i < patternList.size(); i++) {
            final int finalI = i;
            // Each event fires 0.12 s after the previous one. It hides line i (if that many lines
            // exist), the cell's chosen icon and its button, then starts a 3.5× scaled burst at
            // the button position.
            sequence.addAnimation(new Event(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ParticleEffect pe = new ParticleEffect();
                    pe.load(Gdx.files.internal("lockscreen/fx_candy_burst"), Gdx.files.internal("lockscreen/"));
                    pe.scaleEffect(3.5f);
                    int pressedNumber = patternList.get(finalI);
                    // There can be fewer lines than cells, since a line joins two cells, so the
                    // index is checked before hiding.
                    if (finalI < lines.size())
                        lines.get(finalI).line.setVisible(false);
                    Widget widget = patternButtons[pressedNumber];
                    pe.setPosition(widget.getRealX(), widget.getRealY());
                    if (chosenIcon[pressedNumber] != null)
                        chosenIcon[pressedNumber].setVisible(false);
                    widget.setVisible(false);
                    pe.start();
                    particleEffects.add(pe);
                    return null;
                }
            }));
            sequence.addAnimation(new Delay(delay));
        }
        animationManager.addAnimation(sequence);
    }

    @Override
    protected void onFailPattern() {
        hideChosen();
        for (LinePattern linePattern : lines
                ) {
            // Lines are made fully transparent rather than removed, so they stay in `lines` until
            // `reset` clears them after the delay.
            linePattern.line.setColor(0, 0, 0, 0);
        }
        for (int i = 0; i < patternList.size(); i++) {
            patternButtons[patternList.get(i)].setState(Button.ButtonState.PRESSED);
        }
        animationManager.addAnimation(new Sequence(new Delay(0.3f), new Event(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The qualified `super` call reaches the base class's failure handling from inside
                // the anonymous Callable. `reset` then runs after it, 0.3 s after the failure.
                CCSSLockScreenPatternModule.super.onFailPattern();
                reset();
                return null;
            }
        })));
    }

    @Override
    protected void onRepeatPattern() {
        hideChosen();
        super.onRepeatPattern();
        reset();
    }

    @Override
    protected void clearAfterSelect() {
        currentLine = null;
        if (mode == MODE.SET) { hideChosen(); reset(); } // too short a new pattern, or the old one confirmed
    }

    @Override
    protected Button getPatternButton(int num, String idleTexture, String pressedTexture) {
        Button btn = super.getPatternButton(num, idleTexture, pressedTexture);
        // Disabled so the button does not react to touches itself; its visual state is driven only
        // by `connectCell` and the failure handler.
        btn.setEnable(false);
        return btn;
    }

    @Override
    protected Line getPatternLine(String texture, Color color, int thickness) {
        // The line thickness is scaled per mille of the shorter screen side. For example,
        // thickness 20 on a 1080×1920 screen gives 20 × 1080 / 1000 = 21 px after integer
        // division.
        int scrW = Gdx.graphics.getWidth();
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight())
            scrW = Gdx.graphics.getHeight();
        return new Line(color, (thickness * scrW) / 1000);
    }

    @Override
    protected void connectCell(int index) {
        // A cell already in the pattern is ignored, so each index appears at most once in
        // `patternList`.
        if (!patternList.contains(index)) {
            patternList.add(index);
            if (chosenIcon[index] != null) {
                chosenIcon[index].setVisible(true);
            }
            patternButtons[index].setState(Button.ButtonState.IDLE);
            Log.d("PatternModule", "connectCell");
            // The line starts at the previous attach cell, and the attach index then moves to this
            // cell so the next line continues from here.
            addLine(currentLineAttachIndex, index);
            currentLineAttachIndex = index;
        }
    }

    private void hideChosen() {
        for (int i = 0; i < chosenIcon.length; i++) {
            if (chosenIcon[i] != null) {
                chosenIcon[i].setVisible(false);
            }

        }
    }


    /**
     * Returns the grid to an empty selection. It is used after failures, repeats and short or
     * confirmed set attempts.
     */
    protected void reset() {
        unSelectAllButton();
        patternList.clear();
        lines.clear();
        currentLine = null;
    }

}
