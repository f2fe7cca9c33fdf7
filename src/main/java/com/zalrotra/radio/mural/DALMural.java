package com.zalrotra.radio.mural;

import android.graphics.Bitmap;

/**
 * One wall entry as read from the "mural" JSON array, plus the logo and picture bitmaps attached
 * later by the view controller.
 */
public class DALMural {
	/**
	 * 1 blog, 2 facebook, 3 instagram, 4 twitter, 5 youtube.
	 */
	private int type;
	private String urlLogo;
	private String time;
	private String user;
	private String text;
	private String title;
	private String url1;
	private String urlImage;
	/**
	 * -1 means the entry has no count, and ListViewAdapter writes none.
	 */
	private int numbers = -1;
	private Bitmap logo;
	private Bitmap image;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrlLogo() {
		return urlLogo;
	}
	public void setUrlLogo(String urlLogo) {
		this.urlLogo = urlLogo;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl1() {
		return url1;
	}
	public void setUrl1(String url1) {
		this.url1 = url1;
	}
	public String getUrlImage() {
		return urlImage;
	}
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	public int getNumbers() {
		return numbers;
	}
	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}
	public Bitmap getLogo() {
		return logo;
	}
	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
}
