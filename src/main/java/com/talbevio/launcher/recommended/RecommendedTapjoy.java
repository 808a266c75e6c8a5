/*
 * Builds the query parameters for an offers request on a worker thread and hands them to a
 * callback. Values come from string resources, the platform advertising-ID client, the secure
 * Android ID, package info and a stored random user number. A SHA-256 verifier joins the app id,
 * device id, timestamp and a key from resources, so the server can check the sent fields against
 * it. Lookups that fail return the text "error" instead of throwing.
 */
package com.talbevio.launcher.recommended;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.talbevio.launcher.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendedTapjoy {


    public static void prepareRequestString(final Context context, final PreparedRequest listener) {
        // A new thread is used because the advertising-ID lookup blocks and the library refuses
        // calls on the main thread; the listener is therefore invoked off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> pairs = new ArrayList<>();

                pairs.add(new BasicNameValuePair("json", "1"));

                pairs.add(new BasicNameValuePair("app_id", getAppId(context)));
                pairs.add(new BasicNameValuePair("advertising_id", getAdvertisingId(context)));
                pairs.add(new BasicNameValuePair("publisher_user_id", getPublisherUserId(context)));
                pairs.add(new BasicNameValuePair("library_version", "server"));


                // Read once and reused so the timestamp field and the one inside the verifier are
                // identical; calling getTimeStamp twice could cross a second boundary.
                String timestamp = getTimeStamp();

                pairs.add(new BasicNameValuePair("timestamp", timestamp));

                String verifierString = getAppId(context) + ":" + getDeviceId(context) + ":" + timestamp + ":" + getSecretKey(context);
                pairs.add(new BasicNameValuePair("verifier", getHash(verifierString)));

                pairs.add(new BasicNameValuePair("device_type", "android"));
                pairs.add(new BasicNameValuePair("sdk_type", "offers"));

                pairs.add(new BasicNameValuePair("app_version", getAppVersion(context)));
                pairs.add(new BasicNameValuePair("os_version", getOsVersion()));

                pairs.add(new BasicNameValuePair("currency_id", getAppId(context)));

                pairs.add(new BasicNameValuePair("platform", "android"));
                pairs.add(new BasicNameValuePair("country_code", "US"));

                pairs.add(new BasicNameValuePair("max", "25"));



                Log.d("Tapjoy", "pairs=" + pairs);

                // With a null listener the list is still built and logged, then dropped.
                if (listener != null)
                    listener.onPrepared(pairs);

            }
        }).start();
    }

    public static String getHash(String data)
    {
        MessageDigest messageDigest = null;
        String ret;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            byte[] byteArray = messageDigest.digest(data.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteArray.length; ++i) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // keeping zero padding: byte 0x0A gives 266, "10a", then "0a"; byte -1 masks to
                // 255, gives "1ff", then "ff". A SHA-256 digest yields 64 characters.
                sb.append(Integer.toString((byteArray[i] & 0xFF) + 0x100, 16).substring(1));
            }
            ret = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            ret = "error";
        }
        return ret;
    }

    public static String getHost(Context context)
    {

        return context.getResources().getString(R.string.tapjoy_server_url);
    }

    public static String getAppId(Context context)
    {

        return context.getResources().getString(R.string.tapjoy_app_id);
    }

    public static String getAdvertisingId(Context context)
    {
        String ret;
        try {
            // Fails when the service is unavailable or when called on the main thread; any such
            // failure becomes "error".
            ret = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = "error";
        }
        return ret;
    }

    public static String getTimeStamp()
    {
        // Whole seconds since the epoch; integer division truncates, so 1234567 ms gives "1234".
        return  (Long.valueOf(System.currentTimeMillis() / 1000l)).toString();
    }

    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    public static String getSecretKey(Context context)
    {
        return context.getResources().getString(R.string.tapjoy_secret_key);
    }

    public static String getAppVersion(Context context)
    {
        String ret;
        try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = pInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = "error";
        }
        return ret;
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguageCode()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getPublisherUserId(Context context)
    {
        SharedPreferences prefs = com.talbevio.settings.Settings.getSharedPrefs(context);
        // The random default applies only when nothing is stored; writing it back at once persists
        // it on the first call, so later calls return the same id. commit writes synchronously on
        // the calling thread.
        long value = prefs.getLong("PublisherUserId", new Random().nextLong());
        prefs.edit().putLong("PublisherUserId", value).commit();
        return String.valueOf(value);
    }

    /**
     * Receives the finished parameter list once all lookups are done, on the worker thread.
     */
    public interface PreparedRequest
    {
        void onPrepared(List<NameValuePair> pairs);
    }
}
