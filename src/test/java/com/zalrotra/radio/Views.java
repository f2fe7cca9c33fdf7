package com.zalrotra.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds views in a tree the way a person scanning the screen would. */
public class Views {

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list the main screen's content frame shows. */
	public static ListView wall(Activity main) {
		return find(main.findViewById(R.id.content_frame), ListView.class);
	}

	/** Each row's visible texts, joined. */
	public static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (TextView tv : all(row, TextView.class))
				if (tv.getVisibility() == View.VISIBLE && tv.getText().length() > 0)
					line.append(line.length() > 0 ? " | " : "").append(tv.getText());
			rows.add(line.toString());
		}
		return rows;
	}

	public static <V extends View> V find(View root, Class<V> type) {
		List<V> all = all(root, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <V extends View> List<V> all(View root, Class<V> type) {
		List<V> found = new ArrayList<V>();
		collect(root, type, found);
		return found;
	}

	private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}
}
