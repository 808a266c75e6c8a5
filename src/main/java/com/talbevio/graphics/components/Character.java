/*
 * Loads a Spine skeleton from a resolution-resolved atlas and a JSON file with the same base name,
 * then plays its animations and draws it with a mesh renderer. The constructor fixes the skeleton
 * scale once, either to fit an expected width or from screen density, because SkeletonJson applies
 * its scale while reading. update advances the animation state, poses the skeleton and recomputes
 * world transforms. render only draws, so update must run each frame for motion to show. The
 * calcShiftX and calcShiftY overrides copy the widget position onto the skeleton.
 */
package com.talbevio.graphics.components;

import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

public class Character extends Widget {
	
	SkeletonJson json;
	SkeletonData playerSkeletonData;
	
	AnimationStateData playerAnimationData;
	private AnimationState animationState;
    Skeleton skeleton;
    SkeletonMeshRenderer skeletonRenderer;
    private TextureAtlas playerAtlas;

    public Character(String res) {
    	this (res, 0);
    }
    
	public Character (String res, float expectedSize) {
		FileHandle resolvedFile;
		// Only the atlas goes through the resolution resolver; the JSON below is read from the
		// internal path as given.
		resolvedFile = ResolutionFileResolver.getInstance().resolve(res + ".atlas");			              

		playerAtlas = new TextureAtlas(resolvedFile);
		
		json = new SkeletonJson(playerAtlas);

		ResolutionFileResolver.DPI currentDPI = ResolutionFileResolver.getInstance().getCurrentDPI();
		float mult = ResolutionFileResolver.getInstance().getDensityMult();
		
		Log.e ("tiffy", "char initialized res= " + res + "  expectedSize=" + expectedSize);

		
		// Example: if the skeleton is 200 units wide at the reader's starting scale and
		// expectedSize is 100, the scale becomes 0.5, making it about 100 units wide.
		if (expectedSize > 0) {
			// read once to learn the skeleton's native width
			SkeletonData tmpSkeletonData;
			tmpSkeletonData = json.readSkeletonData(Gdx.files.internal(res + ".json"));
			
			float width = tmpSkeletonData.getWidth();
			float scale = expectedSize / width;
			json.setScale(scale);
			Log.e ("tiffy", "char scale=" + scale + "  width=" + width);
			
			
		} else {
			// Without an expected size, scale is the DPI bucket's scale times this widget's
			// horizontal scale times the density multiplier.
			json.setScale(currentDPI.scale * getScaleX() * mult);
		}
		 
		// Read again so the chosen scale is applied to the bones and attachments.
		playerSkeletonData = json.readSkeletonData(Gdx.files.internal(res + ".json"));		
		playerAnimationData = new AnimationStateData(playerSkeletonData);
		// Any switch between two animations crossfades over 0.2 seconds unless a pair-specific mix
		// is set on playerAnimationData.
		playerAnimationData.setDefaultMix(0.2f);
		
		
		animationState = new AnimationState(playerAnimationData);
        
        skeleton = new Skeleton(playerSkeletonData);
        skeletonRenderer = new SkeletonMeshRenderer();
        
        setAlignH(AlignHorizontal.Left);
        setAlignV(AlignVertical.Bottom);
        
        skeleton.updateWorldTransform();
  	}	

	/**
	 * Scaling is fixed at construction, so the size-based scaling calls do nothing here.
	 */
	@Override
	public void setScaleToHeight(float height) {
		
	}
	
	@Override
	public void setScaleToWidth(float width) {
		
	}
	
	@Override
	public void setScaleToSize(float width, float height) {

	}	

	@Override
	protected void calcShiftX() {
		super.calcShiftX();
		
		// The override must tolerate being called before the constructor has created the skeleton.
		if (skeleton != null) {
			skeleton.setX(getX());
		}
	}
	
	@Override
	protected void calcShiftY() {
		super.calcShiftY();
		if (skeleton != null) {
			skeleton.setY(getY());
		}
	}
	
	public boolean startAnimation(String animationName, boolean loop) {
		// Uses track 0, replacing whatever it plays; when the name is not in the skeleton data it
		// returns false and changes nothing.
		Animation animation = playerSkeletonData.findAnimation(animationName);

		if (animation != null) {
			animationState.setAnimation(0, animation, loop);
			return true;
		}

		return false;
	}
	
	public void stopAnimation() {
		// A fresh state has no tracks, so later updates advance nothing; an AnimationState fetched
		// earlier through getAnimationState no longer drives the skeleton.
		animationState = new AnimationState(playerAnimationData);

		animationState.apply(skeleton);
		
		skeleton.updateWorldTransform();
	}
	
	public void render (PolygonSpriteBatch batch) {
		if (!mVisible) return;
		
		skeletonRenderer.draw(batch, skeleton);
	}
	
	public void render(PolygonSpriteBatch batch, float dx, float dy) {
		if (!mVisible) return;
		
		float x = this.getX();
		float y = this.getY();
		
		// The offset lasts only for this draw: the world transform is recomputed after moving and
		// again after restoring x and y.
		this.setX(x + dx);
		this.setY(y + dy);
		skeleton.updateWorldTransform();
		
		skeletonRenderer.draw(batch, skeleton);

		this.setX(x);
		this.setY(y);
		skeleton.updateWorldTransform();
	}
	
	
	@Override
	public void update(float delta) {

		if (animationState != null) {
			animationState.update(delta); // Update the animation time.
		
			if (skeleton != null && animationState != null) {
				animationState.apply(skeleton); // Poses skeleton using current
				// animations. This sets
				// the bones' local SRT.
				skeleton.updateWorldTransform(); // Uses the bones' local SRT to
				// compute their world SRT.
			}
		}
	}
	
	public SkeletonData getPlayerSceletonData() {
		return playerSkeletonData;
	}
	public SkeletonJson getJson() {
		return json;
	}


	public AnimationState getAnimationState() {
		return animationState;
	}
	public void setAnimationState(AnimationState animationState) {
		this.animationState = animationState;
	}

	public TextureAtlas getPlayerAtlas() {
		return playerAtlas;
	}
	
	public float getSceletonScale() {
		return json.getScale();
	}
	
	public SkeletonData getPlayerSkeletonData() {
		return playerSkeletonData;
	}
	
}
