package com.talbevio.feedpresso;

import android.util.Log;

import com.talbevio.launcher.LauncherApplication;
import com.talbevio.launcher.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

// The news of the home screen's news panel: updateNewses fetches the list for the device's language and country
// from the news server (base URL: R.string.news_url) on a background thread and tells the listener there
// whether it got one; on an error the list it had stays. The list holds null at the panel's ad rows.
public class NewsLibrary {
    private static final String TAG = "NewsLibrary";
    private static NewsLibrary sInstance;

    public interface UpdateListener {
        void onUpdated(boolean result);
    }

    private volatile ArrayList<NewsItem> newses = new ArrayList<NewsItem>();
    private UpdateListener updateListener;
    private boolean updating;

    public static synchronized NewsLibrary getInstance() {
        if (sInstance == null) {
            sInstance = new NewsLibrary();
        }
        return sInstance;
    }

    public ArrayList<NewsItem> getNewses() {
        return newses;
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public synchronized void updateNewses() {
        if (updating) {
            return;
        }
        updating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    Locale locale = Locale.getDefault();
                    HttpGet get = new HttpGet(LauncherApplication.getInstance().getString(R.string.news_url)
                            + "news?language=" + locale.getLanguage() + "&country=" + locale.getCountry());
                    HttpResponse response = new DefaultHttpClient().execute(get);
                    String reply = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        JSONArray items = new JSONArray(reply);
                        ArrayList<NewsItem> list = new ArrayList<NewsItem>();
                        for (int i = 0; i < items.length(); i++) {
                            // null entries keep the ad rows' slots (ScrollViewEx.addNews) between the news items
                            if (list.size() == 1 || list.size() % 6 == 5) {
                                list.add(null);
                            }
                            list.add(new NewsItem(items.getJSONObject(i)));
                        }
                        newses = list;
                        result = true;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "updateNewses failed: " + e);
                }
                synchronized (NewsLibrary.this) {
                    updating = false;
                }
                if (updateListener != null) {
                    updateListener.onUpdated(result);
                }
            }
        }).start();
    }
}
