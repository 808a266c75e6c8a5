/*
 * Places and draws one animated character in a wallpaper scene. Two Character instances are built,
 * one sized for portrait and one for landscape, and mCharacter points at whichever matches the
 * screen or the last onOrientationChanged call. calcPoses derives posX/posY from start offsets,
 * alignment codes and post offsets; the constructor and reInit use it to set the start position.
 * Each draw adds the scroll offsets and renders, except while mAttach is set, when the position is
 * read back from the character instead.
 */
package com.talbevio.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WallpaperCharacter
{
	/**
	 * When true, draw leaves the character where it is and updates posX/posY from its current
	 * coordinates.
	 */
	boolean mAttach = false;
	float mStart_xoffset;
	float mStart_yoffset;
	float posX;
	float posY;
	float mPost_xoffset;
	float mPost_yoffset;
	String mResID;
	boolean attachedToLayer = false;
	private boolean allowOutOfScreenOffset = false;
	boolean mFirst;
	private String mID;
	int mAlignX;
	int mAlignY;
	float mScale = 1;
	float mLandScale = 1;
	/**
	 * Scales mStart_xoffset into pixels; it stays zero until onOrientationChanged supplies a
	 * value.
	 */
	private float mMaxShiftX;

	com.talbevio.graphics.components.Character mCharacterPort;
	com.talbevio.graphics.components.Character mCharacterLand;
	com.talbevio.graphics.components.Character mCharacter;

	float mStartX;
	float mStartY;
	
	public boolean isAttachedToLayer()
	{
		return attachedToLayer;
	}

	private void calcPoses()
	{
		// Example: start offset 0.5 and shift range 200 give 100; with align 2 and width 80 this
		// becomes 60.
		posX = mStart_xoffset * mMaxShiftX;
		posY = 0;

		if( attachedToLayer )
		{
			switch( mAlignX )
			{
				case 1 :
					posX -= getWidth();
				break;
	
				case 2 :
					posX -= ( getWidth() / 2 );
				break;
			}
		}
		else
		{
			// Only alignment 0 switches to a fraction of the screen width; other codes keep the
			// shift-range position.
			switch( mAlignX )
			{
				case 0 :
					posX = mStart_xoffset * Gdx.graphics.getWidth();
				break;
	
			}
		}

		// getWidth returns 0 for characters not attached to a layer, so the post offset only moves
		// attached ones.
		posX += mPost_xoffset * getWidth() * getScale();

		if( attachedToLayer )
		{
			switch( mAlignY )
			{
				case 0 :
					posY = mStart_yoffset * Gdx.graphics.getHeight();
				break;

				case 1 :
					// Example: screen height 1000, character height 200 and offset 0.1 give 1000 -
					// 200 - 100 = 700, measured from the bottom.
					posY = ( Gdx.graphics.getHeight() - getHeight() ) - mStart_yoffset * Gdx.graphics.getHeight();
				break;

				case 2 :
					posY = ( Gdx.graphics.getHeight() - ( getHeight() ) / 2.0f ) - mStart_yoffset * Gdx.graphics.getHeight();
				break;

			}
		}
		else
		{
			switch( mAlignY )
			{
				case 0 :
					posY = mStart_yoffset * Gdx.graphics.getHeight();
				break;
				
				case 1 :
					// For non-attached characters getHeight is 0, so this reduces to screen height
					// minus the offset fraction.
					posY = ( Gdx.graphics.getHeight() - (getHeight() * (isLand() ? mLandScale : mScale)) ) - mStart_yoffset * Gdx.graphics.getHeight();
				break;

				case 2 :
					posY = ( Gdx.graphics.getHeight() - (getHeight() * (isLand() ? mLandScale : mScale)) / 2.0f ) - mStart_yoffset * Gdx.graphics.getHeight();
				break;
			}
		}

		posY += mPost_yoffset * getHeight() * getScale();

	}

	public WallpaperCharacter( String resID, float start_xoffset, float start_yoffset, float post_xoffset, float post_yoffset, int align_x, int align_y,
			float scale, float landScale, String iD, boolean attachedToLayer )
	{
		this.mResID = resID;
		this.mStart_xoffset = start_xoffset;
		this.mStart_yoffset = start_yoffset;
		this.mAlignX = align_x;
		this.mAlignY = align_y;
		this.mPost_xoffset = post_xoffset;
		this.mPost_yoffset = post_yoffset;
		this.mID = iD;
		this.mFirst = true;
		this.attachedToLayer = attachedToLayer;
		
		//If attached to layer allow for out of screen offset
		if(attachedToLayer){
			allowOutOfScreenOffset = true;
		}
		
		mScale = scale;
		mLandScale = landScale;

		// The portrait character is always sized from the longer screen side and the landscape one
		// from the shorter side, whichever way the device is held now.
		if( Gdx.graphics.getWidth() > Gdx.graphics.getHeight() )
		{
			mCharacterPort = new com.talbevio.graphics.components.Character( mResID, Gdx.graphics.getWidth() * this.mScale );
			mCharacterLand = new com.talbevio.graphics.components.Character( mResID, Gdx.graphics.getHeight() * this.mLandScale );
			mCharacter = mCharacterLand;
		}
		else
		{
			mCharacterLand = new com.talbevio.graphics.components.Character( mResID, Gdx.graphics.getWidth() * this.mLandScale );
			mCharacterPort = new com.talbevio.graphics.components.Character( mResID, Gdx.graphics.getHeight() * this.mScale );
			mCharacter = mCharacterPort;

		}

		calcPoses();

		mCharacter.setX( posX );
		mCharacter.setY( posY );
		mStartX = posX;
		mStartY = posY;
	}

	public void update( float delta )
	{
		if( mCharacter != null )
		{
			mCharacter.update( delta );
		}
	}

	public void draw( PolygonSpriteBatch batch, float offset_x, float offset_y )
	{
		if( !mAttach )
		{
			if(attachedToLayer){
				// Attached characters recompute every frame, so changes to the shift range or size
				// take effect without reInit.
				calcPoses();
			}
			
			float new_posX = posX + offset_x;
			
			//If allowOutOfScreenOffset is false cap posX to offscreen edge only if is a separated character
			if(!allowOutOfScreenOffset){
				
					// Clamps to one character width past either edge; for a width of 100 on a 1080
					// screen the range is -100 to 1180.
					int width = (int) mCharacter.getPlayerSkeletonData().getWidth();
					if(new_posX < -width){
						new_posX = -width;
					}
					if(new_posX > Gdx.graphics.getWidth()+width){
						new_posX = Gdx.graphics.getWidth()+width;
					}
			}
			
			mCharacter.setX(new_posX);
			mCharacter.setY(posY + offset_y);
		}
		else
		{
			// Storing the position minus the offsets lets drawing resume from here once mAttach is
			// cleared.
			posX = mCharacter.getX() - offset_x;
			posY = mCharacter.getY() - offset_y;
		}

		batch.begin();
		mCharacter.render( batch );
		batch.end();

	}

	/**
	 * Only swaps the active instance and stores the shift range; positions are recomputed on the
	 * next attached draw or through reInit.
	 */
	public void onOrientationChanged( boolean landscape, float maxShiftX )
	{
		mMaxShiftX = maxShiftX;

		if( landscape )
		{
			mCharacter = mCharacterLand;

		}
		else
		{

			mCharacter = mCharacterPort;

		}
	}

	public String getRes()
	{
		return mResID;
	}

	public float getRightX()
	{
		return posX + ( getWidth() * (isLand() ? mLandScale : mScale) );
	}

	public void setScale( float mScale )
	{
		this.mScale = mScale;
	}

	public float getWidth()
	{
		if(attachedToLayer){
			return mCharacter != null && mCharacter != null ? mCharacter.getPlayerSceletonData().getWidth() : 0;
		}else{
			return 0;
		}
	}

	public float getHeight()
	{
		if(attachedToLayer){
			return mCharacter != null && mCharacter != null ? mCharacter.getPlayerSceletonData().getHeight() : 0;
		}else{
			return 0;
		}
	}

	public float getScale()
	{
		if(attachedToLayer){
			// Attached characters use the scale stored in the character's own data; the others use
			// the orientation-specific scale.
			return mCharacter != null ? (mCharacter.getJson().getScale()) : (isLand() ? mLandScale : mScale);
		}else{
			return (isLand() ? mLandScale : mScale);
		}
	}
	
	private boolean isLand(){
		return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
	}

	public String getID()
	{
		return mID;
	}

	public com.talbevio.graphics.components.Character getCharacter()
	{
		return mCharacter;
	}

	public void setAttach( boolean val )
	{
		mAttach = val;
	}

	public float getStartX()
	{
		return mStartX;
	}

	public float getStartY()
	{
		return mStartY;
	}

	public void setStartXOffset( float val )
	{
		mStart_xoffset = val;
	}

	public void setStartYOffset( float val )
	{
		mStart_yoffset = val;
	}

	/**
	 * Call this after changing start offsets so the character and its stored start position match
	 * the new values.
	 */
	public void reInit()
	{
		calcPoses();

		mCharacter.setX( posX );
		mCharacter.setY( posY );
		mStartX = posX;
		mStartY = posY;

	}

	public void setStartX( float val )
	{
		mStartX = val;
	}

	public void setStartY( float val )
	{
		mStartY = val;

	}

	public void setPosY( float val )
	{
		posY = val;

	}

	public float getPosY()
	{
		return posY;
	}
	
	public void setPosX( float val )
	{
		posX = val;

	}

	public float getPosX()
	{
		return posX;
	}

	public boolean isAllowOutOfScreenOffset() {
		return allowOutOfScreenOffset;
	}

	public void setAllowOutOfScreenOffset(boolean allowOutOfScreenOffset) {
		this.allowOutOfScreenOffset = allowOutOfScreenOffset;
	}

}
