/*
 * The theme database: one row, id "1", holding the keyboard's current theme choice and its photo
 * and background-colour flags.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ThemeDatabase extends SQLiteOpenHelper {

	static final String[] FLAG_COLUMNS = {"selectAll", "staticTheme", "isPhotoSet", //non-nls
			"isLandScapePhotoSet", "ispotraitbgcolorchange", "islandscapebgcolorchange"}; //non-nls

	public ThemeDatabase(Context context) {
		super(context, "themes.db", null, 1); //non-nls
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE theme (id TEXT PRIMARY KEY, selectAll INTEGER, staticTheme INTEGER," //non-nls
				+ " selectedTheme TEXT, folderName TEXT, isPhotoSet INTEGER, isLandScapePhotoSet INTEGER," //non-nls
				+ " ispotraitbgcolorchange INTEGER, islandscapebgcolorchange INTEGER)"); //non-nls
		db.execSQL("INSERT INTO theme (id) VALUES ('1')"); //non-nls
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes the given values into row id; a -1 or null argument leaves its column as it is.
	 */
	public void updateTheme(String id, int selectAll, int staticTheme, String selectedTheme,
							String folderName, int isPhotoSet, int isLandScapePhotoSet,
							int ispotraitbgcolorchange, int islandscapebgcolorchange) {
		int[] flags = {selectAll, staticTheme, isPhotoSet, isLandScapePhotoSet,
				ispotraitbgcolorchange, islandscapebgcolorchange};
		ContentValues values = new ContentValues();
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] != -1) {
				values.put(FLAG_COLUMNS[i], flags[i]);
			}
		}
		if (selectedTheme != null) {
			values.put("selectedTheme", selectedTheme); //non-nls
		}
		if (folderName != null) {
			values.put("folderName", folderName); //non-nls
		}
		getWritableDatabase().update("theme", values, "id = ?", new String[]{id}); //non-nls
	}
}
