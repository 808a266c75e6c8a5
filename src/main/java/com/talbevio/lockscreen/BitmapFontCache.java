/*
 * Plain holder pairing a BitmapFont's font data with an array of texture data.
 */
package com.talbevio.lockscreen;

import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class BitmapFontCache {
    public BitmapFont.BitmapFontData fData;
    public TextureData[] textureDates;
}
