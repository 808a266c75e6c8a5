/*
 * Supplies a settings pager with up to three fragment pages: a theme page when the theme provides
 * a non-empty theme_ages array, then a lock-screen page, then a More page. The constructor counts
 * the pages and collects their titles in display order. getItem first switches on that count and
 * then on position. Each fragment is created by reflection from a class name held in a string
 * resource, falling back to the base class when the name is empty or loading fails.
 */
package com.talbevio.settings.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.talbevio.launcher.R;
import com.talbevio.settings.fragments.SettingsMoreFragment;
import com.talbevio.settings.fragments.SettingsScreenLockFragment;
import com.talbevio.settings.fragments.SettingsThemeAgeFragment;
import com.talbevio.tmanager.ThemeManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class SettingsAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "SettingsAdapter";
    Activity context;
    private final String[] themes;
    private final ArrayList<String> pageTitles;
    /**
     * Starts at 1 for the More page, and each optional page adds one, giving 2 or 3 pages as built
     * by the constructor.
     */
    private int pagesCount = 1;
    /**
     * Chooses between the lock-screen layout and the theme layout when there are exactly 2 pages.
     */
    private boolean lockscreensAvailable;

    public SettingsAdapter(FragmentManager fm, Activity context) {
        super(fm);
        this.context = context;
        pageTitles = new ArrayList<String>();
        themes =
                ThemeManager.getInstance(context).getThemeStringArray("theme_ages");
        // A null or empty array leaves out the theme page; otherwise its title is added first, so
        // title order matches page positions.
        if (themes != null && themes.length > 0) {
            pagesCount++;
            pageTitles.add(context.getString(R.string.theme_age_title));
        }
        lockscreensAvailable = true;
        pagesCount++;
        pageTitles.add(context.getString(R.string.settings_tab_screen_lock));
        pageTitles.add(context.getString(R.string.settings_tab_more));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Example: with themes, pagesCount is 3 and positions 0, 1 and 2 give theme, lock screen
        // and More. Without themes it is 2, and positions 0 and 1 give lock screen and More.
        switch (pagesCount) {
            case 1:
                fragment = getSettingsMoreFragment(context);
                break;
            case 2:
                fragment = lockscreensAvailable ? noThemesLogic(position): noLockScreensLogic(position);
                break;
            case 3:
                fragment = allFragmentsAvailableLogic(position);
                break;
            default:
                fragment = getSettingsMoreFragment(context);
                break;
        }
        return fragment;
    }

    private Fragment noLockScreensLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = getSettingThemeFragment(context);
                break;
            case 1:
                fragment = getSettingsMoreFragment(context);
                break;
            default:
                fragment = getSettingsMoreFragment(context);
                break;
        }
        return fragment;
    }

    private Fragment noThemesLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = getSettingLockScreenFragment(context);
                break;
            case 1:
                fragment = getSettingsMoreFragment(context);
                break;
            default:
                fragment = getSettingsMoreFragment(context);
                break;
        }
        return fragment;
    }

    private Fragment allFragmentsAvailableLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = getSettingThemeFragment(context);
                break;
            case 1:
                fragment = getSettingLockScreenFragment(context);
                break;
            default:
                fragment = getSettingsMoreFragment(context);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions must be below the number of titles, which is the same number of entries the
        // pages were counted from.
        return pageTitles.get(position);
    }


    /**
     * The resource must name a class with a public no-argument constructor. Any exception while
     * loading or constructing it is logged, and the plain SettingsThemeAgeFragment is used
     * instead. A loaded class that is not a SettingsThemeAgeFragment makes the final cast throw
     * ClassCastException.
     */
    public static SettingsThemeAgeFragment getSettingThemeFragment(Context context) {
        String classname = context.getApplicationContext().getResources()
                .getString(R.string.theme_settings_theme);
        Object fragment = null;
        if (classname != null && !classname.isEmpty()) {
            Log.i(TAG, "SettingsThemeAgeFragment classname=" + classname);
            try {
                Class<?> fragmentClass = Class.forName(classname);
                Constructor<?> ctor = fragmentClass.getConstructor();
                fragment = ctor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (fragment == null) fragment = new SettingsThemeAgeFragment();
        return (SettingsThemeAgeFragment) fragment;
    }


    /**
     * Same reflective load-with-fallback as getSettingThemeFragment, driven by the lock-screen
     * class-name resource.
     */
    public static SettingsScreenLockFragment getSettingLockScreenFragment(Context context) {
        String classname = context.getApplicationContext().getResources()
                .getString(R.string.theme_settings_lockscreen);
        Object fragment = null;
        if (classname != null && !classname.isEmpty()) {
            Log.i(TAG, "SettingsScreenLockFragment classname=" + classname);
            try {
                Class<?> fragmentClass = Class.forName(classname);
                Constructor<?> ctor = fragmentClass.getConstructor();
                fragment = ctor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (fragment == null) fragment = new SettingsScreenLockFragment();
        return (SettingsScreenLockFragment) fragment;
    }

    /**
     * Same reflective load-with-fallback, driven by the More class-name resource; getItem uses it
     * for every position it does not map to another page.
     */
    public static SettingsMoreFragment getSettingsMoreFragment(Context context) {
        String classname = context.getApplicationContext().getResources()
                .getString(R.string.theme_settings_more);
        Object fragment = null;
        if (classname != null && !classname.isEmpty()) {
            Log.i(TAG, "SettingsMoreFragment classname=" + classname);
            try {
                Class<?> fragmentClass = Class.forName(classname);
                Constructor<?> ctor = fragmentClass.getConstructor();
                fragment = ctor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "error loading class:" + classname);
                e.printStackTrace();
            }
        }
        if (fragment == null) fragment = new SettingsMoreFragment();
        return (SettingsMoreFragment) fragment;
    }
}
