/*
 * Chooses the locale the app should switch to, given the system locale and the one in use. A
 * language listed in the supported_locales array resource is kept, and any other language falls
 * back to English. setNewLocale returns null when no change is needed, and
 * getSupLocaleAfterUpdateConfig turns that null into English.
 */
package android.util;

import android.content.Context;

import com.talbevio.launcher.R;

import java.util.Locale;

public class SupportedLocale {
	public static Locale setNewLocale(Context context, Locale lastLocale, Locale actualLocale) {
		Log.i("weather", "LastLocale getISO3Language=" + lastLocale.getISO3Language() + " getLanguage=" + lastLocale.getLanguage() + " getDisplayLanguage" + lastLocale.getDisplayLanguage());
		Locale result = null;
		String lastLocaleLanguage = lastLocale.getLanguage();
		boolean isRussia = context.getResources().getBoolean(R.bool.support_russian);
		String[] supportedLocales = context.getResources().getStringArray(R.array.supported_locales);
		boolean enableLocale = false;
		for (String locale : supportedLocales) {
			if (lastLocaleLanguage.equals(locale)) {
				enableLocale = true;
				break;
			}
		}
		// For example, if the system language is listed and the current locale has another
		// language, the result is the system locale. If the current locale has the same language,
		// the result is null.
		if (enableLocale) {
			Log.i("weather", "LastLocale from list");
			if (actualLocale == null ||
					(actualLocale != null && !actualLocale.getLanguage().equals(lastLocaleLanguage))) {
				result = lastLocale;
			}
		} else {
			if (actualLocale == null ||
					(actualLocale != null && (actualLocale != Locale.ENGLISH))) {
				result = Locale.ENGLISH;
			}
		}
		Log.i("weather", "setNewLocale result "+result);
		return result;
	}

	public static Locale getSystemLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	public static Locale getSupLocaleAfterUpdateConfig(Context context, Locale mLocale) {
		Locale systemLocale = getSystemLocale(context);
		Locale result = setNewLocale(context, systemLocale, mLocale);
		if (result == null) {
			result = Locale.ENGLISH;
		}
		return result;
	}
}
