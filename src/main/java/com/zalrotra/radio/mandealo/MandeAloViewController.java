/*
 * Fragment for a push-to-talk recorder: holding the record button records the microphone to an MP3
 * file on external storage. Releasing it stops recording and offers the file to an email app
 * addressed to the contact set by setEmailSender. Dragging the finger outside the button cancels
 * the take and deletes the file. Recorder events arrive through a Handler, which starts and stops
 * a once-a-second elapsed-time display and flags errors so the email step is skipped.
 */
package com.zalrotra.radio.mandealo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.radio.MainViewController;
import com.zalrotra.radio.R;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MandeAloViewController extends Fragment {

	private TransitionDrawable trans_bk;
	private RelativeLayout rootView;
	private ImageButton btn_record;
	private Animation ani_shake;
	private Vibrator v;
	private TextView tv_status;

	/**
	 * Both flags are reset on each press. recCancel marks a take abandoned by dragging out and
	 * error marks any recorder error message; together they decide what MSG_REC_STOPPED does.
	 */
	private boolean recCancel = false;
	private boolean error = false;

	private String emailContact;

	/**
	 * Wall-clock milliseconds set when the recorder reports it has started; recTime subtracts it
	 * from the current time.
	 */
	long timeStarted;

	private RecMicToMp3 mRecMicToMp3;

	Handler handler;
	private Runnable recTime;

	private MainViewController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String file = Environment.getExternalStorageDirectory() + "/MeuAlo.mp3";

		handler = new Handler();
		// The elapsed time is no time of day, so it is formatted in UTC, free of the zone's offset.
		final SimpleDateFormat elapsed = new SimpleDateFormat("mm:ss");
		elapsed.setTimeZone(TimeZone.getTimeZone("UTC"));
		recTime = new Runnable() {
			public void run() {
				// For example, 75,000 ms elapsed formats as 01:15. The runnable reposts itself
				// every second until removeCallbacks runs on stop.
				long total_timeStarted = System.currentTimeMillis()
						- timeStarted;
				tv_status.setText(getString(R.string.gravando)
						+ " "
						+ elapsed.format(new Date(total_timeStarted)));
				handler.postDelayed(this, 1000);
			}
		};

		v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		rootView = (RelativeLayout) inflater.inflate(R.layout.mandealo_view,
				container, false);

		trans_bk = (TransitionDrawable) rootView.getBackground();
		trans_bk.setCrossFadeEnabled(true);

		ani_shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

		btn_record = (ImageButton) rootView.findViewById(R.id.bt_record);
		btn_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recCancel = false;
					error = false;
					trans_bk.startTransition(350);
					// The timer is started on MSG_REC_STARTED rather than here, so it counts from
					// when recording actually begins.
					mRecMicToMp3.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					tv_status.setTextColor(getResources().getColor(
							R.color.bg_splash));
					trans_bk.reverseTransition(350);
					// After a drag-out, stop was already called in ACTION_MOVE, so release does
					// not call it again.
					if (!recCancel) {
						tv_status.setText(getString(R.string.salvando));
						mRecMicToMp3.stop();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging outside the button cancels the recording
					if (event.getX() < 0 || event.getY() < 0
							|| event.getX() > v.getWidth()
							|| event.getY() > v.getHeight()) {
						// Here v is the touched button, shadowing the Vibrator field, and
						// coordinates are relative to it, so any value below 0 or past its width
						// or height is outside.
						recCancel = true;
						mRecMicToMp3.stop();
					}
					break;
				}
				// Returning false leaves the event unconsumed, letting the ImageButton's own touch
				// handling run as well.
				return false;
			}
		});

		tv_status = (TextView) rootView.findViewById(R.id.tv_status);

		mRecMicToMp3 = new RecMicToMp3(file, 8000);
		mRecMicToMp3.setHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case RecMicToMp3.MSG_REC_STARTED:
					tv_status.setTextColor(getResources().getColor(
							R.color.white));
					timeStarted = System.currentTimeMillis();
					handler.post(recTime);
					break;
				case RecMicToMp3.MSG_REC_STOPPED:
					handler.removeCallbacks(recTime);
					if (!recCancel) {
						tv_status.setText(getString(R.string.mandealo));
						if (!error) {
							Intent it = new Intent(Intent.ACTION_SEND);
							it.setType("vnd.android.cursor.dir/email");
							it.putExtra(Intent.EXTRA_EMAIL,
									new String[] { emailContact });
							it.putExtra(Intent.EXTRA_SUBJECT,
									getString(R.string.assuntoEmailMA));
							it.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("file://" + file));
							try {
								startActivity(it);
							} catch (Exception e) {
								Toast toastMessagemAdd = Toast
										.makeText(
												getActivity(),
												getString(R.string.erroEmail),
												Toast.LENGTH_LONG);
								toastMessagemAdd.show();
								// Without an app to take the mail, the recording is deleted.
								new File(file).delete();
							}
						}
					} else {
						btn_record.startAnimation(ani_shake);
						tv_status.setText(getString(R.string.gravacaoCancelada)
								+ " " + getString(R.string.mandealo));
						new File(file).delete();
					}

					break;
				case RecMicToMp3.MSG_ERROR_CLOSE_FILE:
				case RecMicToMp3.MSG_ERROR_WRITE_FILE:
				case RecMicToMp3.MSG_ERROR_AUDIO_ENCODE:
				case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
				case RecMicToMp3.MSG_ERROR_REC_START:
				case RecMicToMp3.MSG_ERROR_CREATE_FILE:
				case RecMicToMp3.MSG_ERROR_GET_MIN_BUFFERSIZE:
					error = true;
					// Vibration pattern: start at once, 200 ms on, 200 ms off, 200 ms on; -1 means
					// it does not repeat.
					long[] pattern = { 0, 200, 200, 200 };
					v.vibrate(pattern, -1);
					Toast toastMessagemAdd = Toast.makeText(getActivity(),
							getString(R.string.erroGravar), Toast.LENGTH_LONG);
					toastMessagemAdd.show();

					break;

				}

			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		// Hides the loading modal once the fragment starts, if a controller was set.
		if(controller != null)
	          controller.activeModalLoad(false);
			super.onStart();
	}
	
	public void setEmailSender(String email) {
		emailContact = email;
	}

	public void setController(MainViewController mainViewController) {
		controller = mainViewController;
	}
}
