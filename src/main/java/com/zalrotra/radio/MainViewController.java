/*
 * Hosts the app's main screen: a side menu that swaps seven content fragments into one frame, a
 * player bar and a custom action bar. On start the activity starts and binds the radio service.
 * The first connection stores the station's API link and loads the Mural screen, and every screen
 * is then built from that link plus an action parameter. API and actualMenu are the shared state:
 * selectFrame reads both, and retry and cancelTransaction depend on actualMenu naming the screen
 * on show. Returning from the player activity, or resuming after the station changed, reloads that
 * screen.
 */
package com.zalrotra.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.radio.equipe.EquipeViewController;
import com.zalrotra.radio.filosofia.FilosofiaViewController;
import com.zalrotra.radio.maisapps.MaisAppsViewController;
import com.zalrotra.radio.mandealo.MandeAloViewController;
import com.zalrotra.radio.mural.MuralViewController;
import com.zalrotra.radio.programacao.ProgramacaoViewController;
import com.zalrotra.radio.radio.RadioViewController;
import com.zalrotra.radio.top.TopViewController;
import com.zalrotra.webservice.Response;

import net.cytalin.android.FontsOverride;
import net.cytalin.customize.FSDEVSideBar;

public class MainViewController extends FragmentActivity implements RadioServiceListener {
    /**
     * Request code passed to startActivityForResult in openPlayer and matched in onActivityResult.
     */
    public static final int RESULT_PLAYER = 0;
    public static final String NO_CLOSE = "com.zalrotra.noClose";

    protected final String URL_AP = null;
    /**
     * Base API link of the current station. It is null until the service first connects and
     * "offline" when the service has no links; selectFrame does nothing while it is null.
     */
    private String API;

    /**
     * Index of the screen on show, matching the menu position and the switch cases in selectFrame
     * and cancelTransaction. -1 means none, and retry uses that value to force a reload.
     */
    private int actualMenu = -1;
    /**
     * Set after the first service connection so later rebinds (one per onStart) do not reset the
     * screen to Mural.
     */
    private boolean started = false;

    // Fragments
    private MuralViewController muralViewController;
    private ProgramacaoViewController programmingController;
    private TopViewController topViewController;
    private FilosofiaViewController filosofiaViewController;
    private EquipeViewController equipeViewController;
    private MaisAppsViewController maisAppsViewController;
    private MandeAloViewController mandeAloViewController;

    // Layout
    private ListView menuList;
    private FSDEVSideBar sideBar;

    // Lygoute Buttons
    private ImageButton btn_play;
    private TextView tv_nameRadio;

    private RadioService radioService;
    private Intent intentServ;

    /**
     * Runs each time onStart binds, so the listener and play button are refreshed after every
     * return to the activity.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();

            // With no station links the player activity is opened so a station can be chosen. API
            // still gets a non-null marker, so selectFrame(0) below runs with it.
            if (radioService.getLinks().size() == 0) {
                API = "offline";
                openPlayer(null);
            } else {
                API = radioService.getRadioURL().getApiLink();
                tv_nameRadio.setText(radioService.getRadioURL().getName());
            }

            // Errors from the first load are swallowed, and started is set either way, so a failed
            // first load is not repeated on the next bind.
            if (!started) {
                try {
                    selectFrame(0, getString(R.string.app_name));

                } catch (Exception e) {
                }
                started = true;

            }

            configPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            radioService = null;
        }
    };

    // Action Bar
    public ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Makes the window slightly see-through by setting its alpha to 0.95.
        getWindow().getAttributes().alpha = 0.95f;

        // The service is started as well as bound, so it keeps running after the unbind in onStop.
        intentServ = new Intent(this, RadioService.class);
        startService(intentServ);

        try {
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/ProximaNova-Light.ttf");

        } catch (Exception e) {
        }

        // The layout must be set before the views below are looked up and before ActionBar is
        // built, since its constructor finds its views in this layout.
        setContentView(R.layout.main_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);

        // Config de the layout
        btn_play = (ImageButton) findViewById(R.id.iv_play);
        tv_nameRadio = (TextView) findViewById(R.id.tv_nameRadio);

        // Config SideBar
        menuList = (ListView) findViewById(R.id.lv_list);

        // The menu labels come from R.array.menu_labels. Their order must match the case numbers
        // in selectFrame, since the clicked position is used as the screen id.
        ArrayAdapter<String> adapter = new MenuListAdapter(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(
                R.array.menu_labels));
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new MenuItemClickListener());

        // Config ActionBar
        actionBar = new ActionBar();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts one fixed pair into the bundle so it is never empty when the superclass saves
        // state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Catches a station change made elsewhere, such as in the player activity. If the
        // service's API link no longer matches the stored one, the current screen reloads with the
        // new link. With no links the check is skipped and API keeps its value.
        if (radioService != null) {
            if (radioService.getLinks().size() > 0) {
                if (!API.equals(radioService.getRadioURL().getApiLink())) {
                    API = radioService.getRadioURL().getApiLink();
                    retry(null);
                }
                configPlayer();
            }
        }

    }

    @Override
    protected void onStart() {

        // Binding happens on every start, so onServiceConnected runs again each time the activity
        // returns.
        bindService(intentServ, mConnection, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unbinding pairs with the bind in onStart. The current screen's load is also cancelled,
        // so it does not continue while the activity is stopped.
        unbindService(mConnection);
        cancelTransaction();
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open side menu; only when the menu is closed does it leave the
        // activity.
        if (actionBar.isSliddingOpen()) {
            actionBar.closeSlidding();
        } else
            super.onBackPressed();
    }

    /**
     * Registers this activity as the service listener and matches the play button icon to the
     * service's current state. Does nothing until the service is connected.
     */
    private void configPlayer() {
        if (radioService != null) {
            radioService.setRadioServiceListener(this);
            if (radioService.isPlaying()) {
                btn_play.setImageResource(R.drawable.ic_pause);
            } else {
                btn_play.setImageResource(R.drawable.ic_play);
            }
        }
    }

    // START LOGIC ------------------------------------------------------------------------------->>

    public void selectFrame(int id, String title) throws Exception {
        // Select option on sidebar

        if (id != actualMenu && API != null) {

            // Config the loader
            activeModalLoad(true);
            // A null title leaves the current title in place, because setTitle ignores null; retry
            // relies on this.
            actionBar.setTitle(title);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle args = new Bundle();
            // Cancels the old screen's load while actualMenu still names it; actualMenu is only
            // updated at the end.
            cancelTransaction();

            // Station data supplies the contact address and the language. It may be null, so each
            // use below is guarded. radioService itself must be connected, and callers swallow any
            // exception thrown here.
            Response rs = radioService.getRadioURL();

            switch (id) {
                case 0:
                    // Mural
                    muralViewController = new MuralViewController();
                    muralViewController.setController(this);
                    // Each screen's URL is API with an action parameter appended as text. For
                    // example, an API of "base?id=7" gives "base?id=7&action=mural".
                    args.putString("URL", API + "&action=mural");
                    muralViewController.setArguments(args);

                    // commitAllowingStateLoss lets the swap go ahead even after state was saved,
                    // as can happen when this runs from the service callback or from
                    // onActivityResult.
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, muralViewController)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                    break;
                case 1:
                    // Programacao
                    programmingController = new ProgramacaoViewController();
                    args.putString("URL", API + "&action=programing");
                    programmingController.setArguments(args);
                    programmingController.setController(this);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, programmingController)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                    break;
                case 2:
                    // Top
                    topViewController = new TopViewController();
                    args.putString("URL", API + "&action=hit");
                    topViewController.setArguments(args);
                    topViewController.setController(this);

                    // Top gets the station's contact address only when station data exists.
                    if (rs != null)
                        topViewController.setEmailSender(rs.getEmailContact());

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, topViewController)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                    break;
                case 3:
                    // Mande Ala!
                    // Load a fragment
                    mandeAloViewController = new MandeAloViewController();
                    // Mande Alo takes no URL argument; apart from the controller, its only input
                    // is the contact address.
                    mandeAloViewController.setController(this);

                    if (rs != null)
                        mandeAloViewController.setEmailSender(rs.getEmailContact());

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, mandeAloViewController)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                    break;
                case 4:
                    // Filosofia
                    filosofiaViewController = new FilosofiaViewController();
                    args.putString("URL", API + "&action=history");
                    filosofiaViewController.setArguments(args);
                    filosofiaViewController.setController(this);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, filosofiaViewController)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();

                    break;
                case 5:
                    // Equipe
                    // Create new Screen controller

                    equipeViewController = new EquipeViewController();
                    args.putString("URL", API + "&action=radioTeam");
                    equipeViewController.setArguments(args);
                    equipeViewController.setController(this);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, equipeViewController)
                            .disallowAddToBackStack()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                    break;
                case 6:
                    // MaisApps

                    maisAppsViewController = new MaisAppsViewController();
                    // More Apps gets the station language instead of a URL. When there is no
                    // station data it gets an empty bundle.
                    if (rs != null)
                        args.putString("language", rs.getLanguage());
                    maisAppsViewController.setArguments(args);
                    maisAppsViewController.setController(this);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, maisAppsViewController)
                            .disallowAddToBackStack()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                    break;

                default:
                    break;
            }

            // Runs the replace at once, so the new fragment is in place before actualMenu records
            // it and before a later cancelTransaction calls cancel on it. An id outside 0 to 6
            // matches no case, but it is still recorded and the loader stays shown.
            fragmentManager.executePendingTransactions();
            actualMenu = id;
        }
    }

    /**
     * Public so screens can show or hide the loading overlay from any thread. It always hides the
     * failure overlay first, and both changes are posted to the UI thread in that order.
     */
    public void activeModalLoad(final boolean status) {
        failModal(false);

        runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout fl = (FrameLayout) findViewById(R.id.modal_loading);
                fl.setVisibility(status ? View.VISIBLE : View.GONE);
                fl.bringToFront();
            }
        });
    }

    /**
     * Shows or hides the failure overlay and raises it above the other content.
     */
    public void failModal(final boolean status) {

        runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout layout = (FrameLayout) findViewById(R.id.modal_fail);
                layout.setVisibility(status ? View.VISIBLE : View.GONE);
                layout.bringToFront();
            }
        });
    }

    public void retry(View view) {
        // Resetting actualMenu to -1 gets past selectFrame's same-id check and forces the current
        // screen to reload. A null title keeps the current title, because setTitle ignores null.
        // The current screen's load is cancelled first, while actualMenu still names it.
        int lastMenu = actualMenu;
        cancelTransaction();
        actualMenu = -1;
        try {
            // If no screen has been selected yet, lastMenu is -1, equal to the reset actualMenu.
            // selectFrame then does nothing, and only the failure overlay is hidden.
            selectFrame(lastMenu, null);

        } catch (Exception e) {
        }
        failModal(false);
    }

    private void cancelTransaction() {
        // Only screens whose loads can be cancelled are listed; Mande Alo (3) and More Apps (6)
        // fall to default. selectFrame assigned the controller for actualMenu before recording it,
        // so the matching field is set here.
        if (actualMenu >= 0) {

            switch (actualMenu) {
                case 0:
                    muralViewController.cancel();
                    break;

                case 1:
                    programmingController.cancel();
                    break;

                case 2:
                    topViewController.cancel();
                    break;

                case 4:
                    filosofiaViewController.cancel();
                    break;

                case 5:
                    equipeViewController.cancel();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Opens the player screen, whose result returns to onActivityResult under RESULT_PLAYER. The
     * service callback also calls it with null when there are no links.
     */
    public void openPlayer(View view) {

        Intent intent = new Intent(this, RadioViewController.class);
        startActivityForResult(intent, RESULT_PLAYER);

    }

    /**
     * Toggles playback and sets the button icon at once. A tap before the service connects is
     * ignored.
     */
    public void playPause(View view) {
        if (radioService != null) {
            if (radioService.isPlaying()) {
                stopRadio();
            } else {
                radioService.playRadio();
                btn_play.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Requires a connected service; playPause calls it only after checking.
     */
    public void stopRadio() {

        radioService.stopRadio();
        btn_play.setImageResource(R.drawable.ic_play);
    }

    /**
     * Methods of Listener
     */

    @Override
    public void setRadioTitle(String name) {
        // Service callback, registered in configPlayer, that puts the given name in the player
        // bar.
        tv_nameRadio.setText(name);
    }

    @Override
    public void setRadioStatus(boolean isPlay) {
        // Shows the pause icon while playing and the play icon while stopped.
        if (isPlay)
            btn_play.setImageResource(R.drawable.ic_pause);
        else
            btn_play.setImageResource(R.drawable.ic_play);
    }

    /**
     * Receive the result of the player activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_PLAYER:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the player returns the chosen station's API link in the "api"
                    // extra. The name is then refreshed from the service and the current screen
                    // reloads with the new link. Other result codes keep the current screen.
                    API = data.getStringExtra("api");
                    if (radioService != null)
                        if (radioService.getRadioURL() != null)
                            tv_nameRadio.setText(radioService.getRadioURL().getName());
                    retry(null);
                }
                break;

            default:
                break;
        }

    }

    // END LOGIC -------------------------------------------------------------------------------<<

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                // The list position is used as the screen id and the row's text as the title.
                selectFrame(position, ((TextView) view).getText().toString());
            } catch (Exception e) {
            }
            // The sidebar is closed whether or not selectFrame failed.
            actionBar.cancelSlidding();
            actionBar.closeSlidding();
        }
    }

    /**
     * Action Bar Menu
     */
    public class ActionBar {
        private ImageButton icon, bt_action;
        private TextView title;
        private ImageButton setting;
        private FSDEVSideBar sideBar;

        /**
         * Must be built after setContentView, since every view is looked up in the activity's
         * layout. Tapping the icon toggles the side menu open or closed.
         */
        public ActionBar() {

            // Config the ActionBar
            icon = (ImageButton) findViewById(R.id.ic_ab_icon);

            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sideBar.closeOpen();
                }
            });

            bt_action = (ImageButton) findViewById(R.id.ib_opt);

            title = (TextView) findViewById(R.id.tv_ab_title);

            setting = (ImageButton) findViewById(R.id.ic_ab_op);

            // Config the SideBar
            sideBar = (FSDEVSideBar) findViewById(R.id.fsdevSideBar);
        }

        public void setTitle(String title) {
            if (title != null)
                this.title.setText(title);
        }

        public void cancelSlidding() {
            sideBar.cancelSlidding();
        }

        public boolean isSliddingOpen() {
            return sideBar.isMenuOpen();
        }

        public void closeSlidding() {
            sideBar.closeSideBar();
        }

        /**
         * Lets a screen show the action-bar button with its own icon and click handler;
         * setButtonActionHide hides it again.
         */
        public void setButtonAction(int resId, View.OnClickListener clickListener) {

            bt_action.setImageResource(resId);
            bt_action.setOnClickListener(clickListener);
            bt_action.setVisibility(View.VISIBLE);
        }

        public void setButtonActionHide() {
            bt_action.setVisibility(View.GONE);
        }
    }
}
