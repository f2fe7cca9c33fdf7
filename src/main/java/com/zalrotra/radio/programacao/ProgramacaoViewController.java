/*
 * Shows one day's program list under a pager of day labels. init(day) cancels any running load,
 * then an AsyncTask fetches that day through ConnectionProgramacao off the main thread, hands the
 * list to the ListView on the UI thread and moves the pager to page day - 1. Swiping or tapping a
 * label reaches onPageSelected, which moves the highlight and calls init for a newly chosen page.
 * oldPosition is the highlighted page index shared by both paths; -1 means none yet.
 */
package com.zalrotra.radio.programacao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrotra.radio.MainViewController;
import com.zalrotra.radio.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The ProgramacaoViewController class responsible for loading the program grid,
 */
public class ProgramacaoViewController extends Fragment implements
		ViewPager.OnPageChangeListener {
	private LinearLayout rootView;
	private String url;
	private ArrayList<DALProgramacao> dalProgramming;
	private Handler handler;
	private ListView lv_events;

	private DisplayMetrics screanDimension = new DisplayMetrics();
	private Display display;
	private static ListViewAdapter adapter;
	private MainViewController controller;
	private boolean cancel = false;
	private AsyncTask<Integer, Void, Integer> async;
	private int oldPosition = -1;
	ViewPager viewPager;
	private PageViewAdapter adapterPage;

	/**
	 * Passed as the day, this makes the load use the bare url with no dayofweek parameter.
	 */
	static final int NOW_DAY = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		rootView = (LinearLayout) inflater.inflate(R.layout.programacao_view,
				container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.menuDays);

		adapterPage = new PageViewAdapter(this, getFragmentManager());
		// A limit of 8 keeps every day page alive, so instantiateItem in onPageSelected and
		// onPostExecute hands back the existing TextFragment whose label view was already built.
		viewPager.setOffscreenPageLimit(8);
		viewPager.setAdapter(adapterPage);
		viewPager.setOnPageChangeListener(this);

		// The negative margin makes pages overlap by that many pixels: on a 1080 px wide screen it
		// is -(1080 / 1.35) = -800 px.
		viewPager.setPageMargin((int) -(getResources().getDisplayMetrics().widthPixels / 1.35f));
		viewPager.setClipChildren(true);

		lv_events = (ListView) rootView.findViewById(R.id.lv_events);
		url = getArguments().getString("URL");

		// The first load waits 500 ms and uses today's Calendar.DAY_OF_WEEK, which runs from 1 for
		// Sunday to 7 for Saturday, so a Wednesday (4) lands on page 3.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				init(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
			}
		}, 500);
		return rootView;

	}

	@Override
	public void onStart() {
		display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(screanDimension);
		super.onStart();
	}

	/**
	 * Cancels load program.
	 */
	public void cancel() {
		// Does nothing before the first init; cancel(true) may interrupt the thread, but a task
		// already past its isCancelled check still finishes its load.
		if (async != null) {
			this.cancel = true;
			async.cancel(true);
		}
	}

	/**
	 * Loads the program.
	 * 
	 * @param day
	 *            Day of the week to be loaded.
	 */
	public void init(int day) {
		cancel();
		async = new AsyncTask<Integer, Void, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				if (!isCancelled()) {
					// A day such as 3 becomes url + "&dayofweek=3"; the leading & joins a query
					// part already in url.
					loadAuto(params[0] == NOW_DAY ? url : (url +"&dayofweek=" + params[0]));
					return params[0];
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// oldPosition is set before setCurrentItem so the onPageSelected that follows sees
				// the same position and starts no second load for this day.
				oldPosition = result - 1;
				viewPager.setCurrentItem(result - 1, true);
				// Moving to the page already shown raises no onPageSelected, and the pager starts
				// on page 0, so Sunday's label is highlighted here directly.
				if (oldPosition == 0) {
					((TextFragment) adapterPage.instantiateItem(viewPager, 0))
							.setSelected(true);
				}

			}

		};
		async.execute(day);
	}

	/**
	 * Loads the JSON data from API
	 * 
	 * @param url
	 *            URL to connect
	 * @return Returns the ConnectionProgramacao object with the ArrayList of
	 *         DALProgramacao, or null on failure.
	 * @see ConnectionProgramacao
	 */
	private ConnectionProgramacao load(String url) {
		ConnectionProgramacao programing = new ConnectionProgramacao(url,
				getActivity());
		// connect already falls back to the cached copy, so null means neither the network nor the
		// cache gave parsable JSON.
		if (!programing.connect()) {
			programing = null;
		}
		return programing;
	}

	/**
	 * Loads the auto data from API
	 * 
	 * @param url
	 *            URL to connect
	 * @see ConnectionProgramacao
	 */
	private void loadAuto(String url) {
		ConnectionProgramacao programming = load(url);
		if (programming == null) {
			controller.failModal(true);
		} else {
			dalProgramming = programming.getDalProgramming();
			// An empty daySchedule leaves the list null, so the previous day's adapter stays on
			// screen.
			if (dalProgramming != null) {
				setAdapter(dalProgramming);
			}
			if (controller != null) {
				controller.activeModalLoad(false);
			}
		}
	}

	/**
	 * Load data in ListView
	 * 
	 * @param dalProgramming
	 *            DALProgramacao array list with download values.
	 * @see DALProgramacao
	 */
	private void setAdapter(final ArrayList<DALProgramacao> dalProgramming) {
		FragmentActivity activity = getActivity();
		// The fragment may be detached when a background load ends; getActivity is then null and
		// the result is dropped.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter = new ListViewAdapter(
							ProgramacaoViewController.this, rootView.getId(),
							dalProgramming);
					lv_events.setAdapter(adapter);
				}
			});

		}
	}

	/**
	 * Sets the main controller
	 * 
	 * @param controller
	 *            MainViewController
	 * @see MainViewController
	 */
	public void setController(MainViewController controller) {
		this.controller = controller;
	}

	/**
	 * Reloads the information on screen.
	 */
	@SuppressWarnings("unused")
	private void reloadLayoutList() {
		if (!cancel && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			});

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 7, one past Saturday, is not a day: selecting it snaps back to page 6, and that
		// move reports position 6 here again.
		if (position == 7) {
			viewPager.setCurrentItem(6);
		} else {
			if (oldPosition != -1) {
				((TextFragment) adapterPage.instantiateItem(viewPager,
						oldPosition)).setSelected(false);
			}
			((TextFragment) adapterPage.instantiateItem(viewPager, position))
					.setSelected(true);
			// Page p loads day p + 1, e.g. page 0 loads Sunday (1).
			if (position != oldPosition) {
				init(position + 1);
			}
			oldPosition = position;
		}
	}
}
