/*
 * Stateless static helpers that wrap Android framework calls for the launcher. Resources are
 * looked up by string key, either through a passed Context or through the Context from
 * Launcher.getInstance; the latter helpers give null or 0 while that instance is null.
 */
package com.talbevio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.ResourcesUtils;

import com.talbevio.launcher.Launcher;

public class Utils {

	public static Bitmap getBitmapFromResId(Context c, int resId) {
		Bitmap result = BitmapFactory.decodeResource(c.getResources(), resId);
		return result;
	}

	// only this app's own broadcasts (and the system's) reach the receiver, from Android 13 where it can be said
	public static void registerNotExportedReceiver(Context c, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			c.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			c.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Null-safe, so callers can pass a bitmap that was never decoded.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.recycle();
	}

	public static boolean isNexus() {
		boolean ret = false;
		// Matches anywhere in the lower-cased model name, so "Nexus 5X" gives true.
		String string = Build.MODEL.toLowerCase();
		if (string.contains("nexus")) {
			ret = true;
		}
		Log.i("Utils", "isNexus=" + ret);
		return ret;
	}

	public static int getValInDp(Context c, int dip) {
		final float scale = c.getResources().getDisplayMetrics().density;
		// Multiplies by display density and truncates: 10 at density 2.75 gives 27.
		int dimenInDp = (int) (dip * scale);
		return dimenInDp;
	}

	public static String getResString(String id, Context c) {
		Resources res = c.getResources();
		// Looks the string up by resource name in this package; getIdentifier returns 0 when no
		// such name exists, which falls through to the empty string.
		int resId = res.getIdentifier(id, "string", c.getPackageName());
		if (resId > 0) {
			String s = c.getResources().getString(resId);
			return s;
		}
		return "";
	}

	/**
	 * Returns null, unlike the two-argument overload's empty string, while Launcher.getInstance
	 * gives null.
	 */
	public static String getResString(String resKey) {
		Context launcher = Launcher.getInstance();
		if (launcher == null)
			return null;
		String result = ResourcesUtils.getResStringByStrId(launcher.getApplicationContext(), resKey);
		return result;
	}

	public static Drawable getResDrawable(String resKey) {
		Context launcher = Launcher.getInstance();
		if (launcher == null)
			return null;
		Drawable result = ResourcesUtils.getDrawableRes(launcher.getApplicationContext(), resKey);
		return result;

	}

	/**
	 * Yields 0 when Launcher.getInstance is null, the same as a resource whose value is 0.
	 */
	public static int getResInt(String resKey) {
		Context launcher = Launcher.getInstance();
		if (launcher == null)
			return 0;
		int result = ResourcesUtils.getResInteger(launcher.getApplicationContext(), resKey);
		return result;
	}

	public static void requestPermission(Activity activity, String permission) {
	    // Requests only when the permission is missing and no rationale is due; when a rationale
	    // should be shown this returns without asking. The answer reaches the activity's
	    // onRequestPermissionsResult with request code 0.
	    if (activity.checkSelfPermission(
	            permission)
	            != PackageManager.PERMISSION_GRANTED) {

	        // Should we show an explanation?
	        if (!activity.shouldShowRequestPermissionRationale(
	                permission)) {

	            final int PERMISSION_REQUEST_CODE = 0;
				activity.requestPermissions(
	                    new String[]{permission},
	                    PERMISSION_REQUEST_CODE);
	        }
	    }
	}

	public static boolean isMyLauncherDefault(Context ctx) {
		boolean result = false;
		if (ctx != null) {
			// Asks the package manager which activity would handle the home intent by default;
			// when that activity belongs to this package, this launcher is the default.
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			final ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			final String currentHomePackage = resolveInfo.activityInfo.packageName;
			if (currentHomePackage.equals(ctx.getPackageName())) {
				result = true;
			}
		}
		return result;
	}
}
