/*
 * Overlays a closable info panel on an activity. The constructor inflates popup_info and fills a
 * WebView with a string resource wrapped in fixed HTML styling. addToActivity attaches the panel
 * to the activity's content view, and the close button detaches it and then runs the optional
 * callback. addToActivity must run before the close button is tapped, because the close handler
 * reads the activity reference it stores.
 */
package com.dorbefen.custom_view.others;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorbefen.brivotia.R;

import java.lang.ref.WeakReference;

public class PopupInfoView extends RelativeLayout {
	/**
	 * The %s slot takes the resource text as raw HTML, so markup in the string is rendered rather
	 * than shown as text.
	 */
	private static final String CONTENT_SKELTON = "<html><body><div style=\" font-family:helvetica; font-size:14px; color:#787878; text-align:justify \">%s</div></body></html>";
	private ImageButton mCloseBtn;
	private WebView mContentWebview;
	private final Runnable mAfterClose;
	private WeakReference<Activity> mParent;

	public PopupInfoView(Context context, int contentRes, Runnable afterClose) {
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_info, this);
		// Making the root clickable lets it consume touches, so taps on the overlay do not reach
		// the views beneath it.
		this.setClickable(true);

		mAfterClose = afterClose;

		mCloseBtn = (ImageButton) findViewById(R.id.close_btn);
		// Raised to the top of its parent's drawing order so the WebView does not cover it or take
		// its taps.
		mCloseBtn.bringToFront();
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove popup
				ViewGroup rootView = (ViewGroup) mParent.get().getWindow()
						.getDecorView().findViewById(android.R.id.content);
				rootView.removeView(PopupInfoView.this);

				if (mAfterClose != null) {
					mAfterClose.run();
				}

			}
		});

		mContentWebview = (WebView) findViewById(R.id.content_webview);
		setContent(contentRes);
	}

	public void addToActivity(Activity parentView) {
		// Only a weak reference is kept, so the panel alone does not keep the activity alive.
		mParent = new WeakReference<Activity>(parentView);
		ViewGroup rootView = (ViewGroup) mParent.get().getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.addView(this);
	}

	public void setContent(int contentRes) {
		String html = String
				.format(CONTENT_SKELTON, getContext().getResources().getString(contentRes));
		mContentWebview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
	}

}
