/*
 * Sends a screen-view hit to the application's Google Analytics tracker and reports activity start
 * and stop to GoogleAnalytics. Callers pair trackView, when an activity becomes visible, with
 * stopTrackView when it stops, so each start report has a matching stop. The single instance is
 * created on the first getInstance call and holds no state.
 */
package br.com.lordavan.android.cinequanon.singleton;

import android.app.Activity;

import br.com.lordavan.android.cinequanon.CinequanonApplication;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsContext {
	private static AnalyticsContext instance;
	
	private AnalyticsContext(){}
	
	public static AnalyticsContext getInstance() {
        if (instance == null) {
        	instance = new AnalyticsContext();
        }
        return instance;
    }
	
	public void trackView(Activity context, Class<?> clazz) {
		Tracker analytics = ((CinequanonApplication) context.getApplication()).getTracker();
		analytics.enableAdvertisingIdCollection(true);
		// The screen name is the string ResourceHelper returns for the class's fully qualified
		// name.
		analytics.setScreenName(ResourceHelper.getStr(context, clazz.getName()));
		analytics.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance(context).reportActivityStart(context);
	}
	
	public void stopTrackView(Activity context) {
		GoogleAnalytics.getInstance(context).reportActivityStop(context);
	}
}
