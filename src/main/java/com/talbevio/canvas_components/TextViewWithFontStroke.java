package com.talbevio.canvas_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A TextView that, with its stroke on, draws an outline of the given size and colour under its text.
 */
public class TextViewWithFontStroke extends TextView {
    private boolean mStroke;
    private int mStrokeSize;
    private int mStrokeColor;
    private boolean mDrawingStroke;

    public TextViewWithFontStroke(Context context) {
        super(context);
    }

    public void setStroke(boolean stroke) {
        mStroke = stroke;
        invalidate();
    }

    public void setStrokeSize(int size) {
        mStrokeSize = size;
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!mDrawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStroke && mStrokeSize > 0) {
            int textColor = getCurrentTextColor();
            mDrawingStroke = true;
            setTextColor(mStrokeColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(mStrokeSize);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            mDrawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
