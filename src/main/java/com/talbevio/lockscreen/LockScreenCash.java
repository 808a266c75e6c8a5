/*
 * Static caches for lock screen textures and fonts, plus a short-lived libGDX activity that fills
 * the texture cache. Starting it through cashLockScreenTexture(Context) creates a GL context whose
 * create callback loads the PNG files listed under the DPI folders of two asset paths, then
 * finishes the activity. getTexture stores TextureData per id and wraps it in a new MTexture on
 * each later request. getBitmapFont caches generated FreeType fonts by file name, characters, size
 * and border width, but loads .fnt files anew without caching.
 */
package com.talbevio.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.R;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class LockScreenCash extends AndroidApplication {
    public static final String TAG = "LockScreenCash";

    /**
     * Texture data keyed by asset id; nothing here removes entries, while the font map below is
     * emptied by clearBitmapFontCache.
     */
    static HashMap<String, TextureData> mCache = new HashMap<String, TextureData>();

    static HashMap<String, BitmapFont> mCacheBitmapFont = new HashMap<String, BitmapFont>();

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        // initialize sets up the GL context that texture loading needs; FakeAdapter does its
        // loading in create and then finishes the activity.
        initialize(new FakeAdapter(this));
    }

    class FakeAdapter extends ApplicationAdapter {
        private final Activity mActivity;

        FakeAdapter(Activity act){
            mActivity = act;
        }

        @Override
        public void create() {
            LockScreenCash.cashLockScreenTexture("lockscreen", getContext());
            LockScreenCash.cashLockScreenTexture("lockscreen/own", getContext());
            mActivity.finish();
        }
    }

    public static void cashLockScreenTexture(Context context){
        Intent intent = new Intent(context, LockScreenCash.class);
        // NEW_TASK lets callers start this from a non-activity context; SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }


    public static void cashLockScreenTexture(String assets_folder, Context context){
        // Files are listed from the DPI subfolder, e.g. lockscreen/<folder>, but each PNG is
        // cached under assets_folder plus its name without that folder, leaving DPI resolution to
        // ResolutionFileResolver.
        String postfix = ResolutionFileResolver.getInstance().getCurrentDPI().folder;
        final String[] files = listAssetFiles(assets_folder + "/" + postfix, context);

        for (int i = 0; i < files.length; i++){
            Log.e("list3", files[i]);
            final String s = files[i];
            // Any name containing .png anywhere, not only as a suffix, is loaded.
            if (s.indexOf(".png") != -1) {
                LockScreenCash.getTexture(assets_folder + "/" + s);
            }
        }
    }

    private static String[] listAssetFiles(String path, Context context) {

        String [] list;
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
           list = null;
            e.printStackTrace();
        }

        return list;
    }


    public static MTexture getTexture(String id){
        MTexture texture = null;
        // Null or empty ids give null. On a hit a fresh MTexture wraps the stored TextureData, so
        // each caller gets its own texture object; on a miss the id is resolved, loaded and its
        // data stored.
        if (id != null && !id.isEmpty()) {
            if (mCache.containsKey(id)) {
                TextureData td = mCache.get(id);
                texture = new MTexture(td);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return texture;
            }
            else{
                texture = new MTexture(ResolutionFileResolver.getInstance().resolve(id));
                TextureData td = texture.getTextureData();
                mCache.put(id, td);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
        return texture;
    }

    public static void clearBitmapFontCache(){
        mCacheBitmapFont.clear();
    }
    public static BitmapFont getBitmapFont(FileHandle fileHandle, int size, String characters, int borewidth, Color borderColor){
        BitmapFont bitmapFont = null;
        // Names containing .fnt go to getBitmapSmoothFont and are created on every call, outside
        // the cache; size, characters and border do not apply to them.
        if (fileHandle.name().contains(".fnt")){
            bitmapFont = getBitmapSmoothFont(fileHandle, 1.0f);
        } else {

            Context context = LockScreenManager.getInstance(null).getContext();
            boolean supportRussian = context.getResources().getBoolean(R.bool.support_russian);
            // With the support_russian resource true and a Russian locale, the requested character
            // set is replaced by Cyrillic letters, digits and punctuation, and the cache key uses
            // that set.
            if (supportRussian && context != null) {


                Locale current = context.getResources().getConfiguration().locale;
                if (current.getLanguage().equals("ru")) {
                    String RUSSIAN_CHARACTERS = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ"
                            + "абвгдеёжзийклмнопрстуфхцчшщъыьэюя" + "1234567890.,:;_¡!¿?\"'+-*/()[]={}";
                    characters = RUSSIAN_CHARACTERS;
                }
            }
            // Parts are joined without separators, e.g. a.ttf, ABC, size 24, border 2 gives
            // a.ttfABC242; the border color is not part of the key.
            String id = fileHandle.name()+characters+size+borewidth;
            long start_time = System.currentTimeMillis();
            Log.i(TAG, "getBitmapFont "+id);
            if (mCacheBitmapFont.containsKey(id)) {
                Log.i(TAG, "from cache");
                bitmapFont = mCacheBitmapFont.get(id);
            }
            else {
                FreeTypeFontGenerator generator;
                generator = new FreeTypeFontGenerator(fileHandle);
                // size is already an int, so the ceil leaves it unchanged; the generator is
                // disposed once the font is made, while the font itself stays cached.
                int pixelHeight = (int) Math.ceil(size);
                generator.scaleForPixelHeight(pixelHeight);
                FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
                // Border settings apply only for a positive width, and then kerning is turned off.
                if (borewidth > 0) {
                    parameter.borderWidth = borewidth;
                    parameter.borderColor = borderColor;
                    parameter.kerning = false;
                    parameter.borderStraight = true;
                }
                parameter.minFilter = Texture.TextureFilter.Nearest;
                parameter.magFilter = Texture.TextureFilter.MipMapLinearNearest;

                parameter.size = (int) Math.ceil(size);
                // A null or empty string keeps the generator's default character set.
                if (characters != null && characters.length() > 0) {
                    parameter.characters = characters;
                }
                bitmapFont = generator.generateFont(parameter);
                generator.dispose();
                mCacheBitmapFont.put(id, bitmapFont);
                Log.i(TAG, "generate " + (System.currentTimeMillis() - start_time) + "ms");
            }
        }

        return bitmapFont;
    }


    public static BitmapFont getBitmapSmoothFont(FileHandle fileHandle, final float scale){
        // Inserts the current DPI folder after fonts/, so fonts/x.fnt becomes
        // fonts/<folder>/x.fnt.
        return new BitmapFont(Gdx.files.internal(fileHandle.path().replace("fonts/", "fonts/"+ ResolutionFileResolver.getInstance().getCurrentDPI().folder + "/")));
    }
}
