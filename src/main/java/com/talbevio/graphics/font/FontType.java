package com.talbevio.graphics.font;

import java.util.Locale;

public class FontType 
{
    private boolean        nativeFont=false;
    private  String        fontPath=null;
    private String         utfPath=null;
    
    public FontType(String str)
    {
        fontPath=str;
        utfPath=str;
        if(str==null || str.isEmpty()) nativeFont=true;
    }
    
    public FontType(String str,String str2)
    {
        fontPath=str;
        utfPath=str2;
        if(str==null || str.isEmpty()) nativeFont=true;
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
