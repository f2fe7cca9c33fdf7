/*
 * Fragment that loads a chart list in the background from its "URL" argument and lets the user
 * email a song request. A request is sent either by tapping a listed song or through a form that
 * slides into view below the list. A background task runs loadAuto, which calls load and then
 * ConnectionTop.connect, and setAdapter moves the result onto the UI thread. setController and
 * setEmailSender are expected before the view is created, because loading, the form and
 * onDestroyView all use the controller.
 */
package com.zalrotra.radio.top;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrotra.radio.MainViewController;
import com.zalrotra.radio.R;

public class TopViewController extends Fragment {

	/**
	 * Recipient placed in EXTRA_EMAIL by both the list-tap intent and the form intent.
	 */
	private String emailSender;
	private Display display;
	private DisplayMetrics screanDimension = new DisplayMetrics();
	private ListViewAdapter adapter;
	private MainViewController controller;
	private AsyncTask<String, Void, String> async;
	/**
	 * Set by cancel() and checked only after load returns, so a cancel during loading reports
	 * failure instead of showing the list.
	 */
	private boolean cancel;
	private DALTop dalTop;
	private ListView listView;
	private LinearLayout ll_mp, ll_top, ll_form;
	private ImageView iv_arrow;
	private EditText et_artist, et_music;
	private RelativeLayout rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (RelativeLayout) inflater.inflate(R.layout.top_view,
				container, false);

		
		et_music = (EditText) rootView.findViewById(R.id.et_music);
		et_artist = (EditText) rootView.findViewById(R.id.et_artist);
		
		iv_arrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
		ll_form = (LinearLayout) rootView.findViewById(R.id.ll_form);
		
		ll_mp = (LinearLayout) rootView.findViewById(R.id.ll_mp);
		ll_mp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHideSend();
			}
		});
		
		ll_top = (LinearLayout) rootView.findViewById(R.id.ll_top);
		
		listView = (ListView) rootView.findViewById(R.id.lv_top);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				DALTopListplay item = (DALTopListplay) parent.getAdapter()
						.getItem(position);

				// Plain-text send for the tapped song, with the song and artist appended to the
				// body. Unlike the form path, it is started without a fallback toast.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_EMAIL,
						new String[] { emailSender });
				it.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.assuntoEmailPM));
				it.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.corpoEmailPM) + "\n" + item.getMusic() + " - " + item.getArtist());

				startActivity(it);
			}
		});

		// loadAuto does network and file I/O, so it runs here off the UI thread.
		async = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) {
				loadAuto(args[0]);
				return null;
			}
		};

		// The fragment arguments must carry the source address under "URL".
		async.execute(getArguments().getString("URL"));

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		
		// Removes the send button that showHideSend may have added, so it does not outlive this
		// view.
		controller.actionBar.setButtonActionHide();
		
		super.onDestroyView();
	}
	
	/**
	 * Toggles the form. If ll_top sits more than 10 px down, the form is open and the list slides
	 * back to 0. Otherwise the list slides down by the form's height, for example to 200 for a 200
	 * px form, and a send button appears.
	 */
	protected void showHideSend() {
		
		int move = ll_form.getHeight();
		
		if (ll_top.getTop() > 10) {
			move = 0;
			
			controller.actionBar.setButtonActionHide();
		} else {
			
			// Send button that mails the typed song and artist, then hides itself and slides the
			// list back up.
			controller.actionBar.setButtonAction(R.drawable.ic_sent, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					

					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("vnd.android.cursor.dir/email");
	
					String to[] = { emailSender };
					it.putExtra(Intent.EXTRA_EMAIL, to);
					it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.assuntoEmailPM));
					it.putExtra(Intent.EXTRA_TEXT, getString(R.string.corpoEmailPM) + "\n\n" + et_music.getText().toString() +" - "+ et_artist.getText().toString());
					
					try {
						startActivity(it);
					} catch(Exception ex) {
						// Shown when no activity can take the email intent.
						Toast.makeText(getActivity(), getString(R.string.erroEmail), Toast.LENGTH_LONG).show();
					}
					
					controller.actionBar.setButtonActionHide();
					
					Animate animate = new Animate(ll_top);
					ll_top.startAnimation(animate.y(0));
				}
			});
			
		}
		
		Animate animate = new Animate(ll_top);
		ll_top.startAnimation(animate.y(move));
		
		// The arrow turns from 0 to 180 when opening and from 180 back to 0 when closing.
		// Fill-after keeps the final angle.
		float[] rotate = new float[] { 0, 180 };
		
		if (move == 0) {
			rotate = new float[] { 180, 0 };
		} else {
			
			et_music.requestFocus();
		}
		
		RotateAnimation rotateAnimation = new RotateAnimation(rotate[0], rotate[1], 
																	Animation.RELATIVE_TO_SELF, 0.5f, 
																	Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		iv_arrow.startAnimation(rotateAnimation);
	}


	/**
	 * Returns null when connect fails on both the network and the cache.
	 */
	private ConnectionTop load(String sURL) {
		ConnectionTop connection = new ConnectionTop(sURL, getActivity());

		if (!connection.connect()) {
			connection = null;
		}

		return connection;
	}

	private void loadAuto(String URL) {
		final ConnectionTop top = load(URL);
		if (top == null || cancel) {
			controller.failModal(true);
		} else {
			dalTop = top.getDalTop();
			// dalTop is null for an empty list, so no adapter is set, but the loading modal is
			// still hidden.
			if (dalTop != null) {
				setAdapter(dalTop);
			}

			// Esconde o popup de loading
			if (controller != null) {
				controller.activeModalLoad(false);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(screanDimension);
		super.onStart();
	}

	/**
	 * Also interrupts the background task if it is running.
	 */
	public void cancel() {
		this.cancel = true;
		async.cancel(true);
	}

	public void setController(MainViewController controller) {
		this.controller = controller;
	}

	/**
	 * The ListView may only be touched on the UI thread. When the fragment is detached,
	 * getActivity is null and the update is dropped.
	 */
	private void setAdapter(final DALTop data) {
		FragmentActivity activity = getActivity();

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					adapter = new ListViewAdapter(TopViewController.this, listView.getId(), dalTop.getListplay());
					listView.setAdapter(adapter);
				}
			});
		}
	}

	public void setEmailSender(String sEmailSender) {
		emailSender = sEmailSender;
	}
	
	/**
	 * Moves a view's top edge toward y by calling layout on each frame. On the last frame it
	 * writes y into topMargin, so the next layout pass keeps the final position.
	 */
	class Animate extends Animation {

		private View view;
		private int y;
		RelativeLayout.LayoutParams params;

		public Animate(View view) {
			this.view = view;
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			setDuration(456);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// Cosine easing between the current top and the target y
			double Par = Math.cos(Math.PI * (1.0f + interpolatedTime)) / 2.0f + 0.5f;

			// getTop is read again on each frame after the previous layout, so Par scales the
			// distance still remaining. With top 100, y 200 and Par 0.5, this gives 150.
			int myMove = (int) (view.getTop() - (view.getTop() - this.y) * Par);
			
			view.layout(view.getLeft(), myMove, view.getRight(), view.getBottom());

			if (interpolatedTime == 1.0f) {
				params.topMargin = this.y;

				view.clearAnimation();
				view.requestLayout();
			}
		}

		/**
		 * Target top, which must be set before startAnimation. It returns this for chaining.
		 */
		public Animate y(int y) {
			this.y = y;
			return this;
		}
	}
}
