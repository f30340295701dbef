/*
 * Shows VoiceNoteContentView inside a QuickAction popup. The content view is added, at
 * wrap-content size, to the popup's track container. The popup parts are made slightly
 * transparent, and closing the popup calls the content view's dismiss so recording or playback
 * stops.
 */
package com.dorbefen.custom_view.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;

import net.londatiga.android.QuickAction;

public class VoiceNoteView extends QuickAction {
	public VoiceNoteView(Context context, String audioFilePath, VoiceNoteContentView.VoiceNoteListener voiceNoteListener) {
		super(context);

		final VoiceNoteContentView contentView = new VoiceNoteContentView(context, audioFilePath, voiceNoteListener);

		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(lpContent);

		mTrack.addView(contentView);

		setAlpha();

		setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				contentView.dismiss();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAlpha() {
		// View.setAlpha(float) exists from Honeycomb on, so older devices stay fully opaque. A
		// value of 0.95 leaves each part 95% opaque.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mArrowDown.setAlpha(0.95f);
			mArrowUp.setAlpha(0.95f);
			mScroller.setAlpha(0.95f);
			mRootView.setAlpha(0.95f);
		}
	}
}
