package com.zalrotra.radio.programacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrotra.radio.R;

import java.util.List;

/**
 * The ListViewAdapter class used in ListView to show the programs on the screen
 */
public class ListViewAdapter extends ArrayAdapter<DALProgramacao> {
	/**
	 * This is the same list passed to super, so getView reads the rows the adapter counts.
	 */
	private List<DALProgramacao> list;
	private LayoutInflater inflater;
	private ProgramacaoViewController programmingView;
	
	/**
	 * Constructed.
	 * 
	 * @param programmingView Context
	 * @param ListViewResourceId	Resource id used in ListView
	 * @param list	List with the programs to show
	 */
	public ListViewAdapter(ProgramacaoViewController programmingView,
			int ListViewResourceId, List<DALProgramacao> list) {
		super(programmingView.getActivity(), ListViewResourceId, list);
		inflater = (LayoutInflater) programmingView.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.programmingView = programmingView;
		this.list = list;
	}

	/**
	 * The holder keeps both TextViews so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView name;
		public TextView time;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DALProgramacao programming = list.get(position);
		View row = view;
		// Only new rows are inflated and tagged. A recycled row already carries the holder it got
		// when it was created.
		if (row == null) {
			row = inflater.inflate(R.layout.programacao_row, null);
			ViewHolder holder = new ViewHolder();
			holder.time = (TextView) row.findViewById(R.id.tv_time);
			holder.name = (TextView) row.findViewById(R.id.tv_name);
			row.setTag(holder);
		}
		// The text is set on both new and recycled rows, so a reused row never shows an earlier
		// position's data.
		ViewHolder holder = (ViewHolder) row.getTag();
		holder.name.setText(programming.getProgram());
		holder.time.setText(programming.getTime());
		return row;
	}

}
