// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics SDK): hands out
// Trackers that keep their hits in memory; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * One instance per process.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Context mContext;

	private GoogleAnalytics(Context context) {
		mContext = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			Context appContext = context.getApplicationContext();
			sInstance = new GoogleAnalytics(appContext != null ? appContext : context);
		}
		return sInstance;
	}

	/**
	 * A tracker configured by an XML resource of {@code <string name="ga_trackingId">} style
	 * entries. When the resource cannot be read the tracking id is left null.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(readTrackingId(configResId));
	}

	private String readTrackingId(int configResId) {
		XmlResourceParser parser = null;
		try {
			parser = mContext.getResources().getXml(configResId);
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getAttributeValue(null, "name");
				} else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
					return parser.getText().trim();
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				}
			}
		} catch (Resources.NotFoundException e) {
			// No configuration: the tracker records without an id.
		} catch (Exception e) {
			// Unreadable configuration: likewise.
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		return null;
	}
}
