/*
 * Redirects asset names to a bucket subfolder the same way DpiFileResolver does, but chooses the
 * bucket by physical screen size instead of dpi alone. setContext must run before the first
 * getCurrentDPI or resolve, because chooseDPI reads the window service from the stored context.
 * chooseDPI records the real screen sides in portrait form, and ScreenScaleHelper reads them back
 * through getScreenWidht and getScreenHeight to compute UI scale factors. Density helpers derive a
 * multiplier that compares the device density with the chosen bucket's density.
 */
package com.talbevio.graphics.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class ResolutionFileResolver implements FileHandleResolver
{
	public static final String TAG="ResFileResolver";
    public static class DPI
    {
        public final int minDpi;
        public final float density;
        public final String folder;
        public final float scale;
        public final float resScale;
        public final int defaultScreenWidth;
        public final int defaultScreenHeight;

        public DPI(int aMinDpi, float aDensity, String aFolder, float ascale,float arScale, int aScreenWidth, int aScreenHeight)
        {
            minDpi = aMinDpi;
            density = aDensity;
            folder = aFolder;
            scale=ascale;
            resScale=arScale;
            defaultScreenWidth=aScreenWidth;
            defaultScreenHeight=aScreenHeight;
        }
    }

    protected final FileHandleResolver baseResolver;
    protected final DPI[] mDescriptors;
    
    /**
     * Sorted by rising defaultScreenHeight and density. chooseDPI pairs each entry with the next
     * one, and the density search takes the first entry that is dense enough.
     */
    public static DPI[] DEFAULT_DPI_GROUP = new DPI[] {
       
        new DPI(160,1.0f, "mdpi",0.85f,1.0f,360,640),
        new DPI(240,1.5f,"hdpi",0.85f,0.6f,540,960),
        new DPI(320,2.0f,"xhdpi",0.85f,1.0f,720,1280),
        new DPI(435,3f,"xxhdpi",1.2750001f,1.0f,1080,1920)};
    /**
     * Cached after the first choice. Later context or rotation changes do not re-pick the bucket.
     */
    protected DPI currentDPI=null;
    protected  float screenHeight=0.0f;  
    protected  float screenWidht=0.0f; 
    protected Context context;
    /**
     * Zero means not read yet, which getCurrentDenstity uses as its cache marker.
     */
    protected float currentDensity=0.0f;
    public ResolutionFileResolver(FileHandleResolver resolver,DPI... descriptors)
    {
    	 currentDPI=null;
        if (descriptors.length == 0) throw new IllegalArgumentException("At least one Resolution needs to be supplied.");
        baseResolver = resolver;
        Log.e("111", "ResolutionFileResolver baseResolver");
        mDescriptors = descriptors;
    }
    
    private static ResolutionFileResolver mInstance;
    public static ResolutionFileResolver getInstance()
    {
      if (mInstance == null)      
        {        
    	  mInstance = new ResolutionFileResolver();      
        }     
        return mInstance;  
      
    }
    
    public ResolutionFileResolver()   
    {    	
    	  this(new InternalFileHandleResolver(), DEFAULT_DPI_GROUP);
    }
    
    @Override
    public FileHandle resolve(String fileName)
    {
    	 DPI bestResolution = getCurrentDPI();
    	 Log.i(TAG, "resolve bestResolution ="+bestResolution.defaultScreenWidth+" "+bestResolution.defaultScreenHeight);
         FileHandle originalHandle = new FileHandle(fileName);
         FileHandle handle = baseResolver.resolve(resolve(originalHandle, bestResolution.folder));
         if (handle.exists() == false) handle = baseResolver.resolve(fileName);
         return handle;
    }

    protected String resolve(FileHandle originalHandle, String suffix)
    {
        String parentString = "";
        FileHandle parent = originalHandle.parent();
        if (parent != null && parent.name().equals("") == false) parentString = parent + "/";
        return parentString + suffix+"/"+originalHandle.name();
    }
    
    public DPI getCurrentDPI()
    {
    	if(currentDPI==null)
    		currentDPI=chooseDPI();
    	
    	return currentDPI;
    }  
    
    public void setContext(Context ctx)
    {    	
    	// Only the first context is kept. That call also hands the context to ScreenScaleHelper,
    	// so both singletons share it.
    	if(context==null)
    	{	
	    	context=ctx;
	    	ScreenScaleHelper.getInstance().setContext(ctx);
    	}
    }
    
    public float getCurrentDenstity()
    {
    	// Without a context it returns 1.0 but does not cache it, so a later call made after
    	// setContext still reads the real density.
    	if(currentDensity==0.0f)
    	{
    		if(context!=null)
    		{
    			 Resources resources = context.getResources();
    		     DisplayMetrics metrics = resources.getDisplayMetrics();  		 
    		     currentDensity=metrics.density;
    		}
    		else
    		    return 1.0f;
    	}
    	
    	return currentDensity;
    } 
    
    protected DPI chooseDPI()
    {
    	
    	Log.i(TAG, "ResolutionFileResolver chooseDPI");
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
       
        Point size = new Point();
        display.getRealSize(size);
        screenWidht=size.x;
        screenHeight=size.y;
        
        // Sides are swapped when the display is landscape, so screenWidht is always the short side
        // and screenHeight the long side.
        if(size.x>size.y)
        {
          screenWidht=size.y;
          screenHeight=size.x;        
        }      
        
        Log.i(TAG, "chooseDPI display w h="+screenWidht+" "+screenHeight);
        
        // Scanning downward finds the largest bucket whose default height fits the screen. A
        // screen shorter than 640 px matches nothing and gets mDescriptors[0].
        for(int i=mDescriptors.length-1;i>=0;i--)
        {        	
        	
        	if (screenHeight >= mDescriptors[i].defaultScreenHeight)
         	{
        		Log.i(TAG, "setContext currentDPI="+mDescriptors[i].defaultScreenHeight);
         		
         		if(i==mDescriptors.length-1)
         		   return mDescriptors[i];
         		else
         	    {
         	    	DPI ret;
         	    	// For a 720x1520 screen, 1520 first fits xhdpi (1280). It is 240 above xhdpi
         	    	// and 400 below xxhdpi, so xhdpi is chosen.
         	    	ret=chooseDPI(screenHeight,mDescriptors[i],mDescriptors[i+1]);
         		     
         	    	// If the size-based bucket is less dense than the device, the densest-enough
         	    	// bucket wins. At density 2.625 the xhdpi pick (2.0) becomes xxhdpi (3.0).
         	    	if(ret.density<getCurrentDenstity())
         	    	{
         	    		ret=chooseDPI(getCurrentDenstity());
         	    	}
         	    	
         	    	return ret;
         	    }
        	}
         	else
        	{
        		Log.i(TAG, "chooseDPI() bad height="+mDescriptors[i].defaultScreenHeight); 	
        	}
        }
        
        return mDescriptors[0];
    }
    
    private DPI chooseDPI(float height,DPI first, DPI second)// choose by screen height
    {
    	Log.i(TAG, "chooseDPI by resolution f="+first.defaultScreenHeight+" s="+second.defaultScreenHeight);
    	
    	Log.i(TAG, "chooseDPI h="+height);
    	
        DPI ret;
        
        // The nearer default height wins. On a tie, such as a height of 1600 between 1280 and
        // 1920, the second (larger) bucket is chosen.
        if(second.defaultScreenHeight-height > height-first.defaultScreenHeight)
        {	
        	ret=first;
        	Log.i(TAG, "chooseDPI first");
        }
        else
        {
        	Log.i(TAG, "chooseDPI second");
        	ret=second;        	
        }
        
        return ret;
    }
    
    
    private DPI chooseDPI(float density)// choose by screen density: the first as dense or denser
    {    	
        for(DPI rsl: mDescriptors)
        {
        	if(rsl.density>=density)
        		return rsl;
        }
        
        // No bucket is dense enough, so the densest one is used.
        return mDescriptors[mDescriptors.length-1];
    }
    
    public float getDensityMult()
    {
    	float ret;
    	
    	// For example, a device density of 2.625 on the xxhdpi bucket gives 0.875.
    	ret=getCurrentDenstity()/getCurrentDPI().density;	
    	
    	if(getCurrentDenstity()>getCurrentDPI().density)
    	{
    		// When the device is denser than the bucket, 0.5 is added before dividing. Density 3.5
    		// on xxhdpi gives 4.0/3.0 ≈ 1.333, which the reciprocal below turns into 0.75.
    		ret=(getCurrentDenstity()+0.5f)/getCurrentDPI().density; 
    	}
    	
    	Log.i(TAG, "getDensityMult  getCurrentDPI().density = "+getCurrentDPI().density);
       	Log.i(TAG, "getDensityMult  metrics.density = "+getCurrentDenstity());   
       	Log.i(TAG, "getDensityMult = "+ret);
    	
    	// Taking the reciprocal keeps the multiplier at or below 1 for positive densities.
    	if(ret>1.0f) ret=1.0f/ret;
    	Log.i(TAG, "getDensityMult  resul = "+ret);
    	
    	return ret;
    }
    
    public float getScreenDensity()
    {
    	float ret=1;
    	
    	// Unlike getCurrentDenstity, this reads the metrics again on every call. It returns 1
    	// while no context is set.
    	if(context!=null)
		{
			 Resources resources = context.getResources();
		     DisplayMetrics metrics = resources.getDisplayMetrics();
		     ret=metrics.density;
		}
		
		return ret;
    }
    
    public float getScreenWidht()
    {
    	// Stays 0 until chooseDPI has run, and is the short screen side after that.
    	return screenWidht;
    }

    public float getScreenHeight()
    {
    	return screenHeight;
    }
}
