/*
 * Holds a wallpaper as ordered layers of images and characters, with one tint colour and an
 * AssetManager that finds files through the shared ResolutionFileResolver. After layers are added,
 * prepare tints the images and picks the size source, and startLoading queues each layer's assets.
 * Draw is then called each frame: it pumps loading until that completes, then sets the shift and
 * orientation, notifies the listener and marks the wallpaper loaded. After that, update and draw
 * pass to the layers in list order.
 */
package com.talbevio.wallpaper;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class Wallpaper
{

	public static final String TAG = "wallpaper_property";
	
	private float maxShiftX;
	private WallpaperImage sizeSource;
	private ArrayList<WallpaperLayer> layers;
	private float colorR = 1, colorG = 1, colorB = 1, colorA = 1;
	private AssetManager assetManager;
	/**
	 * Set once in draw when the asset manager reports completion; until then update does nothing
	 * and draw only advances loading.
	 */
	private boolean load = false;
	private onWallpaperLoadInterface listener;
	private String id;


	public float getMaxShiftX() {
		return maxShiftX;
	}


	public void setMaxShiftX(float maxShiftX) {
		this.maxShiftX = maxShiftX;
	}


	Wallpaper(Context context)
	{
		layers = new ArrayList<WallpaperLayer>();
		
		
		// The resolver is a singleton, so its context is set before the AssetManager is built on
		// it.
		ResolutionFileResolver.getInstance().setContext( context );
		assetManager = new AssetManager( ResolutionFileResolver.getInstance() );
	}


	public String getId()
	{
		return id;
	}


	public void setId( String id )
	{
		this.id = id;
	}


	public ArrayList<WallpaperLayer> getLayers()
	{
		return layers;
	}


	public void setLayers( ArrayList<WallpaperLayer> layers )
	{
		this.layers = layers;
	}


	public WallpaperImage getSizeSource()
	{
		return sizeSource;
	}


	public void setSizeSource( WallpaperImage sizeSource )
	{
		this.sizeSource = sizeSource;
	}


	public float getColorR()
	{
		return colorR;
	}


	public void setColorR( float colorR )
	{
		this.colorR = colorR;
	}


	public float getColorG()
	{
		return colorG;
	}


	public void setColorG( float colorG )
	{
		this.colorG = colorG;
	}


	public float getColorB()
	{
		return colorB;
	}


	public void setColorB( float colorB )
	{
		this.colorB = colorB;
	}


	public float getColorA()
	{
		return colorA;
	}


	public void setColorA( float colorA )
	{
		this.colorA = colorA;
	}

	public onWallpaperLoadInterface getListener()
	{
		return listener;
	}

	public void setListener(onWallpaperLoadInterface listener)
	{
		this.listener = listener;
	}

	/**
	 * Tints every image and takes the image whose ID matches source_size_x as the size source; if
	 * several match, the last in layer order wins, and if none match the old size source stays.
	 * The == test also lets a null argument match an image with a null ID.
	 */
	public void prepare(String source_size_x)
	{
		for( WallpaperLayer l : layers )
		{
			for( WallpaperImage img : l.getImages() )
			{
				img.setColor( colorR, colorG, colorB, colorA );

				if( img.getID() == source_size_x || ( img.getID() != null && img.getID().equals( source_size_x ) ) )
				{
					sizeSource = img;
				}
			}
		}
	}


	public void addLayer( WallpaperLayer l )
	{
		layers.add( l );
	}

	public void startLoading()
	{
		for( WallpaperLayer l : layers )
		{
			l.startLoading( assetManager );
		}
	}
	
	public WallpaperCharacter getCharacter(String name)
	{
		for( WallpaperLayer l : layers )
		{
			for(WallpaperCharacter wpchar: l.getCharacters())
			{
				if(wpchar.getID().equals(name))
				{
					return wpchar;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Gathers all layers' characters into a new list, so adding to or removing from it leaves the
	 * layers unchanged.
	 */
	public ArrayList<WallpaperCharacter> getCharacters()
	{
		ArrayList<WallpaperCharacter> characters = new ArrayList<WallpaperCharacter>();
		for( WallpaperLayer l : layers )
		{
			for(WallpaperCharacter wpchar: l.getCharacters())
			{
				characters.add(wpchar);
				
			}
		}
		return characters;
	}
	
	public void update( float delatTime )
	{
		if( load )
		{
			for( WallpaperLayer l : layers )
			{
				l.update( delatTime );
			}
		}
	}


	public void draw( SpriteBatch mBatch,PolygonSpriteBatch mPolygonBatch, float offset_x,float offset_y )
	{
		if( load )
		{
			for( WallpaperLayer l : layers )
			{
				// Only the horizontal offset is scaled: with maxShiftX 400 and offset_x 0.5 each
				// layer gets 200, while offset_y is passed as given.
				l.draw( mBatch, mPolygonBatch, maxShiftX * offset_x ,offset_y);
			}
		}
		else
		{
			// Each call advances loading one step and draws nothing; on the call where loading
			// finishes, the shift and orientation are set before the listener hears of the load.
			if( assetManager.update() )
			{
				updateWallpaperOrientation();
				
				if( listener != null )
				{
					listener.onWallpaperLoad();
				}
				
				load = true;
				Log.i( TAG, "resource loaded" );
			}

		}
	}
	
	public void updateWallpaperOrientation()
	{
		maxShiftX = calcMaxShift();
		for( WallpaperLayer l : layers )
		{
			l.onOrientationChanged( Gdx.graphics.getWidth() > Gdx.graphics.getHeight(), maxShiftX );
		}
		
	}
	public boolean isLoaded()
	{
		return load;
	}

	// releases the textures it loaded: its images', their frames' and its characters' atlases
	public void dispose()
	{
		assetManager.dispose();
		for( WallpaperLayer l : layers )
		{
			for( WallpaperImage img : l.getImages() )
			{
				for( Texture frame : img.mTextures )
				{
					frame.dispose();
				}
			}
		}
		for( WallpaperCharacter wpchar : getCharacters() )
		{
			wpchar.mCharacterPort.getPlayerAtlas().dispose();
			wpchar.mCharacterLand.getPlayerAtlas().dispose();
		}
	}

	interface onWallpaperLoadInterface
	{
		public void onWallpaperLoad();
	}


	/**
	 * With a size source whose right edge is at 1480 on a 1080-wide screen the shift is 400; a
	 * narrower image clamps to 0, and no size source gives 0.
	 */
	private int calcMaxShift()
	{
		int shift = 0;

		Point size = new Point();
		size.x = Gdx.graphics.getWidth();
		size.y = Gdx.graphics.getHeight();
		int screen_width = size.x;

		Log.i( TAG, "calcMaxShift" );
		if( sizeSource != null )
		{
			shift = (int) ( ( sizeSource.getRightX() ) - (screen_width) );
			Log.i( TAG, "calcMaxShift sizeSource!=null width ="+sizeSource.getRightX() );
			if( shift < 0 ) shift = 0;
		}
		
		return shift;
	}

}
