/*
 * Checks whether a package is installed by asking the package manager for its info, and treats a
 * not-found lookup as false.
 */
package android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MPackageManager {
	public static boolean isPackageInstalled(Context c, String packagename) {
		PackageManager pm = c.getPackageManager();
		boolean isPkgInstalled = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			isPkgInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isPkgInstalled = false;
		}
		return isPkgInstalled;
	}
}
