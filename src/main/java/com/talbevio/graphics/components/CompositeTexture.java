/*
 * Shows one wide image stored as several textures laid side by side, queued on an AssetManager by
 * load and assembled lazily. Until every part is loaded, draw, getWidth and getHeight only attempt
 * initialisation, so they draw nothing and report 0. Initialisation sums the part widths, takes
 * the tallest height and stores each part's share of both, which draw then multiplies by the
 * requested size. load must be called before the other methods, as initialisation reads the asset
 * manager it stores.
 */
package com.talbevio.graphics.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class CompositeTexture {

	String resBaseID;
	ArrayList<String> textureNames;
	int partCount;
	int firstPart;
	boolean loaded;
	boolean loadingTexture;
	
	ArrayList<Texture> textures = new ArrayList<Texture>();
	/**
	 * Per-part fractions of the total height and width, in the same order as textures.
	 */
	ArrayList<Float> textureRatioHeight = new ArrayList<Float> ();
	ArrayList<Float> textureRatioWidth = new ArrayList<Float> ();
	Texture.TextureFilter filter;
	float width, height;
	AssetManager assetManager;
	
	public CompositeTexture (String resBaseID, int partCount, int firstPart, Texture.TextureFilter filter) {
		textureNames = new ArrayList<String>();
		
		loaded = false;
		loadingTexture = false;
		this.partCount = partCount;
		this.firstPart = firstPart;
		this.filter = filter;
		width = 0;
		height = 0;
		this.resBaseID = resBaseID;
	}
	
	public void load (AssetManager assetManager) {
		this.assetManager = assetManager;
		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		
		if (partCount <= 1) {
			assetManager.load(resBaseID, Texture.class, param);
			textureNames.add(resBaseID);
		} else {
			// parts are named <base>_<index><extension>
			int extensionIndex = resBaseID.lastIndexOf(".");
			String baseName = resBaseID;
			baseName = resBaseID.substring(0, extensionIndex);
			String ext = resBaseID.substring(extensionIndex);
			
			// Example: resBaseID "bg.png", partCount 3, firstPart 1 queues bg_1.png, bg_2.png and
			// bg_3.png.
			for (int i = firstPart; i < partCount + firstPart; i++) {
				String resID = baseName + "_" + i +  ext;
				assetManager.load(resID, Texture.class, param);
				textureNames.add(resID);
			}
		}
		
	}

	public void draw (SpriteBatch batch, float x, float y, float width, float height) {
		if (!loaded) {
			initTextures();
			// The frame that completes initialisation still draws nothing.
			return;
		}
				
		float curX = x;
		float curY = y;
		
		for (int i = 0; i < textures.size(); i++) {
			
			Texture tex = textures.get(i);
			// Example: parts 300x100 and 200x80 give width ratios 0.6 and 0.4 and height ratios 1
			// and 0.8; drawing at 1000x200 yields 600x200 then 400x160, both bottom-aligned at y.
			float h1 = height * textureRatioHeight.get(i);
			float w1 = width * textureRatioWidth.get(i);
			// Parts wholly left of 0 or right of the screen width are skipped, though curX still
			// advances past them.
			if ((curX <= Gdx.graphics.getWidth()) && (curX + w1 >= 0)) {
				batch.draw(tex, curX, curY, w1, h1);
			}
			curX += w1;
		}
	}
	
	public float getHeight() {
		if (!loaded) {
			initTextures();
		}
		return height;
	}
	
	public float getWidth() {
		if (!loaded) {
			initTextures();
		}
		return width;
	}
	
	private void initTextures() {
		if (loadingTexture) return;
		// not before the asset manager has every part
		for (int i = 0; i < textureNames.size(); i++) {
			if (!assetManager.isLoaded(textureNames.get(i))) return;
		}
		loadingTexture = true;
		
		for (int i = 0; i < textureNames.size(); i++) {
			addTexture(textureNames.get(i));
		}
		
		for (int i = 0; i < textures.size(); i++) {
			Texture tex = textures.get(i);
			float widthRatio = tex.getWidth() / width; 
			float heightRatio = tex.getHeight() / height;
			textureRatioWidth.add(widthRatio);
			textureRatioHeight.add(heightRatio);
		}
		loaded = true;
		loadingTexture = false;
	}
	
	private void addTexture(String fileName) {
		Texture result = null;

		if (assetManager.isLoaded(fileName)) {
			result = assetManager.get(fileName, Texture.class);
		}
		
		if (result != null) {
			textures.add(result);
			// Replaces the linear min filter requested at load with the constructor's filter for
			// both min and mag.
			result.setFilter(filter, filter);
			width += result.getWidth();
			if (height < result.getHeight()) {
				height = result.getHeight();
			}
		}
	}
	
}
