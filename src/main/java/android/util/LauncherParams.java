/*
 * Holds two shared string constants: a website address and a package name.
 */
package android.util;

public class LauncherParams {
	public static final String AIRTHEME_WEBSITE 	= "http://www.vendor-site.example/";
	public static final String AIR_MARKET_PACKAGE_NAME 		= "com.talbevio.market";
}
