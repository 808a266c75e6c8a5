/*
 * Holds a font asset path plus an alternate path for some languages. A null or empty primary path
 * marks the font native, and then FontBitmap uses the default typeface instead of loading from
 * assets.
 */
package com.talbevio.graphics.font;

import java.util.Locale;

public class FontType 
{
    private boolean        nativeFont=false;
    private  String        fontPath=null;
    private String         utfPath=null;
    
    public FontType(String path)
    {
        fontPath=path;
        utfPath=path;
        if(path==null || path.isEmpty()) nativeFont=true;
    }
    
    public FontType(String path,String utfFontPath)
    {
        fontPath=path;
        utfPath=utfFontPath;
        if(path==null || path.isEmpty()) nativeFont=true;
    }

    public String getfontPath() 
    {
        return fontPath;
    }
    
    public String getfontPath(Locale lc) 
    {
        if(lc!=null)
        {
            String config=lc.getLanguage();
            // Only the language codes "ru", "uk" and "ua" get the alternate path. Any other
            // language, or a null locale, gets the primary path.
            if(config.equals("ru") || config.equals("uk") || config.equals("ua"))
            { 
               return utfPath;
            }
        }
        
        return fontPath;
    }
    
    public void setNative(boolean flag)
    {
        nativeFont=flag;
    }
    public boolean isNativeFont()
    {
        return nativeFont;
    }
}
