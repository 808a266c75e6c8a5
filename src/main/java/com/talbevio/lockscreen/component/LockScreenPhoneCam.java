package com.talbevio.lockscreen.component;

import android.content.Intent;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.provider.MediaStore;

import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The lock screen's camera bar: the phone at its left, the camera at its right; a tap opens one and closes the lock.
 */
public class LockScreenPhoneCam extends LockScreenComponent {
    protected Sprite phone;
    protected Sprite camera;
    protected String phoneTexture;
    protected String cameraTexture;
    protected float iconScale = 1f;
    protected Rect currentRect;
    protected boolean needUpdate;
    protected LockScreenCloseInterface listener;

    public LockScreenPhoneCam(Context context) {
        super(context);
    }

    @Override
    public void init(String res_name, Rect port, Rect land) {
        super.init(res_name, port, land);
        parseXml(context.getResources().getIdentifier(res_name, "xml", context.getPackageName()));
        phone = new Sprite(LockScreenCash.getTexture(phoneTexture));
        phone.setAlignV(Widget.AlignVertical.Center);
        camera = new Sprite(LockScreenCash.getTexture(cameraTexture));
        camera.setAlignH(Widget.AlignHorizontal.Right);
        camera.setAlignV(Widget.AlignVertical.Center);
        onOrientationChanged(iLandScapeNow());
    }

    @Override
    protected void onParseXml(XmlResourceParser xrp, String tag_name) {
        if ("LockScreenPhoneCam".equals(tag_name)) {
            phoneTexture = xrp.getAttributeValue(null, "phoneTexture");
            cameraTexture = xrp.getAttributeValue(null, "cameraTexture");
            iconScale = xrp.getAttributeFloatValue(null, "iconScale", 1f);
        }
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        currentRect = landscape ? getLandRect() : getPortRect();
        needUpdate = true;
    }

    @Override
    protected void updateComponent() {
        if (needUpdate) {
            needUpdate = false;
            float posy = currentRect.top + currentRect.height() / 2;
            phone.setScaleToHeight(currentRect.height() * iconScale);
            phone.setX(currentRect.left);
            phone.setY(posy);
            camera.setScaleToHeight(currentRect.height() * iconScale);
            camera.setX(currentRect.right);
            camera.setY(posy);
        }
    }

    @Override
    public void draw(SpriteBatch batch, Camera cam) {
        updateComponent();
        LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());
        phone.render(batch);
        camera.render(batch);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        if (phone.isTouched(x, y)) {
            open(new Intent(Intent.ACTION_DIAL));
        } else if (camera.isTouched(x, y)) {
            open(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } else {
            return false;
        }
        return true;
    }

    protected void open(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) listener.closeLockScreen();
    }

    public void setListener(LockScreenCloseInterface listener) {
        this.listener = listener;
    }

    public Rect getCurrentRect() {
        return currentRect;
    }

    public void setCurrentRect(Rect currentRect) {
        this.currentRect = currentRect;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
