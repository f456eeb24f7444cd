package br.com.lordavan.android.cinequanon;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class named by the manifest. It holds the single analytics tracker that
 * AnalyticsContext uses.
 */
public class CinequanonApplication extends Application {

	/**
	 * Google Analytics property of the app.
	 */
	private static final String TRACKING_ID = "UA-XXXXXXXX-X";

	private Tracker tracker;

	/**
	 * Creates the tracker on the first call and returns the same one afterwards.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return tracker;
	}
}
