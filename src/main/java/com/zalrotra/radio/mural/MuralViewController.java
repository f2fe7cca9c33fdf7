package com.zalrotra.radio.mural;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrotra.radio.MainViewController;
import com.zalrotra.radio.R;
import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;

import net.cytalin.android.FsDevImageCache;
import net.cytalin.android.FsDevImageCacheProperty;
import net.cytalin.android.Utils;

/**
 * Class that handles the  Fragment Wall Two Column
 * for larger screens of smartphones and tablets (StaggeredGridView)
 * and download and manage images through FsDevImageCache
 */


public class MuralViewController extends Fragment implements FsDevImageCache.FsDevImageCacheListener, AdapterView.OnItemClickListener, View.OnClickListener, StaggeredGridView.OnItemClickListener {

    /**
     * Static, so the adapter is shared by every instance. reloadLayoutList notifies whichever
     * adapter was set last.
     */
    private static ListViewAdapter adapter;
    private ListView rootView;
    private StaggeredGridView staggeredGridView;
    /**
     * Filled in onStart. loadImages reads widthPixels from it.
     */
    private DisplayMetrics screanDimension = new DisplayMetrics();
    private boolean isTablet = false;
    private boolean cancel = false;
    private Display display;
    private FsDevImageCache imageCache;
    private MainViewController controller;

    private Handler handler;
    private ArrayList<DALMural> dalMural;
    private AsyncTask<String, Void, String> async;

    /**
     * Runs on the AsyncTask's background thread. Returns null when neither the download nor the
     * cache produced a list.
     */
    private ConnectionMural load(String url) {

        ConnectionMural connectionMural = new ConnectionMural(url, getActivity());
        boolean isload = connectionMural.connect();

        if (isload) {
            return connectionMural;
        } else {
            return null;
        }

    }

    /**
     * Loads the wall entries and their images, then updates the loading modal
     *
     * @param url
     */

    private void loadAuto(String url) {
        ConnectionMural connectionMural = load(url);

        // cancel is checked after the network call returns, so a cancelled fragment does not set
        // the adapter. If the list is null (empty "mural" array), only the loader is hidden.
        if (connectionMural != null && !cancel) {
            dalMural = connectionMural.getDalMurals();
            if (dalMural != null) {
                setAdapter(dalMural);
                loadImages();
            }
            if (controller != null) controller.activeModalLoad(false);

        } else {
            if (controller != null) controller.failModal(true);
        }

    }

    /**
     * Method for setting the values of mural
     *
     * @param dalMural
     */

    private void setAdapter(final ArrayList<DALMural> dalMural) {

        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            // loadAuto runs off the main thread, so the adapter is created and attached on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isTablet) {
                        adapter = new ListViewAdapter(MuralViewController.this, staggeredGridView.getId(), dalMural);
                        staggeredGridView.setAdapter(adapter);
                    } else {
                        adapter = new ListViewAdapter(MuralViewController.this, rootView.getId(), dalMural);
                        rootView.setAdapter(adapter);
                    }

                    reloadLayoutList();

                }
            });
        }

    }

    /**
     * Requests the logo and image of each entry from the image cache
     */

    private void loadImages() {    // Automatically get the images
        // Runs on the background thread. Both the logo and the resized image are requested for
        // each entry.
        for (DALMural dalMural : this.dalMural) {
            Bitmap logo = imageCache.get(new FsDevImageCacheProperty(dalMural.getUrlLogo()));
            FsDevImageCacheProperty fsProperty = new FsDevImageCacheProperty(dalMural.getUrlImage());
            fsProperty.setResize(true);
            // On tablets each image is scaled to 0.45 of the screen width for the two columns; for
            // example, 1200 px gives 540 px. Phones use the full width.
            fsProperty.setWidth(isTablet ? (int) (screanDimension.widthPixels * 0.45f) : screanDimension.widthPixels);
            Bitmap image = imageCache.get(fsProperty);
            dalMural.setLogo(logo);
            dalMural.setImage(image);
        }

        reloadLayoutList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        handler = new Handler();
        isTablet = Utils.isTablet(getResources());
        LinearLayout all = new LinearLayout(container.getContext());
        all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        all.setGravity(Gravity.CENTER);
        all.setBackgroundColor(0xFFE8E8E8);


        if (isTablet) {
            staggeredGridView = new StaggeredGridView(container.getContext());
            staggeredGridView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.px2dp(getResources(), container.getWidth() * 0.90f), ViewGroup.LayoutParams.MATCH_PARENT));
            staggeredGridView.setItemMargin((int) Utils.px2dp(getResources(), 15));
            staggeredGridView.setOnItemClickListener(this);

        } else {
            rootView = new ListView(container.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.setDivider(getResources().getDrawable(R.drawable.mural_divide));
            rootView.setOnItemClickListener(this);
        }

        imageCache = new FsDevImageCache(".nt/mural", getActivity());
        imageCache.setOnLoadImage(this);

        all.addView(isTablet ? staggeredGridView : rootView);


// Call the Asynctask with delay and put in background download of images

        async = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                loadAuto(params[0]);
                return null;
            }
        };

        // The download starts 500 ms after the view is built. The fragment arguments must contain
        // "URL".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An AsyncTask runs only once, so onCreateView builds a new one every time. A
                // task cancelled before this runs is finished and can't be executed.
                if (!cancel)
                    async.execute(getArguments().getString("URL"));
            }
        }, 500);


        return all;
    }


    @Override
    public void onStart() {
        display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(screanDimension);
        super.onStart();
    }

    /**
     * The flag is set first so that loadAuto and reloadLayoutList stop touching the UI. Requires
     * onCreateView to have run, otherwise async is null.
     */
    public void cancel() {
        cancel = true;
        async.cancel(true);
    }

    /**
     * Called when an image finishes loading; assigns it to the matching entries
     */

    @Override
    public void onLoadImage(String url, Bitmap fBitmap) {
        // Several entries can share one URL, such as a common icon, so every match is updated.
        // Bitmaps that are already set are kept. getUrlLogo is set for every parsed entry, because
        // createDAL drops entries without "icon".
        for (DALMural dalMural : dalMural) {
            if (dalMural.getUrlLogo().equals(url) && dalMural.getLogo() == null)
                dalMural.setLogo(fBitmap);
            if (dalMural.getUrlImage() != null && dalMural.getUrlImage().equals(url) && dalMural.getImage() == null)
                dalMural.setImage(fBitmap);
        }

        reloadLayoutList();

    }

    public void setController(MainViewController controller) {
        this.controller = controller;
    }

    /**
     * Updates the view
     */
    private void reloadLayoutList() {
        // Skipped after cancel or once the fragment is detached, when getActivity returns null.
        if (!cancel && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Listener for the ListView
     *
     * @param adapterView "ListView"
     * @param position    the position of Items
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions index straight into dalMural, because the adapter was built from this same
        // list.
        String url = dalMural.get(position).getUrl1();

        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

    }

    /**
     * Listener for  Two Column
     *
     * @param parent   "StaggeredGridView"
     * @param position the position of Items
     */

    @Override
    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
        String url = dalMural.get(position).getUrl1();

        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

    }

    /**
     * The Method responsible for sharing the blog post
     */

    @Override
    public void onClick(View v) {
        // The shared text is the "title - url" tag that ListViewAdapter sets on blog rows.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(v.getTag()));
        startActivity(sendIntent);
    }

}
