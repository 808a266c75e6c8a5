package com.talbevio.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DPIUtils;

import com.talbevio.Utils;
import com.talbevio.wallpaper.WallpaperHelper;

/**
 * Helpers about this launcher being the device's home app.
 */
public class CommonLauncher {

    // every caller passes false for the second argument
    public static boolean isMyLauncherDefault(Context context, boolean unused) {
        return Utils.isMyLauncherDefault(context);
    }

    /**
     * Asks for the home app again: switching the manifest's disabled HOME alias on and off again clears the
     * system's chosen home app, so going home shows the chooser, where this launcher can be picked.
     */
    public static void resetDefaultLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName alias = new ComponentName(context, "com.talbevio.launcher.ResetDefaultLauncher");
        pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // turns our lock screen off and our wallpaper type back to none
    public static void clearLockAndWP(Context context) {
        Settings.setLockSreen(context, -1);
        WallpaperHelper.setWallpaperTypeNone();
    }

    public static int dpToPx(Context context, int dp) {
        return DPIUtils.dpToPx(context, dp);
    }
}
