/*
 * A libGDX FileHandleResolver that redirects an asset name into a density-named subfolder beside
 * the file, and falls back to the plain name when that variant does not exist. The density bucket
 * comes either from setContext or, lazily on the first resolve, from the Launcher's display
 * metrics. After that it is cached in currentDPI and reused by every later lookup. Descriptors are
 * scanned from the last to the first, so they must be ordered by rising minDpi.
 */
package com.talbevio.graphics.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.talbevio.launcher.Launcher;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class DpiFileResolver implements FileHandleResolver
{
    public static class DPI
    {
        public final int minDpi;
        public final float density;
        public final String folder;
        public final float scale;
        public final int defaultScreenWidth;
        public final int defaultScreenHeight;

        public DPI(int aMinDpi, float aDensity, String aFolder, float ascale, int aScreenWidth, int aScreenHeight)
        {
            minDpi = aMinDpi;
            density = aDensity;
            folder = aFolder;
            scale=ascale;
            defaultScreenWidth=aScreenWidth;
            defaultScreenHeight=aScreenHeight;
        }
    }

    protected final FileHandleResolver baseResolver;
    protected final DPI[] mDescriptors;
    
    /**
     * Sorted by rising minDpi. Both selection loops stop at index 1, so the mdpi entry is the
     * fallback for anything under 240 dpi.
     */
    public static DPI[] DEFAULT_DPI_GROUP = new DPI[] {
       
        new DPI(0,1.0f, "mdpi",0.50f,360,640),
        new DPI(240,1.5f,"hdpi",0.75f,540,960),
        new DPI(320,2.0f,"xhdpi",1.0f,720,1280),
        new DPI(435,3f,"xxhdpi",1.5f,1080,1920)};
    
    /**
     * Stays null until getCurrentDPI or a matching setContext fills it. After that, resolve uses
     * it without checking the display again.
     */
    protected DPI currentDPI=null;
    protected  float currentScale=0.0f;
    protected  float screenHeight;  
    protected  float screenWidht; 

    public DpiFileResolver(FileHandleResolver resolver, DPI... descriptors)
    {
    	 currentDPI=null;
        // An empty descriptor list is rejected because both selection loops, and the final
        // fallback, index into it.
        if (descriptors.length == 0) throw new IllegalArgumentException("At least one Resolution needs to be supplied.");
        baseResolver = resolver;
        mDescriptors = descriptors;
    }
    private static DpiFileResolver mInstance;
    public static DpiFileResolver getInstance()
    {
      if (mInstance == null)      
        {        
        	mInstance = new DpiFileResolver();      
        }     
        return mInstance;  
      
    }
    public DpiFileResolver()   
    {    	
    	  this(new InternalFileHandleResolver(), DEFAULT_DPI_GROUP);
    }
    
    @Override
    public FileHandle resolve(String fileName)
    {
    	 DPI bestResolution = getCurrentDPI();
         FileHandle originalHandle = new FileHandle(fileName);
         // For example, "ui/button.png" with the xhdpi bucket is first tried as
         // "ui/xhdpi/button.png". If that handle does not exist, the base resolver's handle for
         // the original name is returned.
         FileHandle handle = baseResolver.resolve(resolve(originalHandle, bestResolution.folder));
         if (handle.exists() == false) handle = baseResolver.resolve(fileName);
         return handle;
    }

    protected String resolve(FileHandle originalHandle, String suffix)
    {
        String parentString = "";
        FileHandle parent = originalHandle.parent();
        // A bare file name has a parent with an empty name, so no prefix is added and the result
        // is just "xhdpi/button.png".
        if (parent != null && parent.name().equals("") == false) parentString = parent + "/";
        return parentString + suffix+"/"+originalHandle.name();
    }
    
    public DPI getCurrentDPI()
    {
    	if(currentDPI==null)
    		currentDPI=chooseDPI();
    	
    	return currentDPI;
    }  
    
    public void setContext(Context context)
    {    	
    	Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        
    	// This turns the scale factor back into dots per inch, so density 2.75 gives 440, which
    	// picks xxhdpi at 435.
    	float dpi=DisplayMetrics.DENSITY_DEFAULT*metrics.density;
    	
    	Log.i("lockscreen", "metrics.density="+metrics.density);
    	Log.i("lockscreen", "metrics w h="+metrics.widthPixels+" "+metrics.heightPixels);
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
       
        Point size = new Point();
        display.getRealSize(size);
        
        Log.i("lockscreen", "display w h="+size.x+" "+size.y);
        
     	// The real display size above is only logged. Only the density decides the bucket.
     	if(dpi>0)
		{ 
	       	 // The loop stops before index 0. When nothing matches, currentDPI keeps its old
	       	 // value, and getCurrentDPI can still fall back to chooseDPI.
	       	 for(int i=mDescriptors.length-1;i>0;i--)
		     {        		 
		         if (dpi >= mDescriptors[i].minDpi)
		         {		        	 
		        	 currentDPI=mDescriptors[i];
		        	 Log.i("pattern", "setContext currentDPI="+currentDPI); 
		             return;
		         }
		     }
		}
    }
    
    protected DPI chooseDPI()
    {
        // Without a Launcher instance the value stays at 160 dpi. None of the default thresholds
        // above 0 are reached, so mdpi is returned.
        float dpi=DisplayMetrics.DENSITY_DEFAULT;
        if(Launcher.getInstance()!=null)
        {
        	Resources resources = Launcher.getInstance().getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        dpi=DisplayMetrics.DENSITY_DEFAULT*metrics.density;
        }
        
        for(int i=mDescriptors.length-1;i>0;i--)
        {        	
            if (dpi >= mDescriptors[i].minDpi) return mDescriptors[i];
        }
        
        return mDescriptors[0];
    }
}
