/*
 * Builds a full-screen login panel: it inflates a layout holding an SsoLoginWebView and a close
 * button, hands the caller's listener and helper down to that web view, and turns on JavaScript.
 * The web view starts loading the login page as soon as the layout is inflated. Pressing close
 * first calls the listener's WebViewDidclose and then removes this view from the activity's
 * content view, so the panel must have been added there to be dismissed.
 */
package com.dorbefen.custom_view.others;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.brivotia.R;

public class SsoLoginView extends RelativeLayout {

	private SsoLoginWebView mWebView;
	private ImageButton mCloseButton;
	private Context mContext;
	
	private void init(Context context, final SsoLoginWebViewClient.SsoLoginWebViewClientListener listener, SsoLoginHelper helper) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sso_login_view, this);
        mWebView = (SsoLoginWebView) this.findViewById(R.id.loginWebView);
        mWebView.setClientListener(listener);
        mWebView.setHelper(helper);
        
		mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
		
		mWebView.setWebChromeClient(new WebChromeClient() {
		  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		   return super.onJsAlert(view, url, message, result);
		  }
		});

		mContext = context;
		mCloseButton = (ImageButton)findViewById(R.id.loginCloseButton);
		mCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext must be an Activity or this cast throws, and the listener must be
				// non-null since it is called without a check.
				ViewGroup rootView = (ViewGroup)((Activity)mContext).getWindow().getDecorView().findViewById(android.R.id.content);
				listener.WebViewDidclose();
				rootView.removeView(SsoLoginView.this);
			}
		});
		
	}
	
	public SsoLoginView(final Context context, SsoLoginWebViewClient.SsoLoginWebViewClientListener listener, SsoLoginHelper helper) {
		super(context);
		init(context, listener, helper);
	}

}
