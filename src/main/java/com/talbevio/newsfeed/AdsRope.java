/*
 * Pulls a full-screen news panel down from above the screen by a rope handle, and bounces the rope
 * while the panel is hidden. The panel's position is its top margin: minus its height when hidden,
 * zero when shown. Touches drag it, a 12 ms timer task animates it through the movingUp,
 * movingDown and movingAds flags, and a 20 s idle timer restarts the bounce. Timer work is posted
 * to the UI thread, so the context must be an Activity.
 */
package com.talbevio.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.feedpresso.NewsLibrary;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdsRope extends FrameLayout {

    private static String TAG = "AdsRope";
    /**
     * Y of the ACTION_DOWN on the rope; drag offsets are measured from it.
     */
    private float startY;
    /**
     * A cancelled Timer cannot schedule again, so each restart cancels this one and makes a new
     * one.
     */
    private Timer timer;
    /**
     * movingUp lifts the panel to the bounce limit, movingDown lowers it to hidden, movingAds
     * lowers it to shown; the timer task checks movingUp first.
     */
    private boolean movingUp, movingDown, movingAds;
    private boolean adsShown;
    /**
     * Speeds are pixels per 12 ms tick; starting at 8, above minSpeed, a phase accelerates 9.5,
     * 11, and so on, while once reset to minSpeed it stays at 5.
     */
    private float startSpeed = 8;
    private float minSpeed = 5;
    private float incSpeed = 1.5f;
    private float speed = 3;
    /**
     * 0 for the first bounce, 0.2 for the second, smaller one.
     */
    private float rollbackStep = 0;
    private View ropeLayout;
    private View rope, layoutAds;
    private AdsScreen layoutAdsBase;
    /**
     * Set on first layout; until then it is 0, so startTranslationY is 0 too.
     */
    private int layoutAdsHeight;

    public AdsRope(final Context context, AttributeSet attrs) {
        super(context, attrs);
        timer = new Timer();
        LayoutInflater inflater = LayoutInflater.from(context);
        ropeLayout = inflater.inflate(R.layout.ads_rope, null);

        rope = ropeLayout.findViewById(R.id.layoutRope);
        layoutAds = ropeLayout.findViewById(R.id.layoutAds);
        layoutAdsBase = (AdsScreen)ropeLayout.findViewById(R.id.layoutAdsBase);
        addView(ropeLayout);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the sizing run on the first layout only.
                AdsRope.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Point realSize = new Point();
                WindowManager wm = (WindowManager) AdsRope.this.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getRealSize(realSize);

                ViewGroup.LayoutParams params = layoutAds.getLayoutParams();
                params.width = realSize.x;
                params.height = realSize.y;

                layoutAds.setLayoutParams(params);
                layoutAdsHeight = params.height;

                // A shown panel stays at zero; otherwise it is parked one panel height up and the
                // idle bounce is armed.
                if (adsShown) {
                    setPos(0);
                    invalidate();
                } else {
                    setPos(startTranslationY());
                    invalidate();
                    startIdleTimer();
                }
            }
        });
    }

    public boolean isAdsShown() {
        return adsShown;
    }

    public void setAdsShown(boolean shown) {
        adsShown = shown;
        Launcher.getInstance().setAdsVisible(adsShown);
    }

    /**
     * Lifts the panel from where it is to the first bounce limit, then lets it fall to hidden and
     * bounce once more before going idle; the loader is emptied and a new tracking session starts.
     */
    public void close() {
        Log.d(TAG, "close");

        speed = minSpeed;
        rollbackStep = 0;
        movingUp = true;
        setAdsShown(false);
        startMovingTimer();
        ItemLoader.clear();
        TrackingHelper.startSession(getContext());
    }

    /**
     * Listener callbacks are posted to the launcher's UI thread; the direct call applies the
     * current list at once.
     */
    public void checkLoad() {
        NewsLibrary.getInstance(getContext()).setUpdateListener(new NewsLibrary.UpdateListener() {
            @Override
            public void onUpdated(boolean updated) {
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisible();
                    }
                });
            }
        });
        NewsLibrary.getInstance(getContext()).updateNewses();
        updateVisible();
    }

    /**
     * An empty news list hides the whole rope.
     */
    private void updateVisible() {
        if (NewsLibrary.getInstance(getContext()).getNewses().size() > 0)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }

    /**
     * Cancels the running timer without starting another; the ACTION_UP handler starts the moving
     * timer next, which with movingAds set lowers the panel to zero.
     */
    public void show() {
        Log.d(TAG, "show");

        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }
        TrackingHelper.startNewsSession(getContext());
        layoutAdsBase.update();
        NewsLibrary.getInstance(getContext()).updateNewses();
        movingAds = true;
        ItemLoader.next();
    }

    /**
     * Jumps to shown with no animation: timer cancelled, flags cleared, margin zero.
     */
    public void forceShow() {
        timer.cancel();
        layoutAdsBase.force();
        ItemLoader.next();
        movingUp = false;
        movingDown = false;
        movingAds = false;
        setAdsShown(true);
        setPos(0);
    }

    /**
     * Clamps against one bound only: minTranslationY when non-null, else maxTranslationY. Returns
     * true when the clamp applied, which ends a phase. Example: margin -1900, y -9.5, min -2020
     * gives (int) -1909.5 = -1909 and false.
     */
    private boolean movePos(float y, Integer minTranslationY, Integer maxTranslationY) {
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)layoutAds.getLayoutParams());
        int top = (int)(params.topMargin + y);
        boolean onEnd = false;
        if (minTranslationY != null) {
            int minValTranslation = minTranslationY;
            if (top < minValTranslation) {
                onEnd = true;
                top = minValTranslation;
            }
        } else if (maxTranslationY != null) {
            int maxValTranslation = maxTranslationY;
            if (top > maxValTranslation) {
                onEnd = true;
                top = maxValTranslation;
            }
        }
        params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin);
        layoutAds.setLayoutParams(params);
        return onEnd;
    }

    private void setPos(float y) {
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)layoutAds.getLayoutParams());
        params.setMargins(params.leftMargin, (int) y, params.rightMargin, params.bottomMargin);
        layoutAds.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent=" + event.getAction() + " adsShown=" + adsShown + " movingUp=" + movingUp + " movingDown=" + movingDown + "  movingAds=" + movingAds);

        float touchX = event.getX();
        float touchY = event.getY();

        // Only a press inside the rope's bounds starts a drag, stopping motion and returning true
        // so later MOVE and UP events arrive here; other presses return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchX > rope.getX() && touchX < rope.getX() + rope.getWidth() &&
                    touchY > rope.getY() && touchY < rope.getY() + rope.getHeight()) {
                movingUp = false;
                movingDown = false;
                startY = touchY;
                timer.cancel();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Upward drags clamp to zero so the panel never rises above hidden. Pulling farther
            // than the rope's height arms movingAds, pulling back below disarms it, and exactly
            // equal leaves it unchanged.
            float deltaY = touchY - startY;
            if (deltaY < 0) {
                deltaY = 0;
            } else if (deltaY > endTranslationY()) {
                if (!movingAds) {
                    movingAds = true;
                }
            } else if (deltaY  < endTranslationY()) {
                movingAds = false;
            }

            setPos(startTranslationY() + deltaY);
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release past the threshold opens the panel; otherwise it bounces from where it was
            // dropped and falls back to hidden.
            if (movingAds) {
                show();
                startMovingTimer();
                return true;
            } else {
                movingUp = true;
                movingAds = false;
                startMovingTimer();
            }
            return true;
        }
        return false;

    }

    /**
     * Resets speed and the bounce count, then ticks every 12 ms starting now.
     */
    private void startMovingTimer() {
        speed = startSpeed;
        rollbackStep = 0;
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTaskRope(), 0, 12);
    }

    /**
     * Fires after 20 s and every 20 s after; on the UI thread it ends itself and starts a
     * two-bounce sequence.
     */
    private void startIdleTimer() {
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // the rope's timer and motion belong to the UI thread
                Activity mainActivity = (Activity) getContext();
                mainActivity.runOnUiThread( new Runnable() {
                    public void run() {
                        timer.cancel();
                        movingUp = true;
                        startMovingTimer();
                    }
                });
            }
        }, 20000, 20000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the launcher is gone: its timer would otherwise keep moving the rope and hold the view
        timer.cancel();
    }

    private int startTranslationY()
    {
        return -layoutAdsHeight;
    }

    /**
     * First bounce limit: half a rope height above hidden.
     */
    private float rollabackMinTranslationY()
    {
        return startTranslationY() + (-rope.getHeight() * 0.5f);
    }

    /**
     * Drag distance past which a release opens the panel.
     */
    private float endTranslationY()
    {
        return rope.getHeight();
    }

    /**
     * Averages the first bounce limit and the hidden position, weighted 1 to step. Panel 1920,
     * rope 200: step 0 gives -2020, step 0.2 gives (-2020 - 384) / 1.2 = -2003, an 83 px bounce
     * instead of 100.
     */
    private int rollbackTranslationY(float step)
    {
        return (int)( ( rollabackMinTranslationY() + startTranslationY() * step ) / (1 + step) );
    }

    /**
     * Reads the flags on the timer thread and moves on the UI thread. A first fall to hidden sets
     * rollbackStep to 0.2 and goes up again; the second fall stops and arms the idle timer.
     * Opening ends at zero, marks ads shown and cancels the timer.
     */
    class TimerTaskRope extends TimerTask {

        @Override
        public void run() {
            if (movingUp) {
                Activity mainActivity = (Activity) getContext();
                mainActivity.runOnUiThread( new Runnable() {
                    public void run() {
                        int minValTranslation = rollbackTranslationY(rollbackStep);
                        boolean onEnd = movePos(-speed, minValTranslation, null);
                        if (speed <= minSpeed) speed = minSpeed;
                        else {
                            speed += incSpeed;
                        }
                        if (onEnd) {
                            movingUp = false;
                            movingDown = true;
                            speed = minSpeed;
                        }

                        invalidate();
                    }
                });
            } else if (movingDown || movingAds) {
                Activity mainActivity = (Activity) getContext();
                mainActivity.runOnUiThread( new Runnable() {
                    public void run() {
                        if (speed <= minSpeed) speed = minSpeed;
                        else {
                            speed += incSpeed;
                        }
                        if (movingDown) {
                            boolean onEnd = movePos(speed, null, startTranslationY());
                            if (onEnd) {
                                movingUp = true;
                                movingDown = false;
                                speed = minSpeed;

                                if (rollbackStep == 0)
                                    rollbackStep = 0.2f;
                                else {
                                    movingUp = false;
                                    startIdleTimer();
                                }
                            }
                        } else if (movingAds) {
                            boolean onEnd = movePos(speed, null, 0);
                            if (onEnd) {
                                movingAds = false;
                                movingDown = false;
                                movingUp = false;
                                setAdsShown(true);
                                timer.cancel();
                            }
                        }

                        invalidate();
                    }
                });
            }
        }
    }
}
