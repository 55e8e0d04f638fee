/*
 * Lists the theme images of one asset folder, one row a theme, and marks the selected theme, or
 * every theme while select-all is on.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Rows are recycled through convertView, so getView sets both the image and the mark's visibility
 * on every call; if either were set in only one branch, a reused row could keep the previous row's
 * state.
 */
public class ThemeListAdapter extends BaseAdapter {

	Context context;
	/**
	 * file:///android_asset/ paths, as ThemesSubThemeActivity builds them.
	 */
	ArrayList<String> themePaths;
	/**
	 * A row is marked only when its path equals this string exactly; null marks no row, because
	 * path.equals(null) is false.
	 */
	String selectedTheme;
	/**
	 * While true, every row is marked whatever selectedTheme holds.
	 */
	boolean selectAll;

	public ThemeListAdapter(Context context, ArrayList<String> themePaths, String selectedTheme,
							boolean selectAll) {
		this.context = context;
		this.themePaths = themePaths;
		this.selectedTheme = selectedTheme;
		this.selectAll = selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		// notifyDataSetChanged makes the list call getView again, so the marks are redrawn with
		// the new flag.
		notifyDataSetChanged();
	}

	/**
	 * Choosing one theme ends select-all.
	 */
	public void setSelectedTheme(String selectedTheme) {
		this.selectedTheme = selectedTheme;
		selectAll = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is held as the caller passed it, so the count follows any later change the
		// caller makes to it.
		return themePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return themePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ssthemes_list_item, parent, false);
		}
		String path = themePaths.get(position);
		ImageView themeImage = convertView.findViewById(R.id.themeImage);
		try (InputStream in = context.getAssets().open(path.replace("file:///android_asset/", ""))) { //non-nls
			themeImage.setImageDrawable(Drawable.createFromStream(in, null));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With selectAll false and selectedTheme equal to the second row's path, only that row's
		// mark is VISIBLE; INVISIBLE still keeps the mark's space, so row layout does not shift.
		convertView.findViewById(R.id.selectedMark).setVisibility(
				selectAll || path.equals(selectedTheme) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
