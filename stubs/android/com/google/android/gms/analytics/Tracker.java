// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics SDK): keeps every hit it
// is given in memory instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each sent hit is stored with the tracker's fields added: "&tid" (tracking id) and "&cd" (screen
 * name) when set.
 */
public class Tracker {

	private final String mTrackingId;
	private final Map<String, String> mFields = new HashMap<String, String>();
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		mTrackingId = trackingId;
		if (trackingId != null) {
			mFields.put("&tid", trackingId);
		}
	}

	/** The screen name stays set and goes with every later hit. */
	public synchronized void setScreenName(String screenName) {
		if (screenName == null) {
			mFields.remove("&cd");
		} else {
			mFields.put("&cd", screenName);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		if (params != null) {
			hit.putAll(params);
		}
		mHits.add(Collections.unmodifiableMap(hit));
	}

	public String getTrackingId() {
		return mTrackingId;
	}

	/** TEST HOOK: the hits sent so far, oldest first (a copy). */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(mHits);
	}
}
