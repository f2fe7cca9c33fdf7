/*
 * Binds each chart entry to a top_row view showing its rank, song and artist. Recycled rows keep
 * their text views in a ViewHolder stored as the view tag.
 */
package com.zalrotra.radio.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrotra.radio.R;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<DALTopListplay> {

	private List<DALTopListplay> list;
	private LayoutInflater inflater;

	/**
	 * Holds a row's three text views, so findViewById runs once per inflated row and not on every
	 * bind.
	 */
	static class ViewHolder {
		public TextView pos;
		public TextView title;
		public TextView artist;
	}

	@SuppressWarnings("unused")
	private TopViewController topView;

	public ListViewAdapter(TopViewController topView, int textViewResourceId,
			List<DALTopListplay> objects) {
		super(topView.getActivity(), textViewResourceId, objects);

		inflater = (LayoutInflater) topView.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.topView = topView;
		this.list = objects;
	}

	@Override
	public View getView(int position, View viewIN, ViewGroup parent) {
		View v = viewIN;
		final DALTopListplay dal = list.get(position);

		if (v == null) {

			// Inflated with no parent, so only rows built here carry a ViewHolder tag.
			v = inflater.inflate(R.layout.top_row, null);

			ViewHolder holderIn = new ViewHolder();

			holderIn.pos = (TextView) v.findViewById(R.id.tv_pos);
			holderIn.title = (TextView) v.findViewById(R.id.tv_title);
			holderIn.artist = (TextView) v.findViewById(R.id.tv_artist);
			
			v.setTag(holderIn);
		}

		final ViewHolder holder = (ViewHolder) v.getTag();

		// The rank is 1-based, so position 0 shows "1-" and position 4 shows "5-".
		holder.pos.setText(String.valueOf(position + 1) + "-");
		holder.title.setText(dal.getMusic());
		holder.artist.setText(dal.getArtist());
		
		return v;
	}
}
