/*
 * Builds a full-screen registration panel: it inflates a layout holding an SsoRegistrationWebView,
 * which starts loading the registration form once inflated, passes the caller's listener to that
 * web view and turns on JavaScript. The chrome client only defers alerts to the default handling.
 * Pressing the close button calls WebViewDidclose and then removes this view from the activity's
 * content view, so it must have been added there to be dismissed.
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

import com.dorbefen.brivotia.R;

public class SsoRegistrationView extends RelativeLayout {

	private SsoRegistrationWebView mWebView;
	private ImageButton mCloseButton;
	private Context mContext;
	
	private void init(Context context, final SsoRegistrationWebViewClient.SsoRegistrationWebViewClientListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sso_registration_view, this);
        mWebView = (SsoRegistrationWebView) this.findViewById(R.id.sso_registration_webview);
        mWebView.setClientListener(listener);
        
		mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
		mWebView.setWebChromeClient(new WebChromeClient() {
		  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		   return super.onJsAlert(view, url, message, result);
		  }
		});
		
		mContext = context;
		mCloseButton = (ImageButton)findViewById(R.id.registraction_close_button);
		mCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext must be an Activity for this cast, and the listener must be non-null
				// since it is called without a check.
				ViewGroup rootView = (ViewGroup)((Activity)mContext).getWindow().getDecorView().findViewById(android.R.id.content);
				listener.WebViewDidclose();
				rootView.removeView(SsoRegistrationView.this);
			}
		});
		
	}
	
	public SsoRegistrationView(final Context context, SsoRegistrationWebViewClient.SsoRegistrationWebViewClientListener listener) {
		super(context);
		init(context, listener);
	}

}
