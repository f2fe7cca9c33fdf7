package com.zalrotra.radio.top;

/**
 * One song of the hit list.
 */
public class DALTopListplay {
	private String artist;
	private String music;

	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}
}
