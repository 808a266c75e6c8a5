package com.talbevio.lockscreen;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

/**
 * The missed calls and unread SMS that the lock screen's message bar shows.
 */
public class LockScreenNotifications {
    private static final String TAG = "LockScreenNotifications";
    private static LockScreenNotifications sInstance;

    public static LockScreenNotifications getInstance() {
        if (sInstance == null) {
            sInstance = new LockScreenNotifications();
        }
        return sInstance;
    }

    public int getCountMissedCalls() {
        return count(CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1");
    }

    public int getCountMissedSms() {
        return count(Uri.parse("content://sms/inbox"), "read=0");
    }

    private int count(Uri uri, String selection) {
        try {
            Cursor cursor = LockScreenManager.getInstance(null).getContext().getContentResolver()
                    .query(uri, null, selection, null, null);
            if (cursor == null) return 0;
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to read " + uri);
            return 0;
        }
    }
}
