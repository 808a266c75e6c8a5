/*
 * Runs the launcher's first-run setup as a step machine whose progress is stored under "SetupStep"
 * in SharedPreferences, so startSetup can resume after a restart. Steps run in this order: place
 * icons and show a permission dialog (below 2), request runtime permissions (2), add widgets (3),
 * pick a wallpaper (4), finish (5). The constructor parses an XML layout resource into
 * widgetsLocation and iconsLocation. addIcons and requestWidget turn those entries into Launcher
 * calls. Widgets are added one at a time by a loop that moves through requestWidget, addWidget and
 * onWidgetAdd, with mLoadingWidget as the shared cursor.
 */
package com.talbevio.launcher.setup;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.ItemInfo;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.PermissionController;
import com.talbevio.launcher.PermissionDialog;
import com.talbevio.launcher.R;
import com.talbevio.wallpaper.WallpaperChooseActivity;
import com.talbevio.wallpaper.WallpaperHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetupLogic {
    /**
     * Reassigned from Launcher.getInstance() on each requestWidget call, so every later call in
     * this object uses that instance.
     */
    Launcher launcher;
    final static String TAG = "SetupLogic";

    /**
     * Filled by loadLocation in document order; mLoadingWidget indexes into this list while
     * widgets are being added.
     */
    ArrayList<WidgetLocation> widgetsLocation = new ArrayList<>();
    ArrayList<IconLocation> iconsLocation = new ArrayList<>();
    /**
     * Width of the laid-out block used for middle alignment; set from the Location tag's maxPosX
     * attribute, which defaults to 4 when the attribute is missing, and stays 0 when no Location
     * tag exists.
     */
    int maxPosX = 0;

    public final static String SHARED_PREFS = "SetupLogic";
    public final static int SHARED_PREFS_MODE = Context.MODE_MULTI_PROCESS;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Provider of the widget being added, kept across the system bind activity so onWidgetAdd can
     * finish the add with it.
     */
    AppWidgetProviderInfo mPendingAddWidgetInfo;
    /**
     * Index of the next widget entry; it rises by one for every entry, whether that entry was
     * added, refused or had no provider.
     */
    private int mLoadingWidget = 0;
    private boolean mWaitWidgetAdd = false;

    /**
     * Picks the layout resource name from device type and A/B option, e.g. a tablet with a tablet
     * layout and option 2 loads "widget_location_tablet_very_simple".
     */
    public SetupLogic(Launcher activity)
    {
        launcher = activity;
        sharedPreferences = launcher.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        editor = sharedPreferences.edit();

        String widget_location_name = "";

        if (launcher.getResources().getBoolean(
                com.talbevio.launcher.R.bool.support_a_b_testing)) {
            // The suffix is applied only when the A/B testing resource flag is on and the stored
            // option is exactly 2; the default -1 leaves it empty.
            if (com.talbevio.settings.Settings.getSharedPrefs(launcher).getInt("SETTING_A_B_OPTION", -1)==2)
                widget_location_name="_very_simple";
         }

        if (launcher.isTablet() && launcher.hasTabletWidgetLocation())
        {
            loadLocation("widget_location_tablet"+widget_location_name);
        }
        else {
            loadLocation("widget_location"+widget_location_name);
        }
    }



    /**
     * Converts a workspace page index into a screen ID and delegates to the screen-ID overload.
     */
    public void addWidget(String commandname, int cx, int cy, int spanx, int spany,int screen_index) {
        long screenID = launcher.getWorkspace().getScreenIdForPageIndex(screen_index);
        addWidget(commandname,cx,cy,spanx,spany,screenID);
    }

    public void addWidget(String commandname,int cx,int cy, int spanx,int spany,
                          long screenID)
    {
        Log.i(TAG, "requestWidget addWidget commandname="+commandname);
        // check if widget exists
        int appWidgetId = launcher.getAppWidgetHost().allocateAppWidgetId();
        AppWidgetProviderInfo info = launcher.getAppWidgetProviderInfo(commandname);
        if (info==null)
        {
           Log.i(TAG, "widget "+commandname+" not found ");
           launcher.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
           mLoadingWidget++;
           // A missing provider only skips this entry; the loop continues with the next one.
           requestWidget();
        }
        else {
            // Returns true only when the app may already bind widgets; otherwise the user has to
            // approve through the system bind activity.
            boolean success = launcher.getAppWidgetManager().bindAppWidgetIdIfAllowed(
                        appWidgetId, info.provider);
            mPendingAddWidgetInfo = info;
            // The launcher's shared pending-add item carries the target position; it is filled
            // before either path so addAppWidgetImpl, now or later in onWidgetAdd, reads these
            // cells.
            ItemInfo pendingAddInfo = launcher.getPendingAddInfo();
            pendingAddInfo.container =  ItemInfo.CONTAINER_DESKTOP;
            pendingAddInfo.screenId = screenID;
            pendingAddInfo.cellX = cx;
            pendingAddInfo.cellY = cy;
            pendingAddInfo.spanX = spanx;
            pendingAddInfo.spanY = spany;

            if (success) {
                if (mPendingAddWidgetInfo!=null)
                    launcher.addAppWidgetImpl(appWidgetId, pendingAddInfo, null, mPendingAddWidgetInfo);
                else Log.d(TAG,"mPendingAddWidgetInfo==null!!!");
                mLoadingWidget++;
                Log.e(TAG, "success popup");
                // On a silent bind the loop continues synchronously by calling requestWidget
                // again, which recurses once per widget.
                requestWidget();
            }
            else {
                // Here the loop pauses; it resumes only when onWidgetAdd is called with the bind
                // result for REQUEST_BIND_APPWIDGET.
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, mPendingAddWidgetInfo.provider);
                launcher.startActivityForResult(intent, Launcher.REQUEST_BIND_APPWIDGET);
            }
        }
    }

    /**
     * Completes a bind requested through the system activity: RESULT_OK adds the widget at the
     * pending position, any other code skips it, and both cases advance the cursor and continue
     * the loop.
     */
    public void onWidgetAdd(int appWidgetId, int resultCode)
    {
        Log.i(TAG, "requestWidget onWidgetAdd mWaitWidgetAdd="+mWaitWidgetAdd+"  resultCode="+resultCode);
        if (mWaitWidgetAdd) {
             mWaitWidgetAdd = false;
        }
        if (resultCode == Activity.RESULT_OK) {
            launcher.addAppWidgetImpl(appWidgetId, launcher.getPendingAddInfo(), null, mPendingAddWidgetInfo);
            mLoadingWidget++;
            requestWidget();
        } else {
            mLoadingWidget++;
            requestWidget();
        }
    }

    public void onResume()
    {
    }

    /**
     * Resumes setup from the stored step; 0 and 1 both restart from icon placement, and values
     * above 5 do nothing.
     */
    public void startSetup()
    {
        Log.i(TAG, "requestWidget startSetup");
        int setupStep  = sharedPreferences.getInt("SetupStep",0);
        if (setupStep<2)
        {
            addIcons();
            startRequestPermisssion();
        }
        else if (setupStep==2)
        {
            requestPermisssion();
        }
        else if (setupStep==3)
        {
            requestWidget();
        }
        else if (setupStep==4)
        {
            chooseWallpaper();
        }
        else if (setupStep==5)
        {
            launcher.onSetupComplete();
        }
    }


    /**
     * Adds the widget at the cursor, or, once all entries are consumed, stores step 4 and moves to
     * the wallpaper; with an empty list it goes straight to the wallpaper, and a cursor past the
     * end does nothing.
     */
    private void requestWidget()
    {
        Log.i(TAG, "requestWidget mLoadingWidget="+mLoadingWidget);
        launcher = Launcher.getInstance();
        if (mLoadingWidget==widgetsLocation.size())
        {
            Log.i(TAG, "requestWidget !!!widgetsLocation size="+widgetsLocation.size());
            editor.putInt("SetupStep",4).commit();
            chooseWallpaper();
        }
        else if (mLoadingWidget<widgetsLocation.size()) {
            WidgetLocation widget = widgetsLocation.get(mLoadingWidget);
            Log.i(TAG, "requestWidget widget.id="+widget.id+"  widget.posx="+widget.posx+"   widget.posy="+widget.posy);
            int numColumns = launcher.getWorkspaceNumColums();
            int posx = widget.posx;
            // Column example with 5 columns: posx 1 aligned right gives 5-1=4; aligned middle with
            // maxPosX 4 gives (5-4)/2+1 = 0+1 = 1 by integer division.
            if (widget.alignRight)
               posx = numColumns - widget.posx;
            else if (widget.alignMiddle)
            {
               posx = (numColumns - maxPosX)/2 + widget.posx;
            }
            Log.i(TAG, "requestWidget widget 2");
            // screenInd is a setup-relative index that the launcher maps to a screen ID.
            addWidget(widget.id, posx, widget.posy, widget.spanx, widget.spany, launcher. getStartScreenID(widget.screenInd));
        }
    }

    /**
     * Decides whether the permission dialog is shown; both skip branches store step 3 and go
     * directly to widget adding.
     */
    private  void startRequestPermisssion()
    {
        Log.i(TAG, "startRequestPermisssion");
        // skip permission request
        if (launcher.getResources().getBoolean(R.bool.support_a_b_testing) && com.talbevio.settings.Settings.getSharedPrefs(launcher).getInt("SETTING_A_B_OPTION", -1)>=1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            editor.putInt("SetupStep",3).commit();
            requestWidget();
        }
        else if (launcher.getResources().getBoolean(R.bool.use_welcome_permission)) {
                editor.putInt("SetupStep",3).commit();
                requestWidget();
        }
        else {
            // A custom dialog class may be named in resources; it needs a public no-argument
            // constructor and must extend PermissionDialog, because it is cast to it below; a
            // failure to load it falls back to the default dialog.
            String classname = launcher.getResources().getString(R.string.permission_dialog_class_name);
            Log.i(TAG, "classname=" + classname);
            Object dialog = null;

            if (classname != null && !classname.isEmpty()) {
                try {
                    Class<?> act = Class.forName(classname);
                    Constructor ctor = act.getConstructor();
                    dialog = ctor.newInstance();

                } catch (Exception e) {
                    Log.i(TAG, "error loading class:" + classname);
                    e.printStackTrace();
                }
            }

            if (dialog == null) {
                dialog = new PermissionDialog();
            }
            ((PermissionDialog) dialog).setListener(new PermissionDialog.ButtonOkListener() {
                @Override
                public void onOkClick() {
                    // Step 2 is stored first, so a restart after this point goes straight to the
                    // runtime permission request.
                    editor.putInt("SetupStep", 2).commit();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermisssion();
                    else {
                        editor.putInt("SetupStep", 3).commit();
                        requestWidget();
                    }
                }
            });
            ((PermissionDialog) dialog).show(launcher.getFragmentManager(), "permissionDialog");
        }
    }

    private void requestPermisssion()
    {
        // The six permissions are requested together in a single request.
        String[] permissions = {
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA
        };

        Log.i(TAG, "requestPermisssion ");

        // Setup advances to step 3 only inside this callback; the requestCode it receives is not
        // used.
        PermissionController.getInstance().requestPermission(permissions, new PermissionController.onPermissionGrantedInterface() {
            @Override
            public void onPermissionGranted(int requestCode) {
                Log.i(TAG, "requestPermisssion onPermissionGranted");
                editor.putInt("SetupStep",3).commit();
                requestWidget();
            }
        });
    }

    /**
     * Stores step 5 before choosing, so the next startSetup call completes setup instead of
     * repeating the wallpaper step.
     */
    public void chooseWallpaper()
    {

        editor.putInt("SetupStep",5).commit();
        WallpaperHelper.setWallpaperTypeNone();

        // The resource default is replaced by the simple type for A/B option 1 or by the very
        // simple type for option 2.
        String type = launcher.getResources().getString(R.string.setup_choose_wallpaper_type);
        if (launcher.getResources().getBoolean(R.bool.support_a_b_testing)) {
            SharedPreferences prefs = com.talbevio.settings.Settings.getSharedPrefs(launcher);
            if (prefs.getInt("SETTING_A_B_OPTION", -1) ==  1)
                type = launcher.getResources().getString(R.string.setup_choose_wallpaper_type_simple);
            else if (prefs.getInt("SETTING_A_B_OPTION", -1) ==  2)
                type = launcher.getResources().getString(R.string.setup_choose_wallpaper_type_very_simple);
        }
        chooseWallpaper(type);
    }

    /**
     * Maps a type string to an action: "default" opens the chooser activity, "auto" decides by
     * RAM, "static" asks for a static wallpaper, and any other value asks for a live one; a null
     * type throws NullPointerException.
     */
    public void chooseWallpaper(String type)
    {
        if (type.equals("default"))
        {
            Intent intent = new Intent(launcher,WallpaperChooseActivity.class);
            launcher.startActivity(intent);
        }
        else if (type.equals("auto"))
        {
            launcher.sendBroadcast(getAutoWallpaperIntent());
        }
        else if (type.equals("static"))
        {
            // Every broadcast path uses the action LAUNCHER_SET_WALLPAPER with ContinueSetup, the
            // package name, the wallpaper type and ID 0, and records the choice through
            // TrackingHelper with true for static.
            Intent intent = new Intent();
            intent.putExtra("ContinueSetup", true);
            intent.putExtra("PackageName", launcher.getPackageName());
            intent.putExtra("WallpaperType", "STATIC");
            intent.putExtra("WallpaperID", 0);
            TrackingHelper.wallpaperSetOnSetup(launcher,true);

            intent.setAction("LAUNCHER_SET_WALLPAPER");

            launcher.sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("ContinueSetup", true);
            intent.putExtra("PackageName", launcher.getPackageName());
            intent.putExtra("WallpaperType", "LIVE");
            intent.putExtra("WallpaperID", 0);
            TrackingHelper.wallpaperSetOnSetup(launcher,false);

            intent.setAction("LAUNCHER_SET_WALLPAPER");

            launcher.sendBroadcast(intent);
        }

    }
    /**
     * Chooses live only when total RAM is strictly above 1 GiB (1073741824 bytes); a device with
     * exactly 1 GiB gets static.
     */
    private Intent getAutoWallpaperIntent()
    {
        Intent intent = new Intent();
        intent.putExtra("ContinueSetup", true);
        intent.putExtra("PackageName", launcher.getPackageName());
        if (getRamSize()> 1024 * 1024 * 1024)
        {
            intent.putExtra("WallpaperType", "LIVE");
            intent.putExtra("WallpaperID", 0);
            TrackingHelper.wallpaperSetOnSetup(launcher,false);
        }
        else
        {
            intent.putExtra("WallpaperType", "STATIC");
            intent.putExtra("WallpaperID", 0);
            TrackingHelper.wallpaperSetOnSetup(launcher,true);
        }
        intent.setAction("LAUNCHER_SET_WALLPAPER");
        return intent;
    }
    /**
     * Total physical memory in bytes, as reported by ActivityManager.MemoryInfo.totalMem.
     */
    private long getRamSize(){
        ActivityManager actManager = (ActivityManager) launcher.getSystemService( Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        return totalMemory;
    }


    /**
     * Returns the first line of the cpu0 maximum-frequency sysfs file, or "0" when opening or
     * reading it throws.
     */
    private String getCPU()  {
        RandomAccessFile reader;
        String load;
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            load = reader.readLine();

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            load ="0";
        }

        return load;
    }


    /**
     * Walks the XML events: a Location tag sets maxPosX, each Widget tag appends one entry, an
     * Icon tag starts an icon entry that is stored at its end tag, and each src tag adds one
     * package/activity candidate to the current icon.
     */
    private void loadLocation (String widget_location)
    {

        // getIdentifier returns 0 for an unknown name, and getXml then throws
        // Resources.NotFoundException, which this method does not catch.
        int id = launcher.getResources().getIdentifier(widget_location, "xml", launcher.getPackageName());
        XmlResourceParser xmlResourceParser = launcher.getResources().getXml(id);
        IconLocation icon =null;
        try {
            while (xmlResourceParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if(xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                    String tag_name = xmlResourceParser.getName();
                    if ("Location".equals(tag_name)) {
                        maxPosX  = xmlResourceParser.getAttributeIntValue(null,"maxPosX",4);
                    }
                    else
                    if ("Widget".equals(tag_name)) {
                        WidgetLocation lwidget = new WidgetLocation();
                        lwidget.id =  xmlResourceParser.getAttributeValue(null,"id");
                        lwidget.posx  = xmlResourceParser.getAttributeIntValue(null,"posx",0);
                        lwidget.posy  = xmlResourceParser.getAttributeIntValue(null,"posy",0);
                        lwidget.spanx  = xmlResourceParser.getAttributeIntValue(null,"spanx",0);
                        lwidget.spany  = xmlResourceParser.getAttributeIntValue(null,"spany",0);
                        lwidget.screenInd = xmlResourceParser.getAttributeIntValue(null,"screenInd",0);
                        String align = xmlResourceParser.getAttributeValue(null, "align");
                        // Only "right" or "middle" set a flag; any other value or no value leaves
                        // the entry placed at posx from the left.
                        if (align != null && align.equals("right"))
                            lwidget.alignRight = true;
                        if (align != null && align.equals("middle"))
                            lwidget.alignMiddle = true;


                        widgetsLocation.add(lwidget);
                    }
                    else if ("src".equals(tag_name)) {
                        String packagename = xmlResourceParser.getAttributeValue(null, "package");
                        String activityname = xmlResourceParser.getAttributeValue(null, "activity");
                        // src tags must appear inside an Icon element, since icon stays null until
                        // the first Icon start tag.
                        icon.packageName.add(packagename);
                        icon.activityName.add(activityname);

                    }
                    else if ("Icon".equals(tag_name)) {
                        icon = new IconLocation();
                        icon.activityName = new ArrayList<>();
                        icon.packageName = new ArrayList<>();
                        // Hotseat icons read only posx; screenInd, posy and alignment keep their
                        // defaults.
                        icon.hotSeat = xmlResourceParser.getAttributeBooleanValue(null, "hotSeat", false);
                        icon.posx  = xmlResourceParser.getAttributeIntValue(null, "posx", 0);
                        if (!icon.hotSeat) {
                            icon.screenInd = xmlResourceParser.getAttributeIntValue(null, "screenInd", 0);
                            icon.posy = xmlResourceParser.getAttributeIntValue(null, "posy", 0);
                            String align = xmlResourceParser.getAttributeValue(null, "align");
                            if (align != null && align.equals("right"))
                                icon.alignRight = true;
                            if (align != null && align.equals("middle"))
                                icon.alignMiddle = true;
                        }
                      }
                }
                else if(xmlResourceParser.getEventType() == XmlPullParser.END_TAG)
                {
                    String tag_name = xmlResourceParser.getName();

                    if ("Icon".equals(tag_name))
                    {
                       // The icon is stored at its end tag, so all of its src candidates are
                       // already collected.
                       iconsLocation.add(icon);
                    }
                }
                xmlResourceParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        xmlResourceParser.close();

    }

    /**
     * Places each icon by trying its candidates in order until launcher.addIcon accepts one, so
     * only the first accepted candidate is placed.
     */
    private void addIcons()
    {
        int allAppsPos = launcher.getHotseat().getAllAppsButtonRank();
        int numColumns = launcher.getWorkspaceNumColums();
        for (int i=0;i<iconsLocation.size();i++)
        {
            IconLocation icon = iconsLocation.get(i);
            if (icon.hotSeat) {
                // The hotseat slot is relative to the all-apps button, e.g. rank 2 with posx -1
                // gives slot 1.
                int hotseatIndex = allAppsPos + icon.posx;

                for (int k = 0; k < icon.packageName.size(); k++) {
                    String packageName = icon.packageName.get(k);
                    String activityName = icon.activityName.get(k);
                    // For the hotseat the slot index is passed as the x cell, with y 0, no screen
                    // ID (-1) and the hotseat flag set.
                    boolean success = launcher.addIcon(packageName, activityName, hotseatIndex, 0,  -1, true);
                    if (success)
                        break;
                }
            }
            else {
                // Workspace icons are aligned the same way as widgets in requestWidget.
                int posx = icon.posx;
                if (icon.alignRight)
                    posx = numColumns - icon.posx;
                else if (icon.alignMiddle)
                {
                    posx = (numColumns - maxPosX)/2 + icon.posx;
                }
                for (int k = 0; k < icon.packageName.size(); k++) {
                    String packageName = icon.packageName.get(k);
                    String activityName = icon.activityName.get(k);
                    boolean success = launcher.addIcon(packageName, activityName, posx, icon.posy, launcher.getStartScreenID(icon.screenInd),false);
                    if (success)
                        break;
                }
            }
        }
    }

    /**
     * Returns {spanx, spany} of the first widget entry whose id equals the component's class name,
     * e.g. an entry with spanx 4 and spany 2 gives [4, 2], or null when no entry matches.
     */
    public int[] getCellForWidget(ComponentName info)
    {

        for (int i=0;i<widgetsLocation.size();i++)
        {
            WidgetLocation widget = widgetsLocation.get(i);
            if (widget.id.equals(info.getClassName()))
            {
                int[] ret = new int[2];
                ret[0] = widget.spanx;
                ret[1] = widget.spany;
                Log.d(TAG, "getCellForWidget found package widget.id=" + widget.id + " spanx=" + widget.spanx + " widget.spany=" + widget.spany);
                return ret;
            }
        }
        return null;
    }

    /**
     * One Widget element; id is both the name passed to getAppWidgetProviderInfo and the class
     * name matched by getCellForWidget.
     */
    class WidgetLocation
    {
        String id;
        int posx;
        int posy;
        int spanx;
        int spany;
        int screenInd;
        boolean alignRight;
        boolean alignMiddle;
    }
    /**
     * One Icon element; packageName and activityName are parallel lists, and the same index in
     * both forms one launch candidate.
     */
    class IconLocation
    {
        int screenInd;
        int posx;
        int posy;
        boolean hotSeat;
        ArrayList<String> packageName;
        ArrayList<String> activityName;
        boolean alignRight;
        boolean alignMiddle;
    }

}
