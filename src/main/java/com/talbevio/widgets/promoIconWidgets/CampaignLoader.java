/*
 * Keeps a list of promotional app campaigns, fetches it from a server and mirrors it into shared
 * preferences, then hands campaigns out one at a time to callers. A timer started by the
 * constructor wakes every six hours. It either reloads the stored list or starts a background
 * fetch, whose reply is parsed, saved and timestamped. Callers take a campaign with
 * getFreeCampaign and return it with setFreeCampaign. Those two methods, the timer task and the
 * fetch callback all lock on the class object and move mState between LOCKED and IDLE, and the
 * ACTION_CHECK and ACTION_UPDATE broadcasts announce each finished cycle.
 */
package com.talbevio.widgets.promoIconWidgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.MPackageManager;

import com.talbevio.launcher.categories.AsyncRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance created by init; the static accessors read it through mInstance and have nothing
 * to work on until it exists.
 */
public class CampaignLoader {
    private static final String TAG = "CampaignLoader";
    private static final String SHARED_PREFERENCES_KEY = "com.talbevio.promowidget";
    /**
     * 24*60*60*1000 = 86,400,000 ms, the age after which stored campaigns are fetched again.
     */
    private static final long UPDATE_INTERVAL = 24*60*60*1000;
    /**
     * 6*60*60*1000 = 21,600,000 ms between timer checks, so one update interval spans four checks.
     */
    private static final long CHECK_INTERVAL = 6*60*60*1000;
    /**
     * Sent after every fetch attempt, whether it succeeded or not; ACTION_CHECK is sent after a
     * check that uses the stored data instead.
     */
    public static final String ACTION_UPDATE = "com.talbevio.campaignloader.update";
    public static final String ACTION_CHECK = "com.talbevio.campaignloader.check";


    /**
     * NONE until the first load, LOADING while a fetch or reload runs, IDLE when campaigns may be
     * handed out, and LOCKED while getFreeCampaign or setFreeCampaign edits the list.
     */
    private State mState;
    private static CampaignLoader mInstance;

    private Context mContext;
    /**
     * Replaced wholesale by parseCampaigns and loadCampaigns, and edited in place by the static
     * hand-out methods; each of those edits is followed by saveCampaigns so preferences stay in
     * step.
     */
    private ArrayList<Campaign> mCampaignList;
    /**
     * Queue of fallback campaigns supplied by callers of getFreeCampaign; it is emptied after each
     * reload or fetch.
     */
    private ArrayList<DefaultCampaign> mDefaultCampaignList;
    private Timer mTimer;


    private enum State{
        NONE, LOADING, IDLE, LOCKED;
    }



    public CampaignLoader(Context context){
        Log.i(TAG, "init");
        mState = State.NONE;
        mContext = context;
        mCampaignList = new ArrayList<Campaign>();
        mDefaultCampaignList = new ArrayList<DefaultCampaign>();
        mTimer = new Timer();
        // The first run comes 5 seconds after construction, then every CHECK_INTERVAL. On that
        // first run the in-memory list is still empty, so the else branch fetches even if
        // preferences hold fresh data.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Uses the same monitor as the static synchronized methods, so a check never
                // overlaps a hand-out or the fetch callback's update.
                synchronized (CampaignLoader.class) {
                    long lastUpdate = getSharedPreferences(mContext).getLong("LastUpdate", 0);
                    // Recent data already in memory: reload from preferences; otherwise fetch from the server
                    if((System.currentTimeMillis() - lastUpdate) <= UPDATE_INTERVAL && mCampaignList.size()!=0 ) {
                        // A reload may start only from NONE or IDLE; while a fetch is LOADING the
                        // reload is skipped, but the broadcast still goes out.
                        if (mState == State.NONE || mState == State.IDLE) {
                            mState = State.LOADING;
                            loadCampaigns();
                            mState = State.IDLE;
                        }
                        // Defaults queued against the earlier list are dropped here, so fallbacks
                        // only rotate between checks.
                        mDefaultCampaignList.clear();
                        mContext.sendBroadcast(new Intent(ACTION_CHECK));
                    }else{
                        // Example: a LastUpdate of 0 gives an elapsed time far above 86,400,000
                        // ms, so a fetch starts; the state stays LOADING until the request
                        // callback sets IDLE.
                        if (mState == State.NONE || mState == State.IDLE) {
                            mState = State.LOADING;
                            updateCampaigns();
                        }
                    }
                }
            }
        };
        mTimer.scheduleAtFixedRate(task, 5000, CHECK_INTERVAL);
    }



    /**
     * Only the first call builds the loader and its timer; later calls, even with another context,
     * change nothing.
     */
    public static void init(Context context){
        if(mInstance==null){
            mInstance = new CampaignLoader(context);
        }
    }

    /**
     * MODE_MULTI_PROCESS lets other processes that use the same preferences name read the stored
     * campaigns.
     */
    public static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
    }






    /**
     * Builds a new list on each call, in mCampaignList order, and returns it empty when init has
     * not run.
     */
    public static ArrayList<String> getPromoPackageNames(){
        ArrayList<String> result = new ArrayList<String>();
        if(mInstance!=null){
            for (Campaign item: mInstance.mCampaignList){
                result.add(item.getPackageName());
            }
        }
        return result;
    }


    /**
     * Gives out the first FREE campaign, marks it BISY, saves the list and queues defaultCampaign
     * as a fallback. When none is free, the oldest queued default is returned instead and
     * defaultCampaign takes its place at the tail: with defaults [A, B] and caller C, A is
     * returned and the queue becomes [B, C]. Returns null when there is no instance, when the
     * state is not IDLE after waiting, or when nothing is free and the queue is empty.
     */
    public static synchronized Campaign getFreeCampaign(DefaultCampaign defaultCampaign){
        Log.i(TAG, "getFreeCampaign");
        Campaign result = null;
        if(mInstance==null){
            Log.i(TAG, "mInstance=null");
        }else{
            // Polls every 200 ms until the state leaves LOCKED.
            if(mInstance.mState.equals(State.LOCKED)){
                try {
                    while (mInstance.mState.equals(State.LOCKED)) {
                        SystemClock.sleep(200);
                    }
                }catch(Exception e){
                    Log.i(TAG, "getFreeCampaign waiter error");
                    e.printStackTrace();
                }
            }
            // A hand-out happens only in IDLE; in NONE or LOADING the method returns null without
            // touching either list.
            if(mInstance.mState.equals(State.IDLE)){
                mInstance.mState = State.LOCKED;
                int index = 0;
                // index tracks the position so set() writes the changed item back into the same
                // slot; set does not change the list's size, so the for-each iterator is not
                // disturbed.
                for (Campaign item: mInstance.mCampaignList) {
                    if(!item.state.equals(Campaign.State.FREE)){
                        index++;
                        continue;
                    }
                    item.setState(Campaign.State.BISY);
                    mInstance.mCampaignList.set(index, item);

                    result = item;
                    mInstance.saveCampaigns();
                    break;
                }
                if(result!=null){
                    Log.i(TAG, "getFreeCampaign saveDefault = "+ defaultCampaign.toString());
                    mInstance.mDefaultCampaignList.add(defaultCampaign);
                }else{
                    // No FREE campaign is left, so the head of the default queue is used instead.
                    if(mInstance.mDefaultCampaignList.size()!=0){
                        result = mInstance.mDefaultCampaignList.get(0);
                    }else{
                        result = null;
                    }
                    if(result!=null){
                        Log.i(TAG, "getFreeCampaign getDefault = "+ result.toString());
                        mInstance.mDefaultCampaignList.remove(0);
                        mInstance.mDefaultCampaignList.add(defaultCampaign);
                        Log.i(TAG, "getFreeCampaign saveDefault = "+ defaultCampaign.toString());
                    }
                }
                Log.i(TAG, "getFreeCampaign result="+ (result!=null?result.toString():null));
                mInstance.mState = State.IDLE;
            }
        }
        return result;
    }


    /**
     * Puts a campaign back to FREE by package name. A DefaultCampaign is ignored, which covers the
     * fallbacks that getFreeCampaign hands out from the default queue rather than from
     * mCampaignList.
     */
    public static synchronized void setFreeCampaign(Campaign campaign){
        Log.i(TAG, "setFreeCampaign");
        if(!(campaign instanceof DefaultCampaign) ){
            if(mInstance==null){
                Log.i(TAG, "mInstance=null");
            }else{
                if(mInstance.mState.equals(State.LOCKED)){
                    try {
                        while (mInstance.mState.equals(State.LOCKED)) {
                            SystemClock.sleep(200);
                        }
                    }catch(Exception e){
                        Log.i(TAG, "setFreeCampaign waiter error");
                        e.printStackTrace();
                    }
                }
                // As in getFreeCampaign, nothing changes unless the state is IDLE, for example
                // while a fetch is LOADING.
                if(mInstance.mState.equals(State.IDLE)){
                    mInstance.mState = State.LOCKED;
                    int index = 0;
                    // Each entry with a matching package name is replaced by the passed object,
                    // now FREE, and saved; the loop does not stop at the first match.
                    for (Campaign item: mInstance.mCampaignList) {
                        if(item.packageName.equals(campaign.packageName) ){
                            campaign.setState(Campaign.State.FREE);
                            mInstance.mCampaignList.set(index, campaign);
                            mInstance.saveCampaigns();
                            Log.i(TAG, "campaign set to free");
                        }
                        index++;
                    }
                    mInstance.mState = State.IDLE;
                }
            }
        }
    }




    /**
     * Builds the request body on a new thread, because getGeoCode blocks until its lookup
     * finishes, then passes it to AsyncRequest. The reply callback ends the LOADING state that the
     * timer started.
     */
    private void updateCampaigns(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateCampaigns start");
                mState = State.LOADING;

                // Stays empty if building the JSON fails, and the request is still sent with that
                // empty body.
                String result = "";
                try{
                    JSONObject jsonObject = new JSONObject();
                    String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    jsonObject.put("clientID", android_id);
                    jsonObject.put("theme",mContext.getPackageName());
                    jsonObject.put("locale",Locale.getDefault().getLanguage());
                    jsonObject.put("country",getGeoCode(mContext));

                    result = jsonObject.toString();
                    Log.i("RecommendedRequest", "string = " + result);

                }catch(Exception e){
                    Log.i(TAG, "error make request");
                    e.printStackTrace();
                }

                new AsyncRequest(new AsyncRequest.RequestsCompleteInterface() {
                    @Override
                    public void onRequestComplete(boolean successfully, HttpEntity entity, String reply) {
                        Log.i(TAG, "onRequestComplete successfully="+successfully);
                        Log.i(TAG, "onRequestComplete reply="+reply);
                        // The list is replaced and saved under the class lock so no hand-out sees
                        // it half-built. A failed request keeps the old list but still returns the
                        // state to IDLE.
                        synchronized (CampaignLoader.class) {
                            if(successfully){
                                parseCampaigns(reply);
                                saveCampaigns();
                                getSharedPreferences(mContext).edit().putLong("LastUpdate", System.currentTimeMillis()).commit();
                            }
                            Log.i(TAG, "updateCampaigns end");
                            mState = State.IDLE;
                            mDefaultCampaignList.clear();
                        }
                        // Sent outside the lock and whatever the outcome, so listeners are told
                        // even when nothing changed.
                        Intent intent = new Intent();
                        intent.setAction(ACTION_UPDATE);
                        mContext.sendBroadcast(intent);
                    }
                }, true).execute("getPromoWidgetApps", result);
            }
        }).start();
    }

    /**
     * Turns a JSON array reply into campaigns. A bad item is skipped and a bad array yields
     * nothing. An empty result leaves the current list in place rather than clearing it.
     */
    private void parseCampaigns(String reply){
        Log.i(TAG, "parsePromoWidgets start");
        ArrayList<Campaign> campaignList = new ArrayList<Campaign>();
        try{
            JSONArray jsonArray = new JSONArray(reply);
            for(int i=0; i<jsonArray.length(); i++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int id = jsonObject.optInt("id", -1);
                    String packageName = jsonObject.optString("packageName", "");
                    String title = jsonObject.optString("title", "");
                    String refLink = jsonObject.optString("reference_link", "");
                    // The icon field name depends on screen density; see getIconLinkDpi.
                    String iconLink = jsonObject.optString(getIconLinkDpi(), "");
                    // All five fields must be present and non-empty; an item missing any of them
                    // is dropped without a log line.
                    if(id!=-1 && !packageName.equals("") && !title.equals("") && !refLink.equals("") && !iconLink.equals("") ){
                        Campaign campaign = new Campaign(id, packageName, title, refLink, iconLink);
                        // Packages already installed are marked INSTALLED, and getFreeCampaign
                        // skips them because it only takes FREE entries.
                        boolean installed = MPackageManager.isPackageInstalled(mContext, packageName);
                        campaign.setState(installed?Campaign.State.INSTALLED:Campaign.State.FREE);
                        campaignList.add(campaign);
                        Log.i(TAG, "add campaign "+campaign.toString());
                    }
                }catch(Exception e){
                    Log.i(TAG, "error parse item i="+i);
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            Log.i(TAG, "error parse array");
            e.printStackTrace();
        }
        Log.i(TAG, "total campaign size="+campaignList.size());
        if(campaignList.size()!=0){
            mCampaignList = campaignList;
        }
    }

    /**
     * Stores the list under index-suffixed keys plus CampaignsCount. deleteCampaigns runs first:
     * with a stored count of 5 and a new list of 3, keys 0 to 4 are removed and then 0 to 2 are
     * written, so keys 3 and 4 do not linger.
     */
    private void saveCampaigns(){
        Log.i(TAG, "saveCampaigns");
        deleteCampaigns();
        SharedPreferences pref = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CampaignsCount", mCampaignList.size());
        for(int i=0; i<mCampaignList.size(); i++){
            Campaign campaign = mCampaignList.get(i);
            editor.putInt("CampaignID" + i, campaign.id);
            editor.putString("CampaignPackage" + i, campaign.packageName);
            editor.putString("CampaignTitle" + i, campaign.title);
            editor.putString("CampaignRef" + i, campaign.refLink);
            editor.putString("CampaignIcon" + i, campaign.iconLink);
            editor.putInt("CampaignState" + i, campaign.getStateId());
        }
        editor.commit();
    }

    /**
     * Rebuilds the list from the keys that saveCampaigns wrote. Missing keys fall back to -1,
     * empty strings and state id 0, and a count of 0 leaves the current list as it is.
     */
    private void loadCampaigns(){
        Log.i(TAG, "loadCampaigns");
        ArrayList<Campaign> campaignList = new ArrayList<Campaign>();
        SharedPreferences pref = getSharedPreferences(mContext);
        int count = pref.getInt("CampaignsCount",0);
        for(int i=0; i<count; i++){
            int id = pref.getInt("CampaignID" + i, -1);
            String packageName = pref.getString("CampaignPackage" + i, "");
            String title = pref.getString("CampaignTitle" + i, "");
            String refLink = pref.getString("CampaignRef" + i, "");
            String iconLink = pref.getString("CampaignIcon" + i, "");
            int stateId = pref.getInt("CampaignState" + i, 0);
            Campaign campaign = new Campaign(id, packageName, title, refLink, iconLink);
            campaign.setState(stateId);
            campaignList.add(campaign);
        }
        if(campaignList.size()!=0){
            mCampaignList = campaignList;
        }
    }

    /**
     * Clears entries up to the stored CampaignsCount and commits on its own, before saveCampaigns
     * opens a second editor.
     */
    private void deleteCampaigns(){
        Log.i(TAG, "deleteCampaigns");
        SharedPreferences pref = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        int count = pref.getInt("CampaignsCount",0);
        for(int i=0; i<count; i++){
            editor.remove("CampaignID" + i);
            editor.remove("CampaignPackage" + i);
            editor.remove("CampaignTitle" + i);
            editor.remove("CampaignRef" + i);
            editor.remove("CampaignIcon" + i);
            editor.remove("CampaignState" + i);
        }
        editor.putInt("CampaignsCount", 0);
        editor.commit();
    }

    /**
     * Matches the density exactly; any value not listed, such as 2.625 or 0.75, falls back to
     * iconMdpi.
     */
    private String getIconLinkDpi(){
        String result;
        float density  = mContext.getResources().getDisplayMetrics().density;
        if (density == 1.0f) {
            result = "iconMdpi";
        } else if (density == 1.5f) {
            result = "iconHdpi";
        } else if (density == 2.0f) {
            result = "iconXHdpi";
        } else if (density == 3.0f) {
            result = "iconXXHdpi";
        } else if (density == 4.0f) {
            result = "iconXXXHdpi";
        } else {
            result = "iconMdpi";
        }
        return result;
    }

    /**
     * Runs the lookup as an AsyncTask but blocks on get(), so the caller waits for the result. It
     * returns the country code of the last passive location, otherwise the default locale's
     * country, or an empty string if waiting fails.
     */
    public static String getGeoCode(final Context context){
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                Location lastLocation;
                LocationManager locationManager;
                String result = "";
                Double lat,lon;
                try {
                    locationManager  =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // A null location or an empty address list throws in the lines below and is
                    // caught, which leads to the locale fallback.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    Geocoder geocoder = new Geocoder(context);
                    lat= lastLocation.getLatitude();
                    lon= lastLocation.getLongitude();
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    result = addresses.get(0).getCountryCode();
                }catch (SecurityException e){
                    Log.i(TAG, "SecurityException getGeo");
                    e.printStackTrace();
                }catch(Exception e){
                    Log.i(TAG, "IOException getGeo");
                    e.printStackTrace();
                }
                // Both a null and an empty country code fall back to the locale.
                if(result == null || result.equals("")){
                    result = Locale.getDefault().getCountry();
                }
                return result;
            }
        };
        task.execute();
        String result = "";
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
