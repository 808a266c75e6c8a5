/*
 * Manages the launcher's wallpaper choice: either a static image from a bundled drawable list, or
 * this app's live wallpaper service. The chosen type and static index live in the static fields
 * Launcher.mWallpaperType and Launcher.mStaticWallpaper and are mirrored in the
 * "LauncherCustomPrefs" shared preferences. setWallpaper reads a request Intent on a new thread
 * and updates the type through the setWallpaperType* methods, each of which saves and broadcasts a
 * change. It then either sets a bitmap or opens the system live-wallpaper chooser. Before a switch
 * from static to live, the current state is copied to "Prev" keys so loadPrevWallpaperType can
 * restore it; choosing static deletes that copy.
 */
package com.talbevio.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherApplication;
import com.talbevio.launcher.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperHelper {

	public static boolean repairing=false;
	/**
	 * Returns the position of a drawable resource id in getWallpaperList, or -1 when absent. id
	 * starts at -1 and is incremented before the compare, so the first entry gives 0; for the list
	 * [a, b, c] and b the result is 1. The Integer element is unboxed, so values are compared, not
	 * references.
	 */
	public static int getWallpaperIdByResource(Context context,
			int iResWallpaper) {
		int id = -1;
		for (Integer i : getWallpaperList(context)) {
			id++;
			if (i == iResWallpaper) {
				return id;
			}
		}

		return -1;
	}

	/**
	 * Resolves each name in R.array.wallpapers to a drawable id, in array order. Positions in this
	 * list are the wallpaper ids used by setWallpaper and stored as StaticWallpaper. getIdentifier
	 * yields 0 for a name with no drawable, so that entry stays as 0 and later positions do not
	 * shift.
	 */
	public static List<Integer> getWallpaperList(Context context) {
		List<Integer> lstWallpapers = new ArrayList<Integer>();

		String[] wallpapers = context.getResources().getStringArray(
				R.array.wallpapers);
		for (String nameWallpaper : wallpapers) {
			lstWallpapers.add(context.getResources().getIdentifier(
					nameWallpaper, "drawable", context.getPackageName()));
		}

		return lstWallpapers;
	}

	/**
	 * All work runs on a new background thread, so this returns at once. The request comes from
	 * the extras "WallpaperType" ("STATIC" or "LIVE"; any other value does nothing), "WallpaperID"
	 * and "ContinueSetup".
	 */
	public static void setWallpaper(final Context context,
			final Intent intentData) {
		Log.i("WallpaperHelper", "packageName=" + context.getPackageName());
		new Thread(new Runnable() {

			@Override
			public void run() {

				String wpType = intentData.getStringExtra("WallpaperType");

				// The WallpaperType extra must be present; with it missing, getStringExtra gives
				// null and this call throws inside the thread.
				if (wpType.equals("STATIC")) {

					// Choosing static discards any remembered previous state, then marks the type
					// STATIC, which saves and broadcasts before the bitmap is set.
					WallpaperHelper.deletePrevWallpaperType();
					WallpaperHelper.setWallpaperTypeStatic();

					int iPosWallpaper = intentData
							.getIntExtra("WallpaperID", 0);

					int iResWallpaper = 0;
					List<Integer> wpList = getWallpaperList(context);
					// An out-of-range position falls back to the first wallpaper. With 5 entries
					// and WallpaperID 7, index 0 is shown, yet mStaticWallpaper below still
					// records 7.
					if (wpList.size() > iPosWallpaper) {
						iResWallpaper = wpList.get(iPosWallpaper);
					} else {
						iResWallpaper = wpList.get(0);
					}

					Launcher.mStaticWallpaper = iPosWallpaper;

					WallpaperManager myWallpaperManager = WallpaperManager
							.getInstance(context);
					try {
						// The drawable is loaded at the minimum dpi of the resolution bucket that
						// ResolutionFileResolver currently selects. An IOException from setBitmap
						// is only printed, and the type is still saved afterwards.
						Drawable drawable = context.getResources()
								.getDrawableForDensity(iResWallpaper,
										ResolutionFileResolver.getInstance().getCurrentDPI().minDpi);

						myWallpaperManager.setBitmap(drawableToBitmap(drawable));
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// This second save is needed because setWallpaperTypeStatic ran before
					// mStaticWallpaper was updated; this write stores the new position.
					WallpaperHelper.saveWallpaperType();
					boolean bContinueSetup = intentData.getBooleanExtra(
							"ContinueSetup", false);
					if (bContinueSetup) {

						context.sendBroadcast(new Intent("continue_setup"));

					}
				} else if (wpType.equals("LIVE")) {

					// isWallpaperType reloads from preferences. Only a static current state is
					// remembered, so a switch from live, user or none keeps any earlier Prev keys
					// as they are.
					if (WallpaperHelper.isWallpaperType(Launcher.WallpaperType.STATIC)) {
						WallpaperHelper.savePrevWallpaperType();

					}
					// The type becomes LIVE and is broadcast before the user confirms anything in
					// the chooser.
					WallpaperHelper.setWallpaperTypeLive();

					WallpaperManager wm = WallpaperManager.getInstance(context);
					WallpaperInfo wpInfo = wm.getWallpaperInfo();

					String packageName = context.getPackageName(); // package name
																	// of the
																	// wallpaper
																	// service
					String className = WallpaperServiceLibGdx.class
							.getCanonicalName(); // class name of the wallpaper
													// service

					Log.i("WallpaperHelper", "packageName=" + packageName
							+ "  className=" + className);

					ComponentName wallpaperComponent = new ComponentName(
							packageName, className);

					// The chooser opens only when no live wallpaper is running or one from another
					// package is. If this package's service is already active, nothing more
					// happens.
					if (wpInfo == null
							|| !wpInfo.getPackageName().equals(packageName)) {
						Intent intent = new Intent(
								WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						intent.putExtra(
								WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								wallpaperComponent);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

						boolean bContinueSetup = intentData.getBooleanExtra(
								"ContinueSetup", false);
						// request code tells the result handler whether setup continues afterwards
						int code;
						if (bContinueSetup) {
							code = 22;
						} else {
							code = 20;
						}

						// startActivityForResult needs the context to be an Activity. A
						// ClassCastException, or any failure to start the chooser, is caught and
						// logged, and the type stays LIVE.
						try {
							((Activity) context).startActivityForResult(intent,
									code);
						} catch (Exception ex) {

							Log.i("WallpaperHelper",
									"Exception set live = " + ex.getMessage());
							ex.printStackTrace();
						}

					}

				}
			}
		}).start();

	}

	/**
	 * A BitmapDrawable with a bitmap returns its own bitmap. Any other drawable is rendered into a
	 * new ARGB_8888 bitmap at its intrinsic size, or into 1x1 when the drawable reports no
	 * positive size. setBounds changes the drawable's bounds as a side effect.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		if (drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}
	
	/**
	 * True for LIVE or STATIC, false for NONE and USER. Unlike isWallpaperType, it reads the
	 * in-memory field without reloading preferences.
	 */
	public static boolean isOurWallpaper(){
		
		return (Launcher.mWallpaperType.equals(Launcher.WallpaperType.LIVE)||Launcher.mWallpaperType.equals(Launcher.WallpaperType.STATIC));
	
	}

	public static String getLiveStateString(Context context) {
		return context.getResources().getString(R.string.wallpaper_settings_live);
	}

	public static String getStaticStateString(Context context) {
		return context.getResources().getString(R.string.wallpaper_settings_static);
	}

	/**
	 * Every type other than LIVE, including USER and NONE, reports the static label.
	 */
	public static String getWallpaperState(Context context) {
		if (isWallpaperType(Launcher.WallpaperType.LIVE)) {
			return getLiveStateString(context);
		} else {
			return getStaticStateString(context);
		}
	}

	@Deprecated
	public static void checkWallpaperState(Context context) {
		Log.i("WallpaperHelper", "checkWallpaperState");

		WallpaperManager wm = WallpaperManager.getInstance(context);
		WallpaperInfo wpInfo = wm.getWallpaperInfo();
		if (wpInfo != null) {
			String packageName = context.getPackageName();
			boolean bIsCurrent = wpInfo.getPackageName().equals(
					packageName);

			if (bIsCurrent) {
				if (!isWallpaperType(Launcher.WallpaperType.LIVE)) {
					setWallpaperTypeLive();
				}
			}

		}

	}

	/**
	 * Uses the Launcher instance when there is one, else the application; with neither, nothing is
	 * saved. MODE_MULTI_PROCESS makes readers in other processes reload the file, and commit
	 * writes synchronously. The enum's VALUE is stored, but the load methods index values() with
	 * it, so VALUE must equal the ordinal for a round trip.
	 */
	public static void saveWallpaperType() {
		Context context = Launcher.getInstance();
		if(context==null)
		{
			context=LauncherApplication.getInstance();
		}
		
		if (context != null) {

			SharedPreferences prefs = context
					.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("WallpaperType", Launcher.mWallpaperType.VALUE);
			editor.putInt("StaticWallpaper", Launcher.mStaticWallpaper);

			editor.commit();
			Log.i("WallpaperHelper", "saveWallpaperType " + Launcher.mWallpaperType);
		}
	}

	/**
	 * Copies the current type and index to the Prev keys and sets PrevWallpaperActive so a later
	 * restore knows a copy exists.
	 */
	public static void savePrevWallpaperType() {
		Context context = Launcher.getInstance();
		if(context==null)
		{
			context=LauncherApplication.getInstance();
		}
		
		if (context != null) {

			SharedPreferences prefs = context
					.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PrevWallpaperType", Launcher.mWallpaperType.VALUE);
			editor.putInt("PrevStaticWallpaper",
					Launcher.mStaticWallpaper);
			editor.putBoolean("PrevWallpaperActive", true);

			editor.commit();

			Log.i("WallpaperHelper", "savePrevWallpaperType "
					+ Launcher.mWallpaperType);
		}
	}

	/**
	 * Restores the remembered index and clears PrevWallpaperActive but leaves the other Prev keys.
	 * The final setWallpaperTypeStatic overwrites the restored type with STATIC and saves it, so
	 * the result is always static with the old index. No bitmap is set here.
	 */
	public static void loadPrevWallpaperType() {
		Context context = Launcher.getInstance();
		if(context==null)
		{
			context=LauncherApplication.getInstance();
		}
		
		if (context != null) {

			SharedPreferences prefs = context
					.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);

			// Missing keys give ordinal 0. A stored number beyond the enum's constants throws
			// ArrayIndexOutOfBoundsException.
			Launcher.mWallpaperType = Launcher.WallpaperType.values()[prefs.getInt(
					"PrevWallpaperType", 0)];
			Launcher.mStaticWallpaper = prefs.getInt(
					"PrevStaticWallpaper", 0);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PrevWallpaperActive", false);
			editor.commit();

			Log.i("WallpaperHelper", "loadPrevWallpaperType "
					+ Launcher.mWallpaperType);
			setWallpaperTypeStatic();
		}
	}

	/**
	 * Removes all three Prev keys, so a later loadPrevWallpaperType would read the defaults of 0.
	 */
	public static void deletePrevWallpaperType() {
		Context context = Launcher.getInstance();
		if(context==null)
		{
			context=LauncherApplication.getInstance();
		}
		
		if (context != null) {

			SharedPreferences prefs = context
					.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("PrevWallpaperType");
			editor.remove("PrevStaticWallpaper");
			editor.remove("PrevWallpaperActive");
			editor.commit();

			Log.i("WallpaperHelper", "deletePrevWallpaperType ");
		}
	}

	/**
	 * Overwrites both static fields from preferences; missing keys give the first enum constant
	 * and index 0. With no context available, the fields keep their in-memory values.
	 */
	public static void loadWallpaperType() {
		Context context = Launcher.getInstance();
		if(context==null)
		{
			context=LauncherApplication.getInstance();
		}
		
		if (context != null) {

			SharedPreferences prefs = context
					.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS);

			Launcher.mWallpaperType = Launcher.WallpaperType.values()[prefs.getInt("WallpaperType", 0)];
			Launcher.mStaticWallpaper = prefs.getInt("StaticWallpaper", 0);
			Log.i("WallpaperHelper", "loadWallpaperType " + Launcher.mWallpaperType);
		}
	}

	/**
	 * Reloads from preferences on every call, so a value saved by another process wins over, and
	 * replaces, the in-memory field.
	 */
	public static boolean isWallpaperType(Launcher.WallpaperType type) {

		loadWallpaperType();
		Log.i("WallpaperHelper", "isWallpaperType " + type + "=="
				+ Launcher.mWallpaperType);

		return Launcher.mWallpaperType.equals(type);
	}

	/**
	 * Each setWallpaperType* method follows the same order: assign the field, persist it with
	 * saveWallpaperType, then broadcast ACTION_WALLPAPER_CHANGED when a context exists.
	 */
	public static void setWallpaperTypeNone() {
		Log.i("WallpaperHelper", "setWallpaperType None");

		Launcher.mWallpaperType = Launcher.WallpaperType.NONE;
		saveWallpaperType();
		if(getContext()!=null)
		{
			getContext().sendBroadcast(new Intent(WallpaperSetter.ACTION_WALLPAPER_CHANGED));
		}
	}

	public static void setWallpaperTypeLive() {
		Log.i("WallpaperHelper", "setWallpaperType Live");

		Launcher.mWallpaperType = Launcher.WallpaperType.LIVE;
		saveWallpaperType();
		if(getContext()!=null)
		{
			getContext().sendBroadcast(new Intent(WallpaperSetter.ACTION_WALLPAPER_CHANGED));
		}
	}

	public static void setWallpaperTypeStatic() {
		Log.i("WallpaperHelper", "setWallpaperType Static");

		Launcher.mWallpaperType = Launcher.WallpaperType.STATIC;
		saveWallpaperType();
		if(getContext()!=null)
		{
			getContext().sendBroadcast(new Intent(WallpaperSetter.ACTION_WALLPAPER_CHANGED));
		}
	}

	public static void setWallpaperTypeUser() {
		Log.i("WallpaperHelper", "setWallpaperType User");

		Launcher.mWallpaperType = Launcher.WallpaperType.USER;
		saveWallpaperType();
		if(getContext()!=null)
		{
			getContext().sendBroadcast(new Intent(WallpaperSetter.ACTION_WALLPAPER_CHANGED));
		}
	}

	/**
	 * Uses the same fallback as the save and load methods, and returns null when neither the
	 * Launcher nor the application instance exists.
	 */
	public static Context getContext() {

		Context context = Launcher.getInstance();
		if(context==null)
		{
			context=LauncherApplication.getInstance();
		}
		
	
		return context;
	}

	
}
