/*
 * Resolves launcher look-and-feel resources from a separately installed theme package whose name
 * is kept in shared preferences. When the theme package or a named resource is missing, it falls
 * back to the app's own resources. The constructor first reads the stored name into the static
 * packName, then loads that package's Resources into mThemeResources, and every later lookup
 * depends on that order. Most getters try a name first under the theme package, then under the
 * app's package name, and only then turn to the app's own Resources or a default value. Asset
 * files or whole directory trees can also be copied onto the file system.
 */
package com.talbevio.tmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.LauncherApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThemeManager {
    /**
     * Static, so every ThemeManager instance shares the package name last read by a constructor or
     * by the fallback in getThemeResources.
     */
    private static String packName = "";

    final public String THEME_PREFS_PACKAGE_NAME = "theme_prefs_package_name";
    private final String LOG_TAG = "ThemeManager";

    private File cocosLibFile;

    private Resources mThemeResources;
    private final SharedPreferences mSharedPrefs;
    private Context mContext;

    public ThemeManager(Context context) {
        mContext = context;
        mSharedPrefs = mContext.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        // Must run before getThemeResources, which reads the static packName instead of taking the
        // name as a parameter.
        packName = getThemePackageName();
        mThemeResources = getThemeResources();
    }

    public Context getCurrentThemeContext() {
        Context context = mContext;
        try {
            // Flags 0 give a plain context of the theme package; if that package is not installed,
            // the launcher's own context is returned instead.
            context = mContext.getApplicationContext().createPackageContext(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context;
    }

    public File getCocosLibFile() {
        return cocosLibFile;
    }

    public static ThemeManager getInstance(Context context) {
        // Relies on the application object being a LauncherApplication, which supplies the
        // ThemeManager; any other application class fails this cast with ClassCastException.
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        return app.getThemeManager();
    }

    public void setNewThemePackageName(String pkgName) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(THEME_PREFS_PACKAGE_NAME, pkgName);
        // apply() writes asynchronously, and nothing here updates packName or mThemeResources; the
        // stored name is read back only by the constructor and by the fallback in
        // getThemeResources.
        editor.apply();
    }

    public String getThemePackageName() {
        return mSharedPrefs.getString(THEME_PREFS_PACKAGE_NAME, "");
    }

    public Resources getThemeResources() {
        PackageManager manager = mContext.getPackageManager();
        Resources resources = null;
        try {
            resources = manager.getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the theme package is missing, the app's own package is stored as the theme and
            // packName is re-read so later identifier lookups use it. The app's own Resources are
            // then returned, so this path never yields null.
            setNewThemePackageName(mContext.getPackageName());
            packName = getThemePackageName();
            resources = mContext.getResources();
        }
        return resources;
    }

    /**
     * Tries the name as an array in the theme package, then under the app's package name but still
     * through mThemeResources. It returns 0 when neither matches, which makes the array getters
     * below throw NotFoundException and take their fallback. The string, integer and bool helpers
     * follow the same two steps.
     */
    private int getArrayResourceId(String name) {
        int resId = mThemeResources.getIdentifier(name, "array", packName);
        if (resId <= 0) {
            resId = mThemeResources.getIdentifier(name, "array", mContext.getPackageName());
        }
        return resId;
    }

    private int getStringResourceId(String name) {
        int resId = mThemeResources.getIdentifier(name, "string", packName);
        if (resId <= 0) {
            resId = mThemeResources.getIdentifier(name, "string", mContext.getPackageName());
        }
        return resId;
    }

    private int getIntegerResourceId(String name) {
        int resId = mThemeResources.getIdentifier(name, "integer", packName);
        if (resId <= 0) {
            resId = mThemeResources.getIdentifier(name, "integer", mContext.getPackageName());
        }
        return resId;
    }

    private int getBoolResourceId(String name) {
        int resId = mThemeResources.getIdentifier(name, "bool", packName);
        if (resId <= 0) {
            resId = mThemeResources.getIdentifier(name, "bool", mContext.getPackageName());
        }
        return resId;
    }

    // the app's own resource of that name: where the installed theme lacks it
    private int getOwnResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public void setThemeImage(View view, String name) {
        int id;

        id = mThemeResources.getIdentifier(name, "drawable", packName);

        // A positive id means the theme supplies the drawable; otherwise the app's own drawable of
        // that name becomes the view background.
        if (id > 0) {
            Drawable image = mThemeResources.getDrawable(id);
            view.setBackground(image);
        } else {
            id = getOwnResourceId(name, "drawable");
            Drawable image = mContext.getResources().getDrawable(id);
            view.setBackground(image);
        }
    }

    public Drawable getThemeDrawable(String name) {
        int id;
        Drawable image = null;

        // Unlike setThemeImage, a name missing from the theme yields null rather than the app's
        // drawable; the app's resources are used only when no theme Resources were loaded.
        if (mThemeResources != null) {
            id = mThemeResources.getIdentifier(name, "drawable", packName);

            if (id > 0) {
                image = mThemeResources.getDrawable(id);
            }
        } else {
            id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
            image = mContext.getResources().getDrawable(id);
        }

        return image;
    }

    public String[] getThemeStringArray(String name) {
        String[] res = null;
        try {
            // A zero id from getArrayResourceId makes getStringArray throw NotFoundException, so
            // the app's own array of that name is returned instead.
            res = mThemeResources.getStringArray(getArrayResourceId(name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();

            res = mContext.getResources().getStringArray(getOwnResourceId(name, "array"));
        }
        return res;
    }

    public int[] getThemeIntegerArray(String name) {
        int[] res = null;
        try {
            res = mThemeResources.getIntArray(getArrayResourceId(name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            res = mContext.getResources().getIntArray(getOwnResourceId(name, "array"));
        }
        return res;
    }

    public TypedArray getThemeTypedArray(String name) {
        TypedArray res = null;
        try {
            res = mThemeResources.obtainTypedArray(getArrayResourceId(name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // in case we couldn't find needed resources in the theme package
            // fall back to the application's own resources
            res = mContext.getResources().obtainTypedArray(getOwnResourceId(name, "array"));
        }
        return res;
    }

    /**
     * Returns 0 when neither package name matches; unlike the typed getters, nothing falls back to
     * the app's own Resources here.
     */
    public int getXmlResourceId(String name) {
        int resId = mThemeResources.getIdentifier(name, "xml", packName);
        if (resId <= 0) {
            resId = mThemeResources.getIdentifier(name, "xml", mContext.getPackageName());
        }
        return resId;
    }

    public String getThemeString(String name) {
        String res = null;
        try {
            // If neither the theme nor the app defines the string, the result stays null.
            res = mThemeResources.getString(getStringResourceId(name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            int reId = getOwnResourceId(name, "string");
            if (reId > 0) {
                res = mContext.getResources().getString(reId);
            }
        }
        return res;
    }

    public boolean getThemeBool(String name) {
        // true is the answer when the bool exists neither in the theme nor in the app, so a flag
        // missing everywhere reads as enabled.
        boolean res = true;
        try {
            res = mThemeResources.getBoolean(getBoolResourceId(name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            int reId = getOwnResourceId(name, "bool");
            if (reId > 0) {
                res = mContext.getResources().getBoolean(reId);
            }
        }
        return res;
    }

    public int getThemeInt(String name) {
        // 0 is returned when the integer exists neither in the theme nor in the app.
        int res = 0;
        try {
            res = mThemeResources.getInteger(getIntegerResourceId(name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            int reId = getOwnResourceId(name, "integer");
            if (reId > 0) {
                res = mContext.getResources().getInteger(reId);
            }
        }
        return res;
    }

    /**
     * Copies an asset path under TARGET_BASE_PATH recursively. AssetManager.list returns no
     * entries for a plain file, so that case goes to copyFile; a directory is created and each
     * child is copied in turn. For example, name "fonts" listing "a.ttf" recurses on
     * "fonts/a.ttf", while the empty name lists the asset root and its children get no prefix.
     */
    public void copyAssetsFileOrDir(String TARGET_BASE_PATH, String name) {
        AssetManager assetManager = mContext.getAssets();

        String assets[] = null;
        try {
            Log.i("tag", "copyAssetsFileOrDir() " + name);
            assets = assetManager.list(name);
            if (assets.length == 0) {
                copyFile(TARGET_BASE_PATH, name);
            } else {
                String fullPath = TARGET_BASE_PATH + "/" + name;
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);
                // Paths starting with images, sounds or webkit get no directory here and no
                // recursion below, so their contents are not copied.
                if (!dir.exists() && !name.startsWith("images") && !name.startsWith("sounds") && !name.startsWith("webkit"))
                    if (!dir.mkdirs()) {
                        Log.i("tag", "could not create dir " + fullPath);
                    }
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    if (name.equals("")) {
                        p = "";
                    } else {
                        p = name + "/";
                    }

                    if (!name.startsWith("images") && !name.startsWith("sounds") && !name.startsWith("webkit"))
                        copyAssetsFileOrDir(TARGET_BASE_PATH, p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception" + ex);
        }
    }

    private void copyFile(String TARGET_BASE_PATH, String filename) {
        AssetManager assetManager = mContext.getAssets();

        InputStream in = null;
        OutputStream out = null;
        Log.i("tag", "copyFile() " + filename);
        String newFileName = null;
        try {
            in = assetManager.open(filename);
            // a trailing ".jpg" is stripped from the target file name
            if (filename.endsWith(".jpg"))
                newFileName = TARGET_BASE_PATH + "/" + filename.substring(0, filename.length() - 4);
            else
                newFileName = TARGET_BASE_PATH + "/" + filename;
            // For example, filename "bg/wall.jpg" with base "/sdcard/t" is written to
            // "/sdcard/t/bg/wall". The parent directory must already exist, as created by
            // copyAssetsFileOrDir, or FileOutputStream throws.
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read each time.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }

    }

}
