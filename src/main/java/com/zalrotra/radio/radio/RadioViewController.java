/*
 * Runs the radio player screen: it starts and binds RadioService, toggles playback, drives the
 * music-stream volume from a seek bar and the volume keys, offers the service's stations in a
 * wheel picker and lets a drag on the close button shrink and dismiss the window. radioService
 * stays null until mConnection receives it; the service reports back through setRadioTitle, which
 * also ends the loading popup. On finish the current station's API link goes back as the activity
 * result.
 */
package com.zalrotra.radio.radio;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrotra.radio.MainViewController;
import com.zalrotra.radio.R;
import com.zalrotra.radio.RadioService;
import com.zalrotra.radio.RadioServiceListener;
import com.zalrotra.webservice.Response;

import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.cytalin.android.FontsOverride;
import net.cytalin.android.FsDevActivity;
import net.cytalin.customize.FSDEVLoading;
import net.cytalin.customize.FSDEVPicker;

/**
 * The RadioViewController class responsible for managing the reproduction of
 * the radio, using services to manage the radio station
 */
public class RadioViewController extends FsDevActivity implements
		SeekBar.OnSeekBarChangeListener, RadioServiceListener,
		FSDEVPicker.OnQuickActionClickItem, View.OnTouchListener {

	private ImageButton btn_play;
	private AudioManager mAudioManager;
	private int volume;
	private int volumeMX;
		private boolean serviceConnected = false;
	private SeekBar seekBarVolume = null;
	private RadioService radioService;
	private Intent intentServ;
	private FSDEVPicker quickAction;
	private WindowManager.LayoutParams windowParams;
	private TextView tv_nameRadio;
	private FSDEVLoading fsdevLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// windowParams is kept so onTouch can change it later and reapply it with setAttributes.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		windowParams = getWindow().getAttributes();
		windowParams.alpha = 0.95f;
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"fonts/ProximaNova-Light.ttf");
		super.onCreate(savedInstanceState);
		// Offline, a dialog is shown but setup below still runs; cancelling the dialog opens
		// MainViewController and closes this screen.
		if (!networkIsOnline()) {
			AlertDialog.Builder dialog = alert(
					"Informação",
					"Para utilizar esse aplicativo você precisa está conectado na internet");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					startActivity(new Intent(RadioViewController.this,
							MainViewController.class));
					finish();
				}
			});
			dialog.show();
		}
		// Starting the service as well as binding it keeps it running after onStop unbinds.
		intentServ = new Intent(RadioViewController.this, RadioService.class);
		startService(intentServ);
		setContentView(R.layout.radio_view);

		seekBarVolume = (SeekBar) findViewById(R.id.seekBar_volume);
		seekBarVolume.setOnSeekBarChangeListener(this);

		btn_play = (ImageButton) findViewById(R.id.btn_play);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volumeMX = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		tv_nameRadio = (TextView) findViewById(R.id.tv_nameRadio);

		ImageButton ib_close = (ImageButton) findViewById(R.id.ib_close);
		ib_close.setOnTouchListener(this);

		fsdevLoading = new FSDEVLoading(this);
		fsdevLoading.setCancelable(false);
		fsdevLoading.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// setRadioTitle replaces the loading text before dismissing, so a dismissal that
				// finds the text still loading means no station title arrived, and the screen
				// closes.
				if (tv_nameRadio.getText().equals(getString(R.string.loading))) {
					finish();
				}

			}
		});
		configView();
	}

	/**
	 * Creates the options to change the medium of broadcasting
	 * 
	 * @param view
	 */
	public void pickerDialog(View view) {
		quickAction = new FSDEVPicker(this);
		// Before the service arrives there is nothing to pick from.
		List<Response> links = radioService == null ? null : radioService.getLinks();
		if (links != null) {
			String[] items = new String[links.size()];
			int i = 0;
			// Items follow getLinks order, so the wheel index the picker reports is the list index
			// onItemClick reads.
			for (Response r : radioService.getLinks()) {
				items[i++] = r.getName();
			}
			quickAction.add(new ArrayWheelAdapter<String>(this, items));
			quickAction.setOnQuickActionClickItem(this);
			quickAction.show(view);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// Both volume keys are consumed on press and release, but only the press moves the level
		// by one step.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				setVolume(getVolume() + 1);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				setVolume(getVolume() - 1);
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Connect for Service
	 */
	@Override
	protected void onStart() {
		// serviceConnected records the bind request, not a live service, so onStop unbinds only
		// after a bind.
		bindService(intentServ, mConnection, BIND_AUTO_CREATE);
		serviceConnected = true;
		super.onStart();
	}

	/**
	 * Disconnect from the service
	 */
	@Override
	protected void onStop() {
		if (serviceConnected) {
			unbindService(mConnection);
			serviceConnected = false;
		}
		super.onStop();
	}

	/**
	 * ServiceConncetion used to connection of service and activity
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			radioService = ((RadioService.LocalBinder) service).getService();
			radioService.setRadioServiceListener(RadioViewController.this);
			if (radioService.isPlaying()) {
				btn_play.setImageResource(R.drawable.ic_pause);
			}
			// With no stations yet the loading popup covers the window until setRadioTitle
			// dismisses it.
			if (radioService.getLinks().size() == 0) {
				fsdevLoading.show(getWindow().getDecorView().getRootView());
				radioService.loadUrls();
			} else {
				setRadioTitle(radioService.getRadioURL().getName());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			radioService = null;
		}
	};

	/**
	 * Starts playing the radio/stop
	 * 
	 * @param view
	 */
	public void playRadio(View view) {
		// Bound is not enough: radioService arrives later, in onServiceConnected.
		if (serviceConnected && radioService != null) {
			if (radioService.isPlaying()) {
				stopRadio();
			} else {
				radioService.playRadio();
				btn_play.setImageResource(R.drawable.ic_pause);
			}
		}
	}

	/**
	 * Stop the broadcaster
	 */
	public void stopRadio() {
		if (intentServ != null) {
			radioService.stopRadio();
			btn_play.setImageResource(R.drawable.ic_play);
		}
	}

	/**
	 * Configure the view
	 */
	public void configView() {
		setVolume(volume);
		seekBarVolume.setProgress(volume);
		seekBarVolume.setMax(volumeMX);
		// Once the range is 0..volumeMX, the bar is set again from the live stream level.
		seekBarVolume.setProgress(getVolume());
	}

	/**
	 * Sets the device volume
	 * 
	 * @param i
	 *            Volume value
	 */
	public void setVolume(int i) {
		// Out-of-range levels are ignored, not clamped: with volumeMX 15, volume-up at 15 asks for
		// 16 and nothing changes. Syncing the bar re-enters onProgressChanged, which ignores
		// fromUser and calls back here with the level just set, a repeat that changes nothing.
		if (i >= 0 && i <= volumeMX) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
			seekBarVolume.setProgress(getVolume());
		}
	}

	/**
	 * Gets the device volume
	 * 
	 * @return Volume de aparelho
	 */
	public int getVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Closes the window
	 * 
	 * @param view
	 */
	public void skip(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		setVolume(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	} 	
 
	@Override
	public void setRadioTitle(final String name) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread; the text is set before the dismiss, the order the
				// popup's dismiss listener relies on.
				tv_nameRadio.setText(name);
				fsdevLoading.dismiss();
			}
		});
	}

	@Override
	public void setRadioStatus(boolean isPlay) {

	}

	@Override
	public void onItemClick(int id) {
		// id indexes getLinks in the order pickerDialog built the wheel; choosing the station
		// already playing only closes the picker, any other is selected with setAtualId and the
		// player is stopped and restarted.
		Response rUrl = radioService.getLinks().get(id);
		if (!rUrl.getUrl().equals(radioService.getRadioURL().getUrl())) {
			radioService.setAtualId(id);
			setRadioTitle(radioService.getRadioURL().getName());
			radioService.stopRadio();
			radioService.playRadio();
			btn_play.setImageResource(R.drawable.ic_pause);
		}
		quickAction.dismiss();
	}

	@Override
	public void finish() {
		// The closing calls in this class all end here; RESULT_OK carries the API link only while
		// a service with a current station is bound.
		if (radioService != null && radioService.getRadioURL() != null) {
			Intent intent = new Intent();
			intent.putExtra("api", radioService.getRadioURL().getApiLink());
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	private int lastPosition;

	/**
	 * Drag-to-close in raw screen x: while moving, the window is left-aligned, its width follows
	 * the finger and its alpha scales with it, e.g. with screen.x 1000 a finger at 900 gives width
	 * 900 and alpha 0.855; dropping under 80% (800) closes it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int X = (int) event.getRawX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastPosition = X;
			break;
		case MotionEvent.ACTION_UP:
			// On release past 80% full width and alpha return; a release within 10 px of the press
			// counts as a tap and closes the screen.
			if (X > screen.x * 0.8) {
				windowParams.width = screen.x;
				windowParams.alpha = 0.95f;
			}
			if (Math.abs(X - lastPosition) < 10) {
				finish();
				return false;
			} else {
				break;
			}
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			windowParams.alpha = Math.abs(X * 0.95f / screen.x);
			windowParams.x = 0;
			windowParams.gravity = Gravity.LEFT;
			windowParams.width = X;
			if (X < screen.x * 0.8) {
				finish();
				return false;
			}
			break;
		}
		// Applies the changed windowParams after each event that did not close the screen.
		getWindow().setAttributes(windowParams);
		return false;
	}
}
