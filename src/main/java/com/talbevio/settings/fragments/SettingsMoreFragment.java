/*
 * Builds the launcher's "more" settings screen from one inflated layout: it binds switches that
 * read and write launcher preferences, shows or hides optional blocks by resource flag and build
 * type, and wires buttons that reset the launcher, open the marketplace app or its store page, and
 * open a website. It also fills an about text by splicing version and date strings into a resource
 * string array. Every listener writes through static settings helpers or starts an activity, so
 * the fragment itself keeps no state. When the device turns to landscape it may force the host
 * activity back to portrait.
 */
package com.talbevio.settings.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AppInfo;
import android.util.Log;
import android.util.ResourcesUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherApplication;
import com.talbevio.launcher.R;
import com.talbevio.launcher.recommended.RecommendedLibrary;
import com.talbevio.settings.CommonLauncher;
import com.talbevio.settings.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsMoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching it to the container, since the fragment manager
        // adds the returned view itself.
        View rootView = inflater.inflate(R.layout.launcher_settings_dialog_more, container, false);

        final Switch swUseThemeSounds = (Switch) rootView.findViewById(R.id.sw_theme_sounds);
        // The switch starts from the stored preference, so its listener fires only on user changes
        // and writes the new value straight back.
        swUseThemeSounds.setChecked(Settings.soundsAvailable(getActivity()));
        swUseThemeSounds.setTextOff("Off");
        swUseThemeSounds.setTextOn("On");
        swUseThemeSounds.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
                Log.i("Settings", "sound");
                Settings.setSoundsSwitcher(getActivity(), isEnabled);
            }
        });

        final Switch swUseThemeSortingFrequently = (Switch) rootView.findViewById(R.id.sw_theme_sorting);
        // The stored value is an int, so any non-zero value shows as on, while the listener only
        // ever writes 1 or 0.
        swUseThemeSortingFrequently.setChecked(Settings.getAllAppsFormatting(getActivity()) != 0);
        swUseThemeSortingFrequently.setTextOff("Off");
        swUseThemeSortingFrequently.setTextOn("On");
        swUseThemeSortingFrequently.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
                Log.i("Settings", "frequently");
                Settings.setAllAppsFormatting(getActivity(), isEnabled ? 1 : 0);
            }
        });

        // The recommended block appears only when the boolean resource allows it; otherwise its
        // switch gets no listener and the preference is left as stored.
        boolean isEnabled = getResources().getBoolean(R.bool.recommended_switch);
        LinearLayout recommendedBlock = (LinearLayout) rootView.findViewById(R.id.recommended_block);
        if (isEnabled) {
            recommendedBlock.setVisibility(View.VISIBLE);
            final Switch swRecommended = (Switch) rootView.findViewById(R.id.sw_theme_recommended);
            swRecommended.setChecked(Settings.recommendedEnabled(getActivity()));
            swRecommended.setTextOff("Off");
            swRecommended.setTextOn("On");
            swRecommended.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
                    Log.i("Settings", "recommended");
                    Settings.setSettingRecommendedEnabled(getActivity(), isEnabled);
                }
            });
        } else {
            recommendedBlock.setVisibility(View.GONE);
        }



        boolean isDebuggable = LauncherApplication.isDebuggable();

        LinearLayout geoBlock = (LinearLayout) rootView.findViewById(R.id.geo_block);
        // The geo block is shown only in debuggable builds, so release users cannot trigger
        // loadRecommended by hand.
        if (isDebuggable) {
            geoBlock.setVisibility(View.VISIBLE);
            View btnUpdateRecommeended = rootView.findViewById(R.id.geo_update);
            final TextView geoText = (TextView) rootView.findViewById(R.id.geo_text);

            btnUpdateRecommeended.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The geo text is read at click time, so whatever was typed last is what
                    // loadRecommended receives.
                    RecommendedLibrary.getInstance().loadRecommended(getActivity(), geoText.getText().toString());
                }
            });
        } else {
            geoBlock.setVisibility(View.GONE);
        }

        View resetLauncherButton = rootView.findViewById(R.id.reset_launcher_button);
        resetLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: clearLockAndWP and resetDefaultLauncher run first, then the
                // "terminate_launcher" broadcast is sent, and only then is the host activity
                // finished.
                CommonLauncher.clearLockAndWP(getActivity());
                CommonLauncher.resetDefaultLauncher(getActivity());
                getActivity().sendBroadcast(new Intent("terminate_launcher"));
                getActivity().finish();
            }
        });

        // The theme name fills the %s slot in both the title and description formats below.
        String appName = ResourcesUtils.getResStringByStrId(getActivity(), "application_theme_name");

        ((TextView) rootView.findViewById(R.id.launcherSettingsTextView3)).setText(String.format(getString(R.string.settings_more_remove_theme_title), appName));
        ((TextView) rootView.findViewById(R.id.launcherSettingsTextView4)).setText(String.format(getString(R.string.settings_more_remove_theme_descr), appName));


        View btOpenMarketplace = rootView.findViewById(R.id.btOpenTalbeVio);
        btOpenMarketplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the marketplace app is installed, its main activity is started by explicit
                // class name; otherwise a store link is opened instead.
                if (Launcher.getInstance().isPackageInstalled("com.talbevio.market")) {
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.setClassName("com.talbevio.market", "com.talbevio.market.ui.MainActivity");
                    startActivity(launchIntent);
                } else {
                    String url = "https://play.google.com/store/apps/details?id=com.talbevio.market";
                    try {
                        // getPackageInfo throws when the store package is absent, so the market:
                        // scheme is used only when a store app can handle it, and the https link
                        // is the fallback.
                        getActivity().getPackageManager().getPackageInfo("com.android.vending", 0);
                        url = "market://details?id=com.talbevio.market";
                    } catch (Exception e) {
                        // device is lack of market, so we send simple http
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK starts the store in its own task, and CLEAR_WHEN_TASK_RESET drops
                    // it from this task when the task is reset.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(it);
                }
                // The host activity is finished on both branches, so the settings screen closes
                // once either target is launched.
                getActivity().finish();
            }
        });


        ResourcesUtils.getResStringByStrId(getActivity(), "app_creators_name");

        String versionName = AppInfo.getVersionName(getActivity());
        // A missing version name falls back to "v 0.0", so the about text always has a value for
        // its first slot.
        if (versionName == null) {
            versionName = "v 0.0";
        }

        versionName = versionName + " / " + getString(R.string.framework_version);


        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

        Date installdate = AppInfo.getInstallTime(getActivity());
        String installDateStr = "never";
        // Null install or update times leave the literal "never" in place rather than a formatted
        // yyyy-MM-dd date.
        if (installdate != null) {
            installDateStr = sdfDate.format(installdate);
        }
        Date updateTime = AppInfo.getUpdateTime(getActivity());
        String updateTimeStr = "never";
        if (updateTime != null) {
            updateTimeStr = sdfDate.format(updateTime);
        }

        // The order is fixed: index 0 is the version, 1 the install date and 2 the update time,
        // matching the format slots consumed below.
        String[] values =
                new String[] {versionName, installDateStr,updateTimeStr};


        String[] aboutDescStr = ResourcesUtils.getResStringArrayByStrId(getActivity(), "settings_more_about_descr");
        Log.i("settings","aboutDescStr "+aboutDescStr);
        // The array needs at least three entries. Entry 0 and entry 2 are used as they are, and
        // entry 1 is formatted with the version. From entry 3 on, entry i takes values[i-2], so
        // entry 3 gets the install date and entry 4 gets the update time. For example, with five
        // entries: text0 + fmt1(version) + text2 + fmt3(install) + fmt4(update).
        String newAboutDescStr = aboutDescStr[0];
        newAboutDescStr += String.format(aboutDescStr[1], values[0]);
        newAboutDescStr += aboutDescStr[2];
        for (int i = 3; i < aboutDescStr.length; i++) {
            newAboutDescStr+= String.format(aboutDescStr[i], values[i-2]);
        }
        Log.i("settings","aboutnewAboutDescStrDescStr "+newAboutDescStr);
        TextView descTextView =  (TextView)rootView.findViewById(R.id.settings_more_about_desc_textView);
        Log.i("settings","descTextView "+descTextView);
        descTextView.setText(newAboutDescStr);


        View btVisitWebsite = rootView.findViewById(R.id.btVisitWebSite);
        btVisitWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.theme-vendor.example/"));
                startActivity(browserIntent);
            }
        });

        return rootView;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("settings", "SettingsMoreFragment onConfigurationChanged ");
        // Only a switch to landscape is handled; portrait changes pass through with no further
        // action.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // If the scale helper reports that landscape is not available, the activity is asked
            // for portrait, which causes one more configuration change back to portrait.
            if (ScreenScaleHelper.getInstance().landscapeAvail()) {
                super.onConfigurationChanged(newConfig);
            } else {
                // Force portrait mode by changing requested orientation
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onConfigurationChanged(newConfig);
            }
        }
    }
}
