/*
 * Reads facts about the running app's own package from the package manager: its first install
 * time, the time its installed APK file was last modified, and its version name. Each public
 * method gets the package manager and package name from the given Context. Lookups that fail
 * return null instead of throwing.
 */
package android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class AppInfo {
	public static Date getInstallTime(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Date d = installTimeFromPackageManager(pm, packageName);
		return d;
	}

	public static Date getUpdateTime(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Date d = apkUpdateTime(pm, packageName);
		return d;
	}

	/**
	 * Uses the APK file's last-modified time at sourceDir as the update time, and returns null if
	 * that file is absent or the package is not found.
	 */
	private static Date apkUpdateTime(PackageManager pm, String packageName) {
		Date updateOrNull;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			File file = new File(ai.sourceDir);
			if (file.exists()) {
				updateOrNull = new Date(file.lastModified());
			} else {
				updateOrNull = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			updateOrNull = null;
		}
		return updateOrNull;
	}

	private static Date installTimeFromPackageManager(PackageManager pm, String packageName) {
		Date d;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			// Reads firstInstallTime by reflection, so any reflection failure lands in the second
			// catch and gives null.
			Field field = PackageInfo.class.getField("firstInstallTime");
			long timestamp = field.getLong(pi);
			d = new Date(timestamp);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			d = null;
		} catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException e) {
			d = null;
		}
		return d;
	}

	/**
	 * Returns the first non-null argument, or null when every argument is null or none is given.
	 */
	private static Date firstNonNull(Date... dates) {
		Date dr = null;
		for (Date d : dates) {
			if (d != null) {
				dr = d;
				break;
			}
		}
		return dr;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
