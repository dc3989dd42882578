/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: a banner size in dp.
 * a = banner 320x50, b = medium rectangle 300x250, g = smart banner (320x50 here).
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize a = new AdSize(320, 50);
	public static final AdSize b = new AdSize(300, 250);
	public static final AdSize g = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
