package com.zalrotra.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns a media-button press into a RadioService command.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || event == null
				|| event.getAction() != KeyEvent.ACTION_DOWN)
			return;

		String action = null;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
			action = RadioService.MEDIA_PLAY_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = RadioService.MEDIA_STOP;
			break;
		}
		if (action != null)
			context.startService(new Intent(action, null, context, RadioService.class));
	}
}
