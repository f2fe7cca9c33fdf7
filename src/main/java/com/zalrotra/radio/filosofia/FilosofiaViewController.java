/*
 * Fragment that shows a WebView and loads, on a background AsyncTask, the URL from its "URL"
 * argument through ConnectionFilosofia. It renders the title as an HTML heading above the
 * description, escaping both so their text is not read as markup. A failed load asks the
 * controller for its failure modal unless cancel was called first. A successful one hides the
 * loading modal.
 */
package com.zalrotra.radio.filosofia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrotra.radio.MainViewController;

public class FilosofiaViewController extends Fragment {

	private boolean cancel = false;
	private MainViewController controller;
	private WebView wv;
	private AsyncTask<String, Void, String> async;

	private ConnectionFilosofia load(String url) {
		ConnectionFilosofia filosofia = new ConnectionFilosofia(url,
				getActivity());
		if (!filosofia.connect())
			filosofia = null;
		return filosofia;
	}

	
	private void loadAuto(String url) {
		ConnectionFilosofia filosofia = load(url);

		if ((filosofia == null) && !cancel)
			controller.failModal(true);
		else if (filosofia != null) {
			// Newlines in the escaped description become <br> because HTML collapses them, so
			// "a\nb" renders as two lines.
			final String runHTML = "<h2>"
					+ TextUtils.htmlEncode(String.valueOf(filosofia.getFilosofia().getTitle()))
					+ "</h2>\n"
					+ TextUtils.htmlEncode(filosofia.getFilosofia().getDescription()).replace("\n", "<br>");
			
			// loadAuto runs inside doInBackground on a worker thread, so the WebView is touched
			// only through the UI thread.
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					wv.loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
							+ runHTML, "text/html; charset=UTF-8", "UTF-8");
				}
			});

			if (controller != null)
				controller.activeModalLoad(false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cria WebView
		wv = new WebView(this.getActivity());
		ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wv.setLayoutParams(Params);
		
		async = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... paramss) {
				loadAuto(paramss[0]);

				return null;
			}
		};

		async.execute(getArguments().getString("URL"));


		return wv;
	}

	public void cancel() {
		cancel = true;
		async.cancel(true);
	}

	public void setController(MainViewController controller) {
		this.controller = controller;
	}
}
