package com.zalrotra.radio;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds views in a tree the way a person scanning the screen would. */
public class Views {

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
