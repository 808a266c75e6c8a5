/*
 * Base class for lock-screen pieces: it holds a portrait and a landscape rectangle and offers
 * hooks for drawing, per-frame updates, orientation, lifecycle and touch, which subclasses
 * override. init stores the two rectangles. iLandScapeNow tells subclasses which rectangle
 * applies. parseXml walks a compiled XML resource and passes each start tag to onParseXml.
 * getFontFile resolves a font either as an asset path or through a string resource.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;

import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class LockScreenComponent {
    protected Context context;
    protected Rect portRect;
    protected Rect landRect;

    public LockScreenComponent(Context context) {
        this.context = context;
    }

    /**
     * The resource name is not used here. Subclasses call this first so the rectangles exist
     * before they lay themselves out.
     */
    public void init(String res_name, Rect port, Rect land) {
        portRect = port;
        landRect = land;
    }

    public void draw(SpriteBatch batch, Camera camera) {
    }

    public void draw(PolygonSpriteBatch batch, Camera camera) {
    }

    public void update(float dt) {
    }

    public void onOrientationChanged(boolean landscape) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDispose() {
    }

    /**
     * The touch hooks return false unless a subclass overrides them.
     */
    public boolean touchDown(float x, float y, int pointer) {
        return false;
    }

    public void onBackPressed() {
    }

    public boolean touchMove(float x, float y, int pointer) {
        return false;
    }

    public boolean touchUp(float x, float y, int pointer) {
        return false;
    }

    protected void updateComponent() {
    }

    //для раннего обновления, до начала рендеринга
    public void forceUpdateComponent() {
        updateComponent();
    }

    protected void onParseXml(XmlResourceParser xrp, String tag_name) {

    }

    /**
     * The loop visits every event until END_DOCUMENT and hands only START_TAG events to
     * onParseXml. A parser or IO error prints the trace and returns false, but tags handled before
     * the error keep their effect.
     */
    protected boolean parseXml(int resID) {
        XmlResourceParser xrp = context.getResources().getXml(resID);

        try {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String tag_name = xrp.getName();
                    onParseXml(xrp, tag_name);
                }
                // The parser must advance on every pass, including start tags, or the loop would
                // never reach END_DOCUMENT.
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected boolean iLandScapeNow() {
        // Landscape needs both a width greater than the height and the scale helper allowing
        // landscape, so a square screen counts as portrait.
        return (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) && ScreenScaleHelper.getInstance().landscapeAvail();
    }

    // a font by its asset path, else by the path that the string resource of that name holds
    protected FileHandle getFontFile(String fontName) {
        FileHandle file = Gdx.files.internal(fontName);
        return file.exists() ? file : Gdx.files.internal(Utils.getResString(fontName, getContext()));
    }

    public Context getContext() {
        return context;
    }

    public Rect getPortRect() {
        return portRect;
    }

    public Rect getLandRect() {
        return landRect;
    }

    public void setPortRect(Rect portRect) {
        this.portRect = portRect;
    }

    public void setLandRect(Rect landRect) {
        this.landRect = landRect;
    }

}
