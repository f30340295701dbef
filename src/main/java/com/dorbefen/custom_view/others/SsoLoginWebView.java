/*
 * A web view that starts loading the mobile SSO login page as soon as it is built from a layout,
 * with an SsoLoginWebViewClient handling its navigation and page events. The owner passes the
 * listener and helper in through the setters, which store them straight on that client.
 */
package com.dorbefen.custom_view.others;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.content.Settings;
import com.dorbefen.utils.Utils;

import java.lang.ref.WeakReference;

public class SsoLoginWebView extends WebView {

	private SsoLoginWebViewClient mWebViewClient;
	private Context mContext;
	
	public void setClientListener(SsoLoginWebViewClient.SsoLoginWebViewClientListener listener) {
		mWebViewClient.mListener = listener;
	}
	
	public void setHelper(SsoLoginHelper helper) {
		// Held weakly, so this view does not keep the helper alive; the client checks for a
		// cleared reference before using it.
		mWebViewClient.mHelper = new WeakReference<SsoLoginHelper>(helper);
	}

	public SsoLoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		getSettings().setJavaScriptEnabled(true);
		mWebViewClient = new SsoLoginWebViewClient(context);
		setWebViewClient(mWebViewClient);

		String url = "https://" +
				 APIConfiguration.getSsoHost() +
				  "/dorbefen-sso-core-web/mLogin?" +
				   "app=SG&language=" + Settings.getCapitalizedLocale(context) + "&from=mip-ma";
		
		url = Utils.addParametersToUrl(url);
		loadUrl(url);
	}
}
