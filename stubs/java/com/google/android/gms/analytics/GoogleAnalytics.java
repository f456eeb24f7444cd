/*
 * Plain stand-in for the Google Analytics class com.google.android.gms.analytics.GoogleAnalytics:
 * one instance that makes Trackers. Nothing is sent anywhere: each Tracker keeps its hits in
 * memory.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Automatic activity tracking is not kept; the app sends its screen views itself.
	 */
	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
