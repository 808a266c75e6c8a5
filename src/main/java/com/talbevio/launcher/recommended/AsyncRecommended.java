/*
 * Runs one HTTP GET on a background thread and hands the outcome to a listener on the UI thread.
 * doInBackground builds the query from the stored name-value pairs and fills the successfully and
 * reply fields. onPostExecute runs after it, reads those fields and calls the listener.
 */
package com.talbevio.launcher.recommended;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncRecommended extends AsyncTask<String, Integer, Double> {

	public interface RequestCompleteInterface {
		void onRequestComplete(boolean successfully, String reply);
	}
	
	/**
	 * Optional; when null the result of the request is simply dropped.
	 */
	RequestCompleteInterface listener = null;

	/**
	 * Written by doInBackground and read by onPostExecute. It is true only when a 200 response
	 * arrived and its body, if any, was read without an exception.
	 */
	boolean successfully = false;
	String reply = "";
	List<NameValuePair> entity = null;
	String url = "";

	public AsyncRecommended(RequestCompleteInterface listener, List<NameValuePair> entity, String url) {
		super();

		this.listener = listener;
		successfully = false;
		this.entity = entity;
		this.url = url;
	}

	@Override
	protected Double doInBackground(String... params) {
		reply = "";		
		 
		HttpClient httpclient = new DefaultHttpClient();
		try {
			URI uri = null;
			
			// The pairs are form-encoded in UTF-8 and appended after "?", so url "base" with
			// api_key=k becomes "base?api_key=k"; a malformed URI throws and ends in the catch.
			uri = new URI(url + "?" + URLEncodedUtils.format(entity, "utf-8") );
			
			Log.d("AsyncRecommended", "uriPath=" + uri.getPath() );
			Log.d("AsyncRecommended", "uri=" + uri.toString() );

			HttpGet httpget = new HttpGet(uri);
			HttpResponse response = httpclient.execute(httpget);

			// Any other status leaves successfully false and reply empty without raising an
			// exception.
			if ( response.getStatusLine().getStatusCode() == 200 )
			{
				successfully = true;
				
				HttpEntity resEntity = response.getEntity();
				Log.d("AsyncRecommended", "Entity:" +  resEntity );
				if (resEntity != null) {
					reply  = EntityUtils.toString(resEntity);    
					Log.d("AsyncRecommended", "reply=" +  reply );
				}
			}
		} catch (Exception e) {
			successfully = false;
		}

		// Always null; results travel through the fields instead.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Double result) {
		if ( listener != null )
			listener.onRequestComplete( successfully, reply );
	}
}
