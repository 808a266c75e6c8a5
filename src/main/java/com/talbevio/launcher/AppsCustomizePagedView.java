package com.talbevio.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talbevio.launcher.allapps.AllAppsListView;
import com.talbevio.launcher.categories.AppCategory;
import com.talbevio.launcher.recommended.RecommendedLibrary;
import com.talbevio.settings.Settings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All apps: one AllAppsListView page per category of AppCategory.ALL_CATEGORY, with the installed apps of the
 * category (A-Z, or most used first as Settings.getAllAppsFormatting says) and, unless switched off in the
 * settings, its recommended apps; the header follows the page. A tap on an installed app starts it and counts the use.
 */
public class AppsCustomizePagedView extends PagedView implements View.OnClickListener, View.OnLongClickListener,
        View.OnKeyListener, View.OnTouchListener, PagedViewIcon.PressedCallback {
    private static final String TAG = "AppsCustomizePagedView";
    private static final String PREFS_USES = "AppsCustomizeUses_";

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (AppCategory category : AppCategory.ALL_CATEGORY) {
            AllAppsListView page = new AllAppsListView(context, category);
            page.setListener(this);
            page.setupGridSize(Workspace.NUM_COLUMNS, Workspace.NUM_ROWS);
            addPage(page);
        }
        setCurrentItem(1); // opens on all apps
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getHeader().moveToCategory(position);
            }
        });
    }

    private AppsCustomizePageViewHeader getHeader() {
        return (AppsCustomizePageViewHeader) ((View) getParent()).findViewById(R.id.apps_customize_header);
    }

    // fills the pages again with the installed apps and the recommended ones
    public void loadApps() {
        final Context context = getContext();
        RecommendedLibrary.getInstance().loadRecommended(context);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo info : infos) {
            apps.add(new AppInfo(context, info));
        }
        final boolean byUse = Settings.getAllAppsFormatting(context) != 0;
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                int uses = byUse ? getUses(context, b) - getUses(context, a) : 0;
                return uses != 0 ? uses : collator.compare(a.title.toString(), b.title.toString());
            }
        });
        for (int i = 0; i < getPageCount(); i++) {
            AllAppsListView page = (AllAppsListView) getPageAt(i);
            AppCategory category = AppCategory.ALL_CATEGORY[i];
            ArrayList<Object> inCategory = new ArrayList<Object>();
            for (AppInfo app : apps) {
                if (isInCategory(context, app, category)) {
                    inCategory.add(app);
                }
            }
            page.clearAllData();
            for (ArrayList<Object> row : toRows(inCategory)) {
                page.addUserAppRow(row);
            }
            if (Settings.recommendedEnabled(context)) {
                for (ArrayList<Object> row : toRows(new ArrayList<Object>(RecommendedLibrary.getInstance().getRecommended(category)))) {
                    page.addRecommendedAppRow(row);
                }
            }
            page.init();
        }
        if (getHeader().lastCategory != getCurrentItem()) {
            getHeader().moveToCategory(getCurrentItem());
        }
        Log.d(TAG, "loadApps " + apps.size());
    }

    private static ArrayList<ArrayList<Object>> toRows(ArrayList<Object> items) {
        ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < items.size(); i += Workspace.NUM_COLUMNS) {
            ArrayList<Object> row = new ArrayList<Object>();
            for (int j = i; j < i + Workspace.NUM_COLUMNS; j++) {
                row.add(j < items.size() ? items.get(j) : null);
            }
            rows.add(row);
        }
        return rows;
    }

    // recent: the apps used from here; all apps: every one; the others by the app's own category
    private static boolean isInCategory(Context context, AppInfo app, AppCategory category) {
        if (category == AppCategory.RECENT_CATEGORY) {
            return getUses(context, app) > 0;
        }
        if (category == AppCategory.ALLAPPS_CATEGORY) {
            return true;
        }
        AppCategory own;
        switch (app.category) {
            case ApplicationInfo.CATEGORY_GAME:
                own = AppCategory.GAMES_CATEGORY;
                break;
            case ApplicationInfo.CATEGORY_SOCIAL:
                own = AppCategory.SOCIAL_CATEGORY;
                break;
            case ApplicationInfo.CATEGORY_AUDIO:
            case ApplicationInfo.CATEGORY_VIDEO:
            case ApplicationInfo.CATEGORY_IMAGE:
                own = AppCategory.MEDIA_CATEGORY;
                break;
            case ApplicationInfo.CATEGORY_PRODUCTIVITY:
            case ApplicationInfo.CATEGORY_MAPS:
                own = AppCategory.TOOLS_CATEGORY;
                break;
            default:
                own = AppCategory.OTHER_CATEGORY;
        }
        return own == category;
    }

    private static int getUses(Context context, AppInfo app) {
        return Settings.getSharedPrefs(context).getInt(PREFS_USES + app.componentName.flattenToShortString(), 0);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || !(v.getTag() instanceof AppInfo)) {
            return;
        }
        AppInfo app = (AppInfo) v.getTag();
        SharedPreferences prefs = Settings.getSharedPrefs(getContext());
        prefs.edit().putInt(PREFS_USES + app.componentName.flattenToShortString(), getUses(getContext(), app) + 1).commit();
        getContext().startActivity(app.intent);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void iconPressed(PagedViewIcon icon) {
    }
}
