package com.zalrotra.radio;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The side menu's rows: one TextView a label.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

	public MenuListAdapter(Context context, int resource, String[] labels) {
		super(context, resource, labels);
	}
}
