/*
 * Converts dp sizes to pixels, either by display density or through a dimen resource looked up by
 * name.
 */
package android.util;

import android.content.Context;

public class DPIUtils {
	public static int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.i("tutor", "density " +scale);
		// For example, 10 dp at density 1.5 gives 15 px.
		return Math.round(dp * scale);
	}

	public static int getPxFromDimenResource(final Context context, String resPath) {
		final int resource = context.getResources().getIdentifier(resPath, "dimen", context.getPackageName());
		return context.getResources().getDimensionPixelSize(resource);
	}
}
