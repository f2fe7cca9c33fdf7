package com.zalrotra.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.zalrotra.radio.radio.RadioViewController;
import com.zalrotra.stub.RadioApiStub;

import net.cytalin.android.Utils;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Plays Android's part for the app under Robolectric: starts the API stub and points the app's
 * connections at it, creates RadioService and registers its binder, registers the stub's streams
 * with ShadowMediaPlayer, launches MainViewController, starts the activities it asks for and hands
 * their results back.
 */
public class AppHarness {

	public final RadioApiStub stub;
	public final Application app = RuntimeEnvironment.getApplication();
	public final RadioService service;
	public ActivityController<MainViewController> main;

	public AppHarness() throws Exception {
		stub = new RadioApiStub(new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		JSONArray radios = stub.radios();
		for (int i = 0; i < radios.length(); i++)
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource(radios.getJSONObject(i).getString("streamAndroid")),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		service = Robolectric.buildService(RadioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RadioService.class), service.onBind(null));
	}

	/**
	 * The first start: the main screen binds while the station list is empty and opens the
	 * player; the device then gets a location fix, the stations load, and the user closes the
	 * player with skip. Returns once the main screen shows the Mural.
	 */
	public MainViewController start() {
		MainViewController activity = launch();
		ActivityController<RadioViewController> player = startNext(main, RadioViewController.class);
		giveLocation(-23.5, -46.6);
		waitFor(() -> !service.getLinks().isEmpty());
		idle();
		player.get().skip(null);
		handBack(main, player);
		waitForMural(activity);
		return activity;
	}

	public MainViewController launch() {
		main = Robolectric.buildActivity(MainViewController.class).setup();
		return main.get();
	}

	/** Gives RadioService the device's location fix. */
	public void giveLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Starts the activity that {@code from} asked for last; {@code from} pauses behind it. */
	public <A extends Activity> ActivityController<A> startNext(ActivityController<? extends Activity> from, Class<A> type) {
		idle();
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		from.pause();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Once the started activity has finished, its result goes back to the one that asked, which
	 * then resumes.
	 */
	public void handBack(ActivityController<? extends Activity> from, ActivityController<? extends Activity> started) {
		Activity done = started.get();
		if (!done.isFinishing())
			throw new AssertionError(done.getClass().getSimpleName() + " has not finished");
		Intent request = new Intent(app, done.getClass());
		shadowOf(from.get()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		from.resume();
		started.pause().stop().destroy();
		idle();
	}

	public void waitForMural(MainViewController activity) {
		if (Utils.isTablet(activity.getResources()))
			advance(600);
		else
			loaded(() -> Views.wall(activity));
	}

	/** Lets a screen's delayed load run and waits until its list has rows. */
	public static ListView loaded(Supplier<ListView> list) {
		advance(600);
		waitFor(() -> list.get() != null && list.get().getAdapter() != null && !list.get().getAdapter().isEmpty());
		return list.get();
	}

	/** Offline, the app's connections go to a port where nothing answers. */
	public void offline(boolean offline) throws java.io.IOException {
		int port = stub.getPort();
		if (offline)
			try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
				port = free.getLocalPort();
			}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Lets this test's background work settle, so none of it reaches the next test. */
	public void close() {
		int seen = -1;
		while (seen != stub.requests.size() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			seen = stub.requests.size();
			idle();
			sleep(200);
		}
		stub.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds, while background threads work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
