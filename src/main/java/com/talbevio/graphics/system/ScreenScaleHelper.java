/*
 * Computes a UI scale factor by dividing the screen sides stored by ResolutionFileResolver by the
 * chosen bucket's default screen size. A user setting, checked on every call, can turn scaling
 * off, and the result is then 1.0. Landscape counts only on devices that pass landscapeAvail, so
 * other devices are scaled as portrait even when rotated. The context comes from
 * ResolutionFileResolver.setContext. getOrientation handles a missing context, but landscapeAvail
 * and isTablet use it directly.
 */
package com.talbevio.graphics.system;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;

public class ScreenScaleHelper 
{
	public static final String TAG="ScreenScaleHelper";
    protected int mOrientation;
	/**
	 * This is static and rewritten by updateUsingScale at the start of every scale query, so a
	 * settings change takes effect on the next call.
	 */
	protected static boolean USING_SCALE=true;
	protected Context context;
    static ScreenScaleHelper mInstance = null;
    
    public static ScreenScaleHelper getInstance()
    {
      if (mInstance == null)      
        {        
    	  mInstance = new ScreenScaleHelper();      
        }     
        return mInstance;      
    }
    
    public void setContext(Context ctx)
    {
    	// Only the first context is kept, just as in ResolutionFileResolver.
    	if(context==null)
    		context=ctx;
    }
    
    public float getCurrentScale()
    {
    	float resultScale=1.0f;  	
    	
        updateUsingScale();
    	
    	if(USING_SCALE)
    	{	
    		switch(getOrientation())
    		{
    		    case Configuration.ORIENTATION_PORTRAIT:
    		    	resultScale=getCurrentXScale();
    		    	break;
    		    case Configuration.ORIENTATION_LANDSCAPE:
    		    	float scalex=getCurrentXScale();
    		    	float scaley=getCurrentYScale();
    		    	// In landscape the result is two thirds Y scale plus one third X scale. With x
    		    	// = 1.2 and y = 0.9, that gives 0.9 + 0.1 = 1.0.
    		    	resultScale=scaley+((scalex-scaley)/3.0f);
    		    	break;
    		    default :
    		    	resultScale=getCurrentXScale();
    		}
    	}
    	
    	Log.i(TAG, "cur scale = "+resultScale);
    	
    	return resultScale;
    }
    
    //scaling can be switched off in the user settings
    public float getCurrentXScale()
    {
    	float xscale=1.0f;    	
        updateUsingScale();
    	
    	if(USING_SCALE)
    	{
    		Log.i(TAG, "getCurrentXScale screenWidht= "+ResolutionFileResolver.getInstance().getScreenWidht()+" getCurrentDPI().defaultScreenWidth="+ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenWidth);
    		float defailtWidth=ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenWidth;	
    		// This divides the short screen side by the bucket's default width. A 720 px wide
    		// screen on xhdpi gives 1.0, and an 800 px screen on hdpi (540) gives about 1.48.
    		xscale=1.0f*ResolutionFileResolver.getInstance().getScreenWidht()/defailtWidth;    		
    		Log.i(TAG, "getCurrentXScale screenWidht= "+ResolutionFileResolver.getInstance().getScreenWidht()+" getCurrentDPI().defaultScreenWidth="+ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenWidth);
    	}
    	
    	Log.i(TAG, "xscale = "+xscale);
    	
    	return xscale;
    }
    
    public float getCurrentYScale()
    {
    	float resultScale=1.0f;  	
    	
        updateUsingScale();
    	
    	if(USING_SCALE)
    	{
    	    float defailtHeight=ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenHeight;
    		Log.i(TAG, "defailtHeight "+defailtHeight+" screenHeight "+ResolutionFileResolver.getInstance().getScreenWidht());
        	// This divides the stored short screen side by the bucket's default height. A 1080 px
        	// side on xxhdpi gives 1080/1920 = 0.5625.
        	resultScale=1.0f*ResolutionFileResolver.getInstance().getScreenWidht()/defailtHeight;
    	}
    	
    	Log.i(TAG, "yscale = "+resultScale);
    	
    	return resultScale;
    }
    
    public void updateUsingScale()
    {
        if(Settings.getScale(Launcher.getInstance()))
        	USING_SCALE=true;
        else 
        	USING_SCALE=false;
    }
    
    // landscape is available if the smallest screen side is at least 600dp and the device is a tablet
    public boolean landscapeAvail()
    {
    	boolean result=false;
        
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
       
        Point size = new Point();
        display.getRealSize(size);
        
    	 // Converts the shorter real side to dp. A 1600x2560 display at density 2.0 gives 800 dp.
    	 int sw = (int)(Math.min(size.x, size.y)/ResolutionFileResolver.getInstance().getScreenDensity());
    	 
         if(sw>=600 && isTablet())
         	result=true;
         
        return result;
    	
    }
    
    // define tablet but not phones
    public boolean isTablet()
    {
    	boolean result=false;
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
        // A device with no phone radio counts as a tablet without any size check.
        if(manager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE)
    	{  		
    		result=true;
    	}
        else
        {
            DisplayMetrics dm = new DisplayMetrics();
             int width;
             int height;
             
             int dens = 0;
             double wi;
             double hi;
             double screenInches;
             WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
       
            Display display = windowManager.getDefaultDisplay(); 
            display.getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
 
            dens=dm.densityDpi;
            // Each side in inches is pixels divided by densityDpi. 1200x1920 at 320 gives 3.75 and
            // 6.0, for a diagonal of about 7.08, which is not a tablet.
            wi = (double) width / (double) dens;
            hi = (double) height / (double) dens;
           
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            screenInches = Math.sqrt(x + y);
            Log.i(TAG, "isTablet inches="+screenInches);
            
            if (screenInches >= 8.0)
            {
            	Log.i(TAG, "isTablet=true"); 
                result=true;
            }
            else
            {
            	Log.i(TAG, "isTablet=false"); 
            	result=false;
            }
        }
    	
    	return result;
    }
    
    public  int getOrientation() 
    {
    	Log.i(TAG, "getOrientation"); 	
    	int curOrientation=Configuration.ORIENTATION_UNDEFINED;
    	
    	if(context!=null)
    	 curOrientation=context.getResources().getConfiguration().orientation;
    	else
    		return Configuration.ORIENTATION_UNDEFINED;
    	
    	// Landscape is reported as portrait unless landscapeAvail allows it. Portrait, undefined
    	// and other values are passed through unchanged.
    	if(curOrientation==Configuration.ORIENTATION_LANDSCAPE)
        {
        	if(landscapeAvail())
            {
            	return Configuration.ORIENTATION_LANDSCAPE;
            }
        	else
        	{
        		return Configuration.ORIENTATION_PORTRAIT;
        	}
    			
        }
        else
        {
        	return curOrientation;
        }
    }
}
