/*
 * Hosts the team screen. onCreateView starts a background task that loads the member list through
 * ConnectionEquipe. When the load succeeds, a PageViewAdapter is installed on the ViewPager on the
 * UI thread and each member's picture is requested from an image cache. Pictures that arrive later
 * come through onLoadImage, which stores them on the matching members and redraws the pages.
 * Results go to the MainViewController passed in through setController, which must be set before
 * the task ends.
 */
package com.zalrotra.radio.equipe;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrotra.radio.MainViewController;
import com.zalrotra.radio.R;

import java.util.ArrayList;

import net.cytalin.android.FsDevImageCache;
import net.cytalin.android.FsDevImageCacheProperty;

public class EquipeViewController extends Fragment implements FsDevImageCache.FsDevImageCacheListener {
	public static float SCALE_MAX = 1f;
	public static float SCALE_MIN = 0.6f;
	/**
	 * 0.4, the range a thumbnail's scale moves through while a page is dragged between the
	 * selected and the neighbouring place.
	 */
	public static float SCALE_DIFF = SCALE_MAX - SCALE_MIN;

	private MainViewController controller;
	private ViewPager rootView;
	private PageViewAdapter adapter;
	private DisplayMetrics screanDimension = new DisplayMetrics();
	private FsDevImageCache imageCache;
	private ArrayList<DALEquipe> dalEquipes;
	private AsyncTask<String, Void, String> async;
	/**
	 * Set by cancel(). It is checked only after the download returns, so a load that finishes
	 * after cancel still reports failure and builds no pager.
	 */
	private boolean cancel = false;
	
	private ConnectionEquipe load(String sURL) {
		ConnectionEquipe con = new ConnectionEquipe(sURL, getActivity());
		
		boolean success = con.connect();
		
		if (!success) {
			con = null;
		}
		
		return con;
	}
	
	/**
	 * Runs on the AsyncTask thread, so UI work goes through runOnUiThread. A null list, from an
	 * empty "team" array, only hides the loader.
	 */
	private void loadAuto(String sURL) {
		ConnectionEquipe con = load(sURL);
		
		if (con == null || cancel) {
			controller.failModal(true);
		} else {
			dalEquipes = con.getDalEquipes();
			
			if (dalEquipes != null) {
				setAdapter(dalEquipes, getFragmentManager());
				
				loadImages();
			}
			
			if (controller != null) {
				controller.activeModalLoad(false);
			}
		}
	}
	
	private void setAdapter(final ArrayList<DALEquipe> dalEquipes, final FragmentManager fragmentManager) {
		FragmentActivity act = getActivity();
		
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        adapter = new PageViewAdapter(EquipeViewController.this, dalEquipes, fragmentManager);
			        // If the pager is as wide as a 1080-pixel screen, reflect is round(308.57) =
			        // 309 and the page margin is -771. Each page then advances by only 309 pixels,
			        // so about three and a half thumbnails show side by side.
			        int reflect = Math.round(screanDimension.widthPixels / 3.5f);
			        rootView.setAdapter(adapter);
			        rootView.setOnPageChangeListener(adapter);
			        rootView.setCurrentItem(0, true);
			        // Keeping every page alive lets the adapter find each page's fragment by tag
			        // when it scales thumbnails and sets images.
			        rootView.setOffscreenPageLimit(dalEquipes.size());
			        rootView.setPageMargin(-screanDimension.widthPixels + reflect);
			        rootView.setClipChildren(true);
			        adapter.notifyDataSetChanged();
			        adapter.onPageSelected(0);
				}
			});
		}
	}
	
	private void loadImages() {
		for (DALEquipe item : dalEquipes) {
			FsDevImageCacheProperty prop = new FsDevImageCacheProperty(item.getUrlImage());
			prop.setResize(true);
			prop.setWidth(145);
			prop.setRound(72);
			
			Bitmap bitmap = imageCache.get(prop);
			item.setImage(bitmap);
		}
		
		// Both UI runnables are posted from the background thread, so this redraw runs after
		// setAdapter's runnable has installed the adapter.
		reloadLayoutList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.equipe_view, container, false);
		
		rootView = (ViewPager) ll.findViewById(R.id.menuEquipe);
		
		imageCache = new FsDevImageCache(".nt/equipe", getActivity());
		imageCache.setOnLoadImage(this);
		
		async = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				loadAuto(params[0]);
				return null;
			}
			
		};
		async.execute(getArguments().getString("URL"));
		
		return ll;
	}
	
    @Override
	public void onStart() {
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(screanDimension);
		
		super.onStart();
	}
    
    public void cancel() {
    	cancel = true;
    	async.cancel(true);
    }

	public void setController(MainViewController controller) {
		this.controller = controller;
	}
	
	public ViewPager getRootView() {
		return rootView;
	}

	private void reloadLayoutList() {
		FragmentActivity act = getActivity();
		
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					rootView.invalidate();
				}
			});
		}
	}

	@Override
	public void onLoadImage(String image, Bitmap bitmap) {
		// Every member whose urlImage equals the delivered address gets the bitmap, so members
		// with the same address share one download. Members without an address are skipped.
		for (DALEquipe item : dalEquipes) {
			if (item.getUrlImage() != null) {
				if (item.getUrlImage().equals(image)) {
					item.setImage(bitmap);
				}
			}
		}
		
		reloadLayoutList();
	}
}
