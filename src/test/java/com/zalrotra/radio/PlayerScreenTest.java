/*
 * Covers the player screen, RadioViewController, under Robolectric. Most tests start the main
 * screen and open the player through openPlayer, which asks the main screen to launch it and
 * builds the started activity with harness.startNext; harness.handBack returns the result. Other
 * tests launch without starting the main screen first, to reach the loading, waiting and offline
 * paths. Checks cover the volume bar against AudioManager's music stream, the station wheel and
 * its effect on the service's current id, the close gestures and result codes, and how a station
 * change reloads the main screen. tearDown stops the radio before closing the harness.
 */
package com.zalrotra.radio;

import static com.zalrotra.radio.AppHarness.idle;
import static com.zalrotra.radio.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zalrotra.radio.radio.RadioViewController;
import com.zalrotra.webservice.Response;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The player screen: volume, station picker, loading, offline, closing, and the station change. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

	private AppHarness harness;

	@Before
	public void setUp() throws Exception {
		harness = new AppHarness();
	}

	@After
	public void tearDown() {
		harness.service.stopRadio();
		harness.close();
	}

	private ActivityController<RadioViewController> openPlayer() {
		harness.main.get().openPlayer(null);
		return harness.startNext(harness.main, RadioViewController.class);
	}

	@Test
	public void volumeBarAndKeysSetTheMusicVolumeWithinRange() {
		harness.start();
		RadioViewController player = openPlayer().get();
		AudioManager audio = (AudioManager) harness.app.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = player.findViewById(R.id.seekBar_volume);
		// The bar's range must equal the music stream's maximum, and its position the current
		// volume.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, bar.getMax());
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());

		// setProgress pushes the value into the stream; a volume-up key then raises it by one and
		// the bar follows, from 3 to 4.
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// dispatchKeyEvent returns true, so the screen consumes the key itself.
		assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, bar.getProgress());

		// At the maximum a further up key leaves the volume at the maximum, and at 0 a down key
		// leaves it at 0, with the bar still matching.
		bar.setProgress(max);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(0);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, bar.getProgress());
	}

	/** Opens the picker, moves the wheel on by {@code steps} and presses OK. */
	private PopupWindow pick(RadioViewController player, int steps) {
		// idle() lets the popup open before it is read; the wheel must list both stations in this
		// order.
		player.pickerDialog(player.findViewById(R.id.tv_nameRadio));
		idle();
		PopupWindow popup = shadowOf(harness.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertArrayEquals(new String[] { "ZalroTra FM", "ZalroTra Andina" },
				Views.find(content, WheelView.class).getDisplayedValues());
		// Each btnUpper click moves the wheel one step before OK is pressed.
		for (int i = 0; i < steps; i++)
			content.findViewById(R.id.btnUpper).performClick();
		content.findViewById(R.id.ok).performClick();
		return popup;
	}

	@Test
	public void pickerMakesAnotherStationCurrentAndRestartsIt() {
		harness.start();
		RadioViewController player = openPlayer().get();
		player.playRadio(null);
		waitFor(() -> harness.service.isPlaying());

		// Picking the second station while playing makes id 1 current and restarts playback, so a
		// second wait is needed.
		PopupWindow popup = pick(player, 1);
		assertFalse(popup.isShowing());
		assertEquals("ZalroTra Andina", Views.text(player, R.id.tv_nameRadio));
		assertEquals(1, harness.service.getAtualId());
		waitFor(() -> harness.service.isPlaying());
		// The current player is kept here to prove below that OK on the same station creates no
		// new one.
		Object playing = PlaybackTest.mediaPlayer(harness.service);

		// OK on the station that is already playing only closes the picker.
		popup = pick(player, 1);
		assertFalse(popup.isShowing());
		assertEquals(1, harness.service.getAtualId());
		assertTrue(harness.service.isPlaying());
		assertSame(playing, PlaybackTest.mediaPlayer(harness.service));

		// Prev steps back from where the wheel was turned by hand.
		player.pickerDialog(player.findViewById(R.id.tv_nameRadio));
		View content = shadowOf(harness.app).getLatestPopupWindow().getContentView();
		// setValue(1) turns the wheel directly; btnLower then steps back to index 0, which becomes
		// current.
		Views.find(content, WheelView.class).setValue(1);
		content.findViewById(R.id.btnLower).performClick();
		content.findViewById(R.id.ok).performClick();
		assertEquals(0, harness.service.getAtualId());
	}

	@Test
	public void loadingPopupShowsUntilTheStationsArriveAndDismissingItClosesThePlayer() {
		harness.launch();
		ActivityController<RadioViewController> player = harness.startNext(harness.main, RadioViewController.class);
		// launch() does not load the station list, so the player opens behind a loading popup.
		PopupWindow loading = shadowOf(harness.app).getLatestPopupWindow();
		assertTrue(loading.isShowing());
		// Not cancelable: Back does not reach it.
		assertFalse(loading.isFocusable());
		// Dismissing the loading popup finishes the player with RESULT_CANCELED.
		loading.dismiss();
		assertTrue(player.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player.get()).getResultCode());
		harness.handBack(harness.main, player);

		player = openPlayer();
		PopupWindow again = shadowOf(harness.app).getLatestPopupWindow();
		assertTrue(again.isShowing());
		// The stations load once a location fix arrives, which closes the popup and leaves the
		// player open.
		harness.giveLocation(-12.0, -77.0);
		waitFor(() -> !again.isShowing());
		assertFalse(player.get().isFinishing());
		// The nearest station comes first.
		assertEquals("ZalroTra Andina", Views.text(player.get(), R.id.tv_nameRadio));

		// A second load, as a disabled provider asks for, replaces the list.
		List<Response> first = harness.service.getLinks();
		harness.service.onProviderDisabled(LocationManager.GPS_PROVIDER);
		// The wait ends when the service holds a different list object, or if the old one grew in
		// place; either way the result must have exactly two entries, not four.
		waitFor(() -> harness.service.getLinks() != first || first.size() > 2);
		assertEquals(2, harness.service.getLinks().size());
	}

	@Test
	public void playAndThePickerWaitForTheService() {
		// The player is built by hand without the harness, and play and the picker are called
		// before postCreate and resume. After these run, nothing plays and the icon still shows
		// play.
		ActivityController<RadioViewController> player = Robolectric.buildActivity(RadioViewController.class).create().start();
		player.get().playRadio(null);
		player.get().pickerDialog(player.get().findViewById(R.id.tv_nameRadio));
		player.postCreate(null).resume().visible();
		idle();
		assertFalse(harness.service.isPlaying());
		assertEquals(R.drawable.ic_play, PlaybackTest.icon(player.get(), R.id.btn_play));
	}

	@Test
	public void offlineAlertOpensTheMainScreenWhenCancelled() {
		ConnectivityManager cm = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat the device as offline and show an alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		harness.launch();
		RadioViewController player = harness.startNext(harness.main, RadioViewController.class).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// Cancelling the alert starts MainViewController and finishes the player.
		alert.cancel();
		idle();
		assertEquals(MainViewController.class.getName(),
				shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	/**
	 * Sends one event at y 10 to the given view; callers compute x from the display width.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	@Test
	public void tapOnCloseDragPastEightyPercentOrSkipClosesThePlayer() {
		harness.start();
		int width = harness.app.getResources().getDisplayMetrics().widthPixels;

		ActivityController<RadioViewController> player = openPlayer();
		View close = player.get().findViewById(R.id.ib_close);
		// A tap at 95% of the width, released 5 px further right, closes the player.
		touch(close, MotionEvent.ACTION_DOWN, width * 0.95f);
		touch(close, MotionEvent.ACTION_UP, width * 0.95f + 5);
		assertTrue(player.get().isFinishing());
		harness.handBack(harness.main, player);

		player = openPlayer();
		close = player.get().findViewById(R.id.ib_close);
		touch(close, MotionEvent.ACTION_DOWN, width * 0.95f);
		// Dragging to 85% and releasing leaves the player open; a move to 70% closes it at once,
		// with no release needed.
		touch(close, MotionEvent.ACTION_MOVE, width * 0.85f);
		touch(close, MotionEvent.ACTION_UP, width * 0.85f);
		assertFalse(player.get().isFinishing());
		touch(close, MotionEvent.ACTION_DOWN, width * 0.95f);
		touch(close, MotionEvent.ACTION_MOVE, width * 0.7f);
		assertTrue(player.get().isFinishing());
		harness.handBack(harness.main, player);

		player = openPlayer();
		// skip finishes with RESULT_OK.
		player.get().skip(null);
		assertTrue(player.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player.get()).getResultCode());
	}

	@Test
	public void aNewStationReloadsTheMainScreenOnResultAndOnResume() {
		MainViewController main = harness.start();
		ActivityController<RadioViewController> player = openPlayer();
		pick(player.get(), 1);
		// After the second station is picked, skip puts its API link in the result's "api" extra.
		player.get().skip(null);
		assertEquals("http://radio-api.example/api/radio/?idRadio=2",
				shadowOf(player.get()).getResultIntent().getStringExtra("api"));
		harness.handBack(harness.main, player);
		// handBack delivers the result, so the main screen shows the new station and reloads its
		// wall from that link.
		assertEquals("ZalroTra Andina", Views.text(main, R.id.tv_nameRadio));
		harness.waitForMural(main);
		assertEquals("@zalrotraandina | 15/12/2026 | En vivo desde Lima", Views.rows(Views.wall(main)).get(0));

		// Changed elsewhere while the main screen was paused.
		harness.main.pause();
		// Setting id 0 while paused makes resume reload the wall with the first station's five
		// entries.
		harness.service.setAtualId(0);
		harness.main.resume();
		harness.waitForMural(main);
		assertEquals(5, Views.wall(main).getAdapter().getCount());
	}
}
