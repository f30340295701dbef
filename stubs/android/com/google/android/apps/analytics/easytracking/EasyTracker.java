// Stand-in for com.google.android.apps.analytics.easytracking.EasyTracker (old Google Analytics
// SDK): keeps tracked events in memory instead of sending them.
package com.google.android.apps.analytics.easytracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide tracker. Each event is stored as a map with keys "category", "action", "label"
 * and "value".
 */
public class EasyTracker {

	private static EasyTracker sTracker;

	private final List<Map<String, String>> mEvents = new ArrayList<Map<String, String>>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getTracker() {
		if (sTracker == null) {
			sTracker = new EasyTracker();
		}
		return sTracker;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("category", category);
		event.put("action", action);
		event.put("label", label);
		event.put("value", String.valueOf(value));
		mEvents.add(Collections.unmodifiableMap(event));
	}

	/** TEST HOOK: the events tracked so far, oldest first (a copy). */
	public synchronized List<Map<String, String>> getEvents() {
		return new ArrayList<Map<String, String>>(mEvents);
	}
}
