/*
 * Shows or hides the launcher's tutorial overlay. When shown, it fills the overlay with a banner
 * chosen by which of two game packages are installed, and the banner offers the one that is
 * missing. Tapping the overlay asks the launcher to hide it. Tapping a banner hides the overlay,
 * logs the click, stores the target package in shared preferences and opens a store or tracking
 * link. Two preference flags record whether the tutorial is showing and whether it was completed,
 * and the showing flag decides whether a success event is sent.
 */
package com.talbevio.candycrushsoda.theme_settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.MPackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;

import java.util.Locale;

public class CCSSTutorial {

    public static final String TAG = "NNTutorial";

    /**
     * All the work happens in the constructor. A visibility of VISIBLE builds and shows the
     * overlay, and any other value closes it.
     */
    public CCSSTutorial(final Launcher launcher, int visibility) {
        final SharedPreferences prefs = Settings.getSharedPrefs(launcher);
        if (visibility == View.VISIBLE) {
            // send is true only if the showing flag was already set, meaning the tutorial is shown
            // again without having been closed in between. A first show only sets the flag and
            // sends no success event.
            boolean send = false;
            if (prefs.getBoolean("ShowingLauncherTutorial", false)) {
                send = true;
            }
            prefs.edit().putBoolean("ShowingLauncherTutorial", true).commit();
            final boolean pSoda = MPackageManager.isPackageInstalled(launcher, launcher.getString(R.string.dev_app_package_name));
            final boolean pJelly = MPackageManager.isPackageInstalled(launcher, launcher.getString(R.string.dev_app_package_name_jelly));

            final FrameLayout tutorial = ((FrameLayout) launcher.findViewById(R.id.tutorial));
            tutorial.setVisibility(visibility);
            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launcher.showTutorial(View.GONE);
                }
            });
            FrameLayout content = (FrameLayout) tutorial.findViewById(R.id.content);
            content.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View.OnClickListener listenerSoda = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String app_package = "com.king.candycrushsodasaga";
                    String url = null;
                    try {
                        // getPackageInfo throws when the Play Store package is absent, so the
                        // catch falls back to the web store URL. Both URLs carry the launcher's
                        // package name as the referrer source.
                        launcher.getPackageManager().getPackageInfo("com.android.vending", 0);
                        url = "market://details?id=" + app_package + "&referrer=utm_source%3D" + launcher.getPackageName();
                    } catch (Exception e) {
                        url = "https://play.google.com/store/apps/details?id=" + app_package + "&referrer=utm_source%3D" + launcher.getPackageName();
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    launcher.showTutorial(View.GONE);
                    CCSSTrackingHelper.clickBanner(launcher, CCSSTrackingHelper.LABEL_SODA, from(pJelly, pSoda));
                    mark(prefs, app_package);
                    launcher.startActivity(intent);
                }
            };


            View.OnClickListener listenerJelly = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String app_package = "com.king.candycrushjellysaga";
                    // The country code of the default locale, such as US, is put into the tracking
                    // link.
                    String country = Locale.getDefault().getCountry();
                    String url = "http://adtrack.example/click?type=ad&network=themes&targetAppId=79&countryCode=" + country + "&creativeName=ccjs_icon_skins&linkId=79-2";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    launcher.showTutorial(View.GONE);
                    CCSSTrackingHelper.clickBanner(launcher, CCSSTrackingHelper.LABEL_JELLY, from(pJelly, pSoda));
                    mark(prefs, app_package);
                    launcher.startActivity(intent);
                }
            };


            // Each branch inflates the layout for what is missing. With both installed, the none
            // layout is shown with no links. With only Jelly installed, Soda is offered, and with
            // only Soda installed, Jelly is offered. With neither installed, both are offered
            // through separate buttons. The success labels follow the same four cases.
            if (pJelly && pSoda) {
                View v = mInflater.inflate(R.layout.launcher_tutorial_none, null, false);
                content.addView(v);
                if (send) {
                    CCSSTrackingHelper.showSuccess(launcher, CCSSTrackingHelper.LABEL_NONE);
                }
            } else if (pJelly) {
                View v = mInflater.inflate(R.layout.launcher_tutorial_soda, null, false);
                content.addView(v);
                // The banner and download views are looked up after the inflated layout has been
                // added to content, so the lookup through tutorial finds the ids of that layout.
                tutorial.findViewById(R.id.banner).setOnClickListener(listenerSoda);
                tutorial.findViewById(R.id.download).setOnClickListener(listenerSoda);
                if (send) {
                    CCSSTrackingHelper.showSuccess(launcher, CCSSTrackingHelper.LABEL_JELLY);
                }
            } else if (pSoda) {
                View v = mInflater.inflate(R.layout.launcher_tutorial_jelly, null, false);
                content.addView(v);
                tutorial.findViewById(R.id.banner).setOnClickListener(listenerJelly);
                tutorial.findViewById(R.id.download).setOnClickListener(listenerJelly);
                if (send) {
                    CCSSTrackingHelper.showSuccess(launcher, CCSSTrackingHelper.LABEL_SODA);
                }
            } else {
                View v = mInflater.inflate(R.layout.launcher_tutorial_both, null, false);
                content.addView(v);
                tutorial.findViewById(R.id.download_jelly).setOnClickListener(listenerJelly);
                tutorial.findViewById(R.id.download_soda).setOnClickListener(listenerSoda);
                if (send) {
                    CCSSTrackingHelper.showSuccess(launcher, CCSSTrackingHelper.LABEL_BOTH);
                }
            }
        } else {
            // These commits run one after another and write synchronously. Clearing the showing
            // flag here is what stops the next show from counting as a repeat.
            prefs.edit().putBoolean("ShowingLauncherTutorial", false).commit();
            prefs.edit().putBoolean("LauncherTutorialComplete", true).commit();
            launcher.findViewById(R.id.tutorial).setVisibility(visibility);
            TrackingHelper.firstLaunchCloseTutorial(launcher);
        }
    }

    /**
     * Returns LABEL_JELLY when at least one of the two packages is installed, and LABEL_BOTH when
     * neither is. The result is passed as the origin label of banner clicks.
     */
    private String from(boolean existJelly, boolean existSoda) {
        if (existJelly || existSoda)
            return CCSSTrackingHelper.LABEL_JELLY;
        return CCSSTrackingHelper.LABEL_BOTH;
    }

    /**
     * Stores the package that the user was sent to get under SuccessWaitInstall, replacing any
     * earlier value.
     */
    private void mark(SharedPreferences preferences, String action) {
        preferences.edit().putString("SuccessWaitInstall", action).commit();
    }
}
