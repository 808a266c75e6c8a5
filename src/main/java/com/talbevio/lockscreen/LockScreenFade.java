/*
 * Service that shows and hides a full-screen dimming overlay (LockScreenOverlayFade) in response
 * to broadcasts. onCreate registers a receiver for ACTION_CLOSE, ACTION_ADDFADE and screen-on.
 * ACTION_ADDFADE adds the overlay window on first use and makes it visible, ACTION_CLOSE makes it
 * invisible, and screen-on hides it 7 seconds later. After it is added, the window is only toggled
 * between visible and invisible; onDestroy unregisters the receiver.
 */
package com.talbevio.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talbevio.Utils;

public class LockScreenFade extends Service {
    public static final String ACTION_CLOSE = "com.airtheme.LockScreenFade.close";
    public static final String ACTION_ADDFADE = "com.airtheme.LockScreenFade.addfade";
    /**
     * True once the overlay window has been added to the WindowManager; later addFade calls only
     * make it visible.
     */
    private boolean mAdded;
    LockScreenFadeBroadcastReceiver mReceiver;
    View mOverlayView;
    WindowManager.LayoutParams mOverlayViewParam;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class LockScreenFadeBroadcastReceiver extends BroadcastReceiver {
        private final LockScreenFade mListener;

        LockScreenFadeBroadcastReceiver(LockScreenFade listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CLOSE)) {
                if (mListener != null) {
                    mListener.removeFade();
                }
            }
            else if  (intent.getAction().equals(ACTION_ADDFADE)) {
                if (mListener != null) {
                    mListener.addFade();
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){

                Log.e("ACTION_SCREEN_ON", "ACTION_SCREEN_ON in service2");
                // Each screen-on queues its own delayed removeFade on this thread's Looper, so an
                // overlay shown within those 7000 ms is hidden when it fires.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.e("ACTION_SCREEN_ON", "ACTION_SCREEN_ON in service3");
                        if (mListener != null) {
                            mListener.removeFade();
                        }
                    }
                }, 7000);
            }
        }

    }

    public void addFade(){
        if (!mAdded) {
            // System dialog window that is fullscreen, takes no touches so input reaches the
            // windows beneath, and dims what is behind it, with a translucent pixel format.
            mOverlayViewParam = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);
            WindowManager mWindowManager = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);
            mOverlayView = new LockScreenOverlayFade(getBaseContext());
            Point point_xy = new Point();
            Display defaultDisplay = mWindowManager.getDefaultDisplay();
            Point screenSize = new Point();
            defaultDisplay.getRealSize(screenSize);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;
            // Width and height are fixed at 2000 by 3000 pixels, anchored top-left, with the
            // window held in portrait.
            mOverlayViewParam.width = 2000;
            mOverlayViewParam.height = 3000;

            mOverlayViewParam.gravity = Gravity.TOP | Gravity.LEFT;
            mOverlayViewParam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mWindowManager.addView(mOverlayView, mOverlayViewParam);
            mAdded = true;
        }
        // Runs on every call, so an overlay already added and hidden by removeFade is shown again.
        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.VISIBLE);
        }
    }

    public void removeFade(){
        // Hides the window without removing it; does nothing until addFade has added it.
        if (mOverlayView != null && mOverlayView.getParent() != null && mAdded){
            mOverlayView.setVisibility(View.INVISIBLE);

        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        filter.addAction(ACTION_ADDFADE);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mReceiver = new LockScreenFadeBroadcastReceiver(this);
        // Paired with unregisterReceiver in onDestroy.
        Utils.registerNotExportedReceiver(this, mReceiver, filter);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

}
