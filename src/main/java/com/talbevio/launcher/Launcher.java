package com.talbevio.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.MPackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talbevio.advertising.AdsRope;
import com.talbevio.advertising.ApplovinLibrary;
import com.talbevio.advertising.FBAudience;
import com.talbevio.Utils;
import com.talbevio.candycrushsoda.theme_settings.CCSSTutorial;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.setup.SetupLogic;
import com.talbevio.lockscreen.LockScreenReceiver;
import com.talbevio.settings.Settings;
import com.talbevio.survey.SurveyDialog;
import com.talbevio.survey.SurveysNotification;
import com.talbevio.survey.SurveysPool;
import com.talbevio.wallpaper.WallpaperHelper;
import com.talbevio.wallpaper.WallpaperPopup;
import com.talbevio.wallpaper.WallpaperSetter;
import com.talbevio.wallpaper.WallpaperSetterService;
import com.talbevio.widgets.promoIconWidgets.CampaignLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: workspace pages and hotseat, with the first-run setup of SetupLogic.
 */
public class Launcher extends FragmentActivity {
    static final String TAG = "Launcher";

    public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
    public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";
    public static final int REQUEST_BIND_APPWIDGET = 21;
    static final int REQUEST_LIVE_WALLPAPER_SETUP = 22;
    private static final int APPWIDGET_HOST_ID = 1024;
    private static final String PREFS_ITEMS = "WorkspaceItems";

    public enum WallpaperType {
        NONE, LIVE, STATIC, USER;

        public final int VALUE = ordinal();
    }

    public static WallpaperType mWallpaperType = WallpaperType.NONE;
    public static int mStaticWallpaper = 0;

    private static Launcher sInstance;

    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private AppWidgetHost mAppWidgetHost;
    private final ItemInfo mPendingAddInfo = new ItemInfo();
    private SetupLogic mSetupLogic;
    private AdsRope mAdsRope;
    private final LockScreenReceiver mLockScreenReceiver = new LockScreenReceiver();
    private TabHost mAppsCustomizeTabHost;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("terminate_launcher".equals(action)) {
                finish();
            } else if ("continue_setup".equals(action)) {
                mSetupLogic.startSetup();
            }
        }
    };

    public static Launcher getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        ResolutionFileResolver.getInstance().setContext(this);
        WallpaperHelper.loadWallpaperType();
        PermissionController.getInstance().init(this);
        FBAudience.getInstance().init(this);
        ApplovinLibrary.init(this);

        setContentView(R.layout.launcher);
        mAdsRope = (AdsRope) findViewById(R.id.adsRope);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        mAppWidgetHost.startListening();
        loadItems();

        IntentFilter filter = new IntentFilter("terminate_launcher");
        filter.addAction("continue_setup");
        Utils.registerNotExportedReceiver(this, mReceiver, filter);
        startService(new Intent(this, WallpaperSetterService.class));
        registerReceiver(mLockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        mSetupLogic = new SetupLogic(this);
        mSetupLogic.startSetup();
        CampaignLoader.init(getApplicationContext());
        SurveysPool.getInstance().loadSurveys(this);
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent(ACTION_HOME_SCREEN_ON));
        WallpaperPopup.getInstance(this).show();
        SurveyDialog.showDialog(this);
        SurveysNotification.getInstance().showNotification(this);
        mAdsRope.checkLoad();
        ApplovinLibrary.update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendBroadcast(new Intent(ACTION_HOME_SCREEN_OFF));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mLockScreenReceiver);
        mAppWidgetHost.stopListening();
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_APPWIDGET) {
            int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
            mSetupLogic.onWidgetAdd(appWidgetId, resultCode);
        } else if (requestCode == REQUEST_LIVE_WALLPAPER_SETUP) {
            mSetupLogic.startSetup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (mAdsRope.isAdsShown()) {
            mAdsRope.close();
        } else {
            showWorkspace();
        }
    }

    // The news panel is open (AdsRope): it covers the workspace and hotseat.
    public void setAdsVisible(boolean visible) {
        mWorkspace.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mHotseat.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    // all apps, shown over the workspace until back or home
    public void showAllApps() {
        if (mAppsCustomizeTabHost == null) {
            mAppsCustomizeTabHost = (TabHost) getLayoutInflater().inflate(R.layout.apps_customize_pane, null);
            addContentView(mAppsCustomizeTabHost, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        AppsCustomizePagedView content = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        content.loadApps();
        mAppsCustomizeTabHost.setVisibility(View.VISIBLE);
        WallpaperSetter.setBlur(this, true);
        AppsCustomizeIntro.showInto(mAppsCustomizeTabHost, content, Utils.getValInDp(this, AppsCustomizePageViewHeader.Height));
    }

    public void showWorkspace() {
        if (mAppsCustomizeTabHost != null && mAppsCustomizeTabHost.getVisibility() == View.VISIBLE) {
            mAppsCustomizeTabHost.setVisibility(View.GONE);
            WallpaperSetter.setBlur(this, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showWorkspace();
        if ("settings_widget_action".equals(intent.getAction())) {
            startActivity(new Intent(this, Settings.class));
        }
    }

    // the phone's own lock screen settings, as the settings' lock screen page opens them
    public void startLockScreenSettings() {
        try {
            startActivity(new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
        } catch (Exception e) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }

    public void onSetupComplete() {
        Log.i(TAG, "onSetupComplete");
        if (!Settings.getSharedPrefs(this).getBoolean("LauncherTutorialComplete", false)) {
            showTutorial(View.VISIBLE);
        }
    }

    public void showTutorial(int visibility) {
        new CCSSTutorial(this, visibility);
    }

    public boolean isTablet() {
        return ScreenScaleHelper.getInstance().isTablet();
    }

    public boolean hasTabletWidgetLocation() {
        return getResources().getIdentifier("widget_location_tablet", "xml", getPackageName()) > 0;
    }

    public boolean isPackageInstalled(String packageName) {
        return MPackageManager.isPackageInstalled(this, packageName);
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public int getWorkspaceNumColums() {
        return Workspace.NUM_COLUMNS;
    }

    public long getStartScreenID(int index) {
        return mWorkspace.getScreenIdForPageIndex(Workspace.DEFAULT_PAGE + index);
    }

    public AppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public AppWidgetManager getAppWidgetManager() {
        return AppWidgetManager.getInstance(this);
    }

    public AppWidgetProviderInfo getAppWidgetProviderInfo(String className) {
        for (AppWidgetProviderInfo info : getAppWidgetManager().getInstalledProviders()) {
            if (info.provider.getClassName().equals(className)) {
                return info;
            }
        }
        return null;
    }

    public ItemInfo getPendingAddInfo() {
        return mPendingAddInfo;
    }

    public void addAppWidgetImpl(int appWidgetId, ItemInfo info, AppWidgetHostView boundWidget,
                                 AppWidgetProviderInfo appWidgetInfo) {
        View view = boundWidget != null ? boundWidget : mAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        if (addToScreen(view, info)) {
            saveItem(info, "widget", String.valueOf(appWidgetId));
        }
    }

    public boolean addIcon(String packageName, String activityName, int x, int y, long screenId, boolean hotseat) {
        ItemInfo info = new ItemInfo();
        info.container = hotseat ? ItemInfo.CONTAINER_HOTSEAT : ItemInfo.CONTAINER_DESKTOP;
        info.screenId = screenId;
        info.cellX = x;
        info.cellY = y;
        if (!addToScreen(createShortcut(new ComponentName(packageName, activityName)), info)) {
            return false;
        }
        saveItem(info, "icon", packageName + "/" + activityName);
        return true;
    }

    private View createShortcut(ComponentName component) {
        ActivityInfo activityInfo;
        try {
            activityInfo = getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "no activity " + component);
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TextView icon = new TextView(this);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        icon.setText(activityInfo.loadLabel(getPackageManager()));
        icon.setCompoundDrawablesWithIntrinsicBounds(null, activityInfo.loadIcon(getPackageManager()), null, null);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        return icon;
    }

    private boolean addToScreen(View view, ItemInfo info) {
        CellLayout layout = info.container == ItemInfo.CONTAINER_HOTSEAT ? mHotseat : mWorkspace.getScreenWithId(info.screenId);
        if (view == null || layout == null) {
            return false;
        }
        layout.addViewToCell(view, info.cellX, info.container == ItemInfo.CONTAINER_HOTSEAT ? 0 : info.cellY,
                Math.max(info.spanX, 1), Math.max(info.spanY, 1));
        return true;
    }

    private void saveItem(ItemInfo info, String type, String target) {
        SharedPreferences prefs = Settings.getSharedPrefs(this);
        try {
            JSONArray items = new JSONArray(prefs.getString(PREFS_ITEMS, "[]"));
            items.put(new JSONObject().put("type", type).put("target", target).put("container", info.container)
                    .put("screen", info.screenId).put("x", info.cellX).put("y", info.cellY)
                    .put("spanX", info.spanX).put("spanY", info.spanY));
            prefs.edit().putString(PREFS_ITEMS, items.toString()).commit();
        } catch (JSONException e) {
            Log.e(TAG, "saveItem", e);
        }
    }

    private void loadItems() {
        try {
            JSONArray items = new JSONArray(Settings.getSharedPrefs(this).getString(PREFS_ITEMS, "[]"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ItemInfo info = new ItemInfo();
                info.container = item.getLong("container");
                info.screenId = item.getLong("screen");
                info.cellX = item.getInt("x");
                info.cellY = item.getInt("y");
                info.spanX = item.getInt("spanX");
                info.spanY = item.getInt("spanY");
                String target = item.getString("target");
                if ("icon".equals(item.getString("type"))) {
                    addToScreen(createShortcut(ComponentName.unflattenFromString(target)), info);
                } else {
                    int appWidgetId = Integer.parseInt(target);
                    AppWidgetProviderInfo provider = getAppWidgetManager().getAppWidgetInfo(appWidgetId);
                    if (provider != null) {
                        addToScreen(mAppWidgetHost.createView(this, appWidgetId, provider), info);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "loadItems", e);
        }
    }
}
