/*
 * Builds one row per DALMural for the wall list, choosing a layout by the entry's type and filling
 * it from the entry's text, time, bitmaps and count. Rows are recycled through a ViewHolder kept
 * in the view's tag, and the title, text and images are either filled or cleared so a recycled row
 * does not show the previous entry. Blog rows get a share button whose tag text goes to the owning
 * MuralViewController's click handler.
 */
package com.zalrotra.radio.mural;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.radio.R;

import java.util.List;

/**
 * Mount Items on the ListView
 * This class sets the specification for each Item ListView
 * User, Title, Description and Image Logo
 * This class also displays the list of details as appropriate
 */

public class ListViewAdapter extends ArrayAdapter<DALMural>
{

	private LayoutInflater inflater;
	private MuralViewController mainView;
	/**
	 * The same list given to the superclass; getView indexes it directly by position.
	 */
	private List<DALMural> list;
	
	public ListViewAdapter(MuralViewController mainView, int ListViewResourceId, List<DALMural> values)
	{
		super(mainView.getActivity(), ListViewResourceId, values);
		this.inflater = (LayoutInflater) mainView.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainView = mainView;
		this.list = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		
		DALMural item = list.get(position);
		View rowView = convertView;
		ViewHolder holder;
		
		// A recycled row is reused only when it was inflated for the same type; a facebook row
		// offered for a youtube entry is discarded and a youtube layout inflated.
		if (rowView == null || (convertView!=null && ((ViewHolder)convertView.getTag()).type != item.getType())) {
			// 1 blog, 2 facebook, 3 instagram, 4 twitter, 5 youtube
			switch (item.getType()) {		
			case 1:
				rowView = inflater.inflate(R.layout.mural_row_blog, null);
				break;
			case 2:
				rowView = inflater.inflate(R.layout.mural_row_facebook, null);
				break;
			case 3:
				rowView = inflater.inflate(R.layout.mural_row_instagram, null);
				break;
			case 4:
				rowView = inflater.inflate(R.layout.mural_row_twitter, null);
				break;
			case 5:
				rowView = inflater.inflate(R.layout.mural_row_youtube, null);
				break;
			default:
				// An unknown type has only its icon and time, so it takes the plainest row.
				rowView = inflater.inflate(R.layout.mural_row_twitter, null);
				break;
			}
			
			holder = new ViewHolder();
			// Read by the reuse test above; an unknown type stores its own number even though the
			// twitter layout was used.
			holder.type = item.getType();
			// findViewById returns null for ids a layout lacks, which is why title, text, numbers,
			// image and share are null-checked below; user, time and logo are used unchecked, so
			// every row layout must contain them.
			holder.user = (TextView) rowView.findViewById(R.id.user);
			holder.time = (TextView) rowView.findViewById(R.id.time);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.text = (TextView) rowView.findViewById(R.id.text);
			holder.numbers = (TextView) rowView.findViewById(R.id.number);
			holder.logo = (ImageView) rowView.findViewById(R.id.logo);
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.share = (LinearLayout) rowView.findViewById(R.id.share);
			
			rowView.setTag(holder);
		}
		
		
		holder = (ViewHolder) rowView.getTag();
		
		holder.user.setText(item.getUser());
		holder.user.setTextColor(Color.BLACK);
		
		holder.time.setText(item.getTime());
		holder.time.setTextColor(Color.GRAY);
		
		// Both branches set visibility, because a recycled row may have hidden the title for the
		// previous entry.
		if (item.getTitle() != null && holder.title != null) {
			holder.title.setText(item.getTitle());
			holder.title.setTextColor(Color.BLACK);
			holder.title.setVisibility(View.VISIBLE);
		}else if (holder.title != null){
			holder.title.setVisibility(View.GONE);
		}
		
		if(item.getText() != null && holder.text != null){
			
			holder.text.setText(Html.fromHtml(item.getText()));
			// Turning off clicks and focus on the text keeps the row's own item click working.
			holder.text.setClickable(false);
			holder.text.setLinksClickable(true);					
			holder.text.setTextColor(Color.BLACK);
			Linkify.addLinks(holder.text, Linkify.ALL);					
			holder.text.setFocusable(false);
			holder.text.setVisibility(View.VISIBLE);
						
		}
		else if ( holder.text != null){
			holder.text.setVisibility(View.GONE);
		}
		
		if (item.getLogo() != null){
			holder.logo.setImageBitmap(item.getLogo());					
		} else {
			// Clearing the drawable stops a recycled row from showing the previous entry's logo
			// while this one is still loading.
			holder.logo.setImageDrawable(null);
		}
		
		if(item.getImage() != null  && holder.image != null){
			
			holder.image.setImageBitmap(item.getImage());
							
		} else if (holder.image != null) {
			holder.image.setImageDrawable(null);
		}
		
		if(item.getNumbers() >= 0  && holder.numbers != null){
			
			holder.numbers.setText(String.valueOf(item.getNumbers()));
							
		}
		
		if (item.getType() == 1 && holder.share != null) {
			// The tag becomes the shared text: title "News" and url1 "u" give "News - u", and a
			// null part is written as "null".
			holder.share.setTag(item.getTitle() + " - " + item.getUrl1());
			holder.share.setOnClickListener(mainView);
		}
		
		
		return rowView;
	}
	
	static class ViewHolder
	{
		int type;
		public TextView user;
		public TextView time;
		public TextView title;
		public TextView text;
		public TextView numbers;
		public ImageView logo;
		public ImageView image;
		public LinearLayout share;
	}
}
