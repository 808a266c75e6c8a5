/*
 * Draws a string with a BitmapFont and sizes the widget to the text so Widget's alignment shifts
 * fit it. setString stores a changed string, measures it with GlyphLayout into the custom width
 * and height, then recomputes the shifts. render uses that size to place single-line, multiline or
 * per-character stroked text. touchDown hit-tests the widget box in y-up coordinates and runs the
 * stored Callable on a hit. The font must be set before setString, since measuring uses it.
 */
package com.talbevio.graphics.components;

import android.graphics.RectF;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.concurrent.Callable;

public class Text extends Widget {

	protected BitmapFont mFont;
	protected String mString;
	protected float mStrokeColorA = 1f;
	protected float mStrokeColorR=1f, mStrokeColorG=1f, mStrokeColorB=1f;
	private float mStrokeSize;
	private boolean mWithStroke;
	private Callable<Void> mHandler;

    /**
     * Wrap width for multiline text; wrapping applies only when it is above zero.
     */
    private float maxWidth;
    private int textAlign;
    BitmapFontCache fontCache;

	public Text(){
	}
	
	public Text(BitmapFont font, String text) {
		this();
		// Set before setString because measuring needs the font; resetScale then recomputes the
		// shifts from the measured size.
		setmFont(font);
		
		setString(text);
		
		resetScale();
	}

    public Text(BitmapFont font) {
        this();
        setColor(font.getColor().r, font.getColor().g, font.getColor().b, font.getColor().a);
        setmFont(font);
        resetScale();
    }
	
	public Text(BitmapFont font, String text, float x, float y) {
		this();
		mX = x;
		mY = y;

		setmFont(font);
		
		setString(text);
		
		resetScale();
	}

	/**
	 * Returns true and re-measures only when the value changes: "a" to "a" or null to null returns
	 * false, so a new font or text alignment alone leaves the size as it was.
	 */
	public boolean setString(String mString) {
		boolean ret = false;
		if (this.mString != null && !this.mString.equals(mString)) {
			ret = true;
		} else 
			if (this.mString == null && mString != null) {
			ret = true;
		}
		if (ret) {
			this.mString = mString;
		
			if (isMultiline()) {
				if (maxWidth > 0) {
					GlyphLayout layout = new GlyphLayout();
					layout.setText(mFont, mString, new Color(mColorR, mColorG, mColorB, mColorA), maxWidth, textAlign, true);
					mCustomWidth = layout.width;
					mCustomHeigth = layout.height;
				} else {
					GlyphLayout layout = new GlyphLayout();
					layout.setText(mFont, mString, new Color(mColorR, mColorG, mColorB, mColorA), maxWidth, textAlign, false);
					mCustomWidth = layout .width;
					mCustomHeigth =  layout.height;
				}
			} else {
				GlyphLayout layout = new GlyphLayout();
				layout.setText(mFont, mString, new Color(mColorR, mColorG, mColorB, mColorA), maxWidth, textAlign, false);
				mCustomWidth = layout .width;
				mCustomHeigth =  layout.height;
			}
			calcShiftX();
			calcShiftY();
		}
		return ret;
	}

    public void render(SpriteBatch batch) {
        if (mVisible) {
            if (mFont ==null) {
                Log.i("Text", "render mFont == null mString="+mString);
            } else if (mString != null) {
                if (mWithStroke) {
                    // Each character is drawn twice, first in the stroke color, then in the text
                    // color offset by half of strokeSize times the glyph size: a glyph 20 wide
                    // with strokeSize 0.1 moves the fill 1 unit right. The pen then advances by
                    // the glyph width.
                    char[] strArray = mString.toCharArray();
                    float startPosition = getX();
                    for (int i = 0; i < strArray.length; i++) {
                        // setColor changes the BitmapFont itself, which keeps the last color set
                        // after this method returns.
                        mFont.setColor( mStrokeColorR, mStrokeColorG, mStrokeColorB, mStrokeColorA);

                        GlyphLayout strokeLayout = mFont.draw(batch, String.valueOf(strArray[i]), startPosition, getY() + mFont.getCapHeight() + mFont.getDescent() + mFont.getXHeight());
                        float fontShiftWidthStroke = strokeLayout.width*mStrokeSize/2;
                        float fontShiftHeightStroke = strokeLayout.height*mStrokeSize/2;

                        mFont.setColor(mColorR, mColorG, mColorB, mColorA);
                        mFont.draw(batch, String.valueOf(strArray[i]), startPosition+fontShiftWidthStroke, getY() + fontShiftHeightStroke + mFont.getCapHeight() + mFont.getDescent() + mFont.getXHeight());
                        startPosition+=strokeLayout.width;
                    }
                } else {
                    mFont.setColor(mColorR, mColorG, mColorB, mColorA);
                    float fontY = getY() + mFont.getCapHeight() + mFont.getDescent() + mFont.getXHeight();
                    float fontX = getX();
                    if (isMultiline())
                    {
                        // Multiline text starts from the unshifted y and adds its own offset: with
                        // mY 100 and height 40, Top draws at 100, Center at 120 and Bottom at 160.
                        fontY = getRealY();
                        if (mAlignV != null) {
                            switch (mAlignV) {
                                case Top:
                                    // для текста который воводится с низу - все ок, вызвет с потолка
                                    break;
                                case Center:
                                    fontY = fontY + getHeight()/2;
                                    break;
                                case Bottom:
                                    fontY = fontY + getHeight() * 1.5f;
                                    break;
                            }
                        }
                        if (maxWidth>0) {
                            mFont.draw(batch, mString, fontX, fontY, maxWidth, textAlign, true);
                        } else  {
                            // Without a wrap width the text is centered in the widget width when
                            // the horizontal alignment is Middle or textAlign is Align.center.
                            if ((mAlignH != AlignHorizontal.Middle) && (textAlign != Align.center)) {
                                mFont.draw(batch, mString, fontX,fontY);
                            } else {
                                if (mAlignH != AlignHorizontal.Middle) {
                                    if (textAlign == Align.center) {
                                        fontX = fontX +  0;
                                    }
                                }
                                mFont.draw(batch, mString, fontX,fontY, getWidth(), Align.center, false);
                            }
                        }
                    }
                    else
                    {
                        mFont.draw(batch, mString, fontX, fontY);
                    }
                }
            }
        }
    }

	/**
	 * Handler exceptions are printed and not rethrown, so touchDown still returns the hit result.
	 */
	private void handle() {
		if (mHandler != null) {
			try {
				mHandler.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Callable<Void> getHandler() {
		return mHandler;
	}

	public void setHandler(Callable<Void> mHandler) {
		this.mHandler = mHandler;
	}
	
	public boolean touchDown(float x, float y) {
		boolean ret = isTouched(x, y);
		if (ret) {
			handle();
		}
		return ret;
	}

	public boolean isTouched(float posx, float posy) {
		// Touch y counts from the top of the screen while the box is y-up: on a screen 800 high a
		// touch at 700 tests y 100.
		posy = (Gdx.graphics.getHeight() - posy);
		RectF rect = new RectF(getX(), getY(), getX() + getWidth(), (getY() + getHeight()));
		// RectF.contains includes the left and top edges but not the right and bottom, and a box
		// with zero width or height is never hit.
		return rect.contains(posx, posy);
	}

	public BitmapFont getFont() {
		return mFont;
	}

	/**
	 * Shifts depend only on size and alignment, so they need no recompute here.
	 */
	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
	}

	/**
	 * Any call turns stroke drawing on; a size of 0 then draws the fill over the stroke at the
	 * same spot.
	 */
	public void setStrokeSize(float strokeSize){
		mWithStroke = true;
		mStrokeSize = strokeSize;
	}
	
	public void setStrokeColor(float R, float G, float B, float A){
		mStrokeColorR = R;
		mStrokeColorG = G;
		mStrokeColorB = B;
		mStrokeColorA = A;
	}

	/**
	 * Runs on each render; split drops trailing empty parts, so "a\n" counts as one line.
	 */
	private boolean isMultiline() {
		boolean ret = false;
		if (mString != null) {
			String[] arr = mString.split("\n");
			if (arr != null) {
				if (arr.length > 1) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public void setmFont(BitmapFont mFont) {
		this.mFont = mFont;
	}

	public String getString() {
		return mString;
	}

    /**
     * Takes a libGDX Align value, read by render and by the next setString that changes the text.
     */
    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }
}
