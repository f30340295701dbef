/*
 * Sends each link followed in the registration web view to InAppBrowser, except the thank-you
 * page, which loads in place, and shows a loading dialog from each page start until that page
 * finishes.
 */
package com.dorbefen.custom_view.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;

public class SsoRegistrationWebViewClient extends WebViewClient {

	private Context mContext;
	public SsoRegistrationWebViewClientListener mListener;
	private LoadingDialog mLoadingDialog;
	
	public SsoRegistrationWebViewClient(Context context) {
		super();
		mContext = context;
		mLoadingDialog = new LoadingDialog(context);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only a URL containing "individual_regist_thank_you" returns false, letting the web view
		// load it itself and without the added parameters; any other link returns true, so the
		// form stays on screen.
		if (!url.contains("individual_regist_thank_you")) {
			url = Utils.addParametersToUrl(url);
			InAppBrowser.launch(mContext, url);
		} else {
			return false;
		}
		return true;
	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mLoadingDialog.show();
        view.requestFocus(View.FOCUS_DOWN);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        mLoadingDialog.hide();
    }
    
    
	public interface SsoRegistrationWebViewClientListener {
		void WebViewDidclose();
	}
}
