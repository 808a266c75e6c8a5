/*
 * Looks up this app's resources by name rather than by generated ID, using getIdentifier with a
 * type such as string, array or bool. The typed helpers all delegate to getResIdByStrId. The value
 * getters treat an ID of 0, which getIdentifier returns when nothing matches, as missing, and then
 * return null, false or 0.
 */
package android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.UnsupportedEncodingException;

public class ResourcesUtils {
	public static int getResIdByStrId(Context c, String strId, String type) {
		return c.getResources().getIdentifier(strId, type, c.getPackageName());
	}

	public static int getResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "id");
	}

	public static int getArrayId(Context c, String strId) {
		return getResIdByStrId(c, strId, "array");
	}

	public static int getDrawableResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "drawable");
	}

	public static Drawable getDrawableRes(Context c, String strId) {
		return c.getResources().getDrawable(getDrawableResId(c, strId));
	}

	public static int getStringResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "string");
	}

	/**
	 * Returns null for an unknown name. A found string is encoded to bytes in the platform default
	 * charset and then decoded as UTF-8 before it is returned.
	 */
	public static String getResStringByStrId(Context c, String strId) {
		int resId = getResIdByStrId(c, strId, "string");
		String myString = null;
		if (resId > 0) {
			myString = c.getString(resId);
			if (myString == null) {
				myString = "";
			}
			try {
				myString = new String(myString.getBytes(), "UTF-8");
				Log.i("text", myString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return myString;
	}

	/**
	 * Returns null, not an empty array, when no array of that name exists.
	 */
	public static String[] getResStringArrayByStrId(Context c, String strId) {
		int resId = getArrayId(c, strId);
		if (resId > 0) {
			String[] strings = c.getResources().getStringArray(resId);
			return strings;
		}
		return null;
	}

	public static int getLayoutResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "layout");
	}

	public static int getXMLResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "xml");
	}

	public static int getRawResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "raw");
	}

	public static int getBoolResId(Context c, String strId) {
		return getResIdByStrId(c, strId, "bool");
	}

	/**
	 * A missing bool resource reads as false, the same as a stored false.
	 */
	public static boolean getBoolValue(Context c, String strId) {
		boolean result = false;
		int resId = getBoolResId(c, strId);
		if (resId > 0) {
			result = c.getResources().getBoolean(resId);
		}
		return result;
	}

	public static int getIntegerId(Context c, String strId) {
		return getResIdByStrId(c, strId, "integer");
	}

	/**
	 * A missing integer resource likewise reads as 0.
	 */
	public static int getResInteger(Context c, String strId) {
		int result = 0;
		int resId = getIntegerId(c, strId);
		if (resId > 0) {
			result = c.getResources().getInteger(resId);
		}
		return result;
	}

	public static int getStyleId(Context c, String strId) {
		return getResIdByStrId(c, strId, "style");
	}
}
