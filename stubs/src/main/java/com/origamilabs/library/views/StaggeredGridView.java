/*
 * Stand-in for the origamilabs StaggeredGridView, which no registry serves: the members the app
 * calls, showing the adapter in two columns through a GridView.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class StaggeredGridView extends FrameLayout {

	private final GridView grid;

	public StaggeredGridView(Context context) {
		super(context);
		grid = new GridView(context);
		grid.setNumColumns(2);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setItemMargin(int margin) {
		grid.setHorizontalSpacing(margin);
		grid.setVerticalSpacing(margin);
	}

	public void setAdapter(ListAdapter adapter) {
		grid.setAdapter(adapter);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(StaggeredGridView.this, view, position, id);
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}
}
