package com.talbevio.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.talbevio.launcher.recommended.RecommendedApp;

/**
 * An app's icon and title on an all-apps page; the app is its tag. A press is reported to its PressedCallback.
 */
public class PagedViewIcon extends TextView {
    public interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }

    private PressedCallback mPressedCallback;

    public PagedViewIcon(Context context) {
        super(context);
    }

    public void applyFromApplicationInfo(AppInfo info, boolean scaleUp, PressedCallback cb) {
        apply(Utilities.createIconDrawable(info.iconBitmap), info.title, info, cb);
    }

    public void applyFromApplicationInfo(RecommendedApp info, boolean scaleUp, PressedCallback cb) {
        apply(info.getIcon(), info.getText(), info, cb);
    }

    private void apply(Drawable icon, CharSequence title, Object info, PressedCallback cb) {
        if (icon != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            icon.setBounds(0, 0, size, size);
        }
        setCompoundDrawables(null, icon, null, null);
        setText(title);
        setTag(info);
        mPressedCallback = cb;
    }

    public void setPressedCallback(PressedCallback cb) {
        mPressedCallback = cb;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed && mPressedCallback != null) {
            mPressedCallback.iconPressed(this);
        }
    }
}
