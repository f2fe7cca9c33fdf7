/*
 * Callbacks RadioService uses to report station name and playback status.
 */
package com.zalrotra.radio;

public interface RadioServiceListener {

	public void setRadioTitle(String title);
	
	public void setRadioStatus(boolean status);
	
}
