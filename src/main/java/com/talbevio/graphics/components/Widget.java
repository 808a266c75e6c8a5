/*
 * Base for positioned, scalable UI elements in y-up coordinates. mX and mY form an anchor, and
 * getX and getY add a shift derived from the alignment and the scaled size. That lets the anchor
 * mark the left, middle or right edge and the top, center or bottom. Position, scale and alignment
 * setters recompute the shifts; setCustomWidth and setCustomHeigth do not, so one of those setters
 * must run after a size change. Render, update and touch methods are empty hooks for subclasses to
 * override.
 */
package com.talbevio.graphics.components;

import android.graphics.RectF;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Widget {

    public enum AlignHorizontal {
        Left,
        Middle,
        Right    
    }
    
    public enum AlignVertical {
        Top,
        Center,
        Bottom    
    }

	protected float mColorA = 1f;
	protected float mColorR=1f, mColorG=1f, mColorB=1f;
	
	protected float scaleX = 1f, scaleY = 1f;
	
	protected boolean mVisible = true;
	
	protected float mX=0, mY=0;
	/**
	 * Offsets added by getX and getY, set by calcShiftX and calcShiftY from the current alignment
	 * and scaled size.
	 */
	protected float mShiftX, mShiftY;

	protected AlignHorizontal mAlignH = AlignHorizontal.Left;
	protected AlignVertical mAlignV = AlignVertical.Top;

	protected float mCustomWidth;
	protected float mCustomHeigth;

    protected float mRotate;
    protected float originX;
    protected float originY;

	public Widget(){
		// The size is still zero here, so both shifts start at zero.
		resetScale();
	}
	
	public void render(SpriteBatch batch) {
	}

    public void render(SpriteBatch batch, float offsetX, float offsetY) {
    }
	public void update(float dt) {
	}

	public boolean isTouched(float posx, float posy) {
		return false;
	}

    public void setScaleToHeight(float height) {
        // Uniform scale that makes the scaled height match the given one; a real height of 0 makes
        // the float division give infinity or NaN.
        setScale(height / getRealHeight());
    }

    public void setScaleToWidth(float width) {
        setScale(width / getRealWidth());
    }

    public void setScaleToSize(float width, float height) {
        setScaleX(width / getRealWidth());
        setScaleY(height / getRealHeight());
    }
    
	public void setX(float mX) {
		this.mX = mX;
		calcShiftX();
	}

	public void setY(float mY) {
		this.mY = mY;
		calcShiftY();
	}

    /**
     * Like getRealX, returns the anchor without the alignment shift.
     */
    public float getClearX() {
        return mX;
    }

    public float getClearY() {
        return mY;
    }

	public float getX() {
		return mX + getShiftX();
	}

	public float getY() {
		return mY + getShiftY();
	}

    public float getRealX() {
        return mX;
    }

    public float getRealY() {
        return mY;
    }
    
    /**
     * Moves the anchor without recomputing the shift, which does not depend on position.
     */
    public void setRealY(float mY) {
        this.mY = mY;
    }

	public AlignHorizontal getAlignH() {
		return mAlignH;
	}

	public void setAlignH(AlignHorizontal mAlignH) {
		this.mAlignH = mAlignH;
		calcShiftX();
	}

	public AlignVertical getAlignV() {
		return mAlignV;
	}

	public void setAlignV(AlignVertical mAlignV) {
		this.mAlignV = mAlignV;
		calcShiftY();
	}

	/**
	 * Example with width 80 and mX 200: Left gives getX 200, Middle 160 and Right 120.
	 */
	protected void calcShiftX() {
		mShiftX = 0;
		float width = getWidth();
		if (mAlignH == AlignHorizontal.Middle) {
			mShiftX = -width/2;
		} else if (mAlignH == AlignHorizontal.Right) {
			mShiftX = -width;
		}
	}

	/**
	 * The anchor is the top edge by default: with mY 100 and height 40, Top gives getY 60, Center
	 * 80 and Bottom 100, so the box always extends upward from getY.
	 */
	protected void calcShiftY() {
		mShiftY = 0;
		float height = getHeight();
		if (mAlignV == AlignVertical.Center) {
			mShiftY = -height/2;
		} else if (mAlignV == AlignVertical.Bottom) {
			mShiftY = 0;
		} else {
			mShiftY = -height;
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean mVisible) {
		this.mVisible = mVisible;
	}

	public float getWidth() {
		return getRealWidth() * scaleX;
	}

	public float getRealWidth() {
		return mCustomWidth;
	}

	public float getHeight() {
		return getRealHeight() * scaleY;
	}

	public float getRealHeight() {
		return mCustomHeigth;
	}

	public float getShiftX() {
		return mShiftX;
	}

	public float getShiftY() {
		return mShiftY;
	}

	public float getCenterX() {
		return getX() + getWidth()/2;
	}

	public float getCenterY() {
		return getY() + getHeight()/2;
	}

	public float getAlpha() {
		return mColorA;
	}

	public void setAlpha(float mAlpha) {
		this.mColorA = mAlpha;
	}

	public void setColor(Color color) {
		setColor(color.r, color.g, color.b, color.a);
	}
	public void setColor(float colorR, float colorG, float colorB, float colorA) {
		this.mColorR =colorR;
		this.mColorG = colorG;
		this.mColorB =colorB;
		this.mColorA = colorA;
	}

	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}
    
    public boolean touchDown(float x, float y){
        return isTouched( x, y);
    }
    
    public void touchMove(float x, float y){
    }
    
    public void touchUp(float x, float y){
    }

    /**
     * Box from getX to getX+width and getY to getY+height, the same box Text tests touches
     * against.
     */
    public RectF getArea(){
        return new RectF(getX(), getY(), getX()+getWidth(), getY()+getHeight());
    }

	public void setScaleX(float scale) {
		scaleX = scale;
		calcShiftX();
	}

	public void setScaleY(float scale) {
		scaleY = scale;
		calcShiftY();
	}

	public void setScale(float scale) {
		scaleX = scale;
		scaleY = scale;
		calcShiftX();
		calcShiftY();
	}

	public void resetScale() {
		scaleX = 1f;
		scaleY = 1f;
		calcShiftX();
		calcShiftY();
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Shifts are not recomputed; call setScale, resetScale or an alignment setter afterwards so
	 * getX and getY reflect the new size.
	 */
	public void setCustomWidth(float customWidth) {
		this.mCustomWidth = customWidth;
	}

	public void setCustomHeigth(float customHeigth) {
		this.mCustomHeigth = customHeigth;
	}

    public void setRotate(float rotate) {
        this.mRotate = rotate;
    }

    public float getRotate() {
        return mRotate;
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }
}
