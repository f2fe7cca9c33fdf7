/*
 * Plays a streamed radio station chosen from a list fetched over HTTP, as an Android service that
 * screens bind to and that media-button intents start. onCreate builds the player and asks for a
 * location; either the first fix or an 8-second timeout triggers the list download, which replaces
 * links whole. playRadio prepares the entry at atualId asynchronously. onPrepared then starts
 * audio, takes a wifi lock, audio focus, a foreground notification and lock-screen controls, and
 * schedules programme refreshes. stopRadio undoes these and leaves a fresh idle player, while
 * callbacks report title and status to the single registered listener.
 */
package com.zalrotra.radio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.zalrotra.radio.programacao.ConnectionProgramacao;
import com.zalrotra.radio.programacao.DALProgramacao;
import com.zalrotra.webservice.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.cytalin.android.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioService extends Service implements
		OnErrorListener, OnBufferingUpdateListener, OnPreparedListener,
		OnCompletionListener, LocationListener,
		AudioManager.OnAudioFocusChangeListener {
	// Binder given to clients
	private boolean connected = false;
	private final IBinder mBinder = new LocalBinder();
	private PendingIntent pif;
	private MediaPlayer mMediaPlayer;
	/**
	 * Index into links, not a station id; getRadioURL reads links.get(atualId), so once a list is
	 * loaded it must be below links.size().
	 */
	private int atualId;
	/**
	 * Holds only the first fix; later fixes are ignored, and its latitude and longitude go into
	 * the list request.
	 */
	private Location location = null;
	/**
	 * Volatile because a background thread swaps in a new list while other threads read it.
	 */
	private volatile List<Response> links = new ArrayList<Response>();
	private JSONObject jsonObject;
	/**
	 * Overwritten in onCreate with the locale's language and sent as the hl parameter of the list
	 * request.
	 */
	private String language = "pt";
	private NotificationManager mNotificationManager;
	/**
	 * Created with the service, so its runnables run on that thread's looper; stopRadio clears
	 * every pending callback, which ends the programme refresh cycle.
	 */
	private Handler handler = new Handler();
	/**
	 * Null until the first onPrepared; each prepare builds a new one.
	 */
	private LockScreenControl lockScreenControl;
	public ComponentName mRemoteControlBroadCast;
	/**
	 * Only set in onPrepared, which must happen before LockScreenControl is built because its
	 * constructor registers through it.
	 */
	private AudioManager mAudioManager;
	private RadioServiceListener listener;
	private WifiLock wifiLock;
	private LocationManager locationManager;
	/**
	 * Allowed location providers read once at creation; loadUrls only looks for the substrings gps
	 * and network in it.
	 */
	private String providers;
	/**
	 * True only while pauseRadio runs inside a transient focus loss, so unregister keeps the audio
	 * focus request.
	 */
	private boolean transientLoss = false;
	/**
	 * Only PLAY_PAUSE and STOP are acted on in onStartCommand.
	 */
	public static final String MEDIA_PLAY_PAUSE = "com.zalrotra.PLAY_PAUSE";
	public static final String MEDIA_STOP = "com.zalrotra.STOP";
	public static final String MEDIA_PREV = "com.zalrotra.PREV";
	public static final String MEDIA_NEXT = "com.zalrotra.NEXT";

	@Override
	public IBinder onBind(Intent intent) {
		connected = true;
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		connected = false;
		// After unbinding, callbacks go nowhere until a new listener is set. Returning true has
		// this run after every last unbind, not only the first, so no stopped screen stays listener.
		listener = null;
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The player must exist before anything else, since stopRadio and onDestroy call it
		// without a null check.
		createPlayer();
		language = getResources().getConfiguration().locale.getLanguage();
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		providers = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		// Tries GPS first; if that request throws, falls back to the network provider, and if that
		// also throws, the loadUrls timeout fetches the list without a location.
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					this);
		} catch (Exception e) {
			try{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
						this);
			}catch (Exception e2) {
				
			}
		}
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Acquired in onPrepared and released in stopRadio, keeping wifi up while streaming.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "ntLock");
		pif = PendingIntent.getActivity(getApplicationContext(), 0, 
				new Intent(getApplicationContext(), MainViewController.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		loadUrls();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, which is simply ignored.
		if(intent != null){
			String action = intent.getAction();
			if(MEDIA_PLAY_PAUSE.equals(action))
				pauseRadio();
			else if(MEDIA_STOP.equals(action))
				stopRadio();
		}
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// stopRadio already releases the old player and creates a new idle one, so the release
		// below frees that new one.
		stopRadio();
		mMediaPlayer.release();
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
	
	//Start method for to load the radio urls
	public void loadUrls() {
		// Waits 8 s on a background thread; if no fix arrived and gps or network is allowed, stops
		// listening and fetches the list without a location. With neither allowed, this thread
		// fetches nothing.
		runThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(8000);
					if (location == null && (providers.contains("gps") || providers.contains("network"))) {
						locationManager.removeUpdates(RadioService.this);
						updateURL();
					}
				} catch (Exception e) {
				}
			}
		}, true);
	}
	
	//Get url list
	public List<Response> getLinks() {
		return links;
	}
	
	//Create a MediaPlayer
	@SuppressWarnings("deprecation")
	private void createPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
	}
	
	//return the atual radio
	public Response getRadioURL() {
		// Null when no list is loaded; otherwise an atualId outside the list makes get throw.
		return links.size() == 0 ? null : links.get(getAtualId());
	}
	
	//Update and get the list of url and informations of the radios
	private void updateURL() {		
		runThread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://radio-api.example/api/radio/?action=radiolist&";
					// With a fix at latitude 1.5, longitude 2.5 and language pt, the query ends in
					// latitude=1.5&longitude=2.5&hl=pt; without a fix only hl is added.
					if (location != null)
						url += "latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&";
					HttpURLConnection request = Utils.createConnection(new URL(url + "hl=" + language), "POST");
					jsonObject = new JSONObject(Utils.convertStreamToString(request.getInputStream()));
					// Every element needs id, name, streamAndroid, apiLink, emailContact and
					// language; one missing key throws, keeps the old list and shows the error
					// toast.
					JSONArray array = jsonObject.getJSONArray("radios");
					List<Response> list = new ArrayList<Response>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject no = array.getJSONObject(i);
						Response model = new Response();
						model.setId(no.getInt("id"));
						model.setName(no.getString("name"));
						model.setUrl(no.getString("streamAndroid"));
						// For id 7 the stored link ends in /?idRadio=7, to which updateProgramming
						// appends &action=programing.
						model.setApiLink(no.getString("apiLink") + "/?idRadio=" + no.getInt("id"));
						model.setEmailContact(no.getString("emailContact"));
						model.setLanguage(no.getString("language"));
						list.add(model);
					}
					// Each load replaces the list whole, so a second load adds no duplicates and
					// readers never see a list being filled.
					links = list;
					// This callback runs on the background thread, not the main thread.
					if(listener != null && links != null)
						listener.setRadioTitle(getRadioURL().getName());
				} catch (final Exception e) {
					// A Toast must be shown from the main looper, so it is posted there.
					Handler h = new Handler(getApplicationContext().getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), 
									getString(R.string.erroConnection), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}, true);
	}
	
	//Play the radio from url
	public void playRadio() {
		// Runs on a new thread; setDataSource needs the idle player that createPlayer and
		// stopRadio leave. Any exception, for example when no list is loaded yet, is dropped and
		// playback just does not start.
		runThread(new Runnable() {
			@Override
			public void run() {
				try {
					mMediaPlayer.setDataSource(getRadioURL().getUrl());
					mMediaPlayer.prepareAsync();
				} catch (Exception e) {
					
				}
			}
		}, true);
	}
	
	//Stop the radio
	public void stopRadio() {
		// Playing implies onPrepared has run, so lockScreenControl is set inside this branch.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			lockScreenControl.setStatus(RemoteControlClient.PLAYSTATE_STOPPED);
			lockScreenControl.unregister();
		}
		// Releasing and recreating also drops a player that is still preparing, so the next
		// playRadio can set a new source.
		mMediaPlayer.release();
		handler.removeCallbacksAndMessages(null);
		createPlayer();
		if(wifiLock.isHeld())
			wifiLock.release();
		// Also removes the foreground notification.
		stopForeground(true);
	}
	
	//Pause the radio
	public void pauseRadio() {
		// There is no real pause: stopRadio releases the player, so resuming means calling
		// playRadio, which prepares the stream again.
		if(isPlaying()){
			stopRadio();
		}
	}
	
	public boolean isPlaying() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}
	
	public void setRadioServiceListener(RadioServiceListener listener){
		this.listener = listener;
	}
	
	public void removeRadioServiceListener(){
		this.listener = null;
	}

	public int getAtualId() {
		return atualId;
	}

	public void setAtualId(int atualId) {
		this.atualId = atualId;
	}

	public class LocalBinder extends Binder {
		public RadioService getService() {
			connected = true;
			return RadioService.this;
		}
	}

	//this a class for to create a Remote Control for application when the screen not on
	class LockScreenControl {
		RemoteControlClient mRemoteControlClient;

		@SuppressLint("NewApi")
		public LockScreenControl() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mRemoteControlBroadCast = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
				mAudioManager.registerMediaButtonEventReceiver(mRemoteControlBroadCast);
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mRemoteControlBroadCast);

				PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
						mediaButtonIntent, 0);
				mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
				// Lock-screen controls expose pause and stop only.
				mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
						| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
				mAudioManager.registerRemoteControlClient(mRemoteControlClient);
			}
		}

		public void setStatus(int status) {
			if (mRemoteControlBroadCast != null) {
				mRemoteControlClient.setPlaybackState(status);
			}
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		public void setMedia(String artist, String title) {
			if (mRemoteControlBroadCast != null) {
				// editMetadata(true) clears the previous metadata; artist is used for both artist
				// and album, null at first and the programme name after a refresh.
				mRemoteControlClient
						.editMetadata(true)
						.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
						.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, artist)
						.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
						.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
								BitmapFactory.decodeResource(getResources(), R.drawable.icone_radio_sl)).apply();
			}
		}

		@SuppressWarnings("deprecation")
		public void unregister() {
			// A transient loss keeps the focus request, so the gain that ends it still arrives.
			if (!transientLoss)
				mAudioManager.abandonAudioFocus(RadioService.this);
			mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlBroadCast);
			mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
		}

		public RemoteControlClient getmRemoteControlClient() {
			return mRemoteControlClient;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Runs when the stream ends.
		if(listener != null)
			listener.setRadioStatus(false);
		if (lockScreenControl != null) {
			lockScreenControl.unregister();
		}
		// Releases the wifi lock and the foreground, and leaves an idle player for the next play.
		stopRadio();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Order matters: the audio manager is fetched before LockScreenControl is built, since its
		// constructor uses it.
		mMediaPlayer.start();
		wifiLock.acquire();
		mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		lockScreenControl = new LockScreenControl();
		// The result of the focus request is not checked.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		@SuppressWarnings("deprecation")
		final Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = this.getString(R.string.app_name);
		notification.setLatestEventInfo(getApplicationContext(), 
				this.getString(R.string.app_name), getRadioURL().getName(), pif);
		// Uses id 1, the same id updateProgramming notifies with, so programme updates replace
		// this notification's text.
		startForeground(1, notification);
		
		lockScreenControl.setStatus(RemoteControlClient.PLAYSTATE_PLAYING);
		lockScreenControl.setMedia(null, getRadioURL().getName());
		if(listener != null){
			listener.setRadioTitle(getRadioURL().getName());
			listener.setRadioStatus(true);
		}
		updateProgramming();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(listener != null){
			// 99 or 100 reports playing; 98 or less reports not playing.
			if (percent > 98) {
				listener.setRadioStatus(true);
			} else {
				listener.setRadioStatus(false);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(listener != null)
			listener.setRadioStatus(false);
		if (lockScreenControl != null) {
			lockScreenControl.unregister();
		}
		stopSelf();
		// Returning false makes MediaPlayer also call onCompletion.
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix counts: it stops further updates and fetches a list for that
		// location.
		if(this.location == null){
			this.location = location;
			locationManager.removeUpdates(this);
			updateURL();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Each disabled provider triggers a fetch with whatever location is already known.
		Log.i(">>", "For the best experience, please active you " + provider);
		updateURL();
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/*
	 * THREADS
	 */
	private void runThread(final Runnable run, boolean start) {
		// Every caller passes true; with false the thread is created but never started.
		Thread thread = new Thread(run);
		if (start)
			thread.start();
	}

	private void updateProgramming() {
		// First runs 5 s after prepare on the handler's thread; the network work runs on a new
		// thread, which reposts this same runnable for another run 5 min later.
		handler.postDelayed(new Runnable() {
			public void run() {
				// Captures the outer runnable so the worker thread can schedule it again.
				final Runnable updateRunnable = this;
				runThread(new Runnable() {
					@Override
					public void run() {
						ConnectionProgramacao programing = new ConnectionProgramacao(getRadioURL().getApiLink()
								+ "&action=programing", RadioService.this);
						// The refresh is rescheduled only after a successful connect while still
						// playing, so a failed fetch, an empty day or a stop ends the cycle.
						if(programing.connect() && programing.getDalProgramming() != null && isPlaying()){
							// The last entry of the returned programme list is the one shown.
							DALProgramacao dalPrograming = programing.getDalProgramming().get(programing.getDalProgramming().size() - 1);
							@SuppressWarnings("deprecation")
							Notification noti = new Notification();
							noti.icon = R.drawable.ic_launcher;
							noti.tickerText = getRadioURL().getName();
							noti.setLatestEventInfo(RadioService.this, getRadioURL().getName(),
									dalPrograming.getProgram(), pif);
							mNotificationManager.notify(1, noti);
							lockScreenControl
									.setStatus(RemoteControlClient.PLAYSTATE_PLAYING);
							lockScreenControl.setMedia(dalPrograming.getProgram(), getRadioURL()
									.getName());
							//5min update
							handler.postDelayed(updateRunnable, 300000);
						}
					}
				}, true);
			}
		}, 5000);
		
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	@SuppressLint("NewApi")
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			// After a transient loss pauseRadio has stopped and recreated the player, so it is not
			// playing and playRadio prepares the current station again.
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
				playRadio();
			// Restores full volume after ducking.
			mMediaPlayer.setVolume(1.0f, 1.0f);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			stopRadio();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Set only around pauseRadio so unregister keeps the focus request, then cleared right
			// away.
			transientLoss = true;
			pauseRadio();
			transientLoss = false;
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.setVolume(0.1f, 0.1f);
			break;
		}
	}

}
