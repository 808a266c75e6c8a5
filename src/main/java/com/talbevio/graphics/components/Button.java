/*
 * Draws a texture-backed button that swaps to a pressed (or over-pressed) texture while PRESSED,
 * and runs a Callable handler when its state changes in the way its mode selects. Touches enter
 * through touchDown(float, float). It hit-tests with the inherited isTouched and, when enabled,
 * passes the result to touchDown(boolean) to move the state. touchUp returns only BUTTON-mode
 * buttons to IDLE. setState is the one place that resizes the widget to the current texture, picks
 * the normal or pressed color and fires the handler. A FALLING button also accelerates downward
 * and spins in update, and render then draws it rotated about its center.
 */
package com.talbevio.graphics.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.concurrent.Callable;

public class Button extends Sprite {

	/**
	 * PINNED buttons stay unrotated; FALLING ones gain speed and rotation in update and are drawn
	 * through the rotating path in render.
	 */
	public enum ButtonPosition {
		PINNED, FALLING 
	};
	
	public enum ButtonMode {
		/**
		 * Chooses how a touch changes state and when setState runs the handler; touches never
		 * change a PROGRAM_BUTTON, so only code calling setState moves it.
		 */
		BUTTON, SWITCHER, TURNON_ONLY, TURNOFF_ONLY, PROGRAM_BUTTON
	};

	public enum ButtonState {
		IDLE, PRESSED		
	}
	
	Color colorNormal = Color.WHITE;
	Color colorPressed = Color.WHITE;
	private float fallingSpeed = 0;
	private float rotatingSpeed = 0;
	private float speed = 0;
	private float rotate = 0;
	protected boolean enable = true;
	private ShapeRenderer shapeRenderer;
	private float touchAreaScale;
	/**
	 * While PRESSED this makes getCurrentTexture return overPressedTexture; setState(IDLE) clears
	 * it.
	 */
	protected boolean isOverPressed;
	private Texture overPressedTexture;
	
	public Button(Texture res, Texture pressedRes, float x, float y,
			ButtonMode mode) {
		super (res,x,y);

		pressedTexture = pressedRes;
		
		// setState runs before mode is assigned, so with mode still null none of its handler
		// conditions match during construction.
		setState(ButtonState.IDLE);
		setPosition(ButtonPosition.PINNED);
		this.mode = mode;
	}
	
	public Button(Texture res, Texture pressedRes,
			ButtonMode mode) {
		super (res);

		pressedTexture = pressedRes;
		
		setState(ButtonState.IDLE);
		setPosition(ButtonPosition.PINNED);
		this.mode = mode;
	}
	
	public Button(Texture res, Texture pressedRes,
			ButtonMode mode, float touchAreaScale) {
		super (res);

		pressedTexture = pressedRes;		
		setState(ButtonState.IDLE);
		setPosition(ButtonPosition.PINNED);
		this.mode = mode;
		
		setTouchScaleX(touchAreaScale);		
		setTouchScaleY(touchAreaScale);
	}

	public void setOverPressedTexture(Texture overPressedTexture) {
		this.overPressedTexture = overPressedTexture;
	}
	
	public void setOverPressed(boolean value) {
		isOverPressed = value;
	}
	
	@Override
	public void render(SpriteBatch batch) {
		
		// The current texture is null, for example, when over-pressed with no over-pressed texture
		// set; nothing is drawn then.
		if (!mVisible || getCurrentTexture() == null) return;
		
		batch.setColor(mColorR, mColorG, mColorB, mColorA);		

		if (position == ButtonPosition.PINNED) {
			
			// Subtracting the shift centers the current texture inside the area sized by
			// getRealWidth and getRealHeight.
			batch.draw(getCurrentTexture(), getX() - getCurrentShiftX(),
					getY() - getCurrentShiftY(),
					getCurrentTexture().getWidth() * getScaleX(),
					getCurrentTexture().getHeight() * getScaleY());
						
		} else {

			// rotate around the center of the scaled texture
			batch.draw(new TextureRegion(getCurrentTexture()),
					getX() - getCurrentShiftX(), getY() - getCurrentShiftY(),
					getCurrentTexture().getWidth() * getScaleX() / 2,
					getCurrentTexture().getHeight() * getScaleY() / 2,
					getCurrentTexture().getWidth() * getScaleX(),
					getCurrentTexture().getHeight() * getScaleY(),					
					1, 1, rotate);

		}

	}

	@Override
	public void update(float dt) {
		if (position == ButtonPosition.FALLING) {
			// With fallingSpeed 0.5 on an 800-pixel-high screen, speed grows by 400 * dt each
			// frame, and that speed is subtracted from Y once per frame without dt.
			speed += Gdx.graphics.getHeight() * fallingSpeed * dt;

			rotate += (rotatingSpeed * dt);
		}
		
		// Applied every frame whatever the position; speed only changes while FALLING.
		setRealY(getRealY() - speed);		
		
	}
	
	protected float getCurrentShiftX() {
		// Example: normal texture 100 wide, pressed 120. While IDLE the real width is 120, so the
		// shift is (100 - 120) / 2 = -10 and the normal texture is drawn 10 to the right, centered
		// over the pressed one's area.
		return (getCurrentTexture().getWidth() - getRealWidth()) / 2;
	}
	
	protected float getCurrentShiftY() {
		return (getCurrentTexture().getHeight() - getRealHeight()) / 2;
	}

	@Override
	public boolean touchDown(float posx, float posy) {
		if (!mVisible) return false;
		
		boolean handled = isTouched(posx, posy);
		if (enable) {
			// A disabled button still reports the hit, so the touch counts as consumed, but its
			// state does not change.
			touchDown(handled);
		}
		return handled;
	}
	
	public boolean touchDown(boolean handled) {
		
		if (!mVisible) return false;
		
		{
			if (handled) {
				switch (mode) {
				case BUTTON:
					if (state == ButtonState.IDLE)
						setState(ButtonState.PRESSED);
					break;
				// A touch never changes a PROGRAM_BUTTON's state.
				case PROGRAM_BUTTON:
					break;
				case SWITCHER:
					if (state == ButtonState.PRESSED)
						setState(ButtonState.IDLE);
					else
						setState(ButtonState.PRESSED);
					break;
				case TURNON_ONLY:
					if (getState() == ButtonState.IDLE)
						setState(ButtonState.PRESSED);
					break;
				case TURNOFF_ONLY:
					if (getState() == ButtonState.PRESSED)
						setState(ButtonState.IDLE);
					break;
				}
			}
		}
		
		return handled;
	}

	@Override
	public void touchUp(float posx, float posy) {
		if (!mVisible) return;

		if ((enable) && (mode == ButtonMode.BUTTON)) {
			// A BUTTON returns to IDLE on release wherever the touch ends, and entering IDLE does
			// not fire its handler.
			setState(ButtonState.IDLE);
		}
	}

	private void handle() {
		if (handler != null) {
			try {
				// Exceptions from the handler are printed and swallowed, so the new state stays in
				// place.
				handler.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Callable<Void> getHandler() {
		return handler;
	}

	public void setHandler(Callable<Void> handler) {
		this.handler = handler;
	}

	public ButtonState getState() {
		return state;
	}

	// получаем текущую текстуру в зависимости от состояния
	private Texture getCurrentTexture() {
		Texture currentTexture = getTexture().getTexture();
		if (state == ButtonState.PRESSED) {
			if (isOverPressed) {
				currentTexture = overPressedTexture;
			} else {
				currentTexture = pressedTexture;
			}
		}

		return currentTexture;
	}

	public void setState(ButtonState state) {
		this.state = state;

		
		// Size follows the texture of the new state; a null texture leaves it 0 by 0.
		mCustomWidth = 0;
		mCustomHeigth = 0;
		
		if (getCurrentTexture() != null) {
			mCustomWidth = getCurrentTexture().getWidth();
			mCustomHeigth = getCurrentTexture().getHeight();
		}

		calcShiftX();
		calcShiftY();

		if (state == ButtonState.IDLE) {
			selectCurrentColor(colorNormal);
			// Leaving PRESSED always drops the over-pressed flag, so it must be set again for the
			// next press.
			isOverPressed = false;
		} else {
			selectCurrentColor(colorPressed);
		}

		// BUTTON and TURNON_ONLY fire on entering PRESSED, TURNOFF_ONLY on entering IDLE, SWITCHER
		// on every call, PROGRAM_BUTTON never; a call that repeats the current state fires too.
		if ((mode == ButtonMode.BUTTON && state == ButtonState.PRESSED)
				|| (mode == ButtonMode.SWITCHER)
				|| (mode == ButtonMode.TURNON_ONLY && state == ButtonState.PRESSED)
				|| (mode == ButtonMode.TURNOFF_ONLY && state == ButtonState.IDLE)) {
			handle();
		}
	}

	public void setPosition(ButtonPosition position) {
		this.position = position;
	}

	public void setFallingSpeed(float speed) {
		this.fallingSpeed = speed;
	}
	
	public void setRotatingSpeed(float speed) {
		this.rotatingSpeed = speed;
	}

	public ButtonMode getMode() {
		return mode;
	}

	protected Callable<Void> handler;
	protected ButtonState state;
	protected ButtonPosition position;
	protected ButtonMode mode;

	public void setMode(ButtonMode mode) {
		this.mode = mode;
	}

	private Texture pressedTexture;

	public Texture getPressedTexture() {
		return pressedTexture;
	}

	public void setPressedTexture(Texture pressedTexture) {
		this.pressedTexture = pressedTexture;
	}

	@Override
	public float getRealWidth() {
		float max = mCustomWidth; 
				
		// The over-pressed texture takes no part in this maximum.
		if ((pressedTexture != null) && (pressedTexture.getWidth() > mCustomWidth)) {
			max = pressedTexture.getWidth();
		}
		
		return max; 
	}
	
	@Override
	public float getRealHeight() {
		float max = mCustomHeigth;

		if ((pressedTexture != null) && (pressedTexture.getHeight() > mCustomHeigth)) {
			max = pressedTexture.getHeight();
		}

		return max;
	}
		
	@Override
	public void setColor(float r, float g, float b, float a) {
		colorNormal = new Color(r, g, b, a);
		// A pressed button keeps its pressed color; the new normal color shows from the next
		// setState(IDLE).
		if (state == ButtonState.IDLE) {
			selectCurrentColor(colorNormal);
		}
	}

	public void setPressedColor(Color color) {
		setPressedColor(color.r, color.g, color.b, color.a);
	}

	public void setPressedColor (float r, float g, float b, float a) {
		// Only stored; it takes effect at the next setState(PRESSED), even if the button is
		// pressed now.
		colorPressed = new Color(r, g, b, a);			
	}

	private void selectCurrentColor (Color color) {
		mColorR = color.r;
		mColorG = color.g;
		mColorB = color.b;
		mColorA = color.a;
	}
	
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
}
