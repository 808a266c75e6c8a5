/*
 * Draws one element of a libGDX wallpaper layer. The image comes from a CompositeTexture, or from
 * a looping list of frame textures once frames are added. It is positioned by fractional start
 * offsets, alignment and optional attachment to another image, sized by a FitType, and drawn
 * tinted. Owners call load to queue the texture, onOrientationChanged to supply the horizontal
 * scroll width, update each tick to advance frames, and draw with the current scroll shift. draw
 * recomputes the position on every call and opens and closes the batch itself. The pre-render
 * callback runs before begin and the post-render callbacks after end.
 */
package com.talbevio.wallpaper;

import android.util.Log;

import com.talbevio.graphics.components.CompositeTexture;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class WallpaperImage {

    float mStart_xoffset;

    float mStart_yoffset;
    /**
     * The value 1 repeats copies to the right of the image until the screen's right edge; other
     * values draw a single copy.
     */
    int mTiled;

    float colorR=1;
    float colorG=1;
    float colorB=1;
    float colorA=1;

    float mScale=1;

    /**
     * 0 places the left edge at the offset, 1 the right edge, and 2 the centre; any other value
     * applies no adjustment.
     */
    int mAlignX;
    float posX;
    public float getY() {
        return posY;
    }

    float posY;

    public float getX() {
        return posX;
    }


    CompositeTexture mTexture;

    ArrayList<Texture> mTextures = new ArrayList<>();

    private int mCurrentFrame=0;

    /**
     * When attachedType is "right" or "left", this image's x is measured from that image's right
     * edge or left x.
     */
    private WallpaperImage attached;

    public String getAttachedType() {
        return attachedType;
    }

    private String attachedType;

    public WallpaperDraw getRunnableBeforeRender() {
        return runnableBeforeRender;
    }

    private WallpaperDraw runnableBeforeRender;

    public void setRunnableBeforeRender(WallpaperDraw runnableBeforeRender) {
        this.runnableBeforeRender = runnableBeforeRender;
    }

    /**
     * Called in insertion order after the batch has ended, with the same shift passed to draw.
     */
    private ArrayList<WallpaperDraw> runnablePostRender=new ArrayList<>();

    public float getRightX() {
        return posX+getWidth();
    }

    /**
     * Chosen by ordinal from the constructor's fit_to_screen, so the order of these constants is
     * part of the data format.
     */
    enum FitType
    {
        None,
        Both,
        Width,
        WidthProp,
        Height,
        HeightProp
    }
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Width, Both and WidthProp give screen width × scale. HeightProp keeps the aspect ratio from
     * the fitted height: with screen height 1920, scale 1 and a 1000×2000 texture, 1920/2000×1000
     * = 960. Other types use texture width × scale. The float result is truncated, and the width
     * is 0 without a texture.
     */
    private int getWidth()
    {
        int width=0;
        if(mTexture==null)
            return 0;
        if(mFitToScreen==FitType.Both||mFitToScreen==FitType.Width||mFitToScreen==FitType.WidthProp)
        {
            width= (int) (Gdx.graphics.getWidth()*mScale);
        }
        else if(mFitToScreen==FitType.HeightProp)
        {
            width= (int) (Gdx.graphics.getHeight()*mScale/mTexture.getHeight()*mTexture.getWidth());
        }
        else
        {
            width= (int) (mTexture.getWidth()*mScale);
        }

        return width;
    }

    /**
     * Mirrors getWidth on the vertical axis. With WidthProp, screen width 1080, scale 1 and a
     * 2160×1000 texture, the result is 1080/2160×1000 = 500.
     */
    int getHeight()
    {
        int height=0;
        if(mTexture==null)
            return 0;
        if(mFitToScreen==FitType.Both||mFitToScreen==FitType.Height||mFitToScreen==FitType.HeightProp)
        {
            height= (int) (Gdx.graphics.getHeight()*mScale);

        }
        else if(mFitToScreen==FitType.WidthProp)
        {
            height= (int) (Gdx.graphics.getWidth()*mScale/mTexture.getWidth()*mTexture.getHeight());
        }
        else
        {
            height= (int) (mTexture.getHeight()*mScale);
        }

        return height;
    }

    FitType mFitToScreen;
    int mAlignY;

    /**
     * fit_to_screen must be 0 to 5, otherwise values() throws. The CompositeTexture is created
     * here, but its pixels come from load.
     */
    public WallpaperImage(String resID, int partCount, int firstPart, float start_xoffset, float start_yoffset, int tiled, int fit_to_screen, int align_x, int align_y)
    {
        mResID=resID;

        mStart_xoffset=start_xoffset;
        mStart_yoffset=start_yoffset;


        mTiled=tiled;


        mFitToScreen=FitType.values()[fit_to_screen];
        mAlignX=align_x;
        mAlignY=align_y;

        Log.i("WallpaperImage","WallpaperImage resID="+resID);

        mTexture = new CompositeTexture(resID, partCount, firstPart, Texture.TextureFilter.Linear);

    }

    /**
     * Null or empty names are ignored. Each frame is created at once through the resolver rather
     * than through the AssetManager. After the first frame is added, drawFrame shows frames
     * instead of mTexture.
     */
    public void addFrame(String resFrame)
    {
        if(resFrame!=null&&!resFrame.isEmpty()) {
            Texture frame = new Texture(ResolutionFileResolver.getInstance().resolve(resFrame), Pixmap.Format.RGBA8888, false);
            mTextures.add(frame);
        }
    }

    /**
     * Frame duration in the same units as update's delta; the default 0 advances a frame on every
     * update.
     */
    private float rate;
    private float mCurrentDelay=0;

    /**
     * posX is start_xoffset taken as a fraction of the scroll width, then aligned. Offset 0.5,
     * width 3000, image 400 and align 2 give 1500 − 200 = 1300. An attached image's position comes
     * from its own last calcPoses. For y, align 0 measures up from the bottom and align 1 down
     * from the top: height 1920, image 400 and offset 0.1 give 1920 − 400 − 192 = 1328. Any other
     * value leaves y at 0.
     */
    private void calcPoses()
    {
        posX=mStart_xoffset*mMaxShiftX;
        posY=0;

        switch (mAlignX)
        {
            case 1:
                posX-=getWidth();
                break;
            case 2:
                posX-=(getWidth()/2);
                break;
        }

        if(attachedType!=null&&attachedType.equals("right")&&attached!=null)
        {
            posX+=attached.getRightX();
        }
        else if(attachedType!=null&&attachedType.equals("left")&&attached!=null)
        {
            posX+=attached.getX();
        }

        switch (mAlignY)
        {
            case 0:
                posY=mStart_yoffset*Gdx.graphics.getHeight();
                break;
            case 1:
                posY=Gdx.graphics.getHeight()-getHeight()-mStart_yoffset*Gdx.graphics.getHeight();
                break;
        }
    }

    public void draw(SpriteBatch batch, float shiftX, float shiftY) {

        if(getRunnableBeforeRender()!=null)
        {
            getRunnableBeforeRender().draw(shiftX,shiftY);
        }

        calcPoses();
        batch.begin();
        batch.setColor(colorR,colorG,colorB,colorA);

        // Both fills the screen from the origin and ignores position and shift.
        if(mFitToScreen==FitType.Both)
        {
            drawFrame(batch,0,0,getWidth(),getHeight());
        }
        else {
            drawFrame(batch, posX+shiftX, posY+shiftY,getWidth(),getHeight());

            // Copies continue while the next left edge is inside the screen. x −100, width 500 and
            // screen 1080 add copies at 400 and 900, and 1400 stops. Copies only go rightward.
            if(mTiled==1)
            {
                float rightsrc=posX+shiftX+getWidth();
                while(rightsrc< Gdx.graphics.getWidth())
                {
                    drawFrame(batch, rightsrc, posY+shiftY,getWidth(),getHeight());
                    rightsrc+=getWidth();
                }

            }
        }
        batch.end();


        for(int i=0;i<runnablePostRender.size();i++)
        {
            runnablePostRender.get(i).draw(shiftX,shiftY);
        }
    }


    // the current frame where frames were added, else the image
    private void drawFrame(SpriteBatch batch, float x, float y, float width, float height) {
        if(mTextures.size()>0)
        {
            batch.draw(mTextures.get(mCurrentFrame), x, y, width, height);
        }
        else
        {
            mTexture.draw(batch, x, y, width, height);
        }
    }

    /**
     * On reaching rate, the counter resets to zero and the excess is dropped; the frame then
     * advances and wraps to 0. With rate 0.1 and steps of 0.06, the frame changes every second
     * call.
     */
    public void update(float delta) {

        if(mTextures.size()>0)
        {
            mCurrentDelay+=delta;
            if(mCurrentDelay>=rate)
            {
                mCurrentDelay=0;
                mCurrentFrame+=1;
                if(mCurrentFrame>=mTextures.size())
                {
                    mCurrentFrame=0;
                }

            }
        }


    }

    /**
     * Only the composite texture is queued; frames from addFrame are already loaded.
     */
    public void load(AssetManager assetManager) {
        mTexture.load(assetManager);
    }

    /**
     * Positions are recalculated at once, so getRightX is current when the layer measures its
     * width right after this call.
     */
    public void onOrientationChanged(boolean landscape, float mMaxShiftX) {
        this.mMaxShiftX=mMaxShiftX;
        calcPoses();
        Log.e("wallpaperImage","mMaxShiftX mMaxShiftX ="+mMaxShiftX);
    }

    private float mMaxShiftX;

    public float getmStart_xoffset() {
        return mStart_xoffset;
    }

    public float getmStart_yoffset() {
        return mStart_yoffset;
    }

    public void setmStart_xoffset(float mStart_xoffset) {
        this.mStart_xoffset = mStart_xoffset;
    }

    public void setmStart_yoffset(float mStart_yoffset) {
        this.mStart_yoffset = mStart_yoffset;
    }

    public String getID() {
        return mResID;
    }

    String mResID;

    public void setColor(float r, float g, float b, float a)
    {
        colorA=a;
        colorR=r;
        colorG=g;
        colorB=b;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getmResLandID() {
        return mResLandID;
    }

    public void setmResLandID(String mResLandID) {
        this.mResLandID = mResLandID;
    }

    private String mResLandID;

    public WallpaperImage getAttached() {
        return attached;
    }

    public void setAttached(WallpaperImage attached) {
        this.attached = attached;
    }

    public void setAttachedType(String attachedType) {
        this.attachedType = attachedType;
    }

    /**
     * Receives the same shift as the draw call it belongs to.
     */
    public interface WallpaperDraw
    {
        void draw(float shiftX,float shiftY);
    }

    public void addRunnablePostRender(WallpaperDraw wallpaperDraw) {
        runnablePostRender.add(wallpaperDraw);
    }
}
