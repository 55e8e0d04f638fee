/*
 * Sets up the application context and this app's shared preferences, then opens the theme screen
 * on the "themes" asset folder.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ThemesMainActivity extends Activity {

	public static Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		ThemePrefs.globalPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		startActivity(new Intent(this, ThemesSubThemeActivity.class)
				.putExtra("folderName", "themes")); //non-nls
		finish();
	}
}
