/*
 * Starts the app in Robolectric as Android would, from the manifest's LAUNCHER activity, follows
 * the started activities to the theme screen and prints what it shows. Not a test: run it with
 * mvn -q test -Dtest=LaunchThemes
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchThemes {

	/**
	 * Registers the keyboard app's stand-in, a package of that name, if asked, and launches the
	 * app's LAUNCHER activity; returns the theme screen that the started activities lead to.
	 */
	static ThemesSubThemeActivity launch(boolean keyboardAppInstalled) throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		if (keyboardAppInstalled) {
			PackageInfo keyboardApp = new PackageInfo();
			keyboardApp.packageName = context.getString(R.string.master_app_package);
			keyboardApp.applicationInfo = new ApplicationInfo();
			keyboardApp.applicationInfo.packageName = keyboardApp.packageName;
			keyboardApp.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("keyboard").toString();
			shadowOf(context.getPackageManager()).installPackage(keyboardApp);
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return (ThemesSubThemeActivity) activity;
	}

	/**
	 * Whether each row of the theme list shows its selected mark.
	 */
	static boolean[] marks(ListView list) {
		boolean[] marks = new boolean[list.getAdapter().getCount()];
		for (int i = 0; i < marks.length; i++) {
			marks[i] = list.getAdapter().getView(i, null, list).findViewById(R.id.selectedMark)
					.getVisibility() == View.VISIBLE;
		}
		return marks;
	}

	@Test
	public void start() throws ClassNotFoundException {
		ThemesSubThemeActivity screen = launch(true);
		ListView list = screen.findViewById(R.id.gridView1);
		boolean[] marks = marks(list);
		System.out.println("Theme screen of folder " + ThemePrefs.folderName + ":");
		for (int i = 0; i < marks.length; i++) {
			System.out.println("  " + list.getAdapter().getItem(i) + (marks[i] ? "  (selected)" : ""));
		}
		System.out.println("Select all: " + ((ToggleButton) screen.findViewById(R.id.btnkeyboardSetting)).isChecked());
	}
}
