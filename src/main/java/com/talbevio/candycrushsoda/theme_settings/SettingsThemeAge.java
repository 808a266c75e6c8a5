/*
 * Builds the theme and wallpaper settings screen: a themes list, a text showing the current
 * wallpaper state, and a switch that toggles between live and static wallpaper. Flipping the
 * switch rebuilds the list for the chosen mode, logs the change and broadcasts a
 * LAUNCHER_SET_WALLPAPER request carrying the package name and the wallpaper type. A receiver
 * registered in onCreateView listens for ACTION_WALLPAPER_CHANGED and re-syncs the text, list and
 * switch with the actual wallpaper. isRegistered tracks that receiver, so it is unregistered
 * before being replaced and again in onDestroy.
 */
package com.talbevio.candycrushsoda.theme_settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.adapters.ThemesAdapter;
import com.talbevio.settings.fragments.SettingsThemeAgeFragment;
import com.talbevio.settings.models.Theme;
import com.talbevio.wallpaper.WallpaperHelper;
import com.talbevio.wallpaper.WallpaperSetter;

import java.util.ArrayList;

public class SettingsThemeAge extends SettingsThemeAgeFragment {


    /**
     * A new receiver replaces this one on each onCreateView, and only the latest instance stays
     * registered.
     */
    private BroadcastReceiver receiver;
    Activity mContext;
    private View mRootView = null;
    /**
     * Each modifyListView call rebuilds this adapter.
     */
    public ThemesAdapter mthemesAdapter;
    private boolean isRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        final View rootView = inflater.inflate(
                R.layout.launcher_settings_dialog_theme_age, container, false);
        mRootView = rootView;

        // Without this step, a view recreated while the fragment is alive would leave the old
        // receiver registered next to the new one.
        if (isRegistered) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The state text, the list and the switch are re-read from the actual wallpaper
                // type, not taken from the switch position.
                if (intent.getAction().equals("ACTION_WALLPAPER_CHANGED")) {
                    TextView wallpaperState = (TextView) rootView.findViewById(R.id.wallpaper_state);
                    wallpaperState.setText(WallpaperHelper.getWallpaperState(mContext));

                    modifyListView(rootView, WallpaperHelper.isWallpaperType(Launcher.WallpaperType.LIVE));

                    Switch swLiveWallpaper = (Switch) rootView.findViewById(R.id.sw_theme_live);
                    // The listener is removed before setChecked, so the programmatic update does
                    // not fire onCheckedChanged and send another set-wallpaper broadcast. The same
                    // listener logic is then attached again.
                    swLiveWallpaper.setOnCheckedChangeListener(null);
                    swLiveWallpaper.setChecked(WallpaperHelper.isWallpaperType(Launcher.WallpaperType.LIVE));
                    swLiveWallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.i("Settings", "live");
                            modifyListView(rootView, isChecked);
                            // The tracking flag is the inverse of isChecked, so it is true when
                            // static wallpaper is chosen.
                            TrackingHelper.wallpaperSetOnSettings(Launcher.getInstance(), !isChecked);
                            Intent intent = new Intent("LAUNCHER_SET_WALLPAPER");
                            intent.putExtra("PackageName", mContext.getPackageName());
                            if (isChecked) {
                                intent.putExtra("WallpaperType", "LIVE");
                                wallpaperState.setText(WallpaperHelper.getLiveStateString(getActivity()));
                            } else {
                                intent.putExtra("WallpaperType", "STATIC");
                                // Static requests also carry the current wallpaper index from
                                // WallpaperSetter.
                                intent.putExtra("WallpaperID", WallpaperSetter.getCurrentWallpaperIndex(getActivity()));
                                wallpaperState.setText(WallpaperHelper.getStaticStateString(getActivity()));
                            }
                            getActivity().sendBroadcast(intent);
                        }
                    });
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WALLPAPER_CHANGED");
        getActivity().registerReceiver(receiver, filter);
        isRegistered = true;

        TextView wallpaperState = (TextView) rootView.findViewById(R.id.wallpaper_state);
        wallpaperState.setText(WallpaperHelper.getWallpaperState(mContext));

        loadThemes();
        modifyListView(rootView, WallpaperHelper.isWallpaperType(Launcher.WallpaperType.LIVE));
        Switch swLiveWallpaper = (Switch) rootView.findViewById(R.id.sw_theme_live);
        swLiveWallpaper.setTextOff("Off");
        swLiveWallpaper.setTextOn("On");
        // setChecked runs before the listener is attached, so setting the initial state sends no
        // broadcast.
        swLiveWallpaper.setChecked(WallpaperHelper.isWallpaperType(Launcher.WallpaperType.LIVE));
        swLiveWallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("Settings", "live");
                modifyListView(rootView, isChecked);
                TrackingHelper.wallpaperSetOnSettings(Launcher.getInstance(), !isChecked);
                Intent intent = new Intent("LAUNCHER_SET_WALLPAPER");
                intent.putExtra("PackageName", mContext.getPackageName());
                if (isChecked) {
                    intent.putExtra("WallpaperType", "LIVE");
                    wallpaperState.setText(WallpaperHelper.getLiveStateString(getActivity()));
                } else {
                    intent.putExtra("WallpaperType", "STATIC");
                    intent.putExtra("WallpaperID", WallpaperSetter.getCurrentWallpaperIndex(getActivity()));
                    wallpaperState.setText(WallpaperHelper.getStaticStateString(getActivity()));
                }
                getActivity().sendBroadcast(intent);
            }
        });
        return rootView;
    }

    /**
     * Reloads the themes and replaces the adapter instead of updating it. In static mode it also
     * stores the current wallpaper index in Launcher.mStaticWallpaper.
     */
    private void modifyListView(View rootView, boolean liveChecked) {
        ListView listView = ((ListView) rootView.findViewById(R.id.lvThemes));
        ArrayList<Theme> themes = loadThemes();
        mthemesAdapter = new ThemesAdapter(getActivity(), themes, liveChecked, null);
        listView.setAdapter(mthemesAdapter);
        if (!liveChecked) {
            Launcher.mStaticWallpaper = WallpaperSetter.getCurrentWallpaperIndex(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // The check matters because Android throws when asked to unregister a receiver that is not
        // registered. The flag is reset first so it matches the receiver state.
        if (isRegistered) {
            isRegistered = false;
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
