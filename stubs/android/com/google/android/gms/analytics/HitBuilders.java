// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics SDK): builds the
// parameter map of a hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	/** A screen view hit: "&t" = "screenview". */
	public static class ScreenViewBuilder {
		private final Map<String, String> mParams = new HashMap<String, String>();

		public ScreenViewBuilder() {
			mParams.put("&t", "screenview");
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}
}
