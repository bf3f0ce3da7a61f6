/*
 * Stand-in for the Google Analytics for Android v2 class
 * com.google.analytics.tracking.android.EasyTracker: screen tracking per activity. No analytics
 * service is reachable here, so nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
	private static EasyTracker instance = null;

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
