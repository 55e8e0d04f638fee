/*
 * Lists the keyboard theme images stored in one asset folder and lets the user either pick one
 * theme or switch on a select-all mode with a toggle. Each choice is announced with an
 * OUT_KEYBOARD_THEME_CHANGED broadcast. onCreate builds themePaths from the asset folder named by
 * the folderName extra and hands the list to ThemeListAdapter. onItemClick and onCheckedChanged
 * then record the choice in ThemePrefs static fields, in SharedPreferences editors and in
 * ThemesStartActivity.instance.themeDb. When a photo or custom background colour flag is already
 * set, a Yes/No dialog decides whether those flags are cleared. Every broadcast is sent from an
 * AsyncTask's onPostExecute, after doInBackground has added the last extras and saved the editor,
 * while a progress dialog blocks the screen.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered in onCreate as both the list's item listener and the toggle's change listener, so the
 * two ways of choosing a theme share the fields below.
 */
public class ThemesSubThemeActivity extends Activity
		implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	ListView themeListView;
	/**
	 * Raw file names returned by AssetManager.list for the theme folder; used only to build
	 * themePaths.
	 */
	String[] themeFiles;
	/**
	 * Colour arrays from resources, indexed by the same position as themePaths. Each needs at
	 * least as many entries as the folder has files, or the array lookups in onItemClick throw.
	 */
	int[] textColors, swipeColors;
	Context masterContext;
	ArrayList<String> themePaths = new ArrayList<>();
	ImageButton backButton;
	ThemeListAdapter themeAdapter;
	ToggleButton selectAllToggle;
	/**
	 * True only while onItemClick unchecks the toggle itself, so onCheckedChanged ignores that
	 * change and no second broadcast is sent.
	 */
	boolean ignoreToggle;
	/**
	 * Shared by all handlers and background tasks. Edits staged by one path are saved by whichever
	 * call commits or applies that editor next.
	 */
	SharedPreferences.Editor prefsEditor, globalPrefsEditor;
	/**
	 * Both stay null unless keyboard_image.png exists in getFilesDir() when onCreate runs.
	 */
	String keyboardImagePath = null;
	Bitmap keyboardImage = null;
	AdHelper adHelper;
	private String prefsName = "THEME_PREFS"; //non-nls
	/**
	 * Held in a field so onBackPressed and the delayed dismiss Runnable can close the hint popup;
	 * it stays null until showPopupWindow runs.
	 */
	PopupWindow popupWindow = null;

	/**
	 * Builds a hint popup from sspopupwindowscreen that closes on an outside touch or on its own
	 * close button, and anchors it below selectAllToggle.
	 */
	private void showPopupWindow() {


		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView =inflater.inflate(R.layout.sspopupwindowscreen, null);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		// Overrides the true passed to the constructor, so the popup does not take focus and key
		// events such as Back still reach the activity.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
		ImageButton imgCancelButton = popupView.findViewById(R.id.imageButton1);
		imgCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Offsets the popup 1 px right of and 30 px above the toggle's bottom-left corner, so it
		// slightly overlaps the toggle.
		popupWindow.showAsDropDown(selectAllToggle, 1, -30);

	}

	private String[] listAssetFiles(String path) throws IOException {
		return (getAssets().list(path));
	}

	@Override
	public void onBackPressed() {

		// Dismissed before super.onBackPressed finishes the activity, so the popup is not left
		// showing over a window that is going away.
		if (popupWindow !=null){
			popupWindow.dismiss();
		}
		super.onBackPressed();
		if (adHelper != null)
			adHelper.showAd();
	}

	/**
	 * Handles the user flipping the select-all toggle. Checked selects every theme in the folder;
	 * unchecked falls back to the first theme. Both paths then mark this package as the active
	 * folder and broadcast through an AsyncTask. Does nothing while ignoreToggle is set.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AlertDialog.Builder dialog;
		if (!ignoreToggle) {
			if (isChecked) {
				ThemePrefs.selectAll = true;
				themeAdapter.setSelectAll(true);
				// Declared final so the local task classes below can add extras and send it later.
				// AsyncTask runs doInBackground before onPostExecute, so extras added in the
				// background are in place when the intent is sent.
				final Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED"); //non-nls
				intent.putExtra("selectedTheme", getPackageName()); //non-nls
				intent.putExtra("folderName", getPackageName()); //non-nls
				intent.putExtra("isSelectAll", true); //non-nls
				intent.putExtra("isOnline", true);
				intent.putExtra("folderPosition", 0);
				// Receivers get the number of themes in the folder. themePaths.get(0) on the next
				// line requires the folder to hold at least one file.
				intent.putExtra("totalOnlineThemes", themePaths.size()); //non-nls
				ThemePrefs.selectedTheme = themePaths.get(0).replace("file:///android_asset/", "");
				prefsEditor.putString("folderName", getPackageName());	//non-nls
				prefsEditor.putString("selectedTheme", ThemePrefs.selectedTheme); //non-nls


				prefsEditor.commit();

				ThemesStartActivity.instance.themeDb.updateTheme("1", 1, -1, getPackageName(), getPackageName(), -1, -1, -1, -1);

				// If any of the four photo or background-colour flags is set, the user must decide
				// whether to drop them. Otherwise ResetThemeTask clears them without asking.
				if (ThemePrefs.prefs.getBoolean("isPhotoSet", false) || ThemePrefs.prefs.getBoolean("isLandScapePhotoSet", false) || ThemePrefs.prefs.getBoolean("ispotraitbgcolorchange", false) || ThemePrefs.prefs.getBoolean("islandscapebgcolorchange", false)) { //non-nls
					dialog = new AlertDialog.Builder(this);
					dialog.setCancelable(false);
					dialog.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() { //non-nls
								public void onClick(DialogInterface dialog,
													int id) {
									// "Yes" path: clears all four flags in the preferences and in
									// the theme row, and sends isAllRepeat true with both photo
									// extras false.
									class ResetYesTask extends AsyncTask<Void,Void,Void> {
										ProgressDialog progressDialog;


										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog.setMessage("Please Wait"); //non-nls
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}


										@Override
										protected void onPostExecute(Void mVoid) {
											super.onPostExecute(mVoid);
											progressDialog.dismiss();
											sendBroadcast(intent);

										}

										@Override
										protected Void doInBackground(Void... params) {
											intent.putExtra("isAllRepeat", true); //non-nls
											intent.putExtra("isPhotoSet", false); //non-nls
											intent.putExtra("isLandScapePhotoSet", false); //non-nls
											prefsEditor.putBoolean("isPhotoSet", false); //non-nls
											prefsEditor.putBoolean("isLandScapePhotoSet", false); //non-nls
											prefsEditor.putBoolean("ispotraitbgcolorchange", false); //non-nls
											prefsEditor.putBoolean("islandscapebgcolorchange", false); //non-nls

											ThemesStartActivity.instance.themeDb.updateTheme("1", -1, -1, null, null, 0, 0, 0, 0);
											if (ThemePrefs.isNewApi) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											return null;
										}
									}
									if (ThemePrefs.isNewApi) {
										new ResetYesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ResetYesTask().execute();
									}

								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener() { //non-nls
								public void onClick(DialogInterface dialog,
													int id) {
									// "No" path: leaves the flags alone, copies the two photo
									// flags into the broadcast as they are now, and sends
									// isAllRepeat false.
									class ResetNoTask extends AsyncTask<Void,Void,Void> {
										ProgressDialog progressDialog;


										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog.setMessage("Please Wait"); //non-nls
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}


										@Override
										protected void onPostExecute(Void mVoid) {
											super.onPostExecute(mVoid);
											progressDialog.dismiss();
											sendBroadcast(intent);

										}

										@Override
										protected Void doInBackground(Void... params) {
											intent.putExtra("isAllRepeat", false); //non-nls
											intent.putExtra("isPhotoSet", //non-nls
													ThemePrefs.prefs.getBoolean(
															"isPhotoSet", false)); //non-nls
											intent.putExtra(
													"isLandScapePhotoSet", //non-nls
													ThemePrefs.prefs
															.getBoolean(
																	"isLandScapePhotoSet", false)); //non-nls
											// Saves whatever is still staged in prefsEditor; this
											// task stages nothing of its own.
											if (ThemePrefs.isNewApi) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											return null;
										}
									}
									if (ThemePrefs.isNewApi) {
										new ResetNoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ResetNoTask().execute();
									}

								}
							})
							.show();
				} else {
					// No flag is set, so this does the same work as the "Yes" path, but without a
					// dialog.
					class ResetThemeTask extends AsyncTask<Void,Void,Void> {
						ProgressDialog progressDialog;


						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							progressDialog.setMessage("Please Wait"); //non-nls
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
						}


						@Override
						protected void onPostExecute(Void mVoid) {
							super.onPostExecute(mVoid);
							progressDialog.dismiss();
							sendBroadcast(intent);

						}

						@Override
						protected Void doInBackground(Void... params) {
							prefsEditor.putBoolean("isPhotoSet", false); //non-nls
							prefsEditor.putBoolean("isLandScapePhotoSet", false); //non-nls
							prefsEditor.putBoolean("ispotraitbgcolorchange", false); //non-nls
							prefsEditor.putBoolean("islandscapebgcolorchange", false); //non-nls
							ThemesStartActivity.instance.themeDb.updateTheme("1", -1, -1, null, null, 0, 0, 0, 0);
							intent.putExtra("isPhotoSet", false); //non-nls
							intent.putExtra("isLandScapePhotoSet", false); //non-nls
							intent.putExtra("isAllRepeat", true); //non-nls
							if (ThemePrefs.isNewApi) {
								prefsEditor.apply();
							} else {
								prefsEditor.commit();
							}
							return null;
						}
					}
					if (ThemePrefs.isNewApi) {
						new ResetThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new ResetThemeTask().execute();
					}
				}
			} else {
				// Unchecking turns the toggle into a single selection of the first list entry, the
				// same as tapping position 0.
				ThemePrefs.selectAll = false;
				themeAdapter.setSelectedTheme(themePaths.get(0));
				final Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED"); //non-nls
				intent.putExtra("isOnline", true); //non-nls
				intent.putExtra("position", 0); //non-nls
				intent.putExtra("textColorCode", textColors[0]); //non-nls
				intent.putExtra("swipeColorCode", swipeColors[0]); //non-nls
				intent.putExtra("selectedTheme", //non-nls
						themePaths.get(0).replace("file:///android_asset/", "")); //non-nls
				intent.putExtra("folderName", getPackageName()); //non-nls
				intent.putExtra("folderPosition", 0); //non-nls
				ThemePrefs.selectedTheme = themePaths.get(0).replace("file:///android_asset/", "");
				prefsEditor.putString("selectedTheme", ThemePrefs.selectedTheme); //non-nls
				prefsEditor.commit();

				ThemesStartActivity.instance.themeDb.updateTheme("1", 0, -1, themePaths.get(0).replace("file:///android_asset/", ""), getPackageName(), -1, -1, -1, -1);

				if (ThemePrefs.prefs.getBoolean("isPhotoSet", false) || ThemePrefs.prefs.getBoolean("isLandScapePhotoSet", false) || ThemePrefs.prefs.getBoolean("ispotraitbgcolorchange", false) || ThemePrefs.prefs.getBoolean("islandscapebgcolorchange", false)) { //non-nls
					dialog = new AlertDialog.Builder(this);
					dialog.setCancelable(false);
					dialog.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() { //non-nls
								public void onClick(DialogInterface dialog,
													int id) {

									// "Yes" path for a single theme: clears all four flags and
									// marks photochange true instead of isAllRepeat.
									class ChangePhotoYesTask extends AsyncTask<Void,Void,Void> {
										ProgressDialog progressDialog;


										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog.setMessage("Please Wait"); //non-nls
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}


										@Override
										protected void onPostExecute(Void mVoid) {
											super.onPostExecute(mVoid);
											progressDialog.dismiss();
											sendBroadcast(intent);

										}

										@Override
										protected Void doInBackground(Void... params) {
											intent.putExtra("photochange", true); //non-nls

											intent.putExtra("isPhotoSet", false); //non-nls
											intent.putExtra("isLandScapePhotoSet", false); //non-nls
											prefsEditor.putBoolean("isPhotoSet", false); //non-nls
											prefsEditor.putBoolean("isLandScapePhotoSet", false); //non-nls
											prefsEditor.putBoolean("ispotraitbgcolorchange", false); //non-nls
											prefsEditor.putBoolean("islandscapebgcolorchange", false); //non-nls
											ThemesStartActivity.instance.themeDb.updateTheme("1", -1, -1, null, null, 0, 0, 0, 0);
											if (ThemePrefs.isNewApi) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											return null;
										}
									}
									if (ThemePrefs.isNewApi) {
										new ChangePhotoYesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ChangePhotoYesTask().execute();
									}

								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener() { //non-nls
								public void onClick(DialogInterface dialog,
													int id) {

									// "No" path for a single theme: keeps the flags, sends their
									// current photo values, and sends photochange false.
									class ChangePhotoNoTask extends AsyncTask<Void,Void,Void> {
										ProgressDialog progressDialog;


										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog.setMessage("Please Wait"); //non-nls
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}


										@Override
										protected void onPostExecute(Void mVoid) {
											super.onPostExecute(mVoid);
											progressDialog.dismiss();
											sendBroadcast(intent);

										}

										@Override
										protected Void doInBackground(Void... params) {
											intent.putExtra("isPhotoSet", ThemePrefs.prefs.getBoolean(
															"isPhotoSet", false)); //non-nls
											intent.putExtra(
													"isLandScapePhotoSet", ThemePrefs.prefs.getBoolean(
															"isLandScapePhotoSet", false)); //non-nls
											intent.putExtra("photochange", false); //non-nls
											if (ThemePrefs.isNewApi) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											return null;
										}
									}
									if (ThemePrefs.isNewApi) {
										new ChangePhotoNoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ChangePhotoNoTask().execute();
									}

								}
							})
							.show();
				} else {
					// No flag is set, so the flags are cleared and photochange is sent as true,
					// like the "Yes" path.
					class ChangePhotoTask extends AsyncTask<Void,Void,Void> {
						ProgressDialog progressDialog;


						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							progressDialog.setMessage("Please Wait"); //non-nls
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
						}


						@Override
						protected void onPostExecute(Void mVoid) {
							super.onPostExecute(mVoid);
							progressDialog.dismiss();
							sendBroadcast(intent);

						}

						@Override
						protected Void doInBackground(Void... params) {
							intent.putExtra("isPhotoSet", false); //non-nls
							intent.putExtra("isLandScapePhotoSet", false); //non-nls
							prefsEditor.putBoolean("isPhotoSet", false); //non-nls
							prefsEditor.putBoolean("isLandScapePhotoSet", false); //non-nls
							prefsEditor.putBoolean("ispotraitbgcolorchange", false); //non-nls
							prefsEditor.putBoolean("islandscapebgcolorchange", false); //non-nls
							ThemesStartActivity.instance.themeDb.updateTheme("1", -1, -1, null, null, 0, 0, 0, 0);
							intent.putExtra("photochange", true); //non-nls
							if (ThemePrefs.isNewApi) {
								prefsEditor.apply();
							} else {
								prefsEditor.commit();
							}
							return null;
						}
					}
					if (ThemePrefs.isNewApi) {
						new ChangePhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new ChangePhotoTask().execute();
					}
				}
			}

			// Runs as soon as a task has been started or a dialog shown, without waiting for the
			// user's answer or the task. The save below therefore shares prefsEditor with a task
			// that may still be pending.
			globalPrefsEditor.putBoolean("staticTheme", false); //non-nls
			globalPrefsEditor.putString("folderName", getPackageName()); //non-nls

			ThemesStartActivity.instance.themeDb.updateTheme("1", -1, 0, null, null, -1, -1, -1, -1);

			// The active folder becomes this package on both branches, whatever the toggle state.
			ThemePrefs.activeFolder = getPackageName();
			if (ThemePrefs.isNewApi) {
				prefsEditor.apply();
				globalPrefsEditor.apply();
			} else {
				prefsEditor.commit();
				globalPrefsEditor.commit();
			}
		}
	}

	/**
	 * Loads the theme list for the folder passed in the intent. It restores the toggle without
	 * firing its listener, decodes any saved keyboard image, and schedules the hint popup to
	 * appear after 100 ms and close after 10 s.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ssactivity_sub_theme);
		// Must be set before createPackageContext below, which opens the package it names.
		ThemePrefs.masterAppPackage = getResources().getString(R.string.master_app_package);
		adHelper = new AdHelper();
		try {
			// Opens a Context for the master app package so that package's shared preferences can
			// be reached.
			masterContext = ThemesMainActivity.appContext.createPackageContext(
					ThemePrefs.masterAppPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (masterContext != null)
			ThemePrefs.prefs = masterContext.getSharedPreferences(prefsName,
				MODE_PRIVATE);
		ThemePrefs.prefs = ThemePrefs.globalPrefs;

		// Any exception from finding or setting up the banner is ignored, and the screen loads
		// without it.
		try {
			AdView adView = findViewById(R.id.adView);
			adHelper.setupBanner(adView);
		} catch (Exception e) {

		}

		adHelper.setup(getApplicationContext());
		textColors = getResources().getIntArray(R.array.text_color_array);
		swipeColors = getResources().getIntArray(R.array.swipe_color_array);
		backButton = findViewById(R.id.BackButton);
		selectAllToggle = findViewById(R.id.btnkeyboardSetting);
		prefsEditor = ThemePrefs.prefs.edit();
		globalPrefsEditor = ThemePrefs.globalPrefs.edit();
		// Folder of the last saved selection. It defaults to "staticTheme" when nothing has been
		// saved yet.
		String prevFolder = ThemePrefs.prefs.getString("folderName", "staticTheme"); //non-nls
		ThemePrefs.folderName = getIntent().getStringExtra("folderName"); //non-nls
		String folder;
		// The "themes" folder is recorded under this app's package name; any other folder uses its
		// own name. For example, "themes" gives getPackageName() and "extra" gives "extra".
		if (ThemePrefs.folderName.equals("themes")) { //non-nls
			folder = getPackageName();
		} else {
			folder = getIntent().getStringExtra("folderName"); //non-nls
		}

		// Select-all does not carry over between folders. If the saved folder differs from this
		// one, the flag is cleared and the toggle starts unchecked.
		if (ThemePrefs.selectAll && !(folder.equals(prevFolder))) {
			ThemePrefs.selectAll = false;
		}
		// Called before the listener is attached on the next line, so restoring the saved state
		// does not run onCheckedChanged or send a broadcast.
		selectAllToggle.setChecked(ThemePrefs.selectAll);

		selectAllToggle.setOnCheckedChangeListener(this);
		try {
			themeFiles = listAssetFiles(ThemePrefs.folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < themeFiles.length; i++) {
			themePaths.add("file:///android_asset/" + ThemePrefs.folderName + "/" //non-nls
					+ themeFiles[i]);
		}

		themeListView = findViewById(R.id.gridView1);
		// Stored without the asset prefix, so the prefix is added back to compare against the
		// entries in themePaths.
		String selectedTheme = ThemePrefs.prefs.getString("selectedTheme", ""); //non-nls

		themeAdapter = new ThemeListAdapter(this, themePaths,
				"file:///android_asset/" + selectedTheme, ThemePrefs.selectAll); //non-nls
		themeListView.setAdapter(themeAdapter);
		themeListView.setOnItemClickListener(this);

		File keyboardBgImage = new File(getFilesDir().getAbsolutePath()
				+ "/keyboard_image.png"); //non-nls
		if (keyboardBgImage.exists()) {
			keyboardImagePath = getFilesDir().getAbsolutePath()
					+ "/keyboard_image.png"; //non-nls
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Decoded as ARGB_8888, which keeps full colour and alpha at 4 bytes per pixel.
			keyboardImage = BitmapFactory.decodeFile(keyboardImagePath, options);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		// Delayed so the toggle is laid out before the popup is anchored to it. Any failure to
		// show the popup is ignored, and popupflg is still saved as true.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					showPopupWindow();
				}catch (Exception e){}
				globalPrefsEditor.putBoolean("popupflg", true);
				globalPrefsEditor.commit();
			}
		}, 100);

		// Closes the hint after 10 seconds. The catch also covers the case where popupWindow is
		// still null because showing it failed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					popupWindow.dismiss();
				}catch (Exception e){}

			}
		}, 10000);

	}

	@Override
	protected void onDestroy() {
		// Asks the VM to collect garbage before the activity is torn down.
		System.gc();
		super.onDestroy();

	}

	/**
	 * Selects a single theme at the tapped position. It unchecks select-all, saves the theme and
	 * folder to both editors and the theme row, and then broadcasts through an AsyncTask. A dialog
	 * comes first when a photo or background flag is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {
		// setChecked(false) calls onCheckedChanged synchronously when the state changes. The flag
		// makes that call a no-op, so only this method's broadcast is sent.
		ignoreToggle = true;
		selectAllToggle.setChecked(false);
		ignoreToggle = false;
		ThemePrefs.selectAll = false;
		themeAdapter.setSelectedTheme(themePaths.get(position));
		final Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED"); //non-nls
		intent.putExtra("isOnline", true); //non-nls
		intent.putExtra("position", position); //non-nls
		// The same position indexes the colour arrays. For example, tapping the third item sends
		// textColors[2] and swipeColors[2].
		intent.putExtra("textColorCode", textColors[position]); //non-nls
		intent.putExtra("swipeColorCode", swipeColors[position]); //non-nls
		intent.putExtra("selectedTheme", //non-nls
				themePaths.get(position).replace("file:///android_asset/", "")); //non-nls
		intent.putExtra("folderName", getPackageName()); //non-nls
		intent.putExtra("folderPosition", 0); //non-nls
		ThemePrefs.selectedTheme = themePaths.get(position).replace(
				"file:///android_asset/", ""); //non-nls
		prefsEditor.putString("selectedTheme", ThemePrefs.selectedTheme); //non-nls
		prefsEditor.putString("folderName", getPackageName()); //non-nls
		globalPrefsEditor.putString("folderName", getPackageName()); //non-nls
		globalPrefsEditor.putBoolean("staticTheme", false); //non-nls
		ThemePrefs.activeFolder = getPackageName();

		// Both editors are committed synchronously before the theme row is updated and any dialog
		// or task starts, so the selection is saved even if the user never answers.
		prefsEditor.commit();
		globalPrefsEditor.commit();

		ThemesStartActivity.instance.themeDb.updateTheme("1", 0, 0, themePaths.get(position).replace("file:///android_asset/", ""), getPackageName(), -1, -1, -1, -1);

		if (ThemePrefs.prefs.getBoolean("isPhotoSet", false) || ThemePrefs.prefs.getBoolean("isLandScapePhotoSet", false) || ThemePrefs.prefs.getBoolean("ispotraitbgcolorchange", false) || ThemePrefs.prefs.getBoolean("islandscapebgcolorchange", false)) { //non-nls
			AlertDialog.Builder dialog;
			dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setMessage(R.string.Alert_string)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() { //non-nls
						public void onClick(DialogInterface dialog, int id) {

							// Clears all four flags and marks photochange true. Unlike the other
							// tasks, it saves the editor before updating the theme row.
							class ItemYesTask extends AsyncTask<Void,Void,Void> {
								ProgressDialog progressDialog;


								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									progressDialog.setMessage("Please Wait"); //non-nls
									progressDialog.setCancelable(false);
									progressDialog.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}


								@Override
								protected void onPostExecute(Void mVoid) {
									super.onPostExecute(mVoid);
									progressDialog.dismiss();
									sendBroadcast(intent);

								}

								@Override
								protected Void doInBackground(Void... params) {
									intent.putExtra("photochange", true); //non-nls
									intent.putExtra("isPhotoSet", false); //non-nls
									intent.putExtra("isLandScapePhotoSet", false); //non-nls
									prefsEditor.putBoolean("isPhotoSet", false); //non-nls
									prefsEditor.putBoolean("isLandScapePhotoSet", false); //non-nls
									prefsEditor.putBoolean("ispotraitbgcolorchange", false); //non-nls
									prefsEditor.putBoolean("islandscapebgcolorchange", false); //non-nls
									if (ThemePrefs.isNewApi) {
										prefsEditor.apply();
									} else {
										prefsEditor.commit();
									}
									ThemesStartActivity.instance.themeDb.updateTheme("1", -1, -1, null, null, 0, 0, 0, 0);
									return null;
								}
							}
							if (ThemePrefs.isNewApi) {
								new ItemYesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new ItemYesTask().execute();
							}

						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() { //non-nls
						public void onClick(DialogInterface dialog, int id) {

							// Keeps the flags and sends their current values with photochange
							// false; only staged edits are saved.
							class ItemNoTask extends AsyncTask<Void,Void,Void> {
								ProgressDialog progressDialog;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									progressDialog.setMessage("Please Wait"); //non-nls
									progressDialog.setCancelable(false);
									progressDialog.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}


								@Override
								protected void onPostExecute(Void mVoid) {
									super.onPostExecute(mVoid);
									progressDialog.dismiss();
									sendBroadcast(intent);

								}

								@Override
								protected Void doInBackground(Void... params) {
									intent.putExtra("isPhotoSet", ThemePrefs.prefs.getBoolean(
											"isPhotoSet", false)); //non-nls
									intent.putExtra(
											"isLandScapePhotoSet", ThemePrefs.prefs.getBoolean(
													"isLandScapePhotoSet", false)); //non-nls
									intent.putExtra("photochange", false); //non-nls
									if (ThemePrefs.isNewApi) {
										prefsEditor.apply();
									} else {
										prefsEditor.commit();
									}
									prefsEditor.commit();


									return null;
								}
							}
							if (ThemePrefs.isNewApi) {
								new ItemNoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new ItemNoTask().execute();
							}

						}
					})
					.show();
		} else {
			// No flag is set, so the flags are cleared without a dialog and photochange is sent as
			// true.
			class ItemResetTask extends AsyncTask<Void,Void,Void> {
				ProgressDialog progressDialog;


				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog = new ProgressDialog(ThemesSubThemeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setMessage("Please Wait"); //non-nls
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}


				@Override
				protected void onPostExecute(Void mVoid) {
					super.onPostExecute(mVoid);
					progressDialog.dismiss();
					sendBroadcast(intent);

				}

				@Override
				protected Void doInBackground(Void... params) {
					prefsEditor.putBoolean("isPhotoSet", false); //non-nls
					prefsEditor.putBoolean("isLandScapePhotoSet", false); //non-nls
					prefsEditor.putBoolean("ispotraitbgcolorchange", false); //non-nls
					prefsEditor.putBoolean("islandscapebgcolorchange", false); //non-nls
					ThemesStartActivity.instance.themeDb.updateTheme("1", -1, -1, null, null, 0, 0, 0, 0);
					intent.putExtra("photochange", true); //non-nls
					intent.putExtra("isPhotoSet", false); //non-nls
					intent.putExtra("isLandScapePhotoSet", false); //non-nls
					if (ThemePrefs.isNewApi) {
						prefsEditor.apply();
					} else {
						prefsEditor.commit();
					}
					return null;
				}
			}
			if (ThemePrefs.isNewApi) {
				new ItemResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new ItemResetTask().execute();
			}
		}

		// An ad may be shown after every theme tap, independently of the task or dialog still in
		// progress.
		if (adHelper != null)
			adHelper.showAd();
	}
}
