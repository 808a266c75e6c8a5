package com.talbevio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talbevio.candycrushsoda.lockscreens.CCSSLockScreenPattern;
import com.talbevio.candycrushsoda.lockscreens.CCSSLockScreenSwipe;
import com.talbevio.settings.Settings;
import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Shows the lock screen of the type chosen in the settings (0 swipe, 1 pattern, -1 none) full screen over the
 * launcher, and closes it on unlock: then the next type chosen in the settings applies, and the listener hears
 * the resulting type.
 */
public class LockScreenManager {
    private static final String TAG = "LockScreenManager";

    public interface OnChangeLockScreenTypeInterface {
        void onChangeLockScreenType(int type);
    }

    private static LockScreenManager sInstance;

    private final Context mContext;
    private OnChangeLockScreenTypeInterface mListener;
    private LockScreenActivity mActivity;

    private LockScreenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static LockScreenManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LockScreenManager(context);
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnChangeLockScreenListener(OnChangeLockScreenTypeInterface listener) {
        mListener = listener;
    }

    public void openLockScreen() {
        Log.i(TAG, "openLockScreen type=" + Settings.getLockSreen(mContext));
        if (Settings.getLockSreen(mContext) != -1) {
            mContext.startActivity(new Intent(mContext, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    LockScreenAdapter createAdapter() {
        return Settings.getLockSreen(mContext) == 1 ? new CCSSLockScreenPattern() : new CCSSLockScreenSwipe();
    }

    public void onScreenLockInited() {
        Log.i(TAG, "onScreenLockInited");
    }

    // called on the libGDX thread
    public void onCloseLockScreen() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Settings.setLockSreen(mContext, Settings.getNextLockScreenType(mContext));
                Settings.deleteNextLockScreenType(mContext);
                if (mActivity != null) {
                    mActivity.finish();
                    mActivity = null;
                }
                if (mListener != null) {
                    mListener.onChangeLockScreenType(Settings.getLockSreen(mContext));
                }
            }
        });
    }

    /** The lock screen's window: a libGDX view of the theme's lock screen adapter. */
    public static class LockScreenActivity extends AndroidApplication {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getInstance(this).mActivity = this;
            initialize(sInstance.createAdapter());
        }

        @Override
        public void onBackPressed() {
            // the back key goes to the lock screen's components
        }
    }
}
