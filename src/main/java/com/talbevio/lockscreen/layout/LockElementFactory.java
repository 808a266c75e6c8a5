/*
 * Static factories that build each lock screen component, letting a string resource name a class
 * to use instead of the default one. Each method reads its class-name string, loads that class by
 * reflection and calls its constructor that takes a Context. When the name is empty or any
 * reflective step throws, the failure is logged and the base component is built directly, so
 * callers always receive an instance.
 */
package com.talbevio.lockscreen.layout;

import android.content.Context;
import android.util.Log;

import com.talbevio.launcher.R;
import com.talbevio.lockscreen.component.LockScreenDigitalClock;
import com.talbevio.lockscreen.component.LockScreenImage;
import com.talbevio.lockscreen.component.LockScreenLabel;
import com.talbevio.lockscreen.component.LockScreenMessageBar;
import com.talbevio.lockscreen.component.LockScreenPatternBar;
import com.talbevio.lockscreen.component.LockScreenPatternCancel;
import com.talbevio.lockscreen.component.LockScreenPatternModule;
import com.talbevio.lockscreen.component.LockScreenPhoneCam;
import com.talbevio.lockscreen.component.LockScreenSwipeModule;

import java.lang.reflect.Constructor;

public class LockElementFactory {
    /**
     * Log tag shared by every factory method.
     */
    private static final String TAG = "LockElementFactory";

    /**
     * Clock component; the class name comes from lockscreen_clock_class.
     */
    public static LockScreenDigitalClock getClock(Context context){
        Object object = null;

        // The name is read through the application context's resources, but the instance is built
        // with the context that was passed in.
        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_clock_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenDigitalClock classname=" + classname);

            try {
                // Class.forName needs a fully qualified class name, and getConstructor finds only
                // a public constructor taking exactly a Context.
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        // Reached with null both when no class name was configured and when loading failed.
        if (object == null){
            object = new LockScreenDigitalClock(context);
        }
        // A named class that is not a LockScreenDigitalClock makes this cast throw
        // ClassCastException, which nothing here catches.
        return (LockScreenDigitalClock)object;
    }

    /**
     * Message bar component, named by lockscreen_messagebar_class; it follows the same
     * public-constructor path as getClock.
     */
    public static LockScreenMessageBar getMessageBar(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_messagebar_class);
        if (classname != null && !classname.isEmpty()){
            try {
                Log.i(TAG,"LockScreenMessageBar classname=" + classname);
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            object = new LockScreenMessageBar(context);
        }
        return (LockScreenMessageBar)object;
    }
    /**
     * Camera component, named by lockscreen_camerabar_class; a failure to load falls back to the
     * base LockScreenPhoneCam.
     */
    public static LockScreenPhoneCam getPhoneCam(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_camerabar_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenPhoneCam classname=" + classname);

            try {
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            object = new LockScreenPhoneCam(context);
        }
        return (LockScreenPhoneCam)object;
    }
    /**
     * Swipe module, named by lockscreen_swipe_module_class; the instance still needs init before
     * it draws anything.
     */
    public static LockScreenSwipeModule getSwipeModule(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_swipe_module_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenSwipeModule classname=" + classname);
            try {
                Class componentClass = Class.forName (classname);
                // getDeclaredConstructor finds a constructor taking a Context of any access level
                // declared by that class, unlike getConstructor, which requires it to be public.
                Constructor ctor = componentClass.getDeclaredConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            // The base module is the fallback, so callers always receive something they can cast
            // to LockScreenSwipeModule.
            object = new LockScreenSwipeModule(context);
        }
        return (LockScreenSwipeModule)object;
    }
    /**
     * Image component, named by lockscreen_image_class, looked up with getConstructor like the
     * clock.
     */
    public static LockScreenImage getImage(Context context){

        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_image_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenImage classname=" + classname);

            try {
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            object = new LockScreenImage(context);
        }
        return (LockScreenImage)object;
    }
    /**
     * Label component, named by lockscreen_label_class; on any failure a plain LockScreenLabel is
     * returned.
     */
    public static LockScreenLabel getLabel(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_label_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenLabel classname=" + classname);

            try {
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            object = new LockScreenLabel(context);
        }
        return (LockScreenLabel)object;
    }
    /**
     * Pattern module, named by lockscreen_pattern_module_class and looked up with
     * getDeclaredConstructor, as for the swipe module.
     */
    public static  LockScreenPatternModule getPatternModule(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_pattern_module_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenPatternModule classname=" + classname);
            try {
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getDeclaredConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            object = new LockScreenPatternModule(context);
        }
        return (LockScreenPatternModule)object;
    }
    /**
     * Pattern cancel component, named by lockscreen_pattern_cancel_class and also looked up with
     * getDeclaredConstructor.
     */
    public static  LockScreenPatternCancel getPatternCancel(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_pattern_cancel_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"LockScreenPatternCancel classname=" + classname);
            try {
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getDeclaredConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (object == null){
            object = new LockScreenPatternCancel(context);
        }
        return (LockScreenPatternCancel)object;
    }
    /**
     * Pattern bar component, named by lockscreen_pattern_bar_class; its info log line is labelled
     * getPatternBar rather than with the class name.
     */
    public static  LockScreenPatternBar getPatternBar(Context context){
        Object object = null;

        String classname =  context.getApplicationContext().getResources ().getString(R.string.lockscreen_pattern_bar_class);
        if (classname != null && !classname.isEmpty()){
            Log.i(TAG,"getPatternBar classname=" + classname);
            try {
                Class componentClass = Class.forName (classname);
                Constructor ctor = componentClass.getDeclaredConstructor (Context.class);
                object = ctor.newInstance (context);
            } catch (Exception e){
                Log.e(TAG,"error loading class:" + classname);
                e.printStackTrace();
            }
        }
        // As in every other method here, the base class is used when the configured name is empty
        // or could not be instantiated.
        if (object == null){
            object = new LockScreenPatternBar(context);
        }
        return (LockScreenPatternBar)object;
    }
}
