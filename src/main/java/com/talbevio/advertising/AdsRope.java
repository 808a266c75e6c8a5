/*
 * Implements a pull-down rope that reveals a full-screen news panel. The panel waits above the
 * screen, with its top margin at minus its own height, and a drag on the rope handle pulls it
 * down; a pull past a threshold slides it fully into view. Every position change goes through the
 * panel's top margin. One java.util.Timer drives it: its 12 ms ticks post work to the UI thread,
 * and the flags movingUp, movingDown and movingAds pick what each tick does. When idle, a 20
 * second timer makes the rope bounce up and back twice.
 */
package com.talbevio.advertising;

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

    private View rootLayout;
    /**
     * Handle the user drags; a press outside its bounds is ignored.
     */
    private View rope;
    /**
     * Panel moved through its top margin; movePos and setPos cast its layout params to
     * LinearLayout params.
     */
    private View layoutAds;
    private AdsScreen layoutAdsBase;

    /**
     * The timer task checks movingUp first, so it wins if set together with another flag.
     */
    private boolean movingUp;
    private boolean movingDown;
    private boolean movingAds;

    /**
     * Touch y at the press on the rope; the drag offset is measured from it.
     */
    private float startY;
    /**
     * Speeds are pixels per 12 ms tick. A phase started by startMovingTimer begins at 8 and grows
     * by 1.5 each tick (8, 9.5, 11...). Once a phase ends, speed drops to minSpeed and stays
     * there, because values at or below minSpeed are pinned.
     */
    private float startSpeed = 8;
    private float minSpeed = 5;
    private float incSpeed = 1.5f;
    private float speed = 3;

    /**
     * 0 for the first bounce and 0.2 for the second; a nonzero value lowers the bounce peak and
     * ends the bounce cycle when the rope returns to rest.
     */
    private float rollbackStep = 0;
    /**
     * Full display height, set on first layout; zero before that.
     */
    private int layoutAdsHeight;

    private boolean adsShown;

    /**
     * Replaced rather than reused, since a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();

    public boolean isAdsShown() {
        return adsShown;
    }

    public void setAdsShown(boolean adsShown) {
        this.adsShown = adsShown;
        // Tell launcher whether ads are visible
        Launcher.getInstance().setAdsVisible(adsShown);
    }

    public AdsRope(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootLayout = inflater.inflate(R.layout.ads_rope, null);

        rope = rootLayout.findViewById(R.id.layoutRope);
        layoutAds = rootLayout.findViewById(R.id.layoutAds);
        layoutAdsBase = (AdsScreen)rootLayout.findViewById(R.id.layoutAdsBase);
        addView(rootLayout);

        // Runs once, after the first layout pass, because the listener removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // gets called after layout has been done but before display so we can get the height then hide the view
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Set real size
                Point p = new Point();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealSize(p);

                // The panel is stretched to the real display size, and that height becomes the
                // hidden offset.
                ViewGroup.LayoutParams layoutParams = layoutAds.getLayoutParams();
                layoutParams.width = p.x;
                layoutParams.height = p.y;
                layoutAds.setLayoutParams(layoutParams);
                layoutAdsHeight = layoutParams.height;

                // If ads were already marked shown, the panel is placed in view; otherwise it is
                // parked above the screen and the idle bounce is scheduled.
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

    /**
     * Starts the upward animation from wherever the panel is. It climbs to the bounce peak above
     * the hidden position, then the usual bounce sequence returns it to rest and schedules the
     * idle timer.
     */
    public void close() {
        Log.d(TAG, "close");
        speed = minSpeed;
        rollbackStep = 0;
        movingUp = true;
        setAdsShown(false);
        startMovingTimer();

        // New analytics session
        TrackingHelper.startSession(getContext());
    }

    /**
     * The rope stays visible only while the news list is non-empty. Visibility is set at once from
     * the current list, and set again on the UI thread when the update listener reports back.
     */
    public void checkLoad() {
        // Get new news now
        NewsLibrary.getInstance().setUpdateListener(new NewsLibrary.UpdateListener() {
            @Override
            public void onUpdated(boolean result) {
                // Update view from UI thread
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisible();
                    }
                });

            }
        });
        NewsLibrary.getInstance().updateNewses();
        updateVisible();
    }

    private void updateVisible() {
        if(NewsLibrary.getInstance().getNewses().size()>0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Ignored while the panel is already sliding in. Otherwise it restarts the timer, refreshes
     * the panel, requests fresh news and starts the slide toward top margin 0, which ends by
     * marking ads shown.
     */
    public void show() {
        if (!movingAds) {
            Log.d(TAG, "show");
            if(timer != null) {
                timer.cancel();
                timer = new Timer();
            }

            // New analytics session
            TrackingHelper.startNewsSession(getContext());

            layoutAdsBase.update();

            NewsLibrary.getInstance().updateNewses();

            movingAds = true;
            startMovingTimer();
        }
    }

    /**
     * Force show ads with already downloaded content
     */
    public void forceShow() {
        // Stops tick and idle tasks alike and clears every phase flag, so no new tick moves the
        // panel; the margin jumps straight to 0.
        timer.cancel();
        layoutAdsBase.update();
        movingAds = false;
        movingUp = false;
        movingDown = false;
        setAdsShown(true);
        setPos(0);
    }

    /**
     * Adds shift to the top margin and clamps it. A given minY is a floor and maxY is then
     * ignored; otherwise maxY is a ceiling. Returns true only when the clamp applied, which the
     * timer takes as the end of a phase. Example: margin -1990, shift -12, minY -2020 gives -2002
     * and false. The int cast truncates fractional speeds such as 9.5.
     */
    private boolean movePos(float shift, Integer minY, Integer maxY) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutAds.getLayoutParams();
        int val = (int)(layoutParams.topMargin + shift);

        boolean ret = false;
        if (minY!=null) {
            if (val < minY) {
                val = minY;
                ret = true;
            }
        } else {
            if (maxY!=null) {
                if (val > maxY) {
                    val = maxY;
                    ret = true;
                }
            }
        }

        layoutParams.setMargins(layoutParams.leftMargin, val, layoutParams.rightMargin, layoutParams.bottomMargin);
        layoutAds.setLayoutParams(layoutParams);
        return ret;
    }

    private void setPos(float y) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutAds.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, (int)y, layoutParams.rightMargin, layoutParams.bottomMargin);
        layoutAds.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no further events of that gesture arrive here.
        if (movingAds || isAdsShown()) return false;

        float x = event.getX();
        float y = event.getY();

        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            // A gesture starts only on a press strictly inside the rope's bounds. It cancels any
            // animation or idle timer so the drag alone sets the position.
            if ((x>rope.getX()) && (x<(rope.getX()+rope.getWidth())) && (y>rope.getY()) && (y<(rope.getY()+rope.getHeight()))) {
                movingUp = false;
                movingDown = false;
                startY = y;
                timer.cancel();
            } else {
                return false;
            }
        } else if (event.getAction()==MotionEvent.ACTION_MOVE) {
            // Upward drags count as no movement. A drag deeper than 80% of the rope height (160 px
            // for a 200 px rope) opens the panel instead of following the finger.
            float yShift = y-startY;
            if (yShift<0) {
                yShift = 0;
            } else if (yShift > endTranslationY()) {
                TrackingHelper.feedRopePulled(getContext());
                show();
                return true;
            }

            setPos(startTranslationY() + yShift);
            invalidate();

        } else if (event.getAction()==MotionEvent.ACTION_UP) {

            // On release the rope springs back up to the bounce peak, then down to rest, then
            // through the second bounce.
            movingUp = true;
            startMovingTimer();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Restarts the 12 ms tick at starting speed with the first bounce; the zero delay makes the
     * first tick run at once.
     */
    private void startMovingTimer() {
        speed = startSpeed;
        rollbackStep = 0;

        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTaskRope(), 0, 12);
    }

    /**
     * After 20 idle seconds the task starts the bounce. It cancels its own timer first, so it
     * fires once per idle period, and the finished bounce calls this method again.
     */
    private void startIdleTimer() {
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // the rope's timer and motion belong to the UI thread
                Activity myActivity = (Activity)getContext();
                myActivity.runOnUiThread(new Runnable() {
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

    /**
     * Top margin that keeps the panel just above the screen.
     */
    private int startTranslationY() {
        return -layoutAdsHeight;
    }

    /**
     * Highest bounce point, half a rope height beyond the hidden position.
     */
    private float rollabackMinTranslationY() {
        return -rope.getHeight() * 0.5f + startTranslationY();
    }

    private float endTranslationY() {
        return rope.getHeight() * 0.8f;
    }

    /**
     * Weighted average of the bounce peak and the rest position; larger steps bring the peak
     * nearer rest. Example: panel 1920, rope 200. Step 0 gives -2020, and step 0.2 gives (-2020 -
     * 384) / 1.2, truncated to -2003.
     */
    private int rollbackTranslationY(float step) {
        return (int)((rollabackMinTranslationY() + startTranslationY() * step) / (1 + step));
    }

    /**
     * Runs on the Timer's background thread and only posts work to the UI thread, where the shared
     * fields and layout params change. Upward motion stops at the current bounce peak; downward
     * motion stops at rest, or at 0 when revealing the panel.
     */
    class TimerTaskRope extends TimerTask {
        public void run(){

            if (movingUp) {
                Activity myActivity = (Activity)getContext();
                myActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        int minTranyY = rollbackTranslationY(rollbackStep);
                        boolean onEnd = movePos(-speed, minTranyY, null);
                        if (speed<=minSpeed) {
                            speed = minSpeed;
                        } else {
                            speed += incSpeed;
                        }

                        // Reaching the peak turns the motion downward at minimum speed.
                        if (onEnd) {
                            movingUp = false;
                            movingDown = true;
                            speed = minSpeed;
                        }
                        invalidate();

                    }
                });
            } else if (movingDown || movingAds) {
                Activity myActivity = (Activity)getContext();
                myActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (speed<=minSpeed) {
                            speed = minSpeed;
                        } else {
                            speed += incSpeed;
                        }

                        if (movingDown) {
                            boolean onEnd = movePos(speed, null, startTranslationY());
                            if (onEnd) {
                                movingUp = true;
                                movingDown = false;
                                speed = minSpeed;
                                // The first return to rest starts a smaller second bounce; the
                                // second return ends the cycle and waits for the idle timer.
                                if (rollbackStep == 0) {
                                    rollbackStep = 0.2f;
                                } else {
                                    movingUp = false;
                                    startIdleTimer();
                                }
                            }
                        } else if (movingAds) {
                            // The reveal ends at top margin 0, where ads are flagged shown and the
                            // ticks stop.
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
