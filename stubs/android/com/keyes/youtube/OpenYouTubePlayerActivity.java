// Stand-in for com.keyes.youtube.OpenYouTubePlayerActivity (a YouTube player screen): plays
// nothing; shows a text naming the video it was asked for.
package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Started with data "ytv://VIDEO_ID".
 */
public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		String text;
		if (uri == null || uri.getScheme() == null) {
			text = "No YouTube video given";
		} else if ("ytv".equals(uri.getScheme())) {
			text = "YouTube video: " + idFrom(uri);
		} else {
			text = "Not a YouTube video: " + uri;
		}

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		setContentView(textView);
	}

	/** What follows "scheme://", up to any further path or query. */
	private static String idFrom(Uri uri) {
		String id = uri.getSchemeSpecificPart();
		if (id == null) {
			return "";
		}
		while (id.startsWith("/")) {
			id = id.substring(1);
		}
		int end = id.length();
		for (char c : new char[] {'/', '?', '#'}) {
			int index = id.indexOf(c);
			if (index >= 0 && index < end) {
				end = index;
			}
		}
		return id.substring(0, end);
	}
}
