/*
 * Displays a list of themes, each row showing a thumbnail, a title and one button that either
 * marks the applied theme, offers to apply it, shows a purchase price or asks to unlock it.
 * getView inflates or reuses a row, then updateView binds the theme and a click listener, and
 * updateButtonGui finishes by setting the button state. Two pieces of state are shared across
 * rows: appliedPostion, which is read from preferences at construction and changed by clicks and
 * onFinished, and clickedBuy, which is set when a purchase starts and cleared by onResume. Every
 * change to appliedPostion is followed by notifyDataSetChanged so that all rows rebind against the
 * new value.
 */
package com.talbevio.settings.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.billing.BillingClient;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.settings.CommonLauncher;
import com.talbevio.settings.models.Theme;
import com.talbevio.tmanager.ThemeManager;
import com.talbevio.wallpaper.WallpaperHelper;
import com.talbevio.wallpaper.WallpaperSetter;

import java.util.ArrayList;

public class ThemesAdapter extends ArrayAdapter<Theme>  {

	private final LayoutInflater mInflater;


	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups; tvVideo is
	 * null-checked before every use.
	 */
	protected class ViewHolder {
		ImageView ivThumbnail;
		TextView tvApply;
		TextView tvTitle;
		TextView tvUnavailable;
		View llScreenLock;
		View llThumbnailWithText;
		TextView tvVideo;
	}

	private final SharedPreferences sharedPreferences;
	/**
	 * Index of the applied theme, compared against each row's position in updateButtonGui to
	 * choose the applied look.
	 */
	private int appliedPostion;
	private final Activity context;
	private Drawable appliedBackground;
	private Drawable touchToApplyBackground;
    private int applyButtonMargin;

    public ThemesAdapter(final Activity context, final ArrayList<Theme> themes) {
		super(context, R.layout.launcher_settings_item_theme, themes);
		// isChecked is declared below with no initializer, so this true value stands; it selects
		// the click path that switches the theme without sending a broadcast.
		isChecked = true;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        // The default setting counts from one and the list from zero, so a default_theme_position
        // of 3 gives index 2; the stored position, when present, overrides it.
        int defaultIndex = ThemeManager.getInstance(context).getThemeInt("default_theme_position") - 1;
        appliedPostion = sharedPreferences.getInt("Launcher.AGE_THEME_POSITION", defaultIndex);
		this.context = context;
        Resources res = context.getResources();
		appliedBackground = res.getDrawable(R.drawable.ic_applied);
		touchToApplyBackground = res.getDrawable(R.drawable.btn_touch_to_play);
        // Ten dp converted to pixels; setRightMargin always uses it as the button's top margin,
        // and the applied row also gets it as the right margin.
        applyButtonMargin = CommonLauncher.dpToPx(getContext(), 10);
	}

    private boolean isChecked;
	/**
	 * Passing isChecked as false makes clicks use the switchTheme overload that also sends a
	 * wallpaper broadcast.
	 */
	public ThemesAdapter(final Activity context, final ArrayList<Theme> themes, boolean isChecked) {
		super(context, R.layout.launcher_settings_item_theme, themes);
        this.isChecked = isChecked;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        int defaultIndex = ThemeManager.getInstance(context).getThemeInt("default_theme_position") - 1;
        appliedPostion = sharedPreferences.getInt("Launcher.AGE_THEME_POSITION", defaultIndex);
		this.context = context;
        Resources res = context.getResources();
		appliedBackground = res.getDrawable(R.drawable.ic_applied);
		touchToApplyBackground = res.getDrawable(R.drawable.btn_touch_to_play);
        applyButtonMargin = CommonLauncher.dpToPx(getContext(), 10);
	}

    /**
     * Stays null unless the four-argument constructor is used, in which case updateButtonGui skips
     * all lock handling.
     */
    private LockChecker checker;

	public ThemesAdapter(final Activity context, final ArrayList<Theme> themes, boolean isChecked, LockChecker checker) {
		super(context, R.layout.launcher_settings_item_theme, themes);
        this.isChecked = isChecked;
        this.checker = checker;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        int defaultIndex = ThemeManager.getInstance(context).getThemeInt("default_theme_position") - 1;
        appliedPostion = sharedPreferences.getInt("Launcher.AGE_THEME_POSITION", defaultIndex);
		this.context = context;
        Resources res = context.getResources();
		appliedBackground = res.getDrawable(R.drawable.ic_applied);
		touchToApplyBackground = res.getDrawable(R.drawable.btn_touch_to_play);
        applyButtonMargin = CommonLauncher.dpToPx(getContext(), 10);
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		Log.i("billing", "getView " + position);
		// A null convertView means there is no recycled row, so a fresh row is inflated and its
		// holder is stored as the tag for later reuse.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.launcher_settings_item_theme, parent, false);

			initViewHolder(convertView, holder);

			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
		}

		updateView(position, holder);

        return convertView;
	}

	/**
	 * The listener is rebound on every bind because a recycled row may have served another
	 * position, and each listener captures its own final position and theme.
	 */
	void updateView(final int position, ViewHolder holder) {
        final Theme theme = getItem(position);
        holder.ivThumbnail.setImageDrawable(theme.drawable);
        holder.tvTitle.setText(theme.title);
        if(isChecked) {
			holder.llScreenLock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("billing", "position " + position);
					int state = BillingClient.getInstance().getPuchaseState(position);
					Log.i("billing", "state " + state);
					// Position 0 is always applied without regard to billing; any other position
					// whose getPuchaseState is nonzero starts a purchase instead, and clickedBuy
					// tells onResume to close that flow.
					if (state != 0 && position != 0) {
						clickedBuy = true;
						BillingClient.getInstance().onBuyClicked(position, context);
						return;
					}
					// The position is set before notifyDataSetChanged so the redraw moves the
					// applied look to this row.
					appliedPostion = position;
					notifyDataSetChanged();
					switchTheme(theme.title, position);
					Log.i("billing", "install wallpaper");
				}
			});
		} else {
            holder.llScreenLock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("billing", "position " + position);
					int state = BillingClient.getInstance().getPuchaseState(position);
					Log.i("billing", "state " + state);
					if (state != 0 && position != 0) {
						clickedBuy = true;
						BillingClient.getInstance().onBuyClicked(position, context);
						return;
					}
                    appliedPostion = position;
                    notifyDataSetChanged();
                    switchTheme(position);
					Log.i("billing", "install wallpaper");
                }
			});
        }

		// This runs last because, for locked rows, updateButtonGui replaces the listener set
		// above.
		updateButtonGui(position, holder);
	}

    /**
     * Only the position reaches WallpaperSetter.
     */
    private void switchTheme(String theme, int position) {
        WallpaperSetter.switchTheme(getContext(), position);
    }

    /**
     * Switches through WallpaperSetter, then broadcasts the package name, the STATIC type and the
     * position as the wallpaper ID to any receiver of LAUNCHER_SET_WALLPAPER.
     */
    private void switchTheme(int position) {
        Intent intent = new Intent("LAUNCHER_SET_WALLPAPER");
        intent.putExtra("PackageName", getContext().getPackageName());
        intent.putExtra("WallpaperType", "STATIC");
		intent.putExtra("WallpaperID", position);
        WallpaperSetter.switchTheme(getContext(), position);
        getContext().sendBroadcast(intent);
    }

	/**
	 * A missing key counts as locked, so only titles whose flag was written false are counted; for
	 * example, five themes with two flags cleared give 2.
	 */
	private int countUnlocked(SharedPreferences sp) {
		int counter = 0;
		for (int i = 0; i < getCount(); ++i) {
			boolean locked = sp.getBoolean("VungleLock" + getItem(i).title, true);
			if (!locked) {
				++counter;
			}
		}
		return counter;
	}

    /**
     * Does nothing unless the user confirmed. The lock flag cleared here belongs to the title at
     * appliedPostion as it stands before that field is reassigned below.
     */
    public void onFinished(int wallpaperNumber, boolean isConfirmed) {
		if (isConfirmed) {
			final SharedPreferences sp = context.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);
			// commit writes synchronously, so countUnlocked below sees the cleared flag.
			sp.edit().putBoolean("VungleLock" + getItem(appliedPostion).title, false).commit();
			// More than two unlocked themes reports 1, exactly two reports 0, and fewer reports
			// nothing; for example, three unlocked give 1L. Each countUnlocked call scans the
			// whole list.
			if (countUnlocked(sp) > 2) {
				TrackingHelper.unlockInSettings(context, String.valueOf(wallpaperNumber), 1L);
			} else if (countUnlocked(sp) > 1) {
				TrackingHelper.unlockInSettings(context, String.valueOf(wallpaperNumber), 0L);
			}
			Theme theme = getItem(wallpaperNumber);
            appliedPostion = wallpaperNumber;
            notifyDataSetChanged();
            switchTheme(theme.title, wallpaperNumber);
            Log.i("billing", "install wallpaper");
		}
    }

    /**
     * Lets a caller take over taps on locked rows; isLocked is queried on every bind of a row that
     * is not applied.
     */
    public interface LockChecker {
        boolean isLocked();
        void onClick(int position, boolean isLocked);
        void onFinished(int position, boolean isConfirmed);
    }

	private void updateButtonGui(final int position, final ViewHolder holder) {
		context.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);
		Log.i("billing", "updateButtonGui pos=" + position + "appliedPostion=" + appliedPostion);
		// A row looks applied only when its position matches and WallpaperHelper.isOurWallpaper()
		// holds, so the matching row falls back to the apply button if that check fails.
		if (appliedPostion == position && WallpaperHelper.isOurWallpaper()) {
			holder.tvApply.setBackground(appliedBackground);
			holder.tvApply.setText(R.string.settings_screenlock_control_status_applied);
			holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
			if(holder.tvVideo != null)
				holder.tvVideo.setVisibility(View.INVISIBLE);
			// Clears any grayscale left on a recycled row by an earlier locked bind.
			holder.ivThumbnail.setColorFilter(null);
			holder.tvUnavailable.setVisibility(View.INVISIBLE);
			holder.llThumbnailWithText.setSelected(true);
            setRightMargin(holder, applyButtonMargin);
		} else {
			String str = context.getString(R.string.settings_screenlock_control_status_touch_to_apply);
			// A non-null price means the theme is for sale, so the price becomes the label on the
			// buy background; otherwise the touch-to-apply text is shown.
			String bought = BillingClient.getInstance().getPrice(position);
			if (bought != null) {
				str = bought;
				holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_buy));
			} else {
				holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_to_play));
			}
			holder.tvApply.setText(str);
			holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(holder, 0);
			holder.llThumbnailWithText.setSelected(false);
            if(checker != null) {
                final boolean isLocked = checker.isLocked();
                // A locked row that is not the applied one sends taps to the checker instead of
                // the billing and apply path, grays its thumbnail with saturation 0, and shows a
                // download hint. That hint reads theme_ages_titles by position, so the array needs
                // an entry for every position.
                if (isLocked && appliedPostion != position) {
                    holder.llScreenLock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checker.onClick(position, isLocked);
                        }
                    });
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    holder.ivThumbnail.setColorFilter(filter);
                    holder.tvUnavailable.setVisibility(View.VISIBLE);
                    String[] themeTitles = context.getResources().getStringArray(R.array.theme_ages_titles);
                    holder.tvUnavailable.setText(context.getString(R.string.widget_wallpapers_download, themeTitles[position]));
                    if (holder.tvVideo != null)
                        holder.tvVideo.setVisibility(View.VISIBLE);
                    holder.tvApply.setText(R.string.settings_screenlock_control_status_unlock);
                    holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_to_unlock));
                } else {
                    // Resets the locked styling, since a recycled row may still carry it.
                    if (holder.tvVideo != null)
                        holder.tvVideo.setVisibility(View.INVISIBLE);
                    holder.ivThumbnail.setColorFilter(null);
                    holder.tvUnavailable.setVisibility(View.INVISIBLE);
                }
            }
		}
	}

    /**
     * The cast assumes tvApply sits inside a RelativeLayout; the left and bottom margins are
     * always 0.
     */
    private void setRightMargin(ViewHolder holder, int rightMargin) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.tvApply.getLayoutParams();
        p.setMargins(0, applyButtonMargin, rightMargin, 0);
        holder.tvApply.setLayoutParams(p);
    }

	/**
	 * Looks up each child once per inflated row; getView stores the filled holder as the row's
	 * tag.
	 */
	void initViewHolder(View convertView, ViewHolder holder) {
		holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
		holder.tvUnavailable = (TextView) convertView.findViewById(R.id.tvUnavailable);
		holder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
		holder.llThumbnailWithText = convertView.findViewById(R.id.llThumbnailWithText);
		holder.tvVideo = (TextView) convertView.findViewById(R.id.tvVideo);
	}

	private boolean clickedBuy;
	/**
	 * Meant to be called when the host activity resumes. If a purchase was started it ends the
	 * flow and refreshes, so prices and purchase states are read again.
	 */
	public void onResume() {
		if (clickedBuy) {
			clickedBuy = false;
			BillingClient.getInstance().endPuchase();
			notifyDataSetChanged();
		}
	}
}
