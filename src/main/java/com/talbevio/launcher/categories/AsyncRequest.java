package com.talbevio.launcher.categories;

import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.launcher.LauncherApplication;
import com.talbevio.launcher.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// POSTs a JSON request to a method of the theme's backend (base URL: R.string.theme_backend_url) and reports
// on the main thread; readReply: read the reply's text into `reply` (the entity is then consumed).
public class AsyncRequest extends AsyncTask<String, Void, HttpEntity> {

    public interface RequestsCompleteInterface {
        void onRequestComplete(boolean successfully, HttpEntity entity, String reply);
    }

    private final RequestsCompleteInterface listener;
    private final boolean readReply;
    private boolean successfully = false;
    private String reply = null;

    public AsyncRequest(RequestsCompleteInterface listener, boolean readReply) {
        this.listener = listener;
        this.readReply = readReply;
    }

    @Override
    protected HttpEntity doInBackground(String... params) {
        HttpEntity entity = null;
        try {
            HttpPost post = new HttpPost(LauncherApplication.getInstance().getString(R.string.theme_backend_url) + params[0]);
            post.setEntity(new StringEntity(params[1], "UTF-8"));
            post.setHeader("Content-Type", "application/json");
            HttpResponse response = new DefaultHttpClient().execute(post);
            successfully = response.getStatusLine().getStatusCode() == 200;
            entity = response.getEntity();
            if (readReply && entity != null) {
                reply = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (Exception e) {
            successfully = false;
            Log.d("AsyncRequest", params[0] + " failed: " + e);
        }
        return entity;
    }

    @Override
    protected void onPostExecute(HttpEntity entity) {
        if (listener != null) {
            listener.onRequestComplete(successfully, entity, reply);
        }
    }
}
