/*
 * Adds to a libGDX texture sizes multiplied by the current screen scale; the width and height
 * overrides just return the texture's own size.
 */
package com.talbevio.graphics.components;

import com.talbevio.graphics.system.ScreenScaleHelper;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

public class MTexture extends Texture {

	public MTexture(TextureData data) {
		super(data);
	}

	public MTexture(FileHandle file) {
		super(file);
	}
	
	@Override
	public int getWidth() {
		return super.getWidth();
	}

	@Override
	public int getHeight() {
		return super.getHeight();
	}
	
	public int getScaledWidth() {
		// Truncated to int: 101 pixels at scale 0.5 gives 50.
		return (int) (super.getWidth() * ScreenScaleHelper.getInstance().getCurrentScale());
	}
	
	public int getScaledHeight() {
		return (int) (super.getHeight() * ScreenScaleHelper.getInstance().getCurrentScale());
	}
}
