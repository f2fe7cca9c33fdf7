/*
 * Fragment that fills the screen with a JavaScript-enabled WebView loading one of two fixed
 * addresses, picked by the "language" argument. Links followed inside the page are handed to other
 * apps through ACTION_VIEW. When no activity accepts a link, the WebView loads it itself. Each
 * finished page load hides the controller's loading modal.
 */
package com.zalrotra.radio.maisapps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrotra.radio.MainViewController;

public class MaisAppsViewController extends Fragment {

	private WebView webView;

	private MainViewController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// create WebView programmatically
		webView = new WebView(getActivity());
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				if (controller != null)
					controller.activeModalLoad(false);

				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the URL was handled elsewhere; the default
				// result is used only when startActivity throws.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				try {
					startActivity(intent);
					return true;
				} catch (Exception e) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		webView.setDrawingCacheEnabled(true);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setAllowFileAccess(true);

		//Define language
		int language =0;
		String lang = getArguments().getString("language");
		
		if(lang!= null && lang.equalsIgnoreCase("es"))
			language = 1;
		
		//Load URL
		webView.loadUrl("http://"+urls[language]);

		return webView;
	}
	String[] urls = {"radio-apps.example/mobiles/","radio-apps-es.example/mobile/"}; 

	public void setController(MainViewController controller) {
		this.controller = controller;
	}

}
