/*
 * Backs a settings list in which each row offers one lock-screen type. The rows draw on parallel
 * arrays of IDs, thumbnails, themed titles and themed descriptions, all indexed by list position.
 * getView inflates or reuses a row and records its holder; updateView then binds the content and a
 * click handler, and updateButtonGui marks the row whose ID equals appliedPostion as applied.
 * Clicks read and write the stored lock type through Settings. When the pattern lock is involved,
 * they register a listener on LockScreenManager around openLockScreen, and in those paths the
 * applied marker changes only when the listener reports a type.
 */
package com.talbevio.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DPIUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.DisableDialog;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.PermissionController;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.lockscreen.LockScreenNative;
import com.talbevio.settings.Settings;
import com.talbevio.tmanager.ThemeManager;

import java.util.ArrayList;

/**
 * The list count comes from screenLocksID, while rows also index screenLockDrawable,
 * lockscreenTitles, lockscreenDescriptions and holders by the same position, so each of those must
 * be at least as long as screenLocksID.
 */
public class LockScreenAdapter extends ArrayAdapter<Integer> {
    /**
     * Tab index passed to Settings.setSettingsStartTab when the pattern lock is chosen from
     * another type.
     */
    private static final int PATTERN_POSITION = 1;
    private static final long DELAY = 1000;
    /**
     * Filled with one null per title in the constructor so that holders.set in getView works for
     * any position below the title count; a position at or past that count throws.
     */
    ArrayList<ViewHolder> holders = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final String[] lockscreenTitles;
    private final String[] lockscreenDescriptions;
    private Integer[] screenLocksID;
    private ArrayList<Drawable> screenLockDrawable;
    private final SharedPreferences sharedPreferences;
    private final Context context;
    private Runnable updateLayout;
    private Runnable footerRunnable;
    /**
     * Holds a lock-screen ID, not a row index: updateButtonGui compares it with
     * screenLocksID[position]. It is set from stored settings, from clicks, from LockScreenManager
     * callbacks and from setAppliedPosition.
     */
    private int appliedPostion;
    private Drawable appliedBackground;
    private Drawable touchToApplyBackground;
    /**
     * 10 dp in pixels, used by setRightMargin as the top margin of the apply label and as its
     * right margin on the applied row.
     */
    private int applyButtonMargin;
    private Handler handler;
    /**
     * Invoked when pattern setup, started by picking the pattern lock from another type, reports
     * type -1.
     */
    private OnCancelPatternInterface onCancelPatternListerner;

    public OnCancelPatternInterface getOnCancelPatternListerner() {
        return onCancelPatternListerner;
    }

    public void setOnCancelPatternListerner(OnCancelPatternInterface onCancelPatternListerner) {
        this.onCancelPatternListerner = onCancelPatternListerner;
    }

    /**
     * The ID array and the drawable list are stored as given and read by position on every bind.
     */
    public LockScreenAdapter(Context context, Handler handler, Integer[] screenLocksID, ArrayList<Drawable> screenLockDrawables) {
        super(context, R.layout.launcher_settings_item_screen_lock, screenLocksID);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.screenLocksID = screenLocksID;
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        this.screenLockDrawable = screenLockDrawables;
        ThemeManager.getInstance(context).getThemeInt("default_lockscreen");

        lockscreenTitles = ThemeManager.getInstance(context).getThemeStringArray(
                "settings_screenlock_lockscreen_title_arr");
        lockscreenDescriptions = ThemeManager.getInstance(context).getThemeStringArray(
                "settings_screenlock_lockscreen_description_arr");
        // Sizing holders by the title count, rather than by the ID count, sets the upper bound on
        // the positions getView can record.
        for (int i = 0; i < lockscreenTitles.length; i++) {
            this.holders.add(null);
        }

        // Starting from the stored lock type lets the first bind highlight the type already in
        // force.
        appliedPostion = Settings.getLockSreen(context);
        Resources resources = context.getResources();
        appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        applyButtonMargin = DPIUtils.dpToPx(context, 10);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.launcher_settings_item_screen_lock,
                    parent, false);
            initViewHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stores this row's holder at its position; a recycled holder can also remain stored under
        // the position it served before.
        holders.set(position, holder);

        updateView(position, holder);
        return convertView;
    }

    /**
     * Binds one row and replaces its click listener, because the listener captures position and
     * must follow the row's current position after recycling.
     */
    void updateView(final int position, ViewHolder holder) {
        Log.d("123", "updateView position=" + position +" screenLocksID="+screenLocksID[position]);
        holder.ivThumbnail.setImageDrawable(screenLockDrawable.get(position));
        holder.tvTitle.setText(lockscreenTitles[position]);
        holder.description.setText(lockscreenDescriptions[position]);
        holder.llScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without overlay permission, a click only requests it and changes no setting, so
                // the user must click again once permission is granted.
                if (!PermissionController.getInstance().hasOverlayPermission(getContext())) {
                    PermissionController.getInstance().requestOverlayPermission(getContext());
                    return;
                }
                int lastLockScreenType = Settings.getLockSreen(getContext());
                int lockScreenID = screenLocksID[position];
                // Clicking the type that is already stored always returns early; only ID 1
                // (pattern) opens the lock screen first.
                if (lastLockScreenType == lockScreenID) {
                    // re-selecting the pattern lock lets the user set a new pattern
                    if (lastLockScreenType == 1) {
                        Settings.setNextLockScreenType(getContext(), lockScreenID);
                        // The remake flag makes the callback below clear the flag instead of
                        // changing appliedPostion, so a redrawn pattern leaves the highlight as it
                        // is.
                        Settings.setRemakePattern(getContext());
                        LockScreenManager
                                .getInstance(getContext().getApplicationContext())
                                .setOnChangeLockScreenListener(
                                        new LockScreenManager
                                                .OnChangeLockScreenTypeInterface() {

                                            @Override
                                            public void onChangeLockScreenType(int type) {
                                                Log.e("123",
                                                        "onChangeLockScreenType type=" + type);

                                                if (Settings.isRemakePattern(getContext())) {
                                                    Settings.deleteRemakePattern(getContext());
                                                } else {
                                                    appliedPostion = type;
                                                    notifyDataSetChanged();
                                                }

                                            }
                                        });

                        LockScreenManager.getInstance(getContext().getApplicationContext()).openLockScreen();
                    }

                    return;
                }
                // Runs the host's layout update before any setting changes; it is skipped if
                // setFooterRunnables was never called.
                if (updateLayout != null)
                    updateLayout.run();
                Settings.isUseLockSreen(getContext());
                // Records the type that was in force before this change.
                Settings.setLastLockSreen(getContext(), lastLockScreenType);

                // Leaving the pattern lock queues the new type with setNextLockScreenType and does
                // not write it with setLockSreen here; the row is redrawn only when the listener
                // reports a type.
                if (lastLockScreenType == 1) {
                    Settings.setNextLockScreenType(getContext(), lockScreenID);
                    LockScreenManager.getInstance(getContext().getApplicationContext())
                            .setOnChangeLockScreenListener(
                                    new LockScreenManager.OnChangeLockScreenTypeInterface() {
                                        @Override
                                        public void onChangeLockScreenType(int type) {
                                            Log.e("123", "onChangeLockScreenType type=" + type);
                                            appliedPostion = type;
                                            notifyDataSetChanged();
                                        }

                                    });
                    LockScreenManager.getInstance(getContext().getApplicationContext()).openLockScreen();
                } else {

                    // Moving away from a non-pattern type stores the new choice at once, before
                    // the per-type handling.
                    Settings.setLockSreen(getContext(), lockScreenID);
                    switch (lockScreenID) {
                        case 0:
                            TrackingHelper.setSwipeLockScreen(getContext());
                            // ID 0 is marked applied immediately, without waiting for
                            // LockScreenManager.
                            appliedPostion = 0;
                            Log.i("Launcher", "lockerReAskDialog -" + 0);

                            showDisableDialog();

                            break;
                        case 1:
                            TrackingHelper.setPatternLockScreen(getContext());
                            // For ID 1, appliedPostion is left to the listener registered just
                            // after openLockScreen is called.
                            Settings.setFlagForNewPattern(getContext());
                            Settings.setSettingsStartTab(getContext(), PATTERN_POSITION);
                            LockScreenManager.getInstance(getContext()
                                    .getApplicationContext()).openLockScreen();

                            LockScreenManager
                                    .getInstance(getContext().getApplicationContext())
                                    .setOnChangeLockScreenListener(
                                            new LockScreenManager.OnChangeLockScreenTypeInterface() {

                                                @Override
                                                public void onChangeLockScreenType(int type) {
                                                    Log.e("123",
                                                            "onChangeLockScreenType type=" + type);
                                                    appliedPostion = type;
                                                    // -1 means the pattern setup was cancelled
                                                    if (type == -1) {
                                                        if (onCancelPatternListerner != null)
                                                            onCancelPatternListerner.onCancelPattern();
                                                    } else if (type == 1) {
                                                        // A reported type of 1 runs the same disable-dialog
                                                        // check as choosing ID 0; any other type only sets
                                                        // appliedPostion and redraws.
                                                        showDisableDialog();
                                                    }
                                                    notifyDataSetChanged();
                                                }

                                            });
                            break;

                    }

                    // An ID other than 0 or 1 is stored but leaves appliedPostion unchanged, so
                    // its row stays unapplied until setAppliedPosition is called with that ID.
                    updateButtonGui(position, holder);
                    notifyDataSetChanged();
                }
            }

        });
        // Restyles the apply label on every bind, so a recycled row does not keep the applied
        // state of the row it showed before.
        updateButtonGui(position, holder);
    }

    /**
     * Shows DisableDialog only when both hold: the launcher lock is enabled in Settings and the
     * device reports a secured system lock.
     */
    private void showDisableDialog() {
        boolean useLockSrceen = Settings.isUseLockSreen(getContext());
        boolean deviceSecured = LockScreenNative.isDeviceSecured(getContext());
        if (useLockSrceen && deviceSecured) {
            DisableDialog lockerReAskDialog = DisableDialog
                    .getDisableDialog(getContext());
            lockerReAskDialog.show();
        }
    }

    public void onResume() {

    }

    public Runnable getUpadateLayoutRunnable() {
        return updateLayout;
    }

    /**
     * Example: with IDs {0, 1} and appliedPostion 1, position 1 gets the applied background, the
     * tick icon and the selected state, while position 0 gets the touch-to-apply look. The
     * double-lock warning is shown only on the applied row and only while the device is secured.
     */
    public void updateButtonGui(final int position, final ViewHolder holder) {
        Log.i("settings", "updateButtonGui ");
        boolean defaultLock = LockScreenNative.isDeviceSecured(getContext());
        Log.i("settings", "updateButtonGui " + defaultLock);
        int lockScreenID = screenLocksID[position];
        if (appliedPostion == lockScreenID) {
            Log.i("settings", "updateButtonGui  apply");
            holder.tvApply.setBackground(appliedBackground);
            holder.tvApply.setText(R.string.settings_screenlock_control_status_applied);
            holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            holder.llThumbnailWithText.setSelected(true);
            setRightMargin(holder.tvApply, applyButtonMargin);
            int visible = defaultLock ? View.VISIBLE : View.GONE;
            holder.tvWarningDoubleLockScreen.setVisibility(visible);
            holder.icWarning.setVisibility(visible);
        } else {
            holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_to_play));
            holder.tvApply.setText(R.string.settings_screenlock_control_status_touch_to_apply);
            holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(holder.tvApply, 0);
            holder.llThumbnailWithText.setSelected(false);
            holder.tvWarningDoubleLockScreen.setVisibility(View.GONE);
            holder.icWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Needs RelativeLayout params, otherwise the cast throws; every call sets the top margin to
     * applyButtonMargin, the left and bottom margins to 0, and the right margin to the given
     * value.
     */
    private void setRightMargin(TextView tvApply, int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvApply.getLayoutParams();
        params.setMargins(0, applyButtonMargin, margin, 0);
        tvApply.setLayoutParams(params);
    }

    /**
     * Runs once per inflated row. The warning string is parsed as HTML so that its markup shows,
     * and tapping the warning opens lock-screen settings through the Launcher singleton.
     */
    void initViewHolder(View convertView, ViewHolder holder) {
        holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
        holder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
        holder.llThumbnailWithText = convertView.findViewById(R.id.llThumbnailWithText);
        holder.icWarning = convertView.findViewById(R.id.icWarning);
        holder.tvWarningDoubleLockScreen = (TextView) convertView.findViewById(R.id.tvWarningDoubleLockScreen);
        Spanned text = Html.fromHtml(getContext().getString(R.string.settings_screenlock_lockscreen_warning));
        holder.tvWarningDoubleLockScreen.setText(text);
        holder.tvWarningDoubleLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Launcher.getInstance().startLockScreenSettings();
            }
        });
    }

    /**
     * Takes a lock-screen ID in the same sense as appliedPostion, then redraws every visible row.
     */
    public void setAppliedPosition(int pos) {
        appliedPostion = pos;
        notifyDataSetChanged();
    }

    /**
     * updateLayout is the runnable that runs at the start of each click that changes the type.
     */
    public void setFooterRunnables(Runnable footerRunnable, Runnable updateLayout) {
        this.footerRunnable = footerRunnable;

        this.updateLayout = updateLayout;
    }

    /**
     * Row views looked up once in initViewHolder and kept as the row view's tag for reuse.
     */
    protected class ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView description;
        TextView tvApply;
        View llScreenLock;
        View llThumbnailWithText;
        View icWarning;
        TextView tvWarningDoubleLockScreen;
    }

    /**
     * Called when pattern setup reports -1 after the user picked the pattern lock.
     */
    public interface OnCancelPatternInterface {
        void onCancelPattern();
    }
}
