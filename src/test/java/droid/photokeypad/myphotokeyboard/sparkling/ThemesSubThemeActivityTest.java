/*
 * Drives the theme screen through the app's own launch path in Robolectric and checks what it
 * shows and what it writes to the shared preferences, the themes.db row and broadcasts. setUp
 * clears the static select-all flag, makes AsyncTask work run inline and registers a receiver that
 * records every OUT_KEYBOARD_THEME_CHANGED broadcast in received. Each test seeds the preferences,
 * calls launch(), acts on the list, toggle, dialog or popup, then idles the main looper so that
 * posted work and broadcasts arrive before the checks. The asserts expect the themes asset folder
 * to hold three images.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesSubThemeActivityTest {

	Context context = RuntimeEnvironment.getApplication();
	String packageName = context.getPackageName();
	/**
	 * Same name and mode that ThemesMainActivity passes to getSharedPreferences, so the tests seed
	 * and read back the app's own preference file.
	 */
	SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	/**
	 * What the keyboard app's stand-in receives.
	 */
	List<Intent> received = new ArrayList<>();
	ThemesSubThemeActivity screen;
	ListView list;
	ToggleButton toggle;

	@Before
	public void setUp() {
		// The flag is static and some tests set it to true before launching, so it is reset here
		// for every test to start with it off.
		ThemePrefs.selectAll = false;
		// AsyncTask background work now runs on the calling thread; results posted to the main
		// looper still need idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("OUT_KEYBOARD_THEME_CHANGED"), Context.RECEIVER_EXPORTED);
	}

	void launch() throws Exception {
		// Passing true installs a package named by master_app_package before the launcher activity
		// starts.
		screen = LaunchThemes.launch(true);
		list = screen.findViewById(R.id.gridView1);
		toggle = screen.findViewById(R.id.btnkeyboardSetting);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The theme row as read back from the app's database file.
	 */
	ContentValues themeRow() {
		ContentValues row = new ContentValues();
		// Opens the database file read-only, apart from the app's helper, so it reads only what
		// the app has already written.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("themes.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
			 Cursor cursor = db.rawQuery("SELECT * FROM theme WHERE id = ?", new String[]{"1"})) {
			cursor.moveToFirst();
			DatabaseUtils.cursorRowToContentValues(cursor, row);
		}
		return row;
	}

	Intent lastBroadcast() {
		// Throws when nothing has been received, so a test that expects a broadcast fails here if
		// none came.
		return received.get(received.size() - 1);
	}

	@Test
	public void launcherReachesThemeScreenListingFolderWithSavedThemeMarked() throws Exception {
		prefs.edit().putString("selectedTheme", "themes/theme2.png").commit();
		launch();
		String[] files = context.getAssets().list("themes");
		assertEquals(files.length, list.getAdapter().getCount());
		for (int i = 0; i < files.length; i++) {
			assertEquals("file:///android_asset/themes/" + files[i], list.getAdapter().getItem(i));
		}
		assertArrayEquals(new boolean[]{false, true, false}, LaunchThemes.marks(list));
		ImageView image = list.getAdapter().getView(2, null, list).findViewById(R.id.themeImage);
		assertNotNull(image.getDrawable());
		assertFalse(toggle.isChecked());
		assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
		assertTrue(screen.findViewById(R.id.adView).isShown());
		idle();
		// Launching alone sends no theme broadcast.
		assertTrue(received.isEmpty());
	}

	@Test
	public void themeScreenOpensWithoutTheKeyboardApp() throws Exception {
		screen = LaunchThemes.launch(false);
		list = screen.findViewById(R.id.gridView1);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void selectAllIsRestoredOnlyForTheSavedFolder() throws Exception {
		ThemePrefs.selectAll = true;
		// Select-all is restored only when the saved folder name equals the package name; the
		// relaunch with "otherFolder" below expects it cleared.
		prefs.edit().putString("folderName", packageName).commit();
		launch();
		assertTrue(toggle.isChecked());
		assertArrayEquals(new boolean[]{true, true, true}, LaunchThemes.marks(list));
		idle();
		assertTrue(received.isEmpty());

		prefs.edit().putString("folderName", "otherFolder").commit();
		launch();
		assertFalse(toggle.isChecked());
		assertFalse(ThemePrefs.selectAll);
	}

	@Test
	public void tappingRowSelectsSavesAndBroadcastsThatTheme() throws Exception {
		ThemePrefs.selectAll = true;
		prefs.edit().putString("folderName", packageName).commit();
		launch();
		// Taps position 1, id 1; the broadcast's colours are expected to be the entries at index 1
		// of the text and swipe colour arrays.
		list.performItemClick(null, 1, 1);
		idle();
		assertFalse(toggle.isChecked());
		assertArrayEquals(new boolean[]{false, true, false}, LaunchThemes.marks(list));
		assertEquals("themes/theme2.png", prefs.getString("selectedTheme", null));
		assertEquals(packageName, prefs.getString("folderName", null));
		assertEquals(1, received.size());
		Intent intent = lastBroadcast();
		assertEquals(1, intent.getIntExtra("position", -1));
		assertEquals(context.getResources().getIntArray(R.array.text_color_array)[1],
				intent.getIntExtra("textColorCode", 0));
		assertEquals(context.getResources().getIntArray(R.array.swipe_color_array)[1],
				intent.getIntExtra("swipeColorCode", 0));
		assertEquals("themes/theme2.png", intent.getStringExtra("selectedTheme"));
		assertTrue(intent.getBooleanExtra("photochange", false));
		ContentValues row = themeRow();
		assertEquals("0", row.getAsString("selectAll"));
		assertEquals("0", row.getAsString("staticTheme"));
		// The flag reset that follows passes null for these two, which leaves them as the tap wrote them.
		assertEquals("themes/theme2.png", row.getAsString("selectedTheme"));
		assertEquals(packageName, row.getAsString("folderName"));
		assertEquals("0", row.getAsString("isPhotoSet"));
	}

	@Test
	public void toggleSelectsAllThenFallsBackToFirstTheme() throws Exception {
		// Set to true so that the test can see the toggle clear it in both the preferences and the
		// database row.
		prefs.edit().putBoolean("staticTheme", true).commit();
		launch();
		toggle.performClick();
		idle();
		assertFalse(prefs.getBoolean("staticTheme", true));
		assertArrayEquals(new boolean[]{true, true, true}, LaunchThemes.marks(list));
		assertTrue(lastBroadcast().getBooleanExtra("isSelectAll", false));
		// The count matches the three rows in the list.
		assertEquals(3, lastBroadcast().getIntExtra("totalOnlineThemes", 0));
		assertTrue(lastBroadcast().getBooleanExtra("isAllRepeat", false));
		// The later call passes -1 for select-all, which leaves the 1 written before it.
		assertEquals("1", themeRow().getAsString("selectAll"));
		assertEquals("0", themeRow().getAsString("staticTheme"));

		// Unchecking falls back to the first theme, position 0, and sends exactly one more
		// broadcast.
		toggle.performClick();
		idle();
		assertArrayEquals(new boolean[]{true, false, false}, LaunchThemes.marks(list));
		assertEquals(2, received.size());
		assertEquals(0, lastBroadcast().getIntExtra("position", -1));
		assertEquals("themes/theme1.png", lastBroadcast().getStringExtra("selectedTheme"));
		assertEquals("0", themeRow().getAsString("selectAll"));
		assertEquals("themes/theme1.png", themeRow().getAsString("selectedTheme"));
	}

	/**
	 * Sets a photo flag, runs the action and answers the dialog that it must show.
	 */
	Intent answerFlagDialog(Runnable action, boolean yes) {
		// Both flags are set again before every action, so each call meets the dialog rather than
		// only the first.
		prefs.edit().putBoolean("isPhotoSet", true).putBoolean("islandscapebgcolorchange", true).commit();
		int before = received.size();
		action.run();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.Alert_string), shadowOf(dialog).getMessage().toString());
		// Nothing is broadcast until the dialog is answered.
		assertEquals(before, received.size());
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(before + 1, received.size());
		// Yes clears the flags and No keeps them, and the broadcast's isPhotoSet extra matches;
		// its default is yes, so a missing extra fails the check.
		assertEquals(!yes, prefs.getBoolean("isPhotoSet", false));
		assertEquals(!yes, prefs.getBoolean("islandscapebgcolorchange", false));
		assertEquals(!yes, lastBroadcast().getBooleanExtra("isPhotoSet", yes));
		return lastBroadcast();
	}

	@Test
	public void photoOrColourFlagAsksBeforeEachChoice() throws Exception {
		launch();
		// Position 2 is the third theme.
		Runnable tap = () -> list.performItemClick(null, 2, 2);
		Runnable flip = toggle::performClick;
		assertTrue(answerFlagDialog(tap, true).getBooleanExtra("photochange", false));
		assertEquals("0", themeRow().getAsString("isPhotoSet"));
		assertEquals("0", themeRow().getAsString("islandscapebgcolorchange"));
		assertFalse(answerFlagDialog(tap, false).getBooleanExtra("photochange", true));
		// Checking, then unchecking, answered Yes and then No.
		assertTrue(answerFlagDialog(flip, true).getBooleanExtra("isAllRepeat", false));
		assertTrue(answerFlagDialog(flip, true).getBooleanExtra("photochange", false));
		assertEquals("0", themeRow().getAsString("isPhotoSet"));
		// The third flip checks and the fourth unchecks, both answered No.
		assertFalse(answerFlagDialog(flip, false).getBooleanExtra("isAllRepeat", true));
		assertFalse(answerFlagDialog(flip, false).getBooleanExtra("photochange", true));
	}

	@Test
	public void hintPopupClosesByItsButtonBackOrAfterTenSeconds() throws Exception {
		launch();
		assertNull(screen.popupWindow);
		// Right after launch there is no popup yet; after 100 ms it is showing and popupflg has
		// been saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PopupWindow popup = screen.popupWindow;
		assertTrue(popup.isShowing());
		assertTrue(prefs.getBoolean("popupflg", false));
		popup.getContentView().findViewById(R.id.imageButton1).performClick();
		assertFalse(popup.isShowing());

		launch();
		// Ten seconds later the popup has closed by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(screen.popupWindow.isShowing());

		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The screen's Back button both closes the popup and finishes the activity.
		screen.findViewById(R.id.BackButton).performClick();
		assertFalse(screen.popupWindow.isShowing());
		assertTrue(screen.isFinishing());

		launch();
		// A full key-down and key-up pair of the hardware back key is sent; the screen is expected
		// to finish.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedKeyboardImageIsDecodedWhenPresent() throws Exception {
		launch();
		assertNull(screen.keyboardImagePath);
		assertNull(screen.keyboardImage);

		// Copies a real image into filesDir as keyboard_image.png, so that the next launch finds
		// it; the width check shows it was decoded into a bitmap and not just found.
		try (InputStream png = context.getAssets().open("themes/theme1.png")) {
			Files.copy(png, Paths.get(context.getFilesDir().getPath(), "keyboard_image.png"));
		}
		launch();
		assertNotNull(screen.keyboardImage);
		assertEquals(160, screen.keyboardImage.getWidth());
	}
}
