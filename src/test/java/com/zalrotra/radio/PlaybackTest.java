/*
 * Checks playback through RadioService under Robolectric, driven from the main screen's button,
 * the player screen, media-button intents, audio focus callbacks and the programme refresh cycle.
 * setUp takes the service from AppHarness and starts the main screen; tearDown stops the radio
 * before closing the harness, so no stream or scheduled refresh carries into the next test. Tests
 * read service state, the foreground notification, button icons and posted notifications. Some
 * reach the private mMediaPlayer by reflection to fire an error or read the volume, and count the
 * URLs recorded in harness.stub.requests, always holding that list's lock.
 */
package com.zalrotra.radio;

import static com.zalrotra.radio.AppHarness.advance;
import static com.zalrotra.radio.AppHarness.idle;
import static com.zalrotra.radio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.zalrotra.radio.radio.RadioViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Playback through RadioService: play and stop, media buttons, audio focus, the programme. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private AppHarness harness;
	private RadioService service;
	private MainViewController main;

	@Before
	public void setUp() throws Exception {
		harness = new AppHarness();
		service = harness.service;
		main = harness.start();
	}

	@After
	public void tearDown() {
		service.stopRadio();
		harness.close();
	}

	/**
	 * Returns the resource id the ImageButton's drawable was created from, so play and pause
	 * states are compared by resource rather than by bitmap; it is static so PlayerScreenTest can
	 * reuse it.
	 */
	static int icon(Activity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * String.valueOf turns a missing text extra into "null" instead of throwing, so a comparison
	 * made while waiting simply fails and waitFor keeps polling.
	 */
	static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Playback starts asynchronously, so the press is followed by a wait until the service reports
	 * it plays.
	 */
	private void play() {
		main.playPause(null);
		waitFor(() -> service.isPlaying());
	}

	/**
	 * Any lookup or access failure becomes an AssertionError, so the test fails rather than
	 * erroring. The value is the player held at the moment of the call, which lets callers compare
	 * identities to tell whether a new player was made.
	 */
	static MediaPlayer mediaPlayer(RadioService service) {
		try {
			Field field = RadioService.class.getDeclaredField("mMediaPlayer");
			field.setAccessible(true);
			return (MediaPlayer) field.get(service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void mainScreenButtonPlaysInTheForegroundAndStops() {
		play();
		assertEquals("ZalroTra FM", text(shadowOf(service).getLastForegroundNotification()));
		assertEquals(R.drawable.ic_pause, icon(main, R.id.iv_play));
		assertTrue(service.mRemoteControlBroadCast != null);

		// The second press stops synchronously: isPlaying is already false with no wait.
		main.playPause(null);
		assertFalse(service.isPlaying());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(R.drawable.ic_play, icon(main, R.id.iv_play));
	}

	@Test
	public void playerButtonPlaysAndStopsAndTheMainScreenFollows() {
		main.openPlayer(null);
		ActivityController<RadioViewController> player = harness.startNext(harness.main, RadioViewController.class);
		player.get().playRadio(null);
		waitFor(() -> service.isPlaying());
		assertEquals(R.drawable.ic_pause, icon(player.get(), R.id.btn_play));

		player.get().skip(null);
		// skip returns to the main screen, whose icon must follow the service that is still
		// playing.
		harness.handBack(harness.main, player);
		assertEquals(R.drawable.ic_pause, icon(main, R.id.iv_play));
		// A stream that fails ends: the main screen hears it, the foreground is let go, and the
		// next play starts afresh.
		shadowOf(mediaPlayer(service)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(R.drawable.ic_play, icon(main, R.id.iv_play));
		assertTrue(shadowOf(service).isForegroundStopped());

		main.openPlayer(null);
		player = harness.startNext(harness.main, RadioViewController.class);
		player.get().playRadio(null);
		waitFor(() -> service.isPlaying());
		// Play on a player that is already playing stops it.
		player.get().playRadio(null);
		assertFalse(service.isPlaying());
		assertEquals(R.drawable.ic_play, icon(player.get(), R.id.btn_play));
	}

	@Test
	public void mediaButtonsReachTheServiceAndStopIt() {
		// Services started during startup are cleared, so getNextStartedService returns only what
		// the receiver starts.
		shadowOf(harness.app).clearStartedServices();
		// Both keys must stop a playing stream; each round plays first so the stop can be seen.
		for (int key : new int[] { KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP }) {
			play();
			Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			new RemoteControlReceiver().onReceive(harness.app, button);
			Intent command = shadowOf(harness.app).getNextStartedService();
			assertEquals(RadioService.class.getName(), command.getComponent().getClassName());
			assertEquals(key == KeyEvent.KEYCODE_MEDIA_STOP ? RadioService.MEDIA_STOP : RadioService.MEDIA_PLAY_PAUSE,
					command.getAction());
			// The receiver only starts the service with an action; onStartCommand is called by
			// hand to deliver that command.
			service.onStartCommand(command, 0, 1);
			assertFalse(service.isPlaying());
		}
		// A key-up event is ignored: no service command follows it.
		new RemoteControlReceiver().onReceive(harness.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP)));
		assertNull(shadowOf(harness.app).getNextStartedService());
	}

	@Test
	public void audioFocusDucksPausesAndRestarts() throws Exception {
		play();
		// Ducking lowers the left volume to 0.1, and the gain after it restores 1.0.
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.1f, shadowOf(mediaPlayer(service)).getLeftVolume(), 0.001f);
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(mediaPlayer(service)).getLeftVolume(), 0.001f);

		// A transient loss keeps the focus request, so the gain that ends it arrives.
		AudioManager audio = (AudioManager) harness.app.getSystemService(Context.AUDIO_SERVICE);
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(service.isPlaying());
		assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		waitFor(() -> service.isPlaying());

		// A permanent loss stops playback and abandons focus with the service itself as the
		// listener.
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(service.isPlaying());
		assertSame(service, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void theProgrammeReachesTheNotificationEveryFiveMinutes() {
		play();
		NotificationManager notifications = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] days = { "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
		// names; on a Monday, 2 - 1 = 1 picks "Segunda" and the expected text is "Noite Segunda".
		String tonight = "Noite " + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];

		// The first programme fetch only runs once five seconds of scheduler time have passed.
		advance(5000);
		// The fetch thread posts the next refresh just after the notification.
		long next = android.os.SystemClock.uptimeMillis() + 300000;
		waitFor(() -> tonight.equals(text(shadowOf(notifications).getNotification(1)))
				&& shadowOf(android.os.Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= next);
		assertEquals(1, programmeRequests("idRadio=1&action=programing"));
		// Advancing the full five minutes fires the scheduled refresh, which makes the second
		// request.
		advance(300000);
		waitFor(() -> programmeRequests("idRadio=1&action=programing") == 2);
	}

	@Test
	public void aStopDuringTheProgrammeFetchEndsTheCycle() throws Exception {
		play();
		NotificationManager notifications = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stub holds its answer until the stop is done.
		synchronized (harness.stub.requests) {
			advance(5000);
			service.stopRadio();
		}
		// Once the lock is released the single fetch completes; the sleeps and the five-minute
		// advance give any refresh a chance to run, and none may appear.
		waitFor(() -> programmeRequests("idRadio=1&action=programing") == 1);
		Thread.sleep(200);
		advance(300000);
		Thread.sleep(200);
		idle();
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(1, programmeRequests("idRadio=1&action=programing"));
	}

	@Test
	public void aFailedProgrammeFetchEndsTheCycle() throws Exception {
		play();
		// With the API pointed at station 99, the programme fetch fails, and the cycle must not
		// schedule another.
		service.getRadioURL().setApiLink("http://radio-api.example/api/radio/?idRadio=99");
		advance(5000);
		waitFor(() -> programmeRequests("idRadio=99&action=programing") == 1);
		Thread.sleep(200);
		advance(300000);
		Thread.sleep(200);
		idle();
		assertEquals(1, programmeRequests("idRadio=99&action=programing"));
	}

	/**
	 * Counts the recorded URLs ending in the given query, reading under the same lock the stop
	 * test holds to delay the answer.
	 */
	private int programmeRequests(String request) {
		synchronized (harness.stub.requests) {
			return (int) harness.stub.requests.stream().filter(u -> u.endsWith(request)).count();
		}
	}
}
