/*
 * Sorts recommended apps into five categories by asking a server on a background thread. It posts
 * the package ids as JSON, reads the "apps" array of the reply and files each app under the
 * category of the reply entry at the same position. The listener receives the map straight from
 * doInBackground, so it runs on the background thread, not on the UI thread. Network or parse
 * failures do not raise errors; they only leave category lists empty or partly filled.
 */
package com.talbevio.launcher.recommended;

import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.launcher.categories.AppCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedCategoriser extends AsyncTask<Void, Void, Void> {
    
    public interface CompleteListener {
        /**
         * Called from doInBackground, so any UI work in it must be posted to the main thread.
         */
        public void onComplete( HashMap<AppCategory, ArrayList<RecommendedApp> > sortedApps );
    }
    
    ArrayList<RecommendedApp> list;
    CompleteListener listener;
    
    public RecommendedCategoriser(ArrayList<RecommendedApp> list, CompleteListener listener) {
        this.list = list;
        this.listener = listener;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        HashMap<AppCategory, ArrayList<RecommendedApp> > sortedHashMap = new HashMap<>();
        
        // An empty input yields an empty map with no category keys, and no request is sent.
        if (list.size() == 0) {
            if (listener != null) {
                listener.onComplete(sortedHashMap);
            }
            return null;
        }
        Log.d("RecommendedCategoriser","get packages count" + list.size());
        
        // The body is {"packages":[...]} with ids in list order; if building it fails, data stays
        // "" and is still posted.
        String data = "";
        try {
            JSONObject json = new JSONObject();
            JSONArray packagesArr = new JSONArray();
            for ( int i = 0; i < list.size(); i++ )
                packagesArr.put(list.get(i).getPackageId());
            json.put("packages", packagesArr);
            data = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String postURL = "https://adserver.example/getbundles";
        
        HttpClient httpclient = new DefaultHttpClient();
        
        HttpPost post = new HttpPost(postURL);
        
        String reply = "";
        try
        {
            StringEntity se = new StringEntity(data,"UTF-8");
            post.setEntity(se);
            post.setHeader("Content-Type", "application/json");
            
            // A network failure leaves reply "", which fails parsing below and yields five empty
            // lists.
            reply = EntityUtils.toString(httpclient.execute(post).getEntity());
            
            Log.d("RecommendedCategoriser","reply=" + reply);
        }
        catch(ClientProtocolException e) {
        }
        catch(IOException e) {
        }
        
        ArrayList<RecommendedApp> gamesL = new ArrayList<>();
        ArrayList<RecommendedApp> toolsL = new ArrayList<>();
        ArrayList<RecommendedApp> mediaL = new ArrayList<>();
        ArrayList<RecommendedApp> socialL = new ArrayList<>();
        ArrayList<RecommendedApp> otherL = new ArrayList<>();
        
        try {
            JSONObject json = new JSONObject(reply);
            JSONArray ljson = json.getJSONArray("apps");
            
            // The i-th reply entry is paired with the i-th app by position, so the server must
            // answer in request order. The min bound stops at the shorter side: 3 apps and 5
            // entries read only 3.
            for (int i = 0; i < Math.min(ljson.length(), list.size()); i++) {
                JSONObject japp = ljson.getJSONObject(i);
                
                AppCategory cat = AppCategory.getCategory(japp.getString("category"));
                
                // Categories are compared by id, and an app is added to each list whose id
                // matches.
                if (cat.getId() == AppCategory.GAMES_CATEGORY.getId())
                    gamesL.add(list.get(i));
                if (cat.getId() == AppCategory.MEDIA_CATEGORY.getId())
                    mediaL.add(list.get(i));
                if (cat.getId() == AppCategory.OTHER_CATEGORY.getId())
                    otherL.add(list.get(i));
                if (cat.getId() == AppCategory.SOCIAL_CATEGORY.getId())
                    socialL.add(list.get(i));
                if (cat.getId() == AppCategory.TOOLS_CATEGORY.getId())
                    toolsL.add(list.get(i));
            }
        }
        catch ( Exception e )
        {
            // A parse error stops the loop, but apps sorted before it stay in their lists.
            e.printStackTrace();
        }
        
        // On this path all five keys are always present, even when their lists are empty.
        sortedHashMap.put(AppCategory.GAMES_CATEGORY, gamesL);
        sortedHashMap.put(AppCategory.TOOLS_CATEGORY, toolsL);
        sortedHashMap.put(AppCategory.SOCIAL_CATEGORY, socialL);
        sortedHashMap.put(AppCategory.MEDIA_CATEGORY, mediaL);
        sortedHashMap.put(AppCategory.OTHER_CATEGORY, otherL);
        
        if (listener != null) {
            listener.onComplete(sortedHashMap);
        }
        
        return null;
    }
}
