/*
 * Holds the in-memory list of surveys as a lazily created singleton. loadSurveys branches on
 * SurveyStatus. When NOT_ANSWERED, it parses a cached JSON reply or, without one, asks the server
 * through AsyncRequest, then caches and parses the reply. When ANSWERED, it hands off to
 * SurveyAnswersPool to reload and send the answers. For SENT it does nothing. The loaded flag is
 * what SurveysNotification checks before posting, and getSurvey and getSurveyCount expose the
 * parsed list.
 */
package com.talbevio.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.talbevio.launcher.categories.AsyncRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveysPool
{
	public static final String TAG = "SurveyPool";

	public static final String SHARED_PREFERENCES_KEY = "com.android.launcher.survey";
	private static SurveysPool instance = null;

	private ArrayList<Survey> surveys;
	/**
	 * loading is true from the moment a request is issued until its callback runs.
	 */
	private boolean loading;
	/**
	 * loaded becomes true only after a complete parse succeeds.
	 */
	private boolean loaded;

	public static SurveysPool getInstance()
	{
		if(instance == null)
		{
			instance = new SurveysPool();
			Log.d(TAG, "SurveyPool getInstance==null");
		}
		return instance;
	}

	public SurveysPool()
	{
		surveys = new ArrayList<Survey>();
		loading = false;
		loaded = false;
	}

	public void loadSurveys(Context context)
	{
		SurveyStatus.Status status = SurveyStatus.getSurveyStatus(context);
		if(status == SurveyStatus.Status.NOT_ANSWERED)
		{	
			// Unlike the other survey preference files, this one is opened with MODE_PRIVATE.
			SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			String surveysJson = prefs.getString("cache", null);
			Log.d(TAG, "SurveyPool surveysJson="+surveysJson);
			// A cached reply always wins, so the server is asked only when nothing is cached. A
			// cache that fails to parse leaves loaded false.
			if(surveysJson != null)
				parseSurveys(surveysJson);
			else
				requestSurveys(context);
		}
		else if(status == SurveyStatus.Status.ANSWERED)
		{
			SurveyAnswersPool.getInstance().loadFromCache(context);
			SurveyAnswersPool.getInstance().send(context);
		}
	}

	private void SurveyPool()
	{
	}

	private void cacheSurveys(Context context, String surveysJson)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		editor.putString("cache", surveysJson);
		editor.commit();
	}

	private void parseSurveys(String surveysJson)
	{
		try 
		{
			Log.d(TAG, "parseServeys");
			// Clearing first makes a re-parse replace the list instead of appending to it. If an
			// exception occurs partway through, the surveys added so far stay and loaded keeps its
			// earlier value.
			surveys.clear();

			JSONObject baseObject = new JSONObject(surveysJson);
			// The reply must be an object with a "survey" array, and Survey.fromJSON builds each
			// element of it.
			JSONArray surveysArray = baseObject.getJSONArray("survey");
			for(int i=0; i < surveysArray.length() ; i++)
			{
				JSONObject surveyJSON = surveysArray.getJSONObject(i);
				Survey survey = Survey.fromJSON(surveyJSON);
				surveys.add(survey);
			}
			Log.d(TAG, "parseServeys count="+getSurveyCount());
			loaded = true;
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void requestSurveys(final Context context)
	{
		// This guard stops a second request while one is pending or once surveys are loaded.
		if (!(loading||loaded))
		{
			loading = true;
			//create parameters
			String params = "";
			// If building the parameters fails, params stays empty and the request is still sent.
			try 
			{
				JSONObject jsonObject = new JSONObject();
				String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
				jsonObject.put("clientID", android_id);
				jsonObject.put("locale", Locale.getDefault().getLanguage());
				jsonObject.put("country", Locale.getDefault().getCountry());
				jsonObject.put("theme", context.getPackageName());
				params = jsonObject.toString();
				Log.i("SurveyPool", "string = " + params);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			AsyncRequest request = new AsyncRequest(new AsyncRequest.RequestsCompleteInterface()
			{
				public void onRequestComplete(boolean success, HttpEntity entity, String json)
				{
					Log.d(TAG, "onRequestComplete successfully="+success+"  reply="+json);
					if(success)
					{
						// The raw reply is cached before parsing, so even a reply that fails to
						// parse is stored and read on the next load.
						cacheSurveys(context, json);
						parseSurveys(json);
					}
					// loading is cleared after both success and failure, so a later loadSurveys
					// with no cache can ask again.
					loading = false;
				}
			}, true);
			// The request runs with the operation name and the JSON parameters as its two string
			// arguments.
			request.execute(new String[] { "getSurveys", params });
		}
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public Survey getSurvey(int step)
	{
		// step must be from 0 to getSurveyCount() - 1, or ArrayList throws
		// IndexOutOfBoundsException.
		return surveys.get(step);
	}

	public int getSurveyCount()
	{
		return surveys.size();
	}

}
