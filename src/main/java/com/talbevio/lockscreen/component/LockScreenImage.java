/*
 * Shows a texture, optionally as a looping sprite-sheet animation, centred in the portrait or
 * landscape rectangle and scaled according to scaleType. col, row and rate must be set before
 * init, since init reads them to cut the sheet into frames. update advances the animation frame,
 * onOrientationChanged recentres and rescales, and draw renders the sprite. setSprite and
 * resetSprite replace the sprite with a new texture or with the one given to init.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LockScreenImage extends LockScreenComponent {
	private String animation;
	private int col;
	private int row;
	private float rate;
	/**
	 * "fit" stretches to the rectangle and "fit_ratio" keeps the aspect ratio; any other value
	 * leaves the scale untouched.
	 */
	private String scaleType = "fit";
	
	Animation<TextureRegion> animationSprite;
	float stateTime;
	
	Sprite sprite;
	protected Rect currentRect;
	private String res_name;
	public LockScreenImage(Context context) {
		super(context);
	}
	
	@Override
	public void init(String res_name, Rect port, Rect land) {
		super.init(res_name, port, land);
		Log.e("LockScreenImage", "init res_name=" + res_name);
		
		this.res_name = res_name;
		Texture texture = LockScreenCash.getTexture(res_name);
		sprite = new Sprite(texture);
		sprite.setAlignH(Widget.AlignHorizontal.Middle);
		sprite.setAlignV(Widget.AlignVertical.Center);
		// Animation is built only when both col and row exceed 1, so a single-row or single-column
		// strip stays static. Example: a 512x256 sheet with col 4 and row 2 gives 128x128 frames,
		// 8 of them, in row-major order.
		if (col > 1 && row > 1) {
			// split() returns the regions indexed as [row][column]
			TextureRegion[][] regions = TextureRegion.split(texture, 
					texture.getWidth()/col, texture.getHeight()/row);
			
			TextureRegion[] frames = new TextureRegion[col*row];
			int index=0;
			for(int i=0; i < row; i++) {
				for(int j=0; j< col; j++) {
					frames[index++] = regions[i][j];
				}
			}
			// rate is the duration of each frame in seconds.
			animationSprite = new Animation(rate, frames);
		}
		onOrientationChanged(iLandScapeNow());
	}
	
	@Override
	public void draw(SpriteBatch batch, Camera camera) {
		// currentRect is set only by onOrientationChanged, so init must run before the first draw.
		LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());
		if (sprite != null)
			sprite.render(batch);
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);
		if (animationSprite != null) {
			// stateTime keeps growing, and looping playback wraps it around the frame sequence.
			stateTime += dt;
			TextureRegion currentFrame = animationSprite.getKeyFrame(stateTime, true);
			sprite.setTexture(currentFrame);
		}
	}
	
	@Override
	public void onOrientationChanged(boolean landscape) {
		Rect rect = getPortRect();
    	if (landscape) {
    		rect = getLandRect();
    	}
    	currentRect = rect;
		if (sprite != null) {
			sprite.setX(currentRect.left + currentRect.width()/2);
			sprite.setY(currentRect.top + currentRect.height()/2);
			if (getScaleType() != null) {
				if (getScaleType().equals("fit_ratio")) {
					// Example: for a 100x100 image, a 300x200 rectangle gives scale 2 and width
					// 200 ≤ 300, so the image is scaled to height 200. A 150x200 rectangle needs
					// width 200 > 150, so it is scaled to width 150 instead.
					float scale = currentRect.height()/sprite.getRealHeight();
					if (sprite.getRealWidth()*scale > currentRect.width()) {
						sprite.setScaleToWidth(currentRect.width());
					} else {
						sprite.setScaleToHeight(currentRect.height());
					}
				} else if (getScaleType().equals("fit")){
					sprite.setScaleToSize(currentRect.width(), currentRect.height());
				}
			}
			
		}
	}
	
	@Override
	protected void updateComponent() {
		// Only recentres the sprite; scaling changes only in onOrientationChanged.
		if (sprite != null) {
			sprite.setX(currentRect.left + currentRect.width()/2);
			sprite.setY(currentRect.top + currentRect.height()/2);
		}
	}
	
	public String getScaleType() {
		return scaleType;
	}

	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public String getAnimation() {
		return animation;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getCol() {
		return col;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
	
	public Rect getCurrentRect() {
		return currentRect;
	}

	public void setCurrentRect(Rect currentRect) {
		this.currentRect = currentRect;
	}
	
	/**
	 * An animation built in init is still running, so update keeps replacing this sprite's texture
	 * with animation frames.
	 */
	public void setSprite(String res_name) {
		Texture texture = LockScreenCash.getTexture(res_name);
		sprite = new Sprite(texture);
		sprite.setAlignH(Widget.AlignHorizontal.Middle);
		sprite.setAlignV(Widget.AlignVertical.Center);
		onOrientationChanged(iLandScapeNow());
	}
	
	
	public void resetSprite() {
		// Relies on the res_name stored by init.
		Texture texture = LockScreenCash.getTexture(res_name);
		sprite = new Sprite(texture);
		sprite.setAlignH(Widget.AlignHorizontal.Middle);
		sprite.setAlignV(Widget.AlignVertical.Center);
		onOrientationChanged(iLandScapeNow());
	}

}
