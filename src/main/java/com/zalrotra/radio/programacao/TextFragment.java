/*
 * Builds one centred, upper-cased day label for the pager and lets ProgramacaoViewController
 * highlight it. newInstance puts the label and page index in the arguments and stores the
 * controller in a static field shared by every instance, so the latest call decides which
 * controller a tap reaches.
 */
package com.zalrotra.radio.programacao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotra.radio.R;

/**
 * The TextFragment class show the Day of the Week in the ProgramacaoViewController
 * 
 * @see ProgramacaoViewController
 * 
 */
public class TextFragment extends Fragment {
	static ProgramacaoViewController programmerController;
	private TextView textView;
	
	public static Fragment newInstance(ProgramacaoViewController context, String text, int position) {

		Bundle b = new Bundle();
		b.putString("month", text);
		b.putInt("position", position);
		programmerController = context;
		return Fragment.instantiate(context.getActivity(),
				TextFragment.class.getName(), b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is built and textView stays null, so setSelected needs a
		// fragment whose view was created.
		if (container == null) {
			return null;
		}

		textView = new TextView(getActivity());
		textView.setText(getArguments().getString("month").toUpperCase());
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap moves the pager one page back from this label's own index: tapping page 3
				// shows page 2.
				programmerController.viewPager.setCurrentItem(getArguments()
						.getInt("position") - 1, true);
			}
		});
		return textView;
	}

	/**
	 * sets the text color changes
	 * 
	 * @param status Active if true or false status not selected
	 */
	public void setSelected(boolean status) {
		if (status) {
			textView.setTextColor(getResources().getColor(R.color.text_selected));
		} else {
			textView.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
