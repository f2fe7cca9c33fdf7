package net.cytalin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;

/**
 * Base activity with the display size and network and alert helpers.
 */
public class FsDevActivity extends Activity {

	/**
	 * Display width and height in pixels, filled in onCreate.
	 */
	protected Point screen = new Point();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		screen.set(display.getWidth(), display.getHeight());
	}

	public boolean networkIsOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return a builder with the title and message set, for the caller to show
	 */
	public AlertDialog.Builder alert(String title, String message) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message);
	}
}
