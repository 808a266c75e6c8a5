/*
 * Builds the lock-screen settings page: a list of theme-defined lock screens backed by
 * LockScreenAdapter, plus a footer row for the system's own lock screen. onCreateView reads
 * integer IDs and thumbnail file names from the current theme and loads the thumbnails from theme
 * assets. It then wires the footer before attaching the adapter. The footer and adapter share
 * state through callbacks: the adapter runs the footer's Runnables and cancel listener, and the
 * footer tells the adapter which position is applied, with -1 standing for the system lock screen.
 */
package com.talbevio.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DPIUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.PermissionController;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.lockscreen.LockScreenReceiver;
import com.talbevio.settings.Settings;
import com.talbevio.settings.adapters.LockScreenAdapter;
import com.talbevio.tmanager.ThemeManager;

import java.io.InputStream;
import java.util.ArrayList;

public class SettingsScreenLockFragment extends Fragment {

    LockScreenAdapter lockScreenAdapter;
    private int DEFAULT_LOCK_SCREEN = -1;

    /**
     * Created in onCreateView and passed to the adapter. setSelected(true, ...) removes every
     * callback and message queued on it, so work posted there is dropped once the footer shows the
     * system lock screen as applied.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("settings", "onCreateView");
        View rootView = inflater.inflate(R.layout.launcher_settings_dialog_theme_screen_lock, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textViewNotice);
        // The notice is visible only while the overlay permission is missing.
        boolean hasOverlay = PermissionController.getInstance().hasOverlayPermission(getActivity());
        if (hasOverlay) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        ListView listView = (ListView)rootView.findViewById(R.id.lvLockScreen);
        handler = new Handler();

        int[] screenLocksRaw = ThemeManager.getInstance(getActivity()).getThemeIntegerArray("settings_screenlock_lockscreen_list");
        // The theme's int[] is boxed into an Integer[] one element at a time because the adapter
        // takes an object array. An empty theme list gives an empty adapter, which the footer
        // treats as having no custom lock screens.
        Integer screenLocks[] = new Integer[screenLocksRaw.length];
        for (int i = 0; i < screenLocksRaw.length; i++) {
            screenLocks[i] = screenLocksRaw[i];
        }

        
        // IDs and thumbnails come from two separate theme arrays, so they line up only by order. A
        // thumbnail that fails to load is left out rather than replaced, which shifts the ones
        // after it.
        lockScreenAdapter = new LockScreenAdapter(getActivity(), handler, screenLocks, loadScreenLockDrawables());



        addListViewFooter(listView, lockScreenAdapter); //Item нужно добавить в список до вызова setAdapter

        listView.setAdapter(lockScreenAdapter);
        

        return rootView;
    }

      /**
       * Builds the footer row that stands for the system lock screen and links it to the adapter.
       * The adapter must already be built, because its getCount() decides whether the row starts
       * as applied. The row's click handler, the adapter's cancel listener and the two Runnables
       * handed to the adapter all update this one apply label.
       */
      private void addListViewFooter(ListView listView,  final LockScreenAdapter lockScreenAdapter) {

          final View footerView = getActivity().getLayoutInflater().inflate(R.layout.launcher_settings_item_screen_lock, null, false);
          Resources resources = getActivity().getResources();
          SharedPreferences sharedPref = getActivity().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
          sharedPref.edit();
          final Drawable appliedBackground = resources.getDrawable(R.drawable.ic_applied);
          final Drawable touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
          // A 10 dp margin converted to pixels for this screen. setSelected always uses it as the
          // top margin, and uses it as the right margin only in the applied state.
          final int applyButtonMargin = DPIUtils.dpToPx(getActivity(), 10);

          final ImageView ivThumbnail = (ImageView)footerView.findViewById(R.id.ivThumbnail);
          final TextView tvTitle = (TextView)footerView.findViewById(R.id.tvTitle);
          final TextView description = (TextView)footerView.findViewById(R.id.tvDescription);
          final TextView tvApply = (TextView)footerView.findViewById(R.id.tvApply);
          View llDefaultScreenLock = footerView.findViewById(R.id.llScreenLock);
          View llThumbnailWithText = footerView.findViewById(R.id.llThumbnailWithText);

          final View icWarning = footerView.findViewById(R.id.icWarning);
          final View tvWarningDoubleLockScreen = footerView.findViewById(R.id.tvWarningDoubleLockScreen);
          // The double-lock-screen warning views come from the shared item layout and are always
          // hidden for this row.
          icWarning.setVisibility(View.GONE);
          tvWarningDoubleLockScreen.setVisibility(View.GONE);


          ivThumbnail.setImageResource(R.drawable.ic_lock_screen);
          tvTitle.setText(R.string.settings_screenlock_default_lock_screen);
          description.setText(R.string.settings_screenlock_default_lock_screen_description);

          llDefaultScreenLock.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  final Context context = getActivity();
                  // When the stored type is 1, -1 is only queued as the next type and the lock
                  // screen is opened. The listener then applies whatever type LockScreenManager
                  // reports, and opens the system chooser only if that type is -1. Any other
                  // stored type is replaced with -1 at once, and the chooser opens straight away.
                  int lastLockScreenType = Settings.getLockSreen(context);
                  if (lastLockScreenType == 1) {
                      Settings.setNextLockScreenType(context, -1);
                      LockScreenManager.getInstance(context).setOnChangeLockScreenListener(new LockScreenManager.OnChangeLockScreenTypeInterface() {
                          @Override
                          public void onChangeLockScreenType(int type) {
                              Log.e("123", "onChangeLockScreenType type="+type);
                              // The footer is marked applied whatever type is reported. Only the
                              // adapter's applied position follows the reported type.
                              lockScreenAdapter.setAppliedPosition(type);
                              setSelected(true, tvApply, appliedBackground, applyButtonMargin, llThumbnailWithText);
                              if (type == -1) {
                                  startLockScreenSettings();
                              }
                          }
                      });
                      LockScreenManager.getInstance(context).openLockScreen();
                  } else {
                      TrackingHelper.setNativeLockScreen(getActivity());
                      setSelected(true, tvApply, appliedBackground, applyButtonMargin, llThumbnailWithText);
                      lockScreenAdapter.setAppliedPosition(-1);
                      Settings.setLockSreen(getActivity(), -1);
                      startLockScreenSettings();
                  }

              }
          });


          // Example: with three theme lock screens and custom lock screens switched on in
          // Settings, the footer starts as touch-to-apply. With zero entries, or with the setting
          // off, it starts as applied.
          boolean hasCustomLockscreens = lockScreenAdapter.getCount() != 0;
          boolean customLockscreenEnabled = Settings.isUseLockSreen(getActivity());

          if ((!hasCustomLockscreens || !customLockscreenEnabled) || !hasCustomLockscreens) {
              setSelected(true, tvApply, appliedBackground, applyButtonMargin, llThumbnailWithText);
          }
          else {
              setSelected(false, tvApply, touchToApplyBackground, applyButtonMargin, llThumbnailWithText);
          }


          // Handed to the adapter to run later. It broadcasts add_lock_screen_action to
          // LockScreenReceiver and finishes the activity. The null check skips both once the
          // fragment is detached.
          Runnable updateLockscreenData = new Runnable() {
              @Override
              public void run() {
                  if (getActivity() != null) {
                      Intent intent = new Intent(getActivity(), LockScreenReceiver.class);
                      intent.setAction("add_lock_screen_action");
                      getActivity().sendBroadcast(intent);
                      getActivity().finish();
                  }
              }
          };

          // Also handed to the adapter; it shows the footer as not applied.
          Runnable updateLayout = new Runnable() {
              @Override
              public void run() {
                  setSelected(false, tvApply, touchToApplyBackground, applyButtonMargin, llThumbnailWithText);
              }
          };

          // When the adapter reports a cancelled pattern, the footer goes back to showing the
          // system lock screen as applied.
          lockScreenAdapter.setOnCancelPatternListerner(new LockScreenAdapter.OnCancelPatternInterface() {
              @Override
              public void onCancelPattern() {
                  setSelected(true, tvApply, appliedBackground, applyButtonMargin, llThumbnailWithText);

              }
          });
          lockScreenAdapter.setFooterRunnables(updateLockscreenData, updateLayout);
          listView.addFooterView(footerView);
      }

    /**
     * Tries the system ChooseLockGeneric screen by explicit class name. If startActivity throws,
     * for example because that activity does not exist on the device, it falls back to the general
     * system settings screen.
     */
    public void startLockScreenSettings() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    private void setSelected(final TextView tvApply, final Drawable background, final int applyButtonMargin, View llThumbnailWithText) {

        final int lastLockscreen = Settings.getLockSreen(getActivity());
        if (lastLockscreen == -1) {
        }


    }

    /**
     * Switches the footer label between two states. Applied shows a tick icon and sets the right
     * margin. Touch-to-apply shows no icon and sets no right margin. The row's selected state
     * mirrors the choice. Only the applied branch clears the handler's queue.
     */
    private void setSelected(boolean isSelected, final TextView tvApply, final Drawable background, final int applyButtonMargin, View llThumbnailWithText) {

        Log.i("settings","setSelected");

        if (isSelected) {
            tvApply.setBackground(background);
            tvApply.setText(R.string.settings_screenlock_control_status_applied);
            tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            setRightMargin(tvApply, applyButtonMargin, applyButtonMargin);
            llThumbnailWithText.setSelected(true);
            handler.removeCallbacksAndMessages(null);
        } else {
            tvApply.setBackground(background);
            tvApply.setText(R.string.settings_screenlock_control_status_touch_to_apply);
            tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(tvApply, applyButtonMargin, 0);
            llThumbnailWithText.setSelected(false);
        }
    }

    /**
     * Replaces all four margins: left and bottom become 0, and top and right take the given
     * values. The label's layout params must be RelativeLayout params, or the cast throws.
     */
    private void setRightMargin(TextView tvApply, int topMargin, int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvApply.getLayoutParams();
        params.setMargins(0, topMargin, margin, 0);
        tvApply.setLayoutParams(params);
    }

    /**
     * Reads thumbnail file names from the theme and opens each one under lockscreen_thumbnails in
     * the theme's assets. If that open fails, it retries in the subfolder for the current screen
     * density. A name that fails both ways is skipped, so the list can be shorter than the name
     * array. A null array gives an empty list.
     */
    private ArrayList<Drawable> loadScreenLockDrawables() {
        Context themeContext = ThemeManager.getInstance(getActivity()).getCurrentThemeContext();
        AssetManager assets = themeContext.getAssets();
        String[] screenLocksRaw = ThemeManager.getInstance(getActivity()).getThemeStringArray("settings_screenlock_lockscreen_bg_arr");

        ArrayList<Drawable> themeArrayList = new ArrayList<Drawable>();
        if (screenLocksRaw != null) {
            for (String lockTheme : screenLocksRaw) {
                try {
                    InputStream in = assets.open("lockscreen_thumbnails" + "/" + lockTheme);
                    Drawable drawable = Drawable.createFromStream(in, null);
                    in.close();
                    themeArrayList.add(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        InputStream in = assets.open("lockscreen_thumbnails" + "/" + ResolutionFileResolver.getInstance().getCurrentDPI().folder + "/" + lockTheme);
                        Drawable drawable = Drawable.createFromStream(in, null);
                        in.close();
                        themeArrayList.add(drawable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return themeArrayList;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("settings", "SettingsScreenLockFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("settings", "SettingsScreenLockFragment onResume");

        // The adapter is created in onCreateView, which runs before onResume, so it is not null
        // here.
        lockScreenAdapter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("settings", "SettingsScreenLockFragment onDestroy");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("settings", "SettingsScreenLockFragment onConfigurationChanged ");
        // Only landscape is acted on. In landscape, if ScreenScaleHelper reports that landscape is
        // not available, the activity is switched to portrait. Other orientations only log.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (ScreenScaleHelper.getInstance().landscapeAvail()) {
                super.onConfigurationChanged(newConfig);
            } else {
                // Force portrait mode by changing requested orientation
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onConfigurationChanged(newConfig);
            }
        }
    }
}
