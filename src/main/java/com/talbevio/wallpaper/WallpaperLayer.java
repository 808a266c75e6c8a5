/*
 * Groups images and characters that scroll together at one speed factor, giving parallax between
 * layers. draw scales the horizontal shift by mScrollScale and draws every image. When tiled in X,
 * the whole image set repeats with period mMaxWidth; when tiled in Y, each image repeats by its
 * own height. Characters are drawn last, with the polygon batch. onOrientationChanged must run
 * before drawing so that images have positions and mMaxWidth holds the layer's extent.
 */
package com.talbevio.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class WallpaperLayer {

    float mScrollScale=1;

    private ArrayList<WallpaperImage> mImages = new ArrayList<>();
    private boolean mTiledX=false;
    private boolean mTiledY=false;
    private float mMaxWidth=0;

    public void draw(SpriteBatch mBatch, PolygonSpriteBatch mPolygonBatch, float shiftX, float shiftY) {

        // Only the horizontal shift is scaled, and the cast truncates it to whole pixels: scale
        // 0.5 and shift 301 give 150.
        shiftX=(int)(mScrollScale*shiftX);

        boolean bTileMore=false;

        int xtile=0;
        // The do-while draws at least one copy. Another follows while the current copy's right
        // edge is left of the screen edge: shift 0, width 800 and screen 1080 draw tiles at 0 and
        // 800, and 1600 stops.
        do{
            float xshiftTile=xtile*mMaxWidth;

            for(int i=0;i<getImages().size();i++)
            {

                boolean bTileMoreY=false;

                WallpaperImage wallpaperImage=getImages().get(i);


                int ytile=0;
                do{


                    float yshiftTile=ytile*wallpaperImage.getHeight();
                    wallpaperImage.draw(mBatch,-shiftX+xshiftTile,-shiftY+yshiftTile);


                    // This tests the current copy's start, so one copy past the top is drawn:
                    // height 1920 and image 1000 give copies at 0, 1000 and 2000.
                    bTileMoreY=mTiledY&&(-shiftY+yshiftTile<Gdx.graphics.getHeight());

                    ytile++;
                } while (bTileMoreY);



            }

            bTileMore=mTiledX&&(-shiftX+xshiftTile+mMaxWidth<Gdx.graphics.getWidth());

            if(mTiledX)
            {
            }
            xtile++;
        } while (bTileMore);

        // Characters are drawn after all images, so they appear on top, and they get the scaled
        // shift without tile offsets.
        for(WallpaperCharacter wallpaperCharacter:characters)
        {
            wallpaperCharacter.draw(mPolygonBatch,-shiftX,-shiftY);
        }
    }





    public void update(float delta) {


        for(WallpaperCharacter wallpaperCharacter:characters)
        {
            wallpaperCharacter.update(delta);
        }

        for(int i=0;i<getImages().size();i++)
        {
            getImages().get(i).update(delta);
        }


    }


    public void startLoading(AssetManager assetManager) {

        for(int i=0;i<getImages().size();i++)
        {
            WallpaperImage wallpaperImage=getImages().get(i);
            wallpaperImage.load(assetManager);
        }
    }

    /**
     * The images' scroll width is the range scaled by this layer's speed plus one screen: 2000 ×
     * 0.5 + 1080 = 2080. mMaxWidth becomes the largest image right edge and serves as the X tile
     * period. Only characters attached to the layer use the scaled width; the others get the raw
     * range.
     */
    public void onOrientationChanged(boolean landscape, float mMaxShiftX) {

        mMaxWidth=0;
        float maxWidth= mMaxShiftX*mScrollScale+Gdx.graphics.getWidth();

        for(int i=0;i<getImages().size();i++)
        {
            WallpaperImage wallpaperImage=getImages().get(i);
            wallpaperImage.onOrientationChanged(landscape,maxWidth);
            if(wallpaperImage.getRightX()>mMaxWidth)
                mMaxWidth=wallpaperImage.getRightX();
        }

        for(WallpaperCharacter wallpaperCharacter:characters)
        {
            if(wallpaperCharacter.isAttachedToLayer()) {
                wallpaperCharacter.onOrientationChanged(landscape, maxWidth);
            }
            else
            {
                wallpaperCharacter.onOrientationChanged(landscape, mMaxShiftX);

            }
        }
    }

    public void addImage(WallpaperImage wallpaperImage) {
        getImages().add(wallpaperImage);
    }

    public void addCharacter(WallpaperCharacter wallpaperCharacter) {
        characters.add(wallpaperCharacter);
    }

    public void setScrollScale(float scrollspeed) {
        mScrollScale=scrollspeed;
    }

    public float getScrollScale() {
        return mScrollScale;
    }


    /**
     * Any nonzero value enables tiling.
     */
    public void setTiledX(int tiled) {
        mTiledX=(tiled!=0);
    }

    public void setTiledY(int tiled) {
        mTiledY=(tiled!=0);
    }

    public ArrayList<WallpaperCharacter> getCharacters() {
        return characters;
    }

    private ArrayList<WallpaperCharacter> characters=new ArrayList<>();

    public ArrayList<WallpaperImage> getImages() {
        return mImages;
    }

    /**
     * Replaces the list reference, so addImage afterwards adds to the list passed in here.
     */
    public void setImages(ArrayList<WallpaperImage> mImages) {
        this.mImages = mImages;
    }
}
