package net.cytalin.android;

/**
 * What FsDevImageCache is asked for: the image's URL and how to shape it.
 */
public class FsDevImageCacheProperty {

	private String url;
	/**
	 * With resize, images wider than width are scaled down to it.
	 */
	private boolean resize = false;
	private int width;
	/**
	 * Corner radius in pixels; 0 keeps the corners square.
	 */
	private int round = 0;

	public FsDevImageCacheProperty(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
	public boolean isResize() {
		return resize;
	}
	public void setResize(boolean resize) {
		this.resize = resize;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getRound() {
		return round;
	}
	public void setRound(int round) {
		this.round = round;
	}
}
