package com.talbevio.canvas_components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Fonts from the app's assets, each loaded once.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String assetPath) {
        if (!sCache.containsKey(assetPath)) {
            try {
                sCache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
            } catch (RuntimeException e) {
                Log.e("Typefaces", "no font " + assetPath, e);
                return null;
            }
        }
        return sCache.get(assetPath);
    }
}
