/*
 * The launcher: opens the theme database that the theme screen writes to and goes on to
 * ThemesMainActivity.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ThemesStartActivity extends Activity {

	public static ThemesStartActivity instance;
	ThemeDatabase themeDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		themeDb = new ThemeDatabase(getApplicationContext());
		startActivity(new Intent(this, ThemesMainActivity.class));
		finish();
	}
}
