package com.talbevio.graphics.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbevio.graphics.components.Widget;

import org.junit.Test;

/** The widget animations: timing, and replaying a reset one. */
public class AnimationsTest {

    @Test
    public void aFadeOfNoDurationEndsAtItsAlpha() {
        Widget widget = new Widget();
        new FadeWidget(0, 0.5f, widget).update(0.016f);
        assertEquals(0.5f, widget.getAlpha(), 0);
    }

    @Test
    public void aResetSequenceReplays() {
        Widget widget = new Widget();
        Sequence sequence = new Sequence(new MoveToWidget(1, 10, 0, widget), new Delay(1));
        sequence.update(1);
        sequence.update(1);
        assertTrue(sequence.IsComplete());

        sequence.reset();
        sequence.update(0.5f);
        assertFalse(sequence.IsComplete());
        assertEquals(5, widget.getX(), 0.001f);
    }

    @Test
    public void aResetStreamReplays() {
        Stream stream = new Stream(new Delay(1), new Delay(2));
        stream.update(2);
        assertTrue(stream.IsComplete());

        stream.reset();
        stream.update(1);
        assertFalse(stream.IsComplete());
    }
}
