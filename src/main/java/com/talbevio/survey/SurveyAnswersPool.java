/*
 * Holds survey answers in memory in one shared instance, mirrors them to shared preferences and
 * uploads them as a single JSON request. The answer dialog adds an answer and then calls
 * cacheAnswers, which rewrites every held answer under index-based keys; loadFromCache rebuilds
 * the list from those keys. send serializes device details together with all answers and hands
 * them to AsyncRequest. The loading flag and the SENT survey status keep a second upload from
 * starting while one is in progress or after one has succeeded.
 */
package com.talbevio.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.talbevio.launcher.categories.AsyncRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyAnswersPool {
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher.surveyAnswersPool";

    private ArrayList<SurveyAnswer> surveyAnswers = new ArrayList<SurveyAnswer>();


    /**
     * Set while an upload is in flight and cleared in the request callback, whether or not the
     * upload succeeded.
     */
    boolean loading = false;

    private static SurveyAnswersPool instance = null;

    /**
     * Created lazily on first use, with no synchronization.
     */
    public static SurveyAnswersPool getInstance() {
        if (instance == null) {
            instance = new SurveyAnswersPool();
            Log.d("SurveyAnswersPool", "getInstance==null");
        }
        return instance;
    }

    public void addSurveyAnswer(SurveyAnswer surveyAnswer) {
        surveyAnswers.add(surveyAnswer);
    }

    public void cacheAnswers(Context context) {
        SharedPreferences.Editor sharedPreferencesEdit = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY,
                Context.MODE_MULTI_PROCESS).edit();

        Log.d("SurveyAnswersPool", "setSurveyStatus");
        // Key layout is count, then surveyAnswer{i}_id, _message, _answers_size and _answers_{j};
        // for example, the second answer's first value is stored as surveyAnswer1_answers_0.
        sharedPreferencesEdit.putInt("count", surveyAnswers.size());
        for (int i = 0; i < surveyAnswers.size(); i++) {
            SurveyAnswer surveyAnswer = surveyAnswers.get(i);
            String pref = "surveyAnswer" + i + "_";
            sharedPreferencesEdit.putString(pref + "id", surveyAnswer.surveyID);
            sharedPreferencesEdit.putString(pref + "message", surveyAnswer.message);

            int size = surveyAnswer.answers.size();
            sharedPreferencesEdit.putInt(pref + "answers_size", size);
            for (int j = 0; j < size; j++) {
                sharedPreferencesEdit.putString(pref + "answers_" + j, surveyAnswer.answers.get(j));
            }
        }
        sharedPreferencesEdit.commit();
    }

    public void loadFromCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY,
                Context.MODE_MULTI_PROCESS);

        Log.d("SurveyAnswersPool", "loadFromCache");
        // Clearing first makes the stored list replace what is in memory instead of adding to it.
        // A missing count yields an empty list, and missing strings read back as empty.
        surveyAnswers.clear();
        int count = sharedPreferences.getInt("count", 0);
        for (int i = 0; i < count; i++) {
            SurveyAnswer surveyAnswer = new SurveyAnswer();
            String pref = "surveyAnswer" + i + "_";
            surveyAnswer.surveyID = sharedPreferences.getString(pref + "id", "");
            surveyAnswer.message = sharedPreferences.getString(pref + "message", "");

            int size = sharedPreferences.getInt(pref + "answers_size", 0);
            for (int j = 0; j < size; j++) {
                String answerID = sharedPreferences.getString(pref + "answers_" + j, "");
                surveyAnswer.answers.add(answerID);
            }
            surveyAnswers.add(surveyAnswer);
        }
    }

    public void send(final Context context) {


        // Upload is skipped when there are no answers, when a request is already running, or once
        // a previous send has succeeded.
        if (surveyAnswers.size() == 0)
            return;
        if (loading)
            return;
        if (SurveyStatus.getSurveyStatus(context) == SurveyStatus.Status.SENT)
            return;
        loading = true;

        // If building the JSON throws, this stays empty and the request still goes out with an
        // empty body.
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("clientID", android_id);
            jsonObject.put("locale", Locale.getDefault().getLanguage());
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("ttc", Build.MANUFACTURER);
            jsonObject.put("device", Build.MODEL);
            jsonObject.put("os", android.os.Build.VERSION.SDK_INT);
            jsonObject.put("theme", context.getPackageName());


            JSONArray jsonSurveyArray = new JSONArray();
            for (int i = 0; i < surveyAnswers.size(); i++) {
                SurveyAnswer surveyAnswer = surveyAnswers.get(i);

                JSONObject jsonSurvey = new JSONObject();

                jsonSurvey.put("surveyID", surveyAnswer.surveyID);
                jsonSurvey.put("message", surveyAnswer.message);
                JSONArray jsonSurveyAnswer = new JSONArray();
                for (int j = 0; j < surveyAnswer.answers.size(); j++) {
                    String answersID = surveyAnswer.answers.get(j);
                    jsonSurveyAnswer.put(answersID);
                }

                jsonSurvey.put("answers", jsonSurveyAnswer);
                jsonSurveyArray.put(jsonSurvey);
            }

            jsonObject.put("surveys", jsonSurveyArray);

            result = jsonObject.toString();
            Log.i("SurveyAnswersPool", "string = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }


        AsyncRequest asyncRequest = new AsyncRequest(new AsyncRequest.RequestsCompleteInterface() {
            @Override
            public void onRequestComplete(final boolean successfully, final HttpEntity httpEntity, final String reply) {
                Log.d("SurveyAnswersPool", "onRequestComplete successfully=" + successfully);
                // Only a successful upload sets the SENT status, so after a failure a later send
                // call will try again with the same answers.
                if (successfully) {
                    SurveyStatus.setSurveyStatus(context, SurveyStatus.Status.SENT);
                }
                loading = false;
            }
        }, true);

        asyncRequest.execute(new String[]{"sendSurvey", result});

    }

}
