package com.talbevio.settings;

import android.content.Context;

import com.talbevio.Utils;

/**
 * Helpers about this launcher being the device's home app.
 */
public class CommonLauncher {

    // every caller passes false for the second argument
    public static boolean isMyLauncherDefault(Context context, boolean unused) {
        return Utils.isMyLauncherDefault(context);
    }
}
