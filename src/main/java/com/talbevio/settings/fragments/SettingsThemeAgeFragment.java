/*
 * Shows the theme list. onCreateView loads one Theme for each thumbnail file named by the current
 * theme, pairs it with the title at the same index, and attaches a ThemesAdapter to the list. The
 * adapter is kept in a public field so onResume can refresh it. The refresh runs only after an
 * onPause has set the paused flag, never on the first resume.
 */
package com.talbevio.settings.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.R;
import com.talbevio.settings.adapters.ThemesAdapter;
import com.talbevio.settings.models.Theme;
import com.talbevio.tmanager.ThemeManager;

import java.io.InputStream;
import java.util.ArrayList;

public class SettingsThemeAgeFragment extends Fragment {

    public ThemesAdapter mthemesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.launcher_settings_dialog_theme_age, container, false);

        ListView listView = (ListView)rootView.findViewById(R.id.lvThemes);

        ArrayList<Theme> themes = loadThemes();

        ThemesAdapter themesAdapter = new ThemesAdapter(getActivity(), themes);
        mthemesAdapter = themesAdapter;
        listView.setAdapter(themesAdapter);

        return rootView;
    }

    /**
     * Opens each file under themes_thumbnails in the theme's assets, retrying in the current
     * density's subfolder if that fails. An entry that fails both ways is skipped. Titles are
     * matched by index, so a short or null titles array throws inside both tries, and those
     * entries are dropped as well.
     */
    protected ArrayList<Theme> loadThemes() {
        Context themeContext = ThemeManager.getInstance(getActivity()).getCurrentThemeContext();
        AssetManager assets = themeContext.getAssets();
        String[] thumbnailFiles = ThemeManager.getInstance(getActivity()).getThemeStringArray("theme_ages");
        String[] themeTitles = ThemeManager.getInstance(getActivity()).getThemeStringArray("theme_ages_titles");

        ArrayList<Theme> themeArrayList = new ArrayList<Theme>();
        if (thumbnailFiles != null) {
            for (int i = 0; i < thumbnailFiles.length; i++) {
                try {
                    InputStream in = assets.open("themes_thumbnails" + "/" + thumbnailFiles[i]);
                    Drawable drawable = Drawable.createFromStream(in, null);
                    in.close();
                    themeArrayList.add(new Theme(themeTitles[i], drawable));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        InputStream in = assets.open("themes_thumbnails" + "/" + ResolutionFileResolver.getInstance().getCurrentDPI().folder + "/" + thumbnailFiles[i]);
                        Drawable drawable = Drawable.createFromStream(in, null);
                        in.close();
                        themeArrayList.add(new Theme(themeTitles[i], drawable));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return themeArrayList;
    }

    /**
     * Set in onPause and cleared on the next onResume, so the adapter is refreshed once each time
     * the screen comes back.
     */
    protected boolean paused;

    @Override
    public void onResume() {
        super.onResume();

        if (paused) {
            paused = false;
            if (mthemesAdapter != null) {
                mthemesAdapter.onResume();
                mthemesAdapter.notifyDataSetChanged();
            }
        }
        Log.i("billing","theme on resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        Log.i("billing","theme on pause");
    }
}
