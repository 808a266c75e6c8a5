package com.talbevio.launcher;

import android.graphics.Bitmap;

public final class Utilities {
    public static FastBitmapDrawable createIconDrawable(Bitmap icon) {
        return new FastBitmapDrawable(icon);
    }
}
