/*
 * Integer codes 0 to 18 for the app's screens and list row layouts, kept as constants so that
 * other code can pass and compare them as plain ints.
 */
package com.obbevia.celapp.utils;

public final class LayoutIds {
	public static final int MAIN = 0;
	public static final int ACCOUNTS = 1;
	public static final int COPYRIGHT = 2;
	public static final int COUNSELING = 3;
	public static final int FANWALL = 4;
	public static final int GALLERY = 5;
	public static final int GALLERYPREVIEW = 6;
	public static final int LINKS = 7;
	public static final int MORE = 8;
	public static final int NEWS= 9;
	public static final int OSHO= 10;
	public static final int STORE= 11;
	public static final int TIMELINE= 12;
	public static final int VIDEO= 13;
	public static final int VIDEOLIST= 14;
	public static final int WEB= 15;
	public static final int FANWALL_ROW= 16;
	public static final int NEWS_ROW= 17;
	public static final int VIDEO_ROW= 18;
}
