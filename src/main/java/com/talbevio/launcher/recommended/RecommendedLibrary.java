/*
 * Keeps the launcher's list of recommended apps. It fetches offers from several configured
 * providers, merges them per category, caches them in shared preferences and hands them to the UI.
 * loadRecommended either rebuilds the lists from preferences or, when the cache is empty or stale,
 * calls requestRecommended, which fires one asynchronous request per enabled provider. Each reply
 * is parsed into RecommendedApp objects, filtered against installed packages and merged into the
 * collected lists by collectCategory. When the last provider answers, onProviderAnswered publishes
 * those lists into recommendedApps and persists them, and a timer later reloads icons; a second
 * group of methods stores per-package click, wait and provider markers in the same preferences
 * file.
 */
package com.talbevio.launcher.recommended;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.util.Log;
import android.util.MPackageManager;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.R;
import com.talbevio.launcher.categories.AppCategory;
import com.talbevio.launcher.categories.AsyncRequest;
import com.talbevio.launcher.categories.AsyncRequest.RequestsCompleteInterface;
import com.talbevio.launcher.recommended.AsyncRecommended.RequestCompleteInterface;
import com.talbevio.launcher.recommended.RecommendedLeadbolt.StringRequest;
import com.talbevio.launcher.recommended.RecommendedTapjoy.PreparedRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedLibrary {

	/**
	 * Name of the single preferences file shared by the offer cache and the per-package click,
	 * wait and provider markers; loadRecommended(Context, String) clears the whole file, markers
	 * included.
	 */
	public static final String SHARED_PREFERENCES_RECOMMENDED_KEY = "com.android.launcher.recommended";
    /**
     * Created lazily by getInstance; static helpers such as getProviderByPackage read the offer
     * lists through it.
     */
    private static RecommendedLibrary instance = null;
	/**
	 * Static so only one pending icon reload exists at a time; initTimer cancels it and builds a
	 * new one, since a cancelled Timer cannot schedule again.
	 */
	private static Timer iconReloader = new Timer();	
	
    public RecommendedLibrary(){
    	
    }
    
    /**
     * Returns the same instance on every later call, so the lists and loading flags below are
     * shared by all callers that go through here.
     */
    public static RecommendedLibrary getInstance() {
        if (instance == null) {
            instance = new RecommendedLibrary();
            Log.d("RecommendedLibrary", "RecommendedLibrary getInstance==null");
        } 
        return instance;
    }
    
    /**
     * loading blocks a second load while one is in flight; loaded marks that recommendedApps holds
     * lists, either read from preferences or published by a finished fetch.
     */
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * Country override for provider requests; an empty value makes each request use the detected
     * country instead. Only loadRecommended(Context, String) sets it.
     */
    private String geoCode="";
    
	/**
	 * Bookkeeping for one fetch round: providerCount is the number of enabled providers,
	 * providerLoaded counts answers of any outcome, and providerSucceeded records whether at least
	 * one answer succeeded. checkProviderCount resets all three before the requests go out.
	 */
	private int providerCount = 0;
	private int providerLoaded = 0;
	private boolean providerSucceeded = false;

	/**
	 * Per-category accumulators filled as provider replies arrive; they are emptied at the start
	 * of each refetch and reach recommendedApps only in saveRecommended. collectedUnsorted is
	 * filled by the two flat-list parsers but is not among the lists saveRecommended publishes.
	 */
	private ArrayList<RecommendedApp> collectedGames = new ArrayList<RecommendedApp>();
	private ArrayList<RecommendedApp> collectedTools = new ArrayList<RecommendedApp>();
	private ArrayList<RecommendedApp> collectedMedia = new ArrayList<RecommendedApp>();
	private ArrayList<RecommendedApp> collectedSocial = new ArrayList<RecommendedApp>();
	private ArrayList<RecommendedApp> collectedOther = new ArrayList<RecommendedApp>();
	private ArrayList<RecommendedApp> collectedUnsorted = new ArrayList<RecommendedApp>();
	
	/**
	 * Published lists per category, read by every getter; after a fetch its values are the
	 * collected lists themselves, so removals through this map also change those accumulators.
	 */
	HashMap <AppCategory, ArrayList<RecommendedApp>> recommendedApps = new HashMap<AppCategory, ArrayList<RecommendedApp>>(10);
	
	/**
	 * MAX_RELOADS caps how many reload runs do work after one initTimer call; RELOAD_TIMER is the
	 * delay before a run, 5*60*1000 = 300000 ms.
	 */
	private final int MAX_RELOADS = 5;
	private final long RELOAD_TIMER = 5*60*1000; //ms
	private int iconReloads = 0;
	
	/**
	 * Arms a one-shot task that, after RELOAD_TIMER, calls loadIcon on each app
	 * getUnloadedRecommended returns at that moment. The counter is reset here and raised by each
	 * run, and runs past MAX_RELOADS do nothing; as the task is scheduled once with a delay and no
	 * period, each call to this method yields a single run.
	 */
	private void initTimer(){
		
		iconReloads = 0;
		TimerTask reloadIcon = new TimerTask(){
			@Override
			public void run() {
				iconReloads++;
				if(iconReloads<=MAX_RELOADS){
					ArrayList<RecommendedApp> notLoaded = getUnloadedRecommended();
					if(notLoaded.size()!=0){
						for(RecommendedApp app: notLoaded){
							app.loadIcon();
						}
					}
				}
			}};
		// Cancelling first keeps a later save from leaving an older reload pending beside the new
		// one.
		if(iconReloader!=null) iconReloader.cancel();
		try {
			iconReloader = new Timer();
			iconReloader.schedule(reloadIcon, RELOAD_TIMER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private ArrayList<RecommendedApp> getUnloadedRecommended(){
		ArrayList<RecommendedApp> ret = new ArrayList<RecommendedApp>();
		ArrayList<RecommendedApp> adApps = getAdRecommended();
		for(RecommendedApp app: adApps){
			if(!app.isLoaded()) ret.add(app);
		}
		return ret;
	}

	/**
	 * Publishes the five collected category lists into recommendedApps and writes them to
	 * preferences: a last_update_date timestamp, then for each category its id plus "_count" and
	 * each app saved under its index. A games list of three apps, for example, writes the games id
	 * with "_count" = 3 and calls save with indexes 0, 1 and 2. collectedUnsorted is not put into
	 * the map, so it is neither persisted nor returned by the getters. Ends by arming the icon
	 * timer.
	 */
	public void saveRecommended(Context context){
		
		Log.d(RECOMMENDED_TAG,"end = "+System.currentTimeMillis());
		
		recommendedApps.put(AppCategory.GAMES_CATEGORY, collectedGames);
		recommendedApps.put(AppCategory.TOOLS_CATEGORY, collectedTools);
		recommendedApps.put(AppCategory.OTHER_CATEGORY, collectedOther);
		recommendedApps.put(AppCategory.SOCIAL_CATEGORY, collectedSocial);
		recommendedApps.put(AppCategory.MEDIA_CATEGORY, collectedMedia);

		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor edit = sharedPreferences.edit();
		edit.putLong("last_update_date", new Date().getTime());
		for (Map.Entry <AppCategory, ArrayList<RecommendedApp>> entry : recommendedApps.entrySet()) {
			ArrayList<RecommendedApp> list = entry.getValue();
			String key  = entry.getKey().getId();
			edit.putInt(key+"_count", list.size());
			for(int i = 0; i < list.size(); i++){
				list.get(i).save(i, key, edit);
			}
		}
		// commit writes synchronously, so the cache is on disk before onProviderAnswered goes on
		// to set loaded.
		edit.commit();
		
		initTimer();
		Log.d(RECOMMENDED_TAG,"saveRecommended");
	}
	
	/**
	 * Deletes every file directly inside the "recommended" folder on external storage. It does not
	 * descend into subfolders, and it skips a missing folder or a null listing. Runs at the start
	 * of each load, before the cache age is checked.
	 */
	private void removeOldImageCache(){
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "recommended");
		if(dir.isDirectory()){
			String [] files = dir.list();
			if(files!=null)
			for(int i=0;i<files.length;i++){
				(new File(dir,files[i])).delete();
			}
		}
	}
	
	/**
	 * Wiping the whole file zeroes last_update_date, so the load below always refetches, and geo
	 * becomes the country sent to providers. Click, wait and provider markers kept in the same
	 * file are lost too.
	 */
	public void loadRecommended(Context context, String geo){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();
		geoCode = geo;
		loadRecommended(context);
	}
	
	/**
	 * Entry point for filling recommendedApps. Returns at once when the feature resource is off or
	 * a load is already running. With an empty or expired cache it clears all lists and starts a
	 * provider fetch, leaving loading set until onProviderAnswered counts every answer; otherwise
	 * it rebuilds the lists from preferences once per instance.
	 */
	public void loadRecommended(Context context){

		if(!context.getResources().getBoolean(R.bool.recommended_enabled)) return;

		if(loading) return;
		loading=true;

		removeOldImageCache();

        Log.d(RECOMMENDED_TAG,"loadRecommended start");

		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_PRIVATE);
		long last_update_date = sharedPreferences.getLong("last_update_date",	0);
		Log.d(RECOMMENDED_TAG,"last_update_date="+last_update_date);

		// A zero timestamp means nothing was ever saved. Otherwise the cache_ttl resource is added
		// to the stored milliseconds, so a save made at time T is reused until the clock passes T
		// plus that value.
		if ((last_update_date == 0)
				|| (context.getResources().getInteger(R.integer.cache_ttl) + last_update_date < System.currentTimeMillis())) {
			
			collectedGames.clear();
			collectedOther.clear();
			collectedTools.clear();
			collectedUnsorted.clear();
			collectedMedia.clear();
			collectedSocial.clear();
			// With recommendedApps cleared, the getters return empty lists until the new round is
			// saved.
			recommendedApps.clear();
			
			requestRecommended(context);
            return;
        }
		
		// The lists were already built earlier in this instance, so only the in-flight flag is
		// released.
		if(loaded) {loading = false; return;}
		
		// Rebuilds each category from its "_count" and indexed entries, dropping packages
		// installed since the save; a category with no saved count gets an empty list.
		for (AppCategory category : AppCategory.ALL_CATEGORY) {
			String key = category.getId();
			int count = sharedPreferences.getInt(key + "_count", 0);
			ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>(10);
			for (int i = 0; i < count; i++) {
				RecommendedApp app = RecommendedApp.load(i, key, sharedPreferences);
				if(!MPackageManager.isPackageInstalled(context, app.getPackageId())) apps.add(app);
			}
			recommendedApps.put(category, apps);
		}
		
		loading=false;
		loaded=true;

        Log.d(RECOMMENDED_TAG,"loadRecommended done");
	}

	
	/**
	 * Removes the first entry with this package id from each published list. One app object can
	 * sit in several lists, so every list is searched, and the break stops after one match per
	 * list.
	 */
	public void removeRecommended(String packageId){
		Log.d(RECOMMENDED_TAG,"removeRecommended-1 packageId="+packageId);
		for (ArrayList<RecommendedApp> list : recommendedApps.values()) {
			if (list != null){
				for (int i=0;i<list.size();i++) {
					if(list.get(i).getPackageId().equals(packageId)) {
						Log.d(RECOMMENDED_TAG,"removeRecommended-2");
						list.remove(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Searches the singleton's published lists. For the first entry with this package id, it picks
	 * a provider label from substrings of the entry's ref link, checked in a fixed order. A link
	 * matching none of the three substrings, or a package not found at all, gives the fallback
	 * label returned at the end.
	 */
	public static String getProviderByPackage(String packageId) {
			for (ArrayList<RecommendedApp> list : getInstance().recommendedApps.values()){
				for(RecommendedApp item:list){
					if(item.getPackageId().equals(packageId))
						return item.getRefLink().contains("ad.leadbolt.net")?"LeadBolt":(item.getRefLink().contains("ws.tapjoyads.com")?"TapJoy":((item.getRefLink().contains("app.adjust.com")?"BlueStacks":"AirServer")));
				}
			}
		return "AirServer";
	}
	
	/**
	 * Reports the click with the provider derived from the package's ref link, then stores source
	 * under "recommended_click" plus the package name for getRecommendedClick.
	 */
	public void onRecommendedClick(Context context, AppCategory category, String packageName, int source){
		TrackingHelper.recommendedClick(context, category.getId(), packageName, getProviderByPackage(packageName), source);
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putInt("recommended_click"+packageName, source);
		editor.commit();
	}
	
	/**
	 * Clears the marker written by onRecommendedClick, after which getRecommendedClick reports -1.
	 */
	public void removeRecommendedClick(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();	
		Log.d(RECOMMENDED_TAG,"removeRecommendedClick");
		editor.remove("recommended_click"+packageName);
		editor.commit();
	}
	
	/**
	 * Stores the value under "recommended-wait_type" plus the package name; getRecommendedWaitRun
	 * returns it, or -1 when absent.
	 */
	public void setRecommendedWaitRun(Context context, String packageName, int recommededClick){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putInt("recommended-wait_type"+packageName, recommededClick);
		editor.commit();
	}
	
	public int getRecommendedWaitRun(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getInt("recommended-wait_type"+packageName, -1);
	}
	
	public void removeRecommendedWaitRun(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.remove("recommended-wait"+packageName);
		editor.remove("recommended-wait_type"+packageName);
		editor.commit();
	}
	
	/**
	 * Snapshots the provider label and category id while the package is still in the published
	 * lists, so the two getters below can answer after the lists are reloaded or the entry
	 * removed. getRecommendedCategory(String) falls back to the other category when the package is
	 * not found, and that id is stored in that case.
	 */
	public void saveRecommended(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putString("recommended_provider_"+packageName, getProviderByPackage(packageName));
		editor.putString("recommended_category_"+packageName, getRecommendedCategory(packageName).getId());
		editor.commit();
	}
	
	/**
	 * Returns an empty string when nothing was stored for the package or
	 * removeRecommended(Context, String) has cleared it.
	 */
	public String getRecommendedProvider(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getString("recommended_provider_"+packageName, "");
	}
	
	public String getRecommendedCategory(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getString("recommended_category_"+packageName, "");
	}
	
	/**
	 * Unlike removeRecommended(String), this only clears the stored provider and category markers
	 * and leaves the in-memory lists unchanged.
	 */
	public void removeRecommended(Context context, String packageName){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();		
		editor.remove("recommended_provider_"+packageName);
		editor.remove("recommended_category_"+packageName);
		editor.commit();
	}
	
	/**
	 * Returns the source stored by onRecommendedClick, or -1 when no click is recorded.
	 */
	public int getRecommendedClick(Context context, String packageID){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RECOMMENDED_KEY, Context.MODE_MULTI_PROCESS);
		int recommededClick = sharedPreferences.getInt("recommended_click"+packageID, -1);
		Log.d(RECOMMENDED_TAG,"getRecommendedClick ="+ recommededClick);
		return recommededClick;
	}
	
	// once every provider has answered, the offers are saved if any of them succeeded
	private void onProviderAnswered(Context context){
		// Called by every provider callback after it increments providerLoaded. With three enabled
		// providers where only the second succeeds, the first two calls do nothing, and the third
		// saves the collected lists, sets loaded and releases loading. If all three fail, the
		// third call only releases loading; nothing is written, and recommendedApps, cleared when
		// the round began, stays empty until the next load.
		if(providerCount==providerLoaded && providerSucceeded) {
			saveRecommended(context);
			loaded = true;
		}
		if(providerCount==providerLoaded){
			loading=false;
		}
	}

	/**
	 * Counts the enabled providers from seven resource booleans and resets the round's counters.
	 * This count has to match the number of request branches below that end by calling
	 * onProviderAnswered, or the round finishes early or never finishes.
	 */
	private void checkProviderCount(Context context){
		providerLoaded = 0;
		providerCount = 0;
		providerSucceeded = false;
		if(context.getResources().getBoolean(R.bool.leadbolt_enabled)) providerCount++;
		if(context.getResources().getBoolean(R.bool.tapjoy_enabled)) providerCount++;
		if(context.getResources().getBoolean(R.bool.airserver_enabled)) providerCount++;
		if(context.getResources().getBoolean(R.bool.bluestacks_enabled)) providerCount++;
		if(context.getResources().getBoolean(R.bool.minimob_enabled)) providerCount++;
		if(context.getResources().getBoolean(R.bool.clickky_enabled)) providerCount++;
		if(context.getResources().getBoolean(R.bool.specialapps_enabled)) providerCount++;
	}
	
	private static final String RECOMMENDED_TAG="RecommendedLibrary";
	
	/**
	 * Starts one asynchronous request per enabled provider; the branches run independently and may
	 * answer in any order. Five of them first obtain an advertising id, build the same JSON body
	 * and post it through AsyncRequest under different action names. One posts a prepared
	 * parameter list to its own host, and one runs the inner loader task. Each completion
	 * increments providerLoaded, parses a successful reply into the collected lists and calls
	 * onProviderAnswered.
	 */
	public void requestRecommended(final Context context){
		Log.d(RECOMMENDED_TAG,"requestRecommended");
		checkProviderCount(context);
		
		Log.d(RECOMMENDED_TAG,"start = "+System.currentTimeMillis()+"proiderLoaded = "+providerLoaded);
		if (context.getResources().getBoolean(R.bool.leadbolt_enabled)) {
			// The body is built inside the advertising-id callback because devadID needs that id.
			// It carries the ANDROID_ID, the default locale's language, the country (geoCode, or
			// the detected country when geoCode is empty), that id and this package name.
			RecommendedLeadbolt.getAdvertisingId(context, new StringRequest() {
				@Override
				public void onGetted(String adId) {
					String result ="";
					try {
						JSONObject jObj = new JSONObject();
						String clientId = Secure.getString(
								context.getContentResolver(),
								Secure.ANDROID_ID);
						jObj.put("clientID", clientId);
						
						String locale = Locale.getDefault().getLanguage();
						jObj.put("locale", locale);

						jObj.put("country", "".equals(geoCode)?RecommendedLeadbolt.getRealGeo(context):geoCode);

						jObj.put("devadID", adId);
						jObj.put("theme",context.getPackageName());
						result = jObj.toString();

                        Log.i("RecommendedRequest", "string = " + result);

					} catch (Exception e) {
						e.printStackTrace();
					}

					new AsyncRequest(
							new RequestsCompleteInterface() {
								@Override
								public void onRequestComplete(
										boolean successfully,
										HttpEntity entity, String reply) {
									// Counted before parsing, so onProviderAnswered sees this
									// answer whether or not it succeeded.
									++providerLoaded;
									Log.d(RECOMMENDED_TAG,"onRequestComplete successfully="+successfully+"  proiderLoaded="+providerLoaded+"  providerCount="+providerCount);
									if(successfully){
										parseRecommended(context, reply);
										// Set even when parsing finds no offers, so a successful
										// but empty reply still lets the round save.
										providerSucceeded = true;
									}
									onProviderAnswered(context);
								}
							}, true).execute(
							new String[] { "getleadboltappsnew", result });
				}
			});
		}
		
		// Same body as the first branch; only the action name passed to AsyncRequest differs, and
		// the reply goes through the same category parser.
		if (context.getResources().getBoolean(R.bool.clickky_enabled)) {
			RecommendedLeadbolt.getAdvertisingId(context, new StringRequest() {
				@Override
				public void onGetted(String adId) {
					String result = "";
					try {
						JSONObject jObj = new JSONObject();
						String clientId = Secure.getString(
								context.getContentResolver(),
								Secure.ANDROID_ID);
						jObj.put("clientID", clientId);
						String locale = Locale.getDefault().getLanguage();
						jObj.put("locale", locale);

						jObj.put("country", "".equals(geoCode)?RecommendedLeadbolt.getRealGeo(context):geoCode);

						jObj.put("devadID", adId);
						jObj.put("theme",context.getPackageName());
						result = jObj.toString();

                        Log.i("RecommendedRequest", "string = " + result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					new AsyncRequest(
							new RequestsCompleteInterface() {
								@Override
								public void onRequestComplete(
										boolean successfully,
										HttpEntity entity, String reply) {
									++providerLoaded;
									Log.d(RECOMMENDED_TAG,"onRequestComplete successfully="+successfully+"  proiderLoaded="+providerLoaded+"  providerCount="+providerCount);
									if(successfully){
										parseRecommended(context, reply);
										providerSucceeded = true;
									}
									onProviderAnswered(context);
								}
							}, true).execute(
							new String[] { "getClickky", result });
				}
			});
		}
		
		// Same request pattern again under another action name; its reply is also parsed by
		// parseRecommended.
		if (context.getResources().getBoolean(R.bool.minimob_enabled)) {
			RecommendedLeadbolt.getAdvertisingId(context, new StringRequest() {
				@Override
				public void onGetted(String adId) {
					String result = "";
					try {
						JSONObject jObj = new JSONObject();
						String clientId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
						jObj.put("clientID", clientId);
						String locale = Locale.getDefault().getLanguage();
						jObj.put("locale", locale);
						jObj.put("country", "".equals(geoCode)?RecommendedLeadbolt.getRealGeo(context):geoCode);

						jObj.put("devadID", adId);
						jObj.put("theme",context.getPackageName());
						result = jObj.toString();

                        Log.i("RecommendedRequest", "string = " + result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					new AsyncRequest(
							new RequestsCompleteInterface() {
								@Override
								public void onRequestComplete(
										boolean successfully,
										HttpEntity entity, String reply) {
									++providerLoaded;
									Log.d(RECOMMENDED_TAG,"onRequestComplete successfully="+successfully+"  proiderLoaded="+providerLoaded+"  providerCount="+providerCount);
									if(successfully){
										parseRecommended(context, reply);
										providerSucceeded = true;
									}
									onProviderAnswered(context);
								}
							}, true).execute(new String[] { "getMinimob", result });
				}
			});
		}
		
		if (context.getResources().getBoolean(R.bool.tapjoy_enabled)) {
			Log.d("Tapjoy","enabled");
			// This provider takes a prepared list of form parameters instead of the JSON body and
			// posts to a host read from the context. Its reply has a different shape and goes to a
			// flat-list parser that files offers as unsorted.
			RecommendedTapjoy.prepareRequestString(context, new PreparedRequest() {
				@Override
				public void onPrepared(final List<NameValuePair> preparedEntity) {

					new AsyncRecommended(
							new RequestCompleteInterface() {
								@Override
								public void onRequestComplete(
										boolean successfully,  String reply) {
									++providerLoaded;
									Log.d("Tapjoy","onRequestComplete successfully="+successfully);
									if(successfully){
										parseRecommendedTapjoy(context, reply);
										providerSucceeded = true;
									}
									onProviderAnswered(context);

								}
							}, preparedEntity, RecommendedTapjoy.getHost(context)).execute();
				}
			});
		}

		if (context.getResources().getBoolean(R.bool.bluestacks_enabled)) {
			Log.d("BlueStacks","enabled");
			// The loader calls onLoaded from its doInBackground, so this callback runs on the
			// AsyncTask worker thread. There is no failure path: every reply counts as a success,
			// including one the parser rejects.
			new BlueStacksLoader(context, new LoaderListener() {
				@Override
				public void onLoaded(String reply) {
					++providerLoaded;
					parseRecommendedBlueStacks(context, reply);
					providerSucceeded = true;
					onProviderAnswered(context);
				}
			}).execute();
		}
		
		// Same body again, but the reply is parsed by parseSpecialApps, which spreads every offer
		// over all five categories.
		if (context.getResources().getBoolean(R.bool.specialapps_enabled)) {
			Log.d("SpecialApps", "enabled");
			RecommendedLeadbolt.getAdvertisingId(context, new StringRequest() {
				@Override
				public void onGetted(String adId) {
					String result = "";
					try {
						JSONObject jObj = new JSONObject();
						String clientId = Secure.getString(
								context.getContentResolver(),
								Secure.ANDROID_ID);
						jObj.put("clientID", clientId);
						String locale = Locale.getDefault().getLanguage();
						jObj.put("locale", locale);

						jObj.put("country", "".equals(geoCode)?RecommendedLeadbolt.getRealGeo(context):geoCode);

						jObj.put("devadID", adId);
						jObj.put("theme",context.getPackageName());
						result = jObj.toString();

                        Log.i("RecommendedRequest", "string = " + result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					new AsyncRequest(
							new RequestsCompleteInterface() {
								@Override
								public void onRequestComplete(
										boolean successfully,
										HttpEntity entity, String reply) {
									++providerLoaded;
									Log.d(RECOMMENDED_TAG,"onRequestComplete successfully="+successfully+"  proiderLoaded="+providerLoaded+"  providerCount="+providerCount);
									if(successfully){
										parseSpecialApps(context, reply);
										providerSucceeded = true;
									}
									onProviderAnswered(context);
								}
							}, true).execute(
							new String[] { "getspecialapps", result });
				}
			});
		}
		
		// Last branch, same pattern; whichever branch answers last, onProviderAnswered acts only
		// once providerLoaded reaches the count set in checkProviderCount.
		if (context.getResources().getBoolean(R.bool.airserver_enabled)) {
			RecommendedLeadbolt.getAdvertisingId(context, new StringRequest() {
				@Override
				public void onGetted(String adId) {
					String result = "";
					try {
						JSONObject jObj = new JSONObject();
						String clientId = Secure.getString(
								context.getContentResolver(),
								Secure.ANDROID_ID);
						jObj.put("clientID", clientId);
						String locale = Locale.getDefault().getLanguage();
						jObj.put("locale", locale);

						jObj.put("country", "".equals(geoCode)?RecommendedLeadbolt.getRealGeo(context):geoCode);

						jObj.put("devadID", adId);
						jObj.put("theme",context.getPackageName());
						result = jObj.toString();

                        Log.i("RecommendedRequest", "string = " + result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					new AsyncRequest(
							new RequestsCompleteInterface() {
								@Override
								public void onRequestComplete(
										boolean successfully,
										HttpEntity entity, String reply) {
									++providerLoaded;
									Log.d(RECOMMENDED_TAG,"onRequestComplete successfully="+successfully+"  proiderLoaded="+providerLoaded+"  providerCount="+providerCount);
									if(successfully){
										parseRecommended(context, reply);
										providerSucceeded = true;
									}
									onProviderAnswered(context);
								}
							}, true).execute(
							new String[] { "getpromotedapps", result });
				}
			});
		}
	}
	
	/**
	 * Parses a reply holding up to five named arrays. Each offer is read in its own try, so a
	 * malformed offer is logged and skipped. Installed packages are dropped and literal "null"
	 * links become empty. Each array's offers are then added to all five categories, not only the
	 * matching one, so the same object can appear in several lists.
	 */
	private void parseSpecialApps(Context context, String reply) {
		try {
			JSONObject jObj = new JSONObject(reply);
			for (String name : new String[] { "games", "tools", "other",
					"media", "social" }) {
				try {
					JSONArray offers = jObj.optJSONArray(name);
					ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>(10);

					if (offers != null)
						for (int i = 0; i < offers.length(); i++) {
							try {
								JSONObject jos = offers.getJSONObject(i);
								String icon_link = jos.getString("icon");
								String title = jos.getString("title");
								String package_id = jos.getString("package_id");
								String reference_link = jos.optString("reference_link", "");
								String impression_link = jos.optString("impression_link", "");
								int offerType = jos.optInt("offerType");
								if (!MPackageManager.isPackageInstalled(
										context, package_id)) {
									
									RecommendedApp recApp = new RecommendedApp(
											package_id, title, icon_link, false);
									
									recApp.setRefLink(reference_link.equals(
											"null") ? "" : reference_link);
									recApp.setImpLink(impression_link.equals(
											"null") ? "" : impression_link);
									recApp.setOfferType(offerType);
									
									apps.add(recApp);
									
									Log.i("RecommendedAppInfo",
											"app = " + recApp.toString());
								}
							} catch (Exception e) {
								Log.i(RECOMMENDED_TAG, "error parse app i="
										+ i);
								e.printStackTrace();
							}
						}
					// Each category merge skips package ids it already holds, so an app repeated
					// across arrays ends up once per category.
					if (apps.size() != 0) {
						collectCategory(AppCategory.GAMES_CATEGORY, apps, false);
						collectCategory(AppCategory.TOOLS_CATEGORY, apps, false);
						collectCategory(AppCategory.OTHER_CATEGORY, apps, false);
						collectCategory(AppCategory.MEDIA_CATEGORY, apps, false);
						collectCategory(AppCategory.SOCIAL_CATEGORY, apps, false);
					}
				} catch (Exception e) {
					Log.i(RECOMMENDED_TAG, "error parse category " + name);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.i(RECOMMENDED_TAG, "error parse reply");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only the "games" array and adds its offers to all five categories. Unlike
	 * parseSpecialApps there is no per-offer catch: a missing icon, title or package_id aborts the
	 * whole reply. Offers parsed before that are dropped because the merge comes last.
	 */
	private void parseRecommendedBlueStacks(Context context, String reply) {
		try {
			JSONObject jObj = new JSONObject(reply);
			JSONArray categories = jObj.optJSONArray("games");
			ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>(10);

			if (categories != null)
				for (int i = 0; i < categories.length(); i++) {
					JSONObject jos = categories.getJSONObject(i);
					String icon_link = jos.getString("icon");
					String title = jos.getString("title");
					String package_id = jos.getString("package_id");
					String reference_link = jos.optString("reference_link", "");
					String impression_link = jos.optString("impression_link", "");
					int offerType = jos.optInt("offerType");
					if (!MPackageManager.isPackageInstalled(context,
							package_id)) {
						
						RecommendedApp recApp = new RecommendedApp(
								package_id, title, icon_link, false);
						
						recApp.setRefLink(reference_link.equals("null") ? ""
								: reference_link);
						recApp.setImpLink(impression_link.equals("null") ? ""
								: impression_link);
						recApp.setOfferType(offerType);
						
						apps.add(recApp);
						
						Log.i("RecommendedAppInfo", "app = "
								+ recApp.toString());
					}
				}
			if(apps.size()!=0) {
				collectCategory(AppCategory.GAMES_CATEGORY, apps, false);
				collectCategory(AppCategory.TOOLS_CATEGORY, apps, false);
				collectCategory(AppCategory.OTHER_CATEGORY, apps, false);
				collectCategory(AppCategory.MEDIA_CATEGORY, apps, false);
				collectCategory(AppCategory.SOCIAL_CATEGORY, apps, false);
			}
			Log.d(RECOMMENDED_TAG, "parseRecommended success");
		} catch (JSONException e) {
			Log.d(RECOMMENDED_TAG, "parseRecommended error");
			e.printStackTrace();
		}
	}

	/**
	 * Maps each named array to its own category. parseCategory throws on a malformed offer, which
	 * stops this method there: categories merged before that keep their offers, and later ones get
	 * none from this reply. A reply that is not a JSON object changes nothing.
	 */
	private void parseRecommended(Context context, String reply) {
		try {
			JSONObject jObj = new JSONObject(reply);
			parseCategory(context, AppCategory.GAMES_CATEGORY, jObj.optJSONArray("games"));
			parseCategory(context, AppCategory.TOOLS_CATEGORY, jObj.optJSONArray("tools"));
			parseCategory(context, AppCategory.OTHER_CATEGORY, jObj.optJSONArray("other"));
			parseCategory(context, AppCategory.MEDIA_CATEGORY, jObj.optJSONArray("media"));
			parseCategory(context, AppCategory.SOCIAL_CATEGORY, jObj.optJSONArray("social"));
			Log.d(RECOMMENDED_TAG, "parseRecommended success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns one array into RecommendedApp objects for one category, skipping installed packages
	 * and merging the rest with collectCategory. A missing icon, title or package_id throws
	 * JSONException to the caller and discards this category's partial list.
	 */
	private void parseCategory(Context context, AppCategory category, JSONArray offers)	throws JSONException {
		ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>(10);
		if (offers != null)
			for (int i = 0; i < offers.length(); i++) {
				JSONObject jos = offers.getJSONObject(i);
				String icon_link = jos.getString("icon");
				String title = jos.getString("title");
				String package_id = jos.getString("package_id");
				String reference_link = jos.optString("reference_link", "");
				String impression_link = jos.optString("impression_link", "");
				int offerType = jos.optInt("offerType");

                // Sizes the icon URL to 48 density-independent pixels. At density 2.0, iconSize =
                // (int)(48 * 2.0) = 96, so "=w300" becomes "=w96"; a URL without "=w300" is
                // unchanged, and 300 is kept when context is null.
                int iconSize = 300;
                if(context!=null) iconSize = (int)(48.f * context.getResources().getDisplayMetrics().density);

                icon_link = icon_link.replace("=w300", "=w"+iconSize);

				if (!MPackageManager.isPackageInstalled(context,
						package_id)) {

                    RecommendedApp recApp = new RecommendedApp(
							package_id, title, icon_link, false);
					// A link that is not the literal "null" gets "?devad_id=" plus the cached
					// advertising id appended; a "null" link becomes empty, which later keeps the
					// app out of getAdRecommended.
					recApp.setRefLink((reference_link.equals("null") ? ""
							: reference_link+"?devad_id="+RecommendedLeadbolt.getAdvertisingId()));
					recApp.setImpLink((impression_link.equals("null") ? ""
							: impression_link));
					recApp.setOfferType(offerType);

					apps.add(recApp);

					Log.i("RecommendedAppInfo", "app = "+ recApp.toString());
				}
			}
		if (apps.size() != 0)
			collectCategory(category, apps, false);
	}
	
	/**
	 * Merges one provider's offers into the accumulator for category. With override false, only
	 * apps whose package id is not already in the accumulator are appended, in order: accumulator
	 * [A, B] plus [B, C] gives [A, B, C]. With override true, the new list becomes the
	 * accumulator, followed by older apps it lacks: [A, B] with [B, C] gives [B, C, A]. Every
	 * caller here passes false, and null or empty input changes nothing.
	 */
	private void collectCategory(AppCategory category,
			ArrayList<RecommendedApp> apps, boolean override) {
		if (apps == null || apps.size() == 0)
			return;
		
		if (override) {
			if (category.getId() == AppCategory.GAMES_CATEGORY.getId()) {
				apps.addAll(getExpectedList(apps, collectedGames));
				collectedGames = apps;
			}
			if (category.getId() == AppCategory.TOOLS_CATEGORY.getId()) {
				apps.addAll(getExpectedList(apps, collectedTools));
				collectedTools = apps;
			}
			if (category.getId() == AppCategory.OTHER_CATEGORY.getId()) {
				apps.addAll(getExpectedList(apps, collectedOther));
				collectedOther = apps;
			}
			if (category.getId() == AppCategory.SOCIAL_CATEGORY.getId()) {
				apps.addAll(getExpectedList(apps, collectedSocial));
				collectedSocial = apps;
			}
			if (category.getId() == AppCategory.MEDIA_CATEGORY.getId()) {
				apps.addAll(getExpectedList(apps, collectedMedia));
				collectedMedia = apps;
			}
			if (category.getId() == AppCategory.UNSORTED_CATEGORY.getId()) {
				apps.addAll(getExpectedList(apps, collectedUnsorted));
				collectedUnsorted = apps;
			}
		} else {
			if (category.getId() == AppCategory.GAMES_CATEGORY.getId())
				collectedGames.addAll(getExpectedList(collectedGames, apps));
			if (category.getId() == AppCategory.TOOLS_CATEGORY.getId())
				collectedTools.addAll(getExpectedList(collectedTools, apps));
			if (category.getId() == AppCategory.OTHER_CATEGORY.getId())
				collectedOther.addAll(getExpectedList(collectedOther, apps));
			if (category.getId() == AppCategory.SOCIAL_CATEGORY.getId())
				collectedSocial.addAll(getExpectedList(collectedSocial, apps));
			if (category.getId() == AppCategory.MEDIA_CATEGORY.getId())
				collectedMedia.addAll(getExpectedList(collectedMedia, apps));
			if (category.getId() == AppCategory.UNSORTED_CATEGORY.getId())
				collectedUnsorted.addAll(getExpectedList(collectedUnsorted,	apps));
		}
	}

	/**
	 * Returns the items of newList whose package id occurs nowhere in oldList, keeping newList's
	 * order; duplicates within newList itself are kept.
	 */
	private ArrayList<RecommendedApp> getExpectedList(
			ArrayList<RecommendedApp> oldList, ArrayList<RecommendedApp> newList) {
		ArrayList<RecommendedApp> ret = new ArrayList<RecommendedApp>();
		for (RecommendedApp item : newList) {
			boolean check = true;
			for (RecommendedApp oldItem : oldList) {
				if (item.getPackageId().equals(oldItem.getPackageId()))
					check = false;
				if (!check)
					break;
			}
			if (check)
				ret.add(item);
		}
		return ret;
	}
	
	/**
	 * Parses a bare JSON array of offers, taking the package from app_marketplace_code and the
	 * link from linkout_url, and files the result as unsorted. An exception stops the loop, but
	 * offers read before it are still merged because the merge sits after the catch.
	 */
	private void parseRecommendedLeadbolt(Context context, String reply) {
        ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>(10);
		
		try {
			JSONArray jArray = new JSONArray(reply);
			for(int i =0;i<jArray.length(); i++){
				
				
				JSONObject parseOffer = jArray.getJSONObject(i);
				
				Log.d("Leadbolt", "parseOffer="+parseOffer);
				
				String package_id = parseOffer.getString("app_marketplace_code");
				String refLink = parseOffer.getString("linkout_url");

				// link to leadbolt tracking with the advertising id
				refLink = refLink+"?devad_id="+RecommendedLeadbolt.getAdvertisingId();
				
				if(!MPackageManager.isPackageInstalled(context, package_id)){
					
					RecommendedApp recApp = new RecommendedApp(package_id, refLink, context);

					apps.add(recApp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (apps.size() != 0)
			collectCategory(AppCategory.UNSORTED_CATEGORY, apps, false);
	}

    /**
     * Reads "OfferArray" and keeps only offers whose Type is "App", using StoreID as the package
     * and RedirectURL as the link; the results go to the unsorted accumulator. As in the parser
     * above, offers read before an exception are kept.
     */
    private void parseRecommendedTapjoy(Context context, String reply) {
        ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>(10);

        try {
            JSONObject parse = new JSONObject(reply);
            JSONArray jsonarray = parse.getJSONArray("OfferArray");

            for(int i =0;i<jsonarray.length(); i++){
                JSONObject parseOffer = jsonarray.getJSONObject(i);

                Log.d("Tapjoy", "parseOffer=" + parseOffer);

                if(parseOffer.getString("Type").equals("App")){

                    String package_id = parseOffer.getString("StoreID");
                    String refLink = parseOffer.getString("RedirectURL");

                    if(!MPackageManager.isPackageInstalled(context, package_id)){

                        RecommendedApp recApp = new RecommendedApp(package_id, refLink, context);
                        apps.add(recApp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (apps.size() != 0)
            collectCategory(AppCategory.UNSORTED_CATEGORY, apps, false);
    }
	
	/**
	 * Returns the published list itself, not a copy, so callers that modify it change
	 * recommendedApps. The recent and all-apps categories first try the combined ad list and use
	 * it only when it is non-empty and no two entries share a ref link; otherwise they fall back
	 * to games. A category with no list yields a new empty list.
	 */
	public ArrayList<RecommendedApp> getRecommended(AppCategory category) {
		ArrayList<RecommendedApp> apps = null;
		if (category.getId() == AppCategory.RECENT_CATEGORY.getId()
				|| category.getId() == AppCategory.ALLAPPS_CATEGORY.getId()) {
			apps = getAdRecommended();
			if (apps.size() != 0 && checkListForDups(apps) == false)
				return apps;
			category = AppCategory.GAMES_CATEGORY;
		}
		
		apps = recommendedApps.get(category);
		
		if (apps != null)
			return apps;
		else
			return new ArrayList<RecommendedApp>();
	}
	
	/**
	 * Like getRecommended, but returns a new list holding only entries with loaded icons. Here the
	 * all-apps category falls back to tools while recent falls back to games.
	 */
	public ArrayList<RecommendedApp> getLoadedRecommended(AppCategory category) {
		ArrayList<RecommendedApp> apps = null;

		if (category.getId() == AppCategory.ALLAPPS_CATEGORY.getId()) {
				apps = getAdRecommended();
				if (apps.size() != 0	&& checkListForDups(apps) == false)
					return apps;
			category = AppCategory.TOOLS_CATEGORY;
		}

		if (category.getId() == AppCategory.RECENT_CATEGORY.getId()) {
				apps = getAdRecommended();
				if (apps.size() != 0	&& checkListForDups(apps) == false)
					return apps;
			category = AppCategory.GAMES_CATEGORY;
		}

		apps = recommendedApps.get(category);
		
		if (apps == null)
			return new ArrayList<RecommendedApp>();
		
		ArrayList<RecommendedApp> ret = new ArrayList<RecommendedApp>();
		
		for (RecommendedApp app : apps) {
			if (app.isLoaded())
				ret.add(app);
		}

		return ret;
	}
	
	/**
	 * Returns true when two entries have equal ref links; each app is compared only with those
	 * after the position indexOf finds for it. Links [x, y, x] return true at the first app, while
	 * [x, y, z] return false.
	 */
	private boolean checkListForDups(ArrayList<RecommendedApp> apps) {
		for (RecommendedApp app : apps) {
			for (int i = apps.indexOf(app) + 1; i < apps.size(); i++)
				if (app.getRefLink().equals(apps.get(i).getRefLink()))
					return true;
		}
		return false;
	}
	
	/**
	 * Builds a fresh combined list in a fixed order (games, media, social, tools, other), keeping
	 * entries with a non-empty ref link and a loaded icon. Because one app object can be stored in
	 * several categories, it may appear more than once, and checkListForDups then reports a
	 * duplicate.
	 */
	public ArrayList<RecommendedApp> getAdRecommended() {
		ArrayList<RecommendedApp> list = new ArrayList<RecommendedApp>();
	
		for (AppCategory category : new AppCategory[] {
				AppCategory.GAMES_CATEGORY, AppCategory.MEDIA_CATEGORY,
				AppCategory.SOCIAL_CATEGORY, AppCategory.TOOLS_CATEGORY,
				AppCategory.OTHER_CATEGORY }) {
			
			ArrayList<RecommendedApp> apps = recommendedApps.get(category);
			if (apps != null)
				for (RecommendedApp item : apps) {
					if (!item.getRefLink().equals("") && item.isLoaded())
						list.add(item);
				}
		}
		return list;
	}
	
	/**
	 * Searches through getRecommended from index 2 of ALL_CATEGORY onward, skipping the first two
	 * entries, and returns the first category whose list holds the package; the other category is
	 * the fallback when none does.
	 */
	public AppCategory getRecommendedCategory(String packageName) {
		for (int i = 2; i < AppCategory.ALL_CATEGORY.length; i++) {
			AppCategory category = AppCategory.ALL_CATEGORY[i];
			ArrayList<RecommendedApp> apps = getRecommended(category);
			for (int j = 0; j < apps.size(); j++) {
				if (apps.get(j).getPackageId().equals(packageName))
					return category;
			}
		}
		return AppCategory.OTHER_CATEGORY;
	}
	
	/**
	 * Concatenates getRecommended over the same categories; an app filed under several categories
	 * appears once per category.
	 */
	public ArrayList<RecommendedApp> getAllRecommended(){

		ArrayList<RecommendedApp> array = new ArrayList<RecommendedApp>();
		for (int i = 2; i < AppCategory.ALL_CATEGORY.length; i++) {
			AppCategory appCategory = AppCategory.ALL_CATEGORY[i];
			array.addAll(getRecommended(appCategory));
		}
		
		return array;
	}
	
	/**
	 * Clears the shared executor's queue first, then sends one GET to the impression link of each
	 * app in the chosen category, skipping empty links. Requests run on the pool with the given
	 * user agent, and their responses are ignored. An index outside ALL_CATEGORY is caught by the
	 * outer handler and only logged.
	 */
	public void sendImpression(int categoryIndex, final String userAgent) {
		try {
			Log.i(RECOMMENDED_TAG, "sendImpression categoryIndex="
					+ categoryIndex + " agent=" + userAgent);

			RecommendedExecutor.clearQueue();
			
			AppCategory category = AppCategory.ALL_CATEGORY[categoryIndex];
			ArrayList<RecommendedApp> apps = getRecommended(category);
			
			for (final RecommendedApp app : apps) {
				if(app.getImpLink().equals("")) continue;
				
				new AsyncTask<String, Void, Void>() {
					
					@Override
					protected Void doInBackground(String... params) {

						// Failures are only logged and the impression is not retried.
						try {
							HttpParams httpParams = new BasicHttpParams();
							httpParams.setParameter("http.useragent", userAgent);
							
							HttpClient httpclient = new DefaultHttpClient(
									httpParams);
							// prepare request
							String getURL = params[0];
							Log.i(RECOMMENDED_TAG, "imp_url=" + getURL);
							org.apache.http.client.methods.HttpGet httpget = new org.apache.http.client.methods.HttpGet(
									getURL);
							httpclient.execute(httpget);

						} catch (Exception e) {
							e.printStackTrace();
							Log.i(RECOMMENDED_TAG, "error");
						}
						return null;
					}
				}.executeOnExecutor(RecommendedExecutor.THREAD_POOL_EXECUTOR, new String[] { app.getImpLink() });				
				
			}

		} catch (Exception e) {
			Log.e(RECOMMENDED_TAG,"sendImpression error!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the impression for one app without clearing the executor queue, so it can run
	 * alongside a category batch; an empty impression link sends nothing.
	 */
	public void sendImpression(final RecommendedApp app, final String userAgent) {
		try {
			Log.i(RECOMMENDED_TAG, "sendImpression categoryIndex="
					+ app.getPackageId() + " agent=" + userAgent);

			if(app.getImpLink().equals("")) return;
				
				new AsyncTask<String, Void, Void>() {
					
					@Override
					protected Void doInBackground(String... params) {

						try {
							HttpParams httpParams = new BasicHttpParams();
							httpParams.setParameter("http.useragent", userAgent);
							
							HttpClient httpclient = new DefaultHttpClient(
									httpParams);
							String getURL = params[0];
							Log.i(RECOMMENDED_TAG, "imp_url=" + getURL);
							org.apache.http.client.methods.HttpGet httpget = new org.apache.http.client.methods.HttpGet(
									getURL);
							httpclient.execute(httpget);

						} catch (Exception e) {
							e.printStackTrace();
							Log.i(RECOMMENDED_TAG, "error");
						}
						return null;
					}
				}.executeOnExecutor(RecommendedExecutor.THREAD_POOL_EXECUTOR, new String[] { app.getImpLink() });				
				
		} catch (Exception e) {
			Log.e(RECOMMENDED_TAG,"sendImpression solo error!");
			e.printStackTrace();
		}
	}
	
	/**
	 * True once a fetch round has saved or the cache has been read from preferences in this
	 * instance; nothing here sets it back to false.
	 */
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Fetches the provider's reply on the AsyncTask worker thread and passes it straight to the
	 * listener from there; with a null listener the fetch is skipped.
	 */
	private class BlueStacksLoader extends AsyncTask<Void, Void, Void> {
		LoaderListener listener;
		Context context;

		BlueStacksLoader(Context context, LoaderListener listener){
			this.listener = listener;
			this.context = context;
		}

		@Override
		public Void doInBackground(Void... params) {
			if (listener != null)
				listener.onLoaded(RecommendedBlueStacks.getRecommendedReply(context));
			return null;
		}
	}

	private ArrayList<RecommendedApp> predefined;

	/**
	 * Builds the fixed list of four entries with bundled drawable icons on the first call and
	 * returns that same list afterwards, so the context passed on later calls is not used.
	 */
	public ArrayList<RecommendedApp> getPreDefined(Context context) { 
		
		if (predefined == null) {
			predefined = new ArrayList<RecommendedApp>();
			predefined.add(new RecommendedApp(
					"com.creativemobile.DragRacing",
					"Drag Racing", context, R.drawable.predefine_icon4));
			predefined.add(new RecommendedApp(
					"com.creativemobile.nns",
					"Nitro Nation Stories", context, R.drawable.predefine_icon2));
			predefined.add(new RecommendedApp(
					"com.creativemobile.dragracingbe",
					"Drag Racing: Bike Edition", context, R.drawable.predefine_icon1));
			predefined.add(new RecommendedApp(
					"com.creativemobile.dr4x4",
					"Drag Racing 4x4", context,
					R.drawable.predefine_icon3));
		}
		
		return predefined;
	}
	
	/**
	 * Callback for the inner loader task; it gets the raw reply with no success flag, which is why
	 * the caller treats every reply as a success.
	 */
	private interface LoaderListener {
		void onLoaded(String reply);
	}
}
