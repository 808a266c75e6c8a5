/*
 * Draws a texture region at the widget position and tests touches against its bounds, optionally
 * enlarged by touch scale factors. Constructors wrap the texture in a region covering all of it,
 * set the size either explicitly or from the region, and align left and bottom. render uses a
 * rotated draw only when mRotate is nonzero.
 */
package com.talbevio.graphics.components;

import android.graphics.RectF;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Sprite extends Widget {


	protected TextureRegion mTexture;
	/**
	 * Touch-area multipliers; 1 makes the hit box equal the drawn size.
	 */
	protected float mTouchScaleX = 1.0f;
	protected float mTouchScaleY = 1.0f;
	
	public Sprite(Texture res) {
		init(fromTexture(res), 0, 0, -1.0f, -1.0f, 0);		
	}

	public Sprite(Texture res, float x, float y) {
		init(fromTexture(res), x, y, -1.0f, -1.0f, 0f);
	}

	/**
	 * Width and height are taken as given, so negative values are not replaced by the texture size
	 * as init does.
	 */
	public Sprite(Texture res, float x, float y, float w, float h) {
		mX = x;
		mY = y;

		mTexture = fromTexture(res);
		mCustomWidth = w;
		mCustomHeigth = h;
		
		setAlignH(AlignHorizontal.Left);			
		setAlignV(AlignVertical.Bottom);
	}
	
	public Sprite(Texture res, float x, float y, float w, float h, float rotate) {
		mX = x;
		mY = y;

		mTexture = fromTexture(res);
		mCustomWidth = w;
		mCustomHeigth = h;
		mRotate = rotate;
		
		setAlignH(AlignHorizontal.Left);			
		setAlignV(AlignVertical.Bottom);
	}

	
	public Sprite(Texture res, float x, float y, float w, float h, boolean scale) {		
		if (!scale) {
			resetScale();
		}
		
		mX = x;
		mY = y;

		mTexture = fromTexture(res);
		mCustomWidth = w;
		mCustomHeigth = h;

		setAlignH(AlignHorizontal.Left);			
		setAlignV(AlignVertical.Bottom);
	}
		
	
	public Sprite(Texture res, float x, float y, boolean scale) {		
		if (!scale) {
			resetScale();
		}
		
		mX = x;
		mY = y;

		mTexture = fromTexture(res);
		// Without a texture the size keeps its default.
		if (res != null) {
			mCustomWidth = mTexture.getRegionWidth();
			mCustomHeigth = mTexture.getRegionHeight();
		}
		
		setAlignH(AlignHorizontal.Left);			
		setAlignV(AlignVertical.Bottom);
	}
		

	protected void init(TextureRegion res, float x, float y, float w, float h,
			float rotate) {
		mX = x;
		mY = y;

		if (res != null) {
			mTexture = res;
		} else {
			mTexture = null;
		}

		// negative size means "use the texture's own size"
		if (res != null) {
			if (w < 0) {
				mCustomWidth = mTexture.getRegionWidth();
			} else {
				mCustomWidth = w;
			}

			if (h < 0) {
				mCustomHeigth = mTexture.getRegionHeight();
			} else {
				mCustomHeigth = h;
			}
		}
		
		setAlignH(AlignHorizontal.Left);			
		setAlignV(AlignVertical.Bottom);

		mRotate = rotate;
	}
	
	@Override
	public void render(SpriteBatch batch) {
		if (!mVisible) return;

		if (mTexture == null) return;

		batch.setColor(mColorR, mColorG, mColorB, mColorA);
		
		// Only the rotated path passes scaleX and scaleY to the batch; the unrotated path draws at
		// getWidth by getHeight.
		if (mRotate != 0) {
			batch.draw(mTexture, getX(), getY(), 
					getOriginX(), getOriginY(), 
					getWidth(), getHeight(),
					scaleX, scaleY,
					mRotate, false);
		
		} else {
			batch.draw(mTexture, getX(), getY(),
					getWidth(),
					getHeight());		
		}
	}

	@Override
	public boolean isTouched(float posx, float posy) {
		// touch coordinates have their origin at the top, drawing at the bottom
		float flippedY = Gdx.graphics.getHeight() - posy;

		// Example: width 100 with touch scale 1.2 gives a shift of 20, so x is accepted from
		// getX() - 10 to getX() + 110, growing equally on both sides.
		float touchAreaShiftX = getWidth() * (mTouchScaleX-1);
		float touchAreaShiftY = getHeight() * (mTouchScaleY -1);
		
		RectF rect = new RectF(
				getX() - touchAreaShiftX/2, 
				getY() - touchAreaShiftY/2,
				getX() + getWidth() + touchAreaShiftX/2,
				getY() + getHeight() + touchAreaShiftY/2);
		
		return (rect.contains(posx, flippedY));

	}

	public float getTouchScaleX() {
		return mTouchScaleX;
	}

	public void setTouchScaleX(float mTouchScaleX) {
		this.mTouchScaleX = mTouchScaleX;
	}

	public float getTouchScaleY() {
		return mTouchScaleY;
	}

	public void setTouchScaleY(float mTouchScaleY) {
		this.mTouchScaleY = mTouchScaleY;
	}
	
	public void setTexture(TextureRegion texture) {
		this.mTexture = texture;
	}
	
	public void setTexture(Texture texture) {
		this.mTexture = fromTexture(texture);
	}

	public TextureRegion getTexture() {
		return mTexture;
	}
	
	protected TextureRegion fromTexture(Texture texture) {
		// A null texture gives a null region, which render treats as nothing to draw.
		return (texture == null ? null : new TextureRegion(texture));
	}
		
}
