/*
 * Runs the launcher's first-run welcome screen. A boolean resource chooses between a plain layout
 * and a paged permission layout, and their buttons are found through resource-name strings.
 * onCreate records that the welcome was shown, may assign a random A/B/C bucket, builds the
 * content via initContent and starts background music, which onPause, onResume and onDestroy then
 * pause, resume and stop. Leaving goes through buttonClick: it writes wallpaper flags, picks a
 * lock-screen value from the bucket and overlay permission, may start the tutorial service, resets
 * the default launcher and finishes. The waitPermission flag makes onResume run buttonClick after
 * a permission request.
 */
package com.talbevio.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.ResourcesUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.talbevio.Utils;
import com.talbevio.analytics.TrackingHelper;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.PermissionController;
import com.talbevio.launcher.R;
import com.talbevio.settings.CommonLauncher;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.talbevio.tutorial.Tutorial;
import com.talbevio.tutorial.TutorialViewService1;
import com.talbevio.views.AdjustableImageView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Random;

public class WelcomeScreen extends Activity {
    private static final String TAG = "WelcomeScreen";
    /**
     * Last orientation seen; onConfigurationChanged compares against it to decide whether the
     * layout must be inflated again.
     */
    private int orientation;
    /**
     * Set true just before the runtime permission request; once true, every later onResume runs
     * buttonClick instead of resuming music, and nothing in this class sets it back to false.
     */
    private boolean waitPermission = false;

    /**
     * Request code matched in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 12354;
    /**
     * The dialog is not cancelable, so its single button, which finishes the activity, is the only
     * way to close it; the message is the string resource looked up by name.
     */
    private void showAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.application_name));
        alertDialogBuilder.setMessage(ResourcesUtils.getStringResId(this, "theme_already_applied")).setCancelable(false).setPositiveButton("close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Caches the current orientation into the field; it must run before the first configuration
     * change so comparisons start from the real value.
     */
    private void setCurrentOrientation(){
        orientation = getResources().getConfiguration().orientation;
    }

    private int getCurrentOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the overlay request code are considered; the result code is logged for
        // diagnosis.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            Log.d(TAG, "onActivityResult resultCode=" + resultCode + "  requestCode=" + requestCode);
            if (!android.provider.Settings.canDrawOverlays(this)) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        Log.i(TAG, "newConfig.orientation=" + newConfig.orientation);
        Log.i(TAG, "ORIENTATION=" + orientation);
        // True only when the orientation really differs from the cached one, e.g. portrait to
        // landscape; a change that keeps the orientation passes false, and initContent(false) does
        // nothing.
        boolean changedOrientation = false;
        if(orientation != newConfig.orientation){
            changedOrientation = true;
            orientation = newConfig.orientation;
        }
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            boolean landscapeAvail = ScreenScaleHelper.getInstance().landscapeAvail();
            Log.i(TAG, "ORIENTATION_LANDSCAPE landscapeAvail=" + landscapeAvail);
            if(landscapeAvail){
                initContent(changedOrientation);
                super.onConfigurationChanged(newConfig);
            }else{
                // Landscape layouts are unavailable, so the screen is forced back to portrait
                // without inflating; the cache already holds landscape, so the following portrait
                // change counts as a change and inflates the portrait layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onConfigurationChanged(newConfig);
            }
        }else{
            initContent(changedOrientation);
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.isMyLauncherDefault(this)) {
        }
        Log.i(TAG, "TAG");


        // Trigger A/B testing system
        if (getResources().getBoolean(R.bool.support_a_b_testing)) {

            SharedPreferences prefs = Settings.getSharedPrefs(this);

            // -1 means no bucket stored yet; only then is one drawn, so each install keeps one
            // bucket across launches.
            int abTest = prefs.getInt("SETTING_A_B_OPTION",-1);

            if(abTest  == - 1) {
                SharedPreferences.Editor edit = prefs.edit();
                // random from A,B ,C
                int testing = new Random().nextInt(3);
                switch (testing) {
                    case 0:
                        Log.i(TAG, "Testing = A");
                        break;
                    case 1:
                        Log.i(TAG, "Testing = B");
                        break;
                    case 2:
                        Log.i(TAG, "Testing = C");
                        break;
                }
                // Committed synchronously; buttonClick later reads this value, and any bucket of 1
                // or more disables the default lock screen.
                edit.putInt("SETTING_A_B_OPTION",testing);
                edit.commit();
            }
        }


        ResolutionFileResolver.getInstance().setContext(this);
        // The first-launch event fires only while ShownWelcome is unset, and the flag is set right
        // below, so it is tracked once until these prefs are cleared.
        if(!getSharedPreferences("LauncherCustomPrefs",Context.MODE_MULTI_PROCESS).getBoolean("ShownWelcome",false)) {
            TrackingHelper.firstLaunchWelcomeShown(this);
        }
        // This editor is opened here but committed only after the setup check; the check uses its
        // own editor, which commits itself.
        SharedPreferences.Editor editor = getSharedPreferences("LauncherCustomPrefs",Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("ShownWelcome", true);

        if (!Utils.isMyLauncherDefault(this)){
            // When the launcher is not the default and the stored setup step equals 5, a flag is
            // stored so the wallpaper chooser is shown again.
            int value = getSharedPreferences("SetupLogic",Context.MODE_MULTI_PROCESS).getInt("SetupStep", 0);
            if(value == 5){
                getSharedPreferences("LauncherCustomPrefs",Context.MODE_MULTI_PROCESS).edit().putBoolean("ShowChooseWallpaperAgain", true).commit();
            }

        }

        editor.commit();
        setCurrentOrientation();
        // Passing true forces the first inflation and listener wiring.
        initContent(true);
        MediaPlayerManager.createSound(this, SoundsType.BACKGOUND_MUSIC);
        // Status and navigation bar tinting is toggled by a resource, with both colours also taken
        // from resources.
        if (getResources().getBoolean(R.bool.tint_usage)) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.tint_top_color));
            tintManager.setNavigationBarTintColor(getResources().getColor(R.color.tint_bottom_color));
        }

    }


    /**
     * Returns false so the touch is not consumed and the click listener still fires.
     */
    View.OnTouchListener buttonTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    /**
     * Main exit path. It is also called with a null view from the permission callback and from
     * onResume, so it must never use its view argument.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences prefs = getSharedPreferences("LauncherCustomPrefs",Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            // Both wallpaper flags are committed synchronously before finish, so they are stored
            // when the activity goes away.
            editor.putBoolean("ShouldSetWallpaper", true);
            editor.putBoolean("ShouldForceUpdateWallpaper", true);
            editor.commit();

            // Lock-screen choice: the resource default is kept for bucket 0 or when no bucket is
            // stored (-1), and buckets 1 and 2 override it to -1; e.g. stored 2 gives -1.
            int default_lockscreen = getResources().getInteger(R.integer.default_lockscreen);

            if (getResources().getBoolean(R.bool.support_a_b_testing)) {
                SharedPreferences settingsPrefs = Settings.getSharedPrefs(WelcomeScreen.this);
                int abOption = settingsPrefs.getInt("SETTING_A_B_OPTION", -1);
                if (abOption >= 1) {
                    default_lockscreen = -1;
                }
            }
            Settings.setLockSreen(getBaseContext(), default_lockscreen);

            Log.d(TAG,"canDrawOverlays-1");
            // Without overlay permission the lock screen is forced to -1 whatever was chosen
            // above; with it the tutorial is flagged and its service started.
            if (!PermissionController.getInstance().hasOverlayPermission(WelcomeScreen.this)) {
                Settings.setLockSreen(getBaseContext(), -1);
            }else {
                Tutorial.needStartTutorial(getBaseContext());
                Intent i = new Intent(getBaseContext(), TutorialViewService1.class);
                getBaseContext().startService(i);
            }

            MediaPlayerManager.playSound(WelcomeScreen.this, SoundsType.BUTTON);
            CommonLauncher.resetDefaultLauncher(getApplicationContext());
            finish();
        }
    };



    /**
     * Opens the terms page: the URL comes from a string resource looked up by name, and nothing
     * opens when it is null.
     */
    View.OnClickListener aggrementClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "agreementView click");
            TrackingHelper.firstLaunchTermsAndConditions(WelcomeScreen.this);

            String aggrUrl = ResourcesUtils.getResStringByStrId(WelcomeScreen.this,"welcome_scr_agreement_url");
            if(aggrUrl !=null) {
                if (!aggrUrl.startsWith("http://") && !aggrUrl.startsWith("https://"))
                    aggrUrl = "http://" + aggrUrl;
                Log.i(TAG, "agreementView url=" + aggrUrl);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aggrUrl));
                startActivity(browserIntent);
            }
        }
    };

    /**
     * The string resources button_close and button_terms hold names of view id resources; each
     * view is wired only if its name is non-empty, resolves to a positive id and exists in the
     * current layout, and otherwise it is silently skipped.
     */
    private void initClick(){

        String button_close_res = ResourcesUtils.getResStringByStrId(this, "button_close");
        if(button_close_res !=null && !button_close_res.isEmpty()) {
            int resBtn = ResourcesUtils.getResId(this, button_close_res);
            if(resBtn>0){
                View sweetButton = findViewById(resBtn);
                if(sweetButton!=null){
                    sweetButton.setClickable(true);
                    sweetButton.setOnClickListener(buttonClick);
                    sweetButton.setOnTouchListener(buttonTouch);
                }
            }
        }

        String button_terms_res = ResourcesUtils.getResStringByStrId(this,"button_terms");

        if(button_terms_res !=null && !button_terms_res.isEmpty()) {
            int aggrViewId = ResourcesUtils.getResId(this, button_terms_res);
            if(aggrViewId>0){
                View agreementView = findViewById(aggrViewId);
                if(agreementView!=null){
                    agreementView.setClickable(true);
                    agreementView.setOnClickListener(aggrementClick);
                }
            }
        }


    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: 10 dips at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    private int dipsToPixels(int dips) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Returns the shorter side of the full display (getRealSize includes system bars), so the
     * result is the portrait width in either orientation: 1920x1080 gives 1080.
     */
    private int getScreenWidth() {
        int screenWidht;
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        screenWidht = size.x;
        if(size.x > size.y){
            screenWidht = size.y;
        }
        return screenWidht;
    }


    private void initPermissionClick() {
        PermissionController.getInstance().init(this);
        // The background view is found by name, and this method assumes it exists and has a
        // drawable; a missing one makes the next lines throw.
        final AdjustableImageView bg = (AdjustableImageView) findViewById(ResourcesUtils.getResId(this, "welcome_permission_bg"));
        Drawable drawable = bg.getDrawable();
        int imageWidth = drawable.getIntrinsicWidth();
        int screenWidth = getScreenWidth();
        // the part of the background wider than the screen is scrolled in on "next"
        final int margin = Math.max(imageWidth - screenWidth, 0);
        FrameLayout.LayoutParams  layoutParams = (FrameLayout.LayoutParams) bg.getLayoutParams();
        // A negative right margin lets the background extend past the right edge by that many
        // pixels, keeping the hidden part ready to slide in.
        layoutParams.rightMargin = -margin;
        bg.setLayoutParams(layoutParams);

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        ImageButton nextButton = (ImageButton) findViewById(ResourcesUtils.getResId(this,"welcome_next"));
        if(nextButton!=null){
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipper.showNext();
                    // Slides the background left by margin over one second; setFillAfter keeps it
                    // at the end position, and every click starts again from 0.
                    TranslateAnimation mover = new TranslateAnimation(0,-margin, 0, 0);
                    mover.setInterpolator(new AccelerateDecelerateInterpolator());
                    mover.setDuration(1000);
                    mover.setFillAfter(true);

                    bg.startAnimation(mover);
                }
            });
        }

        ImageButton startButton = (ImageButton) findViewById(ResourcesUtils.getResId(this,"welcome_start"));
        if(startButton!=null){
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // API 23 and above need runtime permissions; waitPermission is set before the
                    // request, so a later onResume also calls buttonClick, and the granted
                    // callback calls it too.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        String[] permissions = {
                                Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.READ_SMS,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.CAMERA,
                        };
                        Log.i(TAG, "requestPermisssion ");
                        waitPermission = true;
                        PermissionController.getInstance().requestPermission(permissions, new PermissionController.onPermissionGrantedInterface() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                Log.i(TAG, "requestPermisssion onPermissionGranted");
                                buttonClick.onClick(null);
                            }
                        });

                    }else{
                        // Below API 23 permissions are granted at install, so the exit path runs
                        // at once.
                        buttonClick.onClick(null);
                    }
                }
            });
        }


        // Terms view is wired the same way as in initClick.
        String button_terms_res = ResourcesUtils.getResStringByStrId(this,"button_terms");

        if(button_terms_res !=null && !button_terms_res.isEmpty()) {
            int aggrViewId = ResourcesUtils.getResId(this, button_terms_res);
            if(aggrViewId>0){
                View agreementView = findViewById(aggrViewId);
                if(agreementView!=null){
                    agreementView.setClickable(true);
                    agreementView.setOnClickListener(aggrementClick);
                }
            }
        }



        String button_close_res = ResourcesUtils.getResStringByStrId(this, "button_close");
        if(button_close_res !=null && !button_close_res.isEmpty()) {
            int resBtn = ResourcesUtils.getResId(this, button_close_res);
            if(resBtn>0){
                View sweetButton = findViewById(resBtn);
                if(sweetButton!=null){
                    sweetButton.setClickable(true);
                    // In this layout the close view only reads the background's image matrix and
                    // does not finish; the start button carries the exit path.
                    sweetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdjustableImageView bg = (AdjustableImageView) findViewById(R.id.welcome_permission_bg);

                            bg.getImageMatrix();
                        }
                    });
                    sweetButton.setOnTouchListener(buttonTouch);
                }
            }
        }

    }

    /**
     * setContentView replaces every view, so margins and listeners set earlier are lost; that is
     * why inflation and wiring always happen together here. Both read the same boolean resource,
     * so the layout and its wiring match.
     */
    private void initContent(boolean shouldInit) {
        if(shouldInit){

            int resId;

            if (getResources().getBoolean(R.bool.use_welcome_permission)) {
                resId=ResourcesUtils.getLayoutResId(this, "welcome_permission_screen");
            } else {
                resId=ResourcesUtils.getLayoutResId(this, "welcome_screen");
            }

            setContentView(resId);

            if (getResources().getBoolean(R.bool.use_welcome_permission)) {
                initPermissionClick();
            } else {
                initClick();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "welcomwscreen onPause");
        // Pauses the music created in onCreate while the screen is hidden.
        MediaPlayerManager.pauseMP(this, SoundsType.BACKGOUND_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "welcomwscreen onResume");
        // After a permission request, resuming runs the exit path instead of the music and
        // orientation handling.
        if(waitPermission){
            buttonClick.onClick(null);
        }else {
            MediaPlayerManager.resumeMP(this, SoundsType.BACKGOUND_MUSIC);
            // The activity may resume already in landscape, so availability is checked again here
            // and portrait is forced if landscape layouts are missing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean landscapeAvail = ScreenScaleHelper.getInstance().landscapeAvail();
                Log.i(TAG, "ORIENTATION_LANDSCAPE landscapeAvail=" + landscapeAvail);
                if (!landscapeAvail) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "welcomwscreen onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "welcomwscreen onDestroy");
        // Stops the background music created in onCreate.
        MediaPlayerManager.stopSound(this, SoundsType.BACKGOUND_MUSIC);
    }
}
