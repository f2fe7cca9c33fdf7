/*
 * Exercises the hold-to-record voice message screen under Robolectric. setUp starts the app
 * through AppHarness, opens side-menu row 3 and keeps the record button and the expected mp3 in
 * external storage. Each test drives the button with synthetic touches, then reads the status
 * text, the next started activity, the latest toast or the vibrator shadow. Together they cover a
 * full recording, a cancel by dragging off the button, and a recorder failure.
 */
package com.zalrotra.radio;

import static com.zalrotra.radio.AppHarness.advance;
import static com.zalrotra.radio.AppHarness.idle;
import static com.zalrotra.radio.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Mande Alô: a voice message recorded while the button is held and sent by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class MandeAloTest {

	private AppHarness harness;
	private MainViewController main;
	private View button;
	private File file;

	@Before
	public void setUp() throws Exception {
		harness = new AppHarness();
		main = harness.start();
		// idle() runs the work the menu choice posted, so the record button exists before
		// findViewById looks for it.
		ScreensTest.choose(main, 3);
		idle();
		button = main.findViewById(R.id.bt_record);
		file = new File(Environment.getExternalStorageDirectory(), "MeuAlo.mp3");
	}

	@After
	public void tearDown() {
		harness.close();
	}

	/**
	 * Builds one event at the current uptime with y fixed at 5 and sends it straight to the
	 * button, so x alone decides whether the touch is on or off it; a negative x lies left of the
	 * button.
	 */
	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
	}

	private String status() {
		return Views.text(main, R.id.tv_status);
	}

	/**
	 * Recording does not begin within the press itself, so waitFor polls until the status starts
	 * with the recording text.
	 */
	private void startRecording() {
		touch(MotionEvent.ACTION_DOWN, 5);
		waitFor(() -> status().startsWith(main.getString(R.string.gravando)));
	}

	@Test
	public void holdingRecordsAndReleasingMailsTheMp3() throws Exception {
		startRecording();
		// Real time passes for the recorder, and the scheduler clock moves one second so the
		// elapsed label ticks to 00:01.
		AppHarness.sleep(1100);
		advance(1000);
		assertEquals(main.getString(R.string.gravando) + " 00:01", status());

		touch(MotionEvent.ACTION_UP, 5);
		// Release shows the saving text at once; the mail only appears after saving ends and the
		// status returns to the mandealo text.
		assertEquals(main.getString(R.string.salvando), status());
		waitFor(() -> status().equals(main.getString(R.string.mandealo)));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "estudio@zalrotra-fm.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(main.getString(R.string.assuntoEmailMA), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.parse("file://" + file), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// The first two bytes are read to prove the file holds MPEG audio and not merely that it
		// exists.
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(2, in.read(head));
		}
		// An MPEG audio frame header starts with eleven set sync bits.
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xE0, head[1] & 0xE0);
	}

	@Test
	public void draggingOffTheButtonCancelsAndDeletesTheRecording() {
		startRecording();
		// At x -20 both the move and the release fall outside the button, which ends the recording
		// as cancelled.
		touch(MotionEvent.ACTION_MOVE, -20);
		touch(MotionEvent.ACTION_UP, -20);
		String cancelled = main.getString(R.string.gravacaoCancelada) + " " + main.getString(R.string.mandealo);
		// Task by task, so the shake is seen before a frame can end it.
		for (int i = 0; i < 500 && !status().equals(cancelled); i++) {
			AppHarness.sleep(20);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(cancelled, status());
		assertFalse(file.exists());
		assertNotNull(button.getAnimation());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRecorderErrorVibratesAndToastsAndSendsNothing() {
		// A directory made at the mp3's own path leaves no file the recorder can write, which
		// drives the error path.
		assertTrue(file.mkdirs());
		touch(MotionEvent.ACTION_DOWN, 5);
		waitFor(() -> main.getString(R.string.erroGravar).equals(ShadowToast.getTextOfLatestToast()));
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 0 ms, then gives two 200 ms buzzes with 200 ms between them.
		assertArrayEquals(new long[] { 0, 200, 200, 200 }, shadowOf(vibrator).getPattern());
		touch(MotionEvent.ACTION_UP, 5);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
