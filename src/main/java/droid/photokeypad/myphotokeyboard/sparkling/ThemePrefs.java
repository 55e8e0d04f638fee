/*
 * Static state shared by the theme screens: the preferences in use, the current choice and the
 * keyboard app's package.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.content.SharedPreferences;
import android.os.Build;

public class ThemePrefs {

	public static SharedPreferences prefs, globalPrefs;
	public static boolean selectAll;
	public static String selectedTheme, folderName, activeFolder, masterAppPackage;
	/**
	 * True where AsyncTask.executeOnExecutor exists.
	 */
	public static boolean isNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
