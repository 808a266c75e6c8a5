/*
 * Turns launcher, feed, wallpaper, settings and recommendation events into analytics hits, sent
 * through one static tracker. Each public event method maps its arguments onto a category, action,
 * optional label and optional numeric value, and passes them to one of the send overloads. Every
 * send overload first checks CommonLauncher.isMyLauncherDefault(c, false), so nothing is logged or
 * sent while another launcher is default. Only then does it fetch the Tracker from
 * LauncherApplication and cache it in mTracker. The session methods share that cached tracker:
 * they set a screen name and force a new session, and later event hits reuse that tracker. The
 * campaign methods run on a new thread because getCountry waits for a background location and
 * geocoding task to finish.
 */
package com.talbevio.analytics;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.launcher.LauncherApplication;
import com.talbevio.launcher.categories.AppCategory;
import com.talbevio.launcher.recommended.RecommendedLibrary;
import com.talbevio.settings.CommonLauncher;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class holds no instance state, so mTracker is the one tracker
 * shared by every send overload, every session method and getTracker.
 */
public class TrackingHelper {

    private static final String TAG = TrackingHelper.class.getSimpleName();

    /**
     * Null until a send overload or startSession fills it from the application while this launcher
     * is default; startNewsSession, startAllapsSession and endSession fetch it again and overwrite
     * it on every call.
     */
    private static Tracker mTracker;
    private static boolean fromWidget = false;

    /* Basic events */
    private static final String CATEGORY_BASIC = "Basic";

    //MyLauncher event

    private static final String EVENT_CLOCK_WIDGET = "clock widget";
    private static final String EVENT_NEWS_WIDGET = "news widget";
    private static final String EVENT_WEATHER_WIDGET = "weather widget";

    private static final String EVENT_AllAppsClick = "AllApps";
    private static final String EVENT_FolderClick = "Folder";

    private static final String EVENT_VALUE_ON = "on";
    private static final String EVENT_VALUE_OFF = "off";

    private static final String EVENT_DEVELOPERS_APP = "TrackedApplicationAndTime";

    /**
     * These category strings go out verbatim as the analytics category, so editing one changes the
     * category name on every later hit that uses it.
     */
    private static final String CATEGORY_MONETIZATION = "Monetisation: Recommended in Allapps";
    private static final String CATEGORY_RECOMMENDED_APP_ALLAPS = "App Conversion allaps";
    private static final String CATEGORY_RECOMMENDED_APP_ALLAPS_ACTION = "App Conversion Action allaps";

    private static final String CATEGORY_RECOMMENDED_APP_NOTIFICATION = "Monetisation: Recommended in Notifications";
    private static final String CATEGORY_RECOMMENDED_APP_NOTIFICATION_ACTION = "App Conversion in Recommended Notifications";

    private static final String CATEGORY_RECOMMENDED_APP_WIDGET = "Recommended apps widget";
    private static final String CATEGORY_RECOMMENDED_APP_WIDGET_ACTION = "App conversion in recommended apps widget";

    /**
     * This provider constant and the other two provider categories below are also matched with
     * equals against the monetization argument in recommendedClick, recommendedInstall and
     * recommendedRun, so callers must pass exactly one of these strings to get provider hits.
     */
    private static final String CATEGORY_LEADBOLT = "LeadBolt";
    private static final String CATEGORY_LEADBOLT_ACTION = "LeadBolt Action";

    private static final String CATEGORY_TAPJOY = "TapJoy";
    private static final String CATEGORY_TAPJOY_ACTION = "TapJoy Action";

    private static final String CATEGORY_BLUESTACKS = "BlueStacks";
    private static final String CATEGORY_BLUESTACKS_ACTION = "BlueStacks Action";

    private static final String CATEGORY_APP_CONVERSION = "App Conversion";
    private static final String CATEGORY_APP_CONVERSION_ACTION = "App Conversion Action";

    private static final String CCS_CATEGORY_WALLPAPER_USAGE = "Wallpapers Usage";

    private static final String CATEGORY_WALLPAPER_USAGE = "Wallpaper Usage";
    /**
     * Wallpaper Usage actions shared by popupShow, popupAction, setInSettings, setInWidget,
     * unlockInSettings and unlockInWidget; each pairs one action with a label built from the
     * method's argument.
     */
    private static final String CATEGORY_WALLPAPER_USAGE_ACTION_PS = "Popup Shown";
    private static final String CATEGORY_WALLPAPER_USAGE_ACTION_PA = "Popup Action";
    private static final String CATEGORY_WALLPAPER_USAGE_ACTION_SIS = "Set in Settings";
    private static final String CATEGORY_WALLPAPER_USAGE_ACTION_SIW = "Set in Widget";
    private static final String CATEGORY_WALLPAPER_USAGE_ACTION_UIS = "Unlock in Settings";
    private static final String CATEGORY_WALLPAPER_USAGE_ACTION_UIW = "Unlock in Widget";

    private static final String CCS_CATEGORY_NEW_WIDGET  = "New Widget";

    /* Launcher Events */
    private static final String CATEGORY_LAUNCHER = "Launcher";
    private static final String CCS_EVENT_LAUNCER_SESSION = " ccs.launcher.session";

    /* User Behavior Events */
    private static final String CATEGORY_USER_BEHAVIOR = "User Behavior";

    /* Behavior Events */
    private static final String CATEGORY_BEHAVIOR = "Behavior";
    private static final String CATEGORY_BEHAVIOR_ACTION_WIDGET_SET = "Widgets Set";
    private static final String CATEGORY_BEHAVIOR_ACTION_AIC = "Behavior Action App in Category";
    private static final String CATEGORY_BEHAVIOR_ACTION_WIDGET_REMOVED = "Widgets Removed";
    private static final String CATEGORY_BEHAVIOR_ACTION_OLI = "Behavior Action Other Launchers Installed";
    private static final String CATEGORY_BEHAVIOR_ACTION_INSTALL = "Categories by install";
    private static final String CATEGORY_BEHAVIOR_ACTION_LAUNCH = "Categories by launch";
    private static final String CATEGORY_BEHAVIOR_ACTION_CLICK = "Categories by click";

    /* First Launch Events */
    private static final String CATEGORY_FIRST_LAUNCH = "FirstLaunch";
    private static final String CCS_FIRST_LAUNCH_EVENT = "css.first.launch";
    private static final String CCS_FIRST_LAUNCH_EVENT_WELCOME_SHOWN = "css.first.welcome.shown";
    private static final String CCS_FIRST_LAUNCH_EVENT_TCLINK = "css.first.welcome.tclink";
    private static final String CCS_FIRST_LAUNCH_EVENT_WALLPAPERSET = "css.first.wallpaper.set";
    private static final String CCS_FIRST_LAUNCH_EVENT_PASSED = "css.first.widgets.passed";
    private static final String CCS_FIRST_LAUNCH_EVENT_COMPLETE = "css.first.install.complete";
    private static final String CCS_FIRST_LAUNCH_GAME_LINK_CLICK = "Game Link Click";
    private static final String CCS_FIRST_LAUNCH_CLOSE_TUTORIAL = "Succes Screen Close";


    /* Feed Events */
    private static final String CATEGORY_FEED = "Feed";

    /* Shop Events */
    private static final String CATEGORY_SHOP = "Shop";
    private static final String CCS_EVENT_SHOP_PURCHASE = "ccs.wallaper.shop.purchased";
    private static final String CCS_EVENT_SHOP_PURCHASE_INIT = "ccs.wallaper.shop.purchase_initiated";
    private static final String CCS_EVENT_SHOP_SCREEN = "ccs.walls.shop.shown";

    /* Settings Events */
    private static final String CATEGORY_SETTINGS = "Settings";
    private static final String CCS_EVENT_LOCK_SWIPE = "css.settings.lock.swipe";
    private static final String CCS_EVENT_LOCK_PATTERN = "css.settings.lock.pattern";
    private static final String CCS_EVENT_LOCK_PHONEDEFAULT = "css.settings.lock.phonedefalt";
    private static final String CCS_EVENT_MORE_SOUND  = "css.settings.more.sound";
    private static final String CCS_EVENT_MORE_CHAR_ANIMATION  = "css.settings.more.char.animation";
    private static final String CCS_EVENT_MORE_TALBEVIO  = "css.settings.more.talbevio";
    private static final String CCS_EVENT_MORE_REMOVE  = "css.settings.more.remove";
    private static final String CCS_EVENT_MORE_UPDATE  = "css.settings.more.update";
    private static final String CCS_EVENT_MORE_VISITSITE  = "css.settings.more.visitsite";

    /* WWS Events */
    private static final String CCS_EVENT_WALLPAPER_WIDGET = "ccs.wallsad.widget";
    private static final String CCS_EVENT_SHOP_SET = "ccs.wallaper.shop.set";

    /**
     * The boolean becomes the numeric event value, true sending 1 and false sending 0, with the
     * package name as label.
     */
    public static void otherLauncherInstalled(Context c, String packageName, boolean otherLaunchers) {
        send(c, CATEGORY_BEHAVIOR, CATEGORY_BEHAVIOR_ACTION_OLI, packageName, otherLaunchers ? 1 : 0);
    }

    /**
     * The caller's action number is passed straight through as the event value, with the package
     * name as label.
     */
    public static void appInCategory(Context c, String packageName, long action) {
        send(c, CATEGORY_BEHAVIOR, CATEGORY_BEHAVIOR_ACTION_AIC, packageName, action);
    }

    public static void setWidget(Context c, String packageName) {
        send(c, CATEGORY_BEHAVIOR, CATEGORY_BEHAVIOR_ACTION_WIDGET_SET, packageName);
    }

    public static void removeWidget(Context c, String packageName) {
        send(c, CATEGORY_BEHAVIOR, CATEGORY_BEHAVIOR_ACTION_WIDGET_REMOVED, packageName);
    }

    public static void installCategory(Context c, String category){
        send(c, CATEGORY_BEHAVIOR, CATEGORY_BEHAVIOR_ACTION_INSTALL, category);
    }

    /**
     * Fixed label "session" with the caller's sessionTime as the event value; the value is not
     * converted or checked.
     */
    public static void launchSession(Context c, long sessionTime) {
        send(c, CATEGORY_LAUNCHER, CCS_EVENT_LAUNCER_SESSION, "session", sessionTime);
    }

    /**
     * Action-only hit: no label or value is set for the first-launch event.
     */
    public static void firstLaunch(Context c) {
        send(c, CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT);
    }

    public static void firstLaunchWelcomeShown(Context c) {

    }

    public static void firstLaunchTermsAndConditions(Context c) {

    }

    public static void firstLaunchWallpaperSet(Context c) {

    }

    public static void firstLaunchWidgetPassed(Context c) {

    }

    /**
     * The first-launch completion, game link and tutorial-close events below all share the
     * FirstLaunch category and carry no label.
     */
    public static void firstLaunchComplete(Context c) {
        send(c, CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT_COMPLETE);
    }

    public static void firstLaunchGameInstall(Context c) {
        send(c, CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_GAME_LINK_CLICK);
    }

    public static void firstLaunchCloseTutorial(Context c) {
        send(c, CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_CLOSE_TUTORIAL);
    }

    /**
     * Feed events use literal action strings instead of constants, so the action text in reports
     * is whatever is written inline here.
     */
    public static void feedRopePulled(Context c){
        send(c, CATEGORY_FEED, "Rope Pulled");
    }

    public static void feedNewsClick(Context c, String category) {
        send(c, CATEGORY_FEED, "News Click", category);
    }

    public static void feedBannerClick(Context c) {
        send(c, CATEGORY_FEED, "Banner Click");
    }

    /**
     * The iteration count goes out as a text label, not a numeric value: iteration 3 becomes the
     * label "3" through string concatenation.
     */
    public static void feedScrolledAds(Context c, int iteration) {
        send(c, CATEGORY_FEED, "Scrolled ads", "" + iteration);
    }

    public static void wallpaperWidgetAdd(Context c) {

    }

    public static void wallpaperWidgetRemove(Context c) {

    }

    public static void wallpaperWidgetClick(Context c) {

    }

    public static void wallpapersShop(Context c) {

    }

    public static void setFromWidget(boolean fw) {
        fromWidget = fw;
    }

    public static void wallpapersShopPurchaseInit(Context c, int WallpaperId) {

    }

    public static void wallpapersShopPurchase(Context c, int WallpaperId) {

    }

    public static void wallpapersSet(Context c, int WallpaperId) {

    }

    /**
     * Each lock-screen choice is a separate action under Settings with no label; the three lock
     * types are told apart only by the action string.
     */
    public static void setSwipeLockScreen(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_LOCK_SWIPE);
    }

    public static void setPatternLockScreen(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_LOCK_PATTERN);
    }

    public static void setNativeLockScreen(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_LOCK_PHONEDEFAULT);
    }

    /**
     * The sound and character-animation toggles each use one action and differ only by the label
     * "on" or "off".
     */
    public static void setSoundOn(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_SOUND, "on");
    }

    public static void setSoundOff(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_SOUND, "off");
    }

    public static void setCharAnimationOn(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_CHAR_ANIMATION, "on");
    }

    public static void setCharAnimationOff(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_CHAR_ANIMATION, "off");
    }
    
    public static void openTalbeVio(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_TALBEVIO);
    }

    public static void removeTheme(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_REMOVE);
    }

    public static void visitWebSite(Context c) {
        send(c, CATEGORY_SETTINGS, CCS_EVENT_MORE_VISITSITE);
    }
    
    public static void newsWidgetOnEvent(Context c) {

    }

    public static void newsWidgetOffEvent(Context c) {

    }

    public static void clockWidgetOnEvent(Context c) {

    }

    public static void clockWidgetOffEvent(Context c) {

    }

    public static void weatherWidgetOnEvent(Context c) {

    }

    public static void weatherWidgetOffEvent(Context c) {

    }

    /**
     * The elapsed time is sent as the numeric event value under the Basic category, with the
     * package name as label.
     */
    public static void timeLaunchedDeveloperAppEvent(Context c,String packageName, long time) {
        send(c,CATEGORY_BASIC,EVENT_DEVELOPERS_APP,packageName,time);
    }

    /**
     * The boolean becomes the label "YES" or "NO", not a numeric value.
     */
    public static void originalThemeInstalled(Context c, boolean yes) {
        String label = "NO";
        if(yes) {
            label = "YES";
        }
        send(c, CATEGORY_BASIC, "Original game installed", label);
    }

    /**
     * Click and Install share the action "Game Widget" and are told apart only by their labels.
     */
    public static void gameWidgetClick(Context c) {
        send(c, CATEGORY_BASIC, "Game Widget", "Click");
    }

    public static void gameWidgetInstall(Context c) {
        send(c, CATEGORY_BASIC, "Game Widget", "Install");
    }

    /**
     * Records one recommended-app click as several hits. Example: monetization equal to one of the
     * first two provider constants and source 1 gives two provider hits, two widget-source hits,
     * two App Conversion hits and one Behavior hit, seven in all. An unmatched provider and a
     * source outside 0 to 2 leave only the three conversion and Behavior hits. monetization must
     * be non-null because equals is called on it.
     */
    public static void recommendedClick(Context c,String category, String packageID, String monetization, int source){
        // The list is attached as raw hit fields to every provider, source and conversion hit; the
        // final Behavior hit uses the label-only overload and carries none of them.
        ArrayList<Param> parameters = new ArrayList<Param>(2);
        parameters.add(new Param("category", category));
        parameters.add(new Param("packageID", packageID));
            if (monetization.equals(CATEGORY_LEADBOLT)) {
                // The provider category takes the package as action and "Click" as label, while
                // the paired action category swaps them, with "Click" as action and the package as
                // label.
                send(c, CATEGORY_LEADBOLT, packageID, "Click", parameters);
                send(c, CATEGORY_LEADBOLT_ACTION, "Click", packageID, parameters);
            }
            else if(monetization.equals(CATEGORY_TAPJOY)) {
                send(c, CATEGORY_TAPJOY, packageID, "Click", parameters);
                send(c, CATEGORY_TAPJOY_ACTION, "Click", packageID, parameters);
            } else if(monetization.equals(CATEGORY_BLUESTACKS)){
                //Monetization conversion clicks for BlueStacks category.
                send(c, CATEGORY_BLUESTACKS_ACTION, "Click", packageID, parameters);
            }
            Log.d("tracking", "recommendedClick source=" + source);
            // Source 0 selects the all-apps categories, 1 the widget categories and 2 the
            // notification categories; any other number sends no source-specific hit.
            if (source == 0) {
                send(c, CATEGORY_RECOMMENDED_APP_ALLAPS, packageID, "Click", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_ALLAPS_ACTION, "Click", packageID, parameters);
            } else if (source == 1) {
                send(c, CATEGORY_RECOMMENDED_APP_WIDGET, packageID, "Click", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_WIDGET_ACTION, "Click", packageID, parameters);
            } else if (source == 2) {
                send(c, CATEGORY_RECOMMENDED_APP_NOTIFICATION, packageID, "Click", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_NOTIFICATION_ACTION, "Click", packageID, parameters);
            }

            // Sent for every click whatever the provider or source, so these conversion categories
            // count all recommended clicks.
            send(c, CATEGORY_APP_CONVERSION, packageID, "Click", parameters);
            send(c, CATEGORY_APP_CONVERSION_ACTION, "Click", packageID, parameters);
            // The caller's category string is the label here, so Behavior click counts group by
            // category rather than by package.
            send(c,CATEGORY_BEHAVIOR,CATEGORY_BEHAVIOR_ACTION_CLICK,category);

    }

    /**
     * Same fan-out as recommendedClick but with "Install" as the verb and only packageID as a
     * custom field. The Behavior label comes from the library lookup below, not from the
     * arguments.
     */
    public static void recommendedInstall(Context c, AppCategory appCategory, String packageID, String monetization, int source){

        ArrayList<Param> parameters = new ArrayList<Param>(2);
        parameters.add(new Param("packageID", packageID));
        // The category id is resolved from RecommendedLibrary by package before any hit is built;
        // it becomes the label of the final Behavior install hit.
        String category = RecommendedLibrary.getInstance().getRecommendedCategory(packageID).getId();
        // The library save runs before any hit and does not depend on the default-launcher check,
        // which sits only inside send, so it still happens while another launcher is default.
        RecommendedLibrary.getInstance().saveRecommended(c, packageID);

            if (monetization.equals(CATEGORY_LEADBOLT)) {
                send(c, CATEGORY_LEADBOLT, packageID, "Install", parameters);
                send(c, CATEGORY_LEADBOLT_ACTION, "Install", packageID, parameters);
            } else if (monetization.equals(CATEGORY_TAPJOY)) {
                send(c, CATEGORY_TAPJOY, packageID, "Install", parameters);
                send(c, CATEGORY_TAPJOY_ACTION, "Install", packageID, parameters);
            } else if (monetization.equals(CATEGORY_BLUESTACKS)){
                send(c, CATEGORY_BLUESTACKS_ACTION, "Install", packageID, parameters);
            }

            if (source == 0) {
                send(c, CATEGORY_RECOMMENDED_APP_ALLAPS, packageID, "Install", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_ALLAPS_ACTION, "Install", packageID, parameters);
            } else if (source == 1) {
                send(c, CATEGORY_RECOMMENDED_APP_WIDGET, packageID, "Install", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_WIDGET_ACTION, "Install", packageID, parameters);
            } else if (source == 2) {
                send(c, CATEGORY_RECOMMENDED_APP_NOTIFICATION, packageID, "Install", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_NOTIFICATION_ACTION, "Install", packageID, parameters);
            }
            send(c, CATEGORY_APP_CONVERSION, packageID, "Install", parameters);
            send(c, CATEGORY_APP_CONVERSION_ACTION, "Install", packageID, parameters);
            // The Behavior install hit uses the resolved category id as label and carries no
            // custom fields.
            send(c,CATEGORY_BEHAVIOR,CATEGORY_BEHAVIOR_ACTION_INSTALL,category);
    }

    /**
     * Same fan-out with "Run" as the verb. Here the category comes from the Context-taking lookup,
     * which returns a String directly, and the package is then removed from the library.
     */
    public static void recommendedRun(Context c, String packageID, String monetization, int source){
        ArrayList<Param> parameters = new ArrayList<Param>(2);

        parameters.add(new Param("packageID", packageID));
        // The category is read before removeRecommended runs, and this value labels the final
        // Behavior launch hit.
        String category = RecommendedLibrary.getInstance().getRecommendedCategory(c, packageID);
        // Like the save in recommendedInstall, the removal does not depend on the default-launcher
        // check.
        RecommendedLibrary.getInstance().removeRecommended(c, packageID);
        Log.i("tracking", "Run provider = " + monetization);
        {
            if (monetization.equals(CATEGORY_LEADBOLT)) {
                send(c, CATEGORY_LEADBOLT, packageID, "Run", parameters);
                send(c, CATEGORY_LEADBOLT_ACTION, "Run", packageID, parameters);
            } else if (monetization.equals(CATEGORY_TAPJOY)) {
                send(c, CATEGORY_TAPJOY, packageID, "Run", parameters);
                send(c, CATEGORY_TAPJOY_ACTION, "Run", packageID, parameters);
            } else if(monetization.equals(CATEGORY_BLUESTACKS)) {
                send(c, CATEGORY_BLUESTACKS_ACTION, "Run", packageID, parameters);
            }

            if (source == 0) {
                send(c, CATEGORY_RECOMMENDED_APP_ALLAPS, packageID, "Run", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_ALLAPS_ACTION, "Run", packageID, parameters);
            } else if (source == 1) {
                send(c, CATEGORY_RECOMMENDED_APP_WIDGET, packageID, "Run", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_WIDGET_ACTION, "Run", packageID, parameters);
            } else if (source == 2) {
                send(c, CATEGORY_RECOMMENDED_APP_NOTIFICATION, packageID, "Run", parameters);
                send(c, CATEGORY_RECOMMENDED_APP_NOTIFICATION_ACTION, "Run", packageID, parameters);
            }
            send(c, CATEGORY_APP_CONVERSION, packageID, "Run", parameters);
            send(c, CATEGORY_APP_CONVERSION_ACTION, "Run", packageID, parameters);
            // The Behavior launch hit uses the category label from the lookup above, with no
            // custom fields.
            send(c,CATEGORY_BEHAVIOR,CATEGORY_BEHAVIOR_ACTION_LAUNCH,category);
        }
    }

    /**
     * true labels the popup "First" and false labels it "Second"; no other label is possible.
     */
    public static void popupShow(Context c, boolean first) {
        send(c, CATEGORY_WALLPAPER_USAGE, CATEGORY_WALLPAPER_USAGE_ACTION_PS, first ? "First" : "Second");
    }

    public static void popupAction(Context c, String action) {
        send(c, CATEGORY_WALLPAPER_USAGE, CATEGORY_WALLPAPER_USAGE_ACTION_PA, action);
    }

    /**
     * Here true means "Live". wallpaperSetOnSetup and its siblings take isStatic instead, where
     * true means "Static", so callers must watch the flag's sense.
     */
    public static void setInSettings(Context c, boolean live) {
        send(c, CATEGORY_WALLPAPER_USAGE, CATEGORY_WALLPAPER_USAGE_ACTION_SIS, live ? "Live" : "Static");
    }

    public static void setInWidget(Context c, boolean live) {
        send(c, CATEGORY_WALLPAPER_USAGE, CATEGORY_WALLPAPER_USAGE_ACTION_SIW, live ? "Live" : "Static");
    }

    /**
     * The price is sent as the numeric event value with the wallpaper name as label; the widget
     * variant below differs only in action.
     */
    public static void unlockInSettings(Context c, String wallpaperName, long price) {
        send(c, CATEGORY_WALLPAPER_USAGE, CATEGORY_WALLPAPER_USAGE_ACTION_UIS, wallpaperName, price);
    }

    public static void unlockInWidget(Context c, String wallpaperName, long price) {
        send(c, CATEGORY_WALLPAPER_USAGE, CATEGORY_WALLPAPER_USAGE_ACTION_UIW, wallpaperName, price);
    }

    /**
     * The seconds count is the event value under the Feed category, with the fixed action
     * "FeedTime" and label "Time Spent".
     */
    public static void newsFeedTimeSpent(Context c, long seonds){
        send(c, CATEGORY_FEED, "FeedTime", "Time Spent", seonds);
    }

    /**
     * Same shape as the feed timer but filed under Behavior with the action "Time in AllApps".
     */
    public static void allappsTimeSpent(Context c, long seconds){
        send(c, CATEGORY_BEHAVIOR, "Time in AllApps", "Time Spent", seconds);
    }

    /**
     * Each call starts its own thread, which waits in getCountry and then sends the hit, so the
     * send happens after the location lookup ends. The category is built from the name:
     * campaignName "Spring" gives category "Campaign Spring", action "Click" and the country code
     * as label.
     */
    public static void widgetCampaignClick(final Context c, final String campaignName){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String country = getCountry(c);
                        send(c, "Campaign "+campaignName, "Click", country);
                    }
                }
        ).start();
    }

    /**
     * Same pattern as widgetCampaignClick with the action "Run"; the country is looked up again
     * for this call and not reused.
     */
    public static void widgetCampaignRun(final Context c, final String campaignName){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String country = getCountry(c);
                        send(c, "Campaign "+campaignName, "Run", country);
                    }
                }
        ).start();
    }

    /**
     * Same pattern with the action "Was Installed".
     */
    public static void widgetCampaignWasInstalled(final Context c, final String campaignName){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String country = getCountry(c);
                        send(c, "Campaign "+campaignName, "Was Installed", country);
                    }
                }
        ).start();
    }

    /**
     * Same pattern with the action "Install".
     */
    public static void widgetCampaignInstall(final Context c, final String campaignName){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String country = getCountry(c);
                        send(c, "Campaign "+campaignName, "Install", country);
                    }
                }
        ).start();
    }

    /**
     * Starts an AsyncTask and waits for its result, so the calling thread blocks until the
     * background lookup finishes; the campaign methods call it from their own threads. It returns
     * "" only if waiting on the task throws.
     */
    public static String getCountry(final Context c) {

        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... voids) {
                String country = "";
                try {
                    Location location = null;
                    // The passive provider returns only a location that some other component has
                    // already obtained; no new fix is requested here.
                    LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    Geocoder gcd = new Geocoder(c);
                    // Asks the geocoder for at most one address. A null location, a geocoder
                    // failure or an empty result list throws here or at get(0), and the catch
                    // below leaves country as "".
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    // getCountryCode can be null for an address without a country; the null check
                    // below then falls back to the locale.
                    country = addresses.get(0).getCountryCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fall back to the device locale when no location-based country is available
                if (country == null || country.equals("")) {
                    // For a locale built from language only, getCountry returns "", so the method
                    // can still return an empty label.
                    country = Locale.getDefault().getCountry();
                }
                return country;
            }
        };

        // execute runs doInBackground on the AsyncTask executor; get below waits with no timeout.
        task.execute();

        String country = "";
        try{
            // An interrupted wait or an exception thrown by the task is caught and printed, and ""
            // is returned.
            country = task.get();
        } catch (Exception e){
            e.printStackTrace();
        }
        return country;
    }


    public static void allAppsClick(Context context) {
    }

    public static void folderClick(Context context) {
    }

    /**
     * Search bar taps go under the User Behavior category as action-only hits, with no label.
     */
    public static void searchBarClick(Context c) {
        send(c, CATEGORY_USER_BEHAVIOR, "Google Search");
    }

    public static void searchBarVoiceClick(Context c) {
        send(c, CATEGORY_USER_BEHAVIOR, "Google Hello");
    }

    /**
     * News widget taps and ad taps share the New Widget category and differ only in action.
     */
    public static void newsWidgetClick(Context c) {
        send(c, CCS_CATEGORY_NEW_WIDGET, "News click");
    }

    public static void newsWidgetAdClick(Context c) {
        send(c, CCS_CATEGORY_NEW_WIDGET, "Ad click");
    }

    /**
     * isStatic true gives "Static" and false gives "Live"; this category constant is separate from
     * the Wallpaper Usage one used by setInSettings.
     */
    public static void wallpaperSetOnSetup(Context c, boolean isStatic) {
        send(c, CCS_CATEGORY_WALLPAPER_USAGE, "Set on Setup", isStatic ? "Static" : "Live");
    }

    public static void wallpaperSetOnSettings(Context c, boolean isStatic) {
        send(c, CCS_CATEGORY_WALLPAPER_USAGE, "Set in Settings", isStatic ? "Static" : "Live");
    }

    public static void wallpaperSetInWidget(Context c, boolean isStatic) {
        send(c, CCS_CATEGORY_WALLPAPER_USAGE, "Set in Widget", isStatic ? "Static" : "Live");
    }

    /**
     * Action-only hit with no label, sent when the wallpaper was set some other way.
     */
    public static void wallpaperSetOther(Context c) {
        send(c, CCS_CATEGORY_WALLPAPER_USAGE, "Set Other");
    }

    /**
     * Sends a screen view that starts a new session under screen "launcher". The screen name stays
     * set on the shared tracker, so later event hits from send carry it until another session
     * method changes it. Unlike the three session methods below, this one reuses a tracker already
     * cached.
     */
    static public void startSession(Context c) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "startSession ");
            if (mTracker == null) {
                mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            }
            if (mTracker != null) {
                mTracker.setScreenName("launcher");
                mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
            }
        }
    }

    /**
     * Always fetches the tracker again from the application before sending; the screen name "news"
     * then applies to later hits on that tracker.
     */
    static public void startNewsSession(Context c) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "startNewsSession ");
            mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            if(mTracker != null) {
                mTracker.setScreenName("news");
                mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
            }
        }
    }

    /**
     * Same steps as startNewsSession with the screen name "allapps".
     */
    static public void startAllapsSession(Context c) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "endNewsSession ");
            mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            if(mTracker != null) {
                mTracker.setScreenName("allapps");
                mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
            }
        }
    }

    /**
     * Same steps with the screen name "lockscreen", starting a new session again rather than
     * closing one.
     */
    static public void endSession(Context c) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "endSession ");
            mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            if(mTracker != null) {
                mTracker.setScreenName("lockscreen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
            }
        }
    }

    /**
     * Action-only overload. Like every send overload it does nothing while another launcher is
     * default, and the application context must be a LauncherApplication or the cast throws. If
     * getTracker returns null, the hit is dropped silently and the lookup is tried again on the
     * next call.
     */
    static public void send(Context c, String category, String event) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "action " + event);
            if (mTracker == null) {
                mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            }
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(event)
                        .build());
            }
        }
    }

    /**
     * Private label overload, called only from inside this class; same gate, lazy fetch and null
     * check as the other overloads.
     */
    static private void send(Context c, String category, String event, String label) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "action " + event + " " + label);
            if (mTracker == null) {
                mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            }
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(event)
                        .setLabel(label)
                        .build());
            }
        }
    }

    /**
     * Adds a numeric value to the label overload; the long is passed to setValue unchanged.
     */
    static public void send(Context c, String category, String event, String label, long value) {
        if (CommonLauncher.isMyLauncherDefault(c, false)) {
            Log.i("tracking", "action " + event + " " + label + " value " + value);
            if (mTracker == null) {
                mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            }
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(event)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
    }

    /**
     * Sends only when the launcher is default and recommendedOnly is true; if either is false,
     * nothing is logged or sent.
     */
    static public void send(Context c, String category, String event, String label, long value, boolean recommendedOnly) {
        if (CommonLauncher.isMyLauncherDefault(c, false) && recommendedOnly) {
            Log.i("tracking", "action " + event + " " + label + " value " + value);
            if (mTracker == null) {
                mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            }
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(event)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
    }

    /**
     * Builds the event and attaches each Param as a raw hit field through set(name, value), so
     * names such as "packageID" go out as literal field keys. parameters must be non-null because
     * its size is read. The builder and log text are built before the tracker check, so they are
     * discarded when no tracker is available.
     */
    static public void send(Context c, String category, String event, String label, ArrayList<Param> parameters){
        if(CommonLauncher.isMyLauncherDefault(c, false)) {
            String logMessage = "categoryName = " + category + " action " + event;
            HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setLabel(label)
                    .setAction(event);

            for (int i = 0; i < parameters.size(); i++) {
                // The log line grows by one name and value pair per Param. Example: one packageID
                // entry gives "categoryName = App Conversion action Click parameter=packageID
                // value=" followed by the package.
                logMessage += " parameter=" + parameters.get(i).name + " value=" + parameters.get(i).value;
                ga.set(parameters.get(i).name, parameters.get(i).value);
            }
            Log.i("tracking", logMessage);
            if (mTracker == null) {
                mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
            }
            if (mTracker != null)
                mTracker.send(ga.build());
        }
    }

    private static String getCategoryName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the cached tracker as is, which is null before any session method or send overload
     * has run while this launcher was default.
     */
    public static Tracker getTracker() {
        return mTracker;
    }

    /**
     * Plain name and value pair; name becomes the hit field key given to EventBuilder.set, and
     * value is that field's content.
     */
    private static class Param{
        public String name;
        public String value;
        Param(String name, String value){
            this.name = name;
            this.value = value;
        }
    }

}
