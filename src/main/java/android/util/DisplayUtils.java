/*
 * Reports whether the screen is on through PowerManager, using isScreenOn below the KITKAT_WATCH
 * API level and isInteractive from it on; gives false when no PowerManager is returned.
 */
package android.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class DisplayUtils {
	public static boolean isOn(Context c) {
		boolean result = false;
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
				result = pm.isScreenOn();
			} else {
				result = pm.isInteractive();
			}
		}
		return result;
	}
}
