package com.weldefen.wallpapers;

import android.app.Activity;
import android.widget.ArrayAdapter;

/*
 * Shows each category name in a row with the row's icon.
 */
class IconicAdapter extends ArrayAdapter<String> {

	IconicAdapter(Activity context, String[] items) {
		super(context, R.layout.row, R.id.label, items);
	}
}
