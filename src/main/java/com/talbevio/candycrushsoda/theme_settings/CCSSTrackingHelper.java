/*
 * Sends analytics events for the success screen through the inherited send call, all under one
 * category, with one action each for showing the screen, clicking a banner and installing a game.
 * Banner and install labels pass through a helper that rewrites them when the game label is Both.
 */
package com.talbevio.candycrushsoda.theme_settings;

import android.content.Context;
import android.util.MPackageManager;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.candycrushsoda.R;

public class CCSSTrackingHelper extends TrackingHelper {

    private static final String CATEGORY_SUCCESS = "Success screen";
    private static final String ACTION_SHOW = "Show screen";
    private static final String ACTION_CLICK = "Click banner";
    private static final String ACTION_INSTALL = "Install game";

    public static final String LABEL_SODA = "Soda";
    private static final String LABEL_CLICK_SODA_FROM_BOTH = "Soda from Both";
    public static final String LABEL_JELLY = "Jelly";
    private static final String LABEL_CLICK_JELLY_FROM_BOTH = "Jelly from Both";
    public static final String LABEL_NONE = "None";
    public static final String LABEL_BOTH = "Both";

    public static void showSuccess(Context context, String action) {
        send(context, CATEGORY_SUCCESS, ACTION_SHOW, action, 1L, true);
    }

    public static void clickBanner(Context context, String label_ad, String label_game) {
        send(context, CATEGORY_SUCCESS, ACTION_CLICK, from(label_ad, label_game), 1L, true);
    }

    public static void installGame(Context context, String label) {
        send(context, CATEGORY_SUCCESS, ACTION_INSTALL, from(label, from(context)), 1L, true);
    }

    /**
     * Only a game label equal to Both changes the result: an ad label of Jelly then becomes Jelly
     * from Both, and any other becomes Soda from Both.
     */
    private static String from(String label_ad, String label_game) {
        if (label_game.equals(LABEL_BOTH))
            if (label_ad.equals(LABEL_JELLY))
                label_ad = LABEL_CLICK_JELLY_FROM_BOTH;
            else
                label_ad = LABEL_CLICK_SODA_FROM_BOTH;
        return label_ad;
    }

    private static String from(Context context) {
        boolean isSoda = MPackageManager.isPackageInstalled(context, context.getString(R.string.dev_app_package_name));
        boolean isJelly = MPackageManager.isPackageInstalled(context, context.getString(R.string.dev_app_package_name_jelly));
        // Jelly only when both configured packages are installed, otherwise Both, so installGame
        // rewrites its label unless both are present.
        return (isJelly && isSoda) ? LABEL_JELLY : LABEL_BOTH;
    }
}
