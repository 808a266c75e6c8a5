/*
 * Runs a timed, two-stage popup that offers to unlock a wallpaper in exchange for watching an
 * AppLovin video ad. show() reads timestamps from Settings to decide whether to only record the
 * first visit, show the first popup, or show the final popup. A "Yes" choice clears one lock flag
 * at once and starts an ad for another wallpaper id. That id is unlocked and applied only if the
 * ad reports that it was fully watched. The nested fragment builds a non-cancelable
 * WallpaperDialog whose background image swings sideways until it is closed.
 */
package com.talbevio.wallpaper;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class WallpaperPopup {

    /**
     * One shared instance, created on the first getInstance call and reused after that.
     */
    private static WallpaperPopup mInstance = null;
    private Context mContext;

    public WallpaperPopup(Context context) {
        mContext = context;
    }

    /**
     * Each call replaces the stored context, so later work uses the latest caller's context.
     * runVideo casts it to Launcher, so the ad path needs a Launcher here.
     */
    public static WallpaperPopup getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new WallpaperPopup(context);
        } else {
            mInstance.mContext = context;
        }

        return mInstance;
    }

    /**
     * Takes the title at position id in theme_ages_titles and stores false under "VungleLock" plus
     * that title. An id past the end of the array throws. commit() writes synchronously.
     */
    private void unlockWallpaper(int id) {
        String[] titles = mContext.getResources().getStringArray(R.array.theme_ages_titles);
        SharedPreferences prefs = mContext.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("VungleLock"+titles[id], false).commit();
    }

    /**
     * A live id goes to WallpaperSetter.switchTheme. A static id is sent as a
     * LAUNCHER_SET_WALLPAPER broadcast carrying the id and this package name, and whichever
     * receiver picks it up applies it.
     */
    private void setWallpaper(int id, boolean isLive) {
        if(isLive) {
            WallpaperSetter.switchTheme(mContext, id);
        } else {
            Intent intent = new Intent();

            intent.setAction("LAUNCHER_SET_WALLPAPER");
            intent.putExtra("WallpaperType", "STATIC");
            intent.putExtra("WallpaperID", id);
            intent.putExtra("PackageName", mContext.getPackageName());

            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Set by the playback listener and read by the display listener. It lives on the shared
     * instance, so it carries over between runVideo calls.
     */
    boolean isFullyWatched = false;

    /**
     * 1000*60*60 = 3,600,000 ms. The 12-hour value, 43,200,000 ms, also stays within int range
     * before it is widened to long.
     */
    final long FIRST_TIME = 1000*60*60;         // 60 min
    final long SECOND_TIME = 1000*60*60*12;     // 12 hours
    private void runVideo(final int id) {

        // Reset so a result left over from an earlier ad cannot grant this unlock.
        isFullyWatched = false;

        final AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(mContext), (Launcher)mContext);
        adDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                // Detaching the listener stops later playback events on this dialog from changing
                // the flag.
                adDialog.setAdVideoPlaybackListener(null);
                isFullyWatched = fullyWatched;
            }
        });
        adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {}

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.d("Popup", "isWatched="+isFullyWatched);
                // Cleared before applying, so a repeated hidden event does not unlock or apply the
                // wallpaper twice.
                if(isFullyWatched) {
                    isFullyWatched = false;

                    // The reward is applied the same way as the wallpaper currently in use, live
                    // or static.
                    boolean isLive = (Launcher.mWallpaperType == Launcher.WallpaperType.LIVE);

                    Launcher.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    unlockWallpaper(id);
                    setWallpaper(id, isLive);
                }
            }
        });

        adDialog.show();
    }

    /**
     * Trace: the first call, while the first time is 0, only stores now. Later calls show popup
     * one once more than 3,600,000 ms have passed since then. Calls after that show popup two once
     * more than 43,200,000 ms have passed since popup one was stamped. Once the complete flag is
     * set, nothing shows again.
     */
    public void show() {

        if(Settings.getWallpaperPopupComplete(mContext)) return;
        if(!WallpaperHelper.isOurWallpaper()) return;

        if (Settings.getFirstPopupTime(mContext) == 0) {
            Settings.setFirstPopupTime(mContext, System.currentTimeMillis());
            // Explicitly marks the sequence as unfinished on the very first visit.
            Settings.setWallpaperPopupComplete(mContext, false);
        } else if(Settings.getSecondPopupTime(mContext) == 0) {
            if(System.currentTimeMillis() - Settings.getFirstPopupTime(mContext) > FIRST_TIME) {
                DialogListener yesListener = new DialogListener() {
                    @Override
                    public void onClick() {
                        // Completing before the ad runs means declining or abandoning the ad does
                        // not bring the popup back. Id 0 is unlocked at once, while id 2 depends
                        // on the ad.
                        Settings.setWallpaperPopupComplete(mContext, true);
                        TrackingHelper.popupAction(mContext, "Yes 1st");
                        unlockWallpaper(0);
                        runVideo(2);
                    }
                };
                DialogListener noListener = new DialogListener() {
                    @Override
                    public void onClick() {
                        TrackingHelper.popupAction(mContext, "Later");
                    }
                };

                TrackingHelper.popupShow(mContext, true);
                // Stamping here makes this branch run only once, and the 12-hour wait counts from
                // this moment.
                Settings.setSecondPopupTime(mContext, System.currentTimeMillis());
                WallpaperDialogFragment fragmentDialog = new WallpaperDialogFragment();
                fragmentDialog.yesListener = yesListener;
                fragmentDialog.noListener = noListener;
                fragmentDialog.bgResId = R.drawable.to_unlock_bg3;
                // Shown through Launcher.getInstance(), not mContext, so a Launcher must exist.
                fragmentDialog.show(Launcher.getInstance().getFragmentManager(), "1st");

            }
        } else if(System.currentTimeMillis() - Settings.getSecondPopupTime(mContext) > SECOND_TIME) {
            DialogListener yesListener = new DialogListener() {
                @Override
                public void onClick() {
                    Settings.setWallpaperPopupComplete(mContext, true);
                    TrackingHelper.popupAction(mContext, "Yes 2nd");
                    unlockWallpaper(0);
                    // Same flow as the first popup, but id 1 is the wallpaper unlocked through the
                    // ad.
                    runVideo(1);
                }
            };
            DialogListener noListener = new DialogListener() {
                @Override
                public void onClick() {
                    TrackingHelper.popupAction(mContext, "No");
                }
            };

            TrackingHelper.popupShow(mContext, false);
            // Marked complete as soon as it is shown, so "No" also ends the sequence for good.
            Settings.setWallpaperPopupComplete(mContext, true);
            WallpaperDialogFragment fragmentDialog = new WallpaperDialogFragment();
            fragmentDialog.yesListener = yesListener;
            fragmentDialog.noListener = noListener;
            fragmentDialog.bgResId = R.drawable.to_unlock_bg2;
            fragmentDialog.show(Launcher.getInstance().getFragmentManager(), "2nd");
        }
    }


    static interface DialogListener {
        public void onClick();
    }

    /**
     * These are plain fields, not Bundle arguments. They must be assigned before show() and exist
     * only on this fragment object.
     */
    public static class WallpaperDialogFragment extends DialogFragment {

        int bgResId;
        DialogListener yesListener;
        DialogListener noListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // bg is looked up in the dialog constructor, so setBackground is only valid after
            // construction.
            WallpaperDialog dialog = new WallpaperDialog(Launcher.getInstance());
            dialog.setBtnYesListener(yesListener);
            dialog.setBackBtnListener(noListener);
            dialog.setBackground(bgResId);

            return dialog;
        }
    }

    /**
     * Transparent-window dialog with a back button and a yes button. Each button dismisses the
     * dialog first and then calls its listener, if one is set.
     */
    public static class WallpaperDialog extends Dialog {

        DialogListener backBtnListener;
        DialogListener btnYesListener;
        ImageView bg;

        public WallpaperDialog(Context context) {
            super(context, R.style.wallpaper_popup);
            // A window feature must be requested before setContentView, or the call fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.wallpaper_unlock_popup);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            ImageButton backBtn = (ImageButton) findViewById(R.id.btnBack);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the popup is already closing when the
                    // listener starts work such as showing the ad.
                    dismiss();
                    if(backBtnListener != null) {
                        backBtnListener.onClick();
                    }
                }
            });

            Button btnYes = (Button) findViewById(R.id.buttonYes);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if(btnYesListener != null) {
                        btnYesListener.onClick();
                    }
                }
            });

            bg = (ImageView) findViewById(R.id.popup_background);

            // background swings left and right endlessly
            final TranslateAnimation right = new TranslateAnimation(0,dipsToPixels(-20), 0, 0);
            // The two animations restart each other in onAnimationEnd. "right" slides from 0 to
            // -20dp and "left" slides back. Each lasts 3000 ms with an anticipate-overshoot
            // tension of 0.5.
            final TranslateAnimation left = new TranslateAnimation(dipsToPixels(-20), 0, 0, 0);
            right.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
            right.setDuration(3000);
            right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation before starting its partner keeps only one
                    // animation attached to bg.
                    bg.clearAnimation();
                    bg.startAnimation(left);
                }
            });

            left.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
            left.setDuration(3000);
            left.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    bg.clearAnimation();
                    bg.startAnimation(right);
                }
            });

            bg.startAnimation(right);
            // Touches outside the dialog no longer close it. The back key is handled separately in
            // onBackPressed.
            setCancelable(false);
        }

        /**
         * The view's layout params must be MarginLayoutParams, or the cast throws. The new margin
         * takes effect on the next layout pass.
         */
        private void setLeftMargin(View view, int leftMarginInDips) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            layoutParams.leftMargin = dipsToPixels(leftMarginInDips);
            view.requestLayout();
        }

        private void setRightMargin(View view, int rightMarginInDips) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            layoutParams.rightMargin = dipsToPixels(rightMarginInDips);
            view.requestLayout();
        }

        /**
         * Adds 0.5 and then truncates. This rounds positive values to the nearest pixel, but
         * truncation moves negative values toward zero: -20dp at density 2.0 gives (int)(-39.5) =
         * -39.
         */
        private int dipsToPixels(int dips) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (dips * scale + 0.5f);
            return pixels;
        }



        public void setBackBtnListener(DialogListener listener) {
            backBtnListener = listener;
        }
        public void setBtnYesListener(DialogListener listener) {
            btnYesListener = listener;
        }

        /**
         * Replaces the image under the running swing animation. The animation itself is
         * unaffected.
         */
        public void setBackground(int resID) {
            bg.setImageResource(resID);
        }

        /**
         * Overriding replaces the default back handling, so back still closes the dialog despite
         * setCancelable(false). It then behaves exactly like the back button.
         */
        @Override
        public void onBackPressed() {
            dismiss();
            if(backBtnListener != null) {
                backBtnListener.onClick();
            }
        }

    }

}
