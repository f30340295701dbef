/*
 * Wraps a JavaScript-enabled WebView under an OrangeTopBar inside a NavigationRelativeLayout, set
 * to fit wide pages to the screen with no built-in zoom controls.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.brivotia.R;

public class OrangeWebView extends NavigationRelativeLayout {

	protected WebView mWebView;
	protected OrangeTopBar mOrangeTopBar;
	
	public OrangeWebView(NavigationBaseActivity activity) {
		super(activity);
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root this inflate attaches the layout to this view, so the findViewById
		// calls below search it.
		inflater.inflate(R.layout.orange_webview, this);
		
		mOrangeTopBar = (OrangeTopBar)this.findViewById(R.id.orange_top_bar);
		mWebView = (WebView)this.findViewById(R.id.webview);
		
		mWebView.setWebViewClient(new CommonWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar.setOrangeTopBarClickListener(new OrangeTopBar.OrangeTopBarClickListener() {
			
			@Override
			public void onButtonClicked(TintableButton btn, int whichBTN) {
				// Only the back button is made visible, so whichBTN is not checked and any button
				// click calls goBack.
				goBack();
			}
		});
		
		
	}
}
