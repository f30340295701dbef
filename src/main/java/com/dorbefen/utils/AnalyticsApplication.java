/*
 * Keeps one process-wide analytics tracker, built from the application at startup, and uses it to
 * report screen views.
 */
package com.dorbefen.utils;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorbefen.api.APIConfiguration;

public class AnalyticsApplication extends Application {

	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
		
	@Override
	public void onCreate() {
			super.onCreate();
			sAnalytics = GoogleAnalytics.getInstance(this);
		}

	/**
	 * Built lazily on the first call with the configured ID, after onCreate has set sAnalytics.
	 * The method is synchronized so that concurrent first calls share one tracker.
	 */
	synchronized public static Tracker getDefaultTracker() {
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(APIConfiguration.getGAUUID());
		}

		return sTracker;
	}
	
	public static void gaSendScreenName(String name){
		Tracker mTracker = getDefaultTracker();
		Log.d("GA Send Screen Name: ", name);
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	
}
