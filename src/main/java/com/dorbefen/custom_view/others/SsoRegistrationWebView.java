/*
 * A web view that loads the SSO registration form, with the locale as a query parameter and
 * further parameters added by Utils.addParametersToUrl, as soon as it is built from a layout.
 * Navigation goes through an SsoRegistrationWebViewClient, whose listener the owner sets via
 * setClientListener.
 */
package com.dorbefen.custom_view.others;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.content.Settings;
import com.dorbefen.utils.Utils;

public class SsoRegistrationWebView extends WebView {

	private SsoRegistrationWebViewClient mWebViewClient;
	private Context mContext;
	
	public void setClientListener(SsoRegistrationWebViewClient.SsoRegistrationWebViewClientListener listener) {
		mWebViewClient.mListener = listener;
	}

	public SsoRegistrationWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		getSettings().setJavaScriptEnabled(true);
		mWebViewClient = new SsoRegistrationWebViewClient(context);
		setWebViewClient(mWebViewClient);
		
		String url = "https://" + APIConfiguration.getSsoRegisterHost() + "/sourcing/individual_regist_info.htm?" +
				"locale=" + Settings.getCapitalizedLocale(context);
		
		url = Utils.addParametersToUrl(url);
		loadUrl(url);

	}
}
