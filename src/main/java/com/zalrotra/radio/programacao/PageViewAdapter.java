package com.zalrotra.radio.programacao;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalrotra.radio.R;

/**
 * The PageViewAdapter class supplies the pages with the days of the week
 */
public class PageViewAdapter extends FragmentStatePagerAdapter {

	private String[] names;
	ProgramacaoViewController context;
	FragmentManager fm;

	/**
	 * PageViewAdapter constructed.
	 * 
	 * @param context Context about de view with PageView
	 * @param fragmentManager fragmentStatePagerAdapter
	 */
	public PageViewAdapter(ProgramacaoViewController context, FragmentManager fragmentManager) {
		super(fragmentManager);
		// The page count and titles come from R.array.days, and every position indexes into this
		// array.
		names = context.getResources().getStringArray(R.array.days);
		fm = fragmentManager;
		this.context = context;
	}
	
	@Override
	public Fragment getItem(int position) {
		// The position is passed to the fragment so its click handler can move the pager relative
		// to its own page.
		return TextFragment.newInstance(context,names[position],position);
	}	

	@Override
	public int getCount() {
		return names.length;
	}

}
