/*
 * Handles navigation and page events for the login web view. Each page start shows a loading
 * dialog that the matching page finish hides, and a start on a URL that SsoLoginHelper accepts as
 * a finished login notifies the listener and then the weakly held helper. Links are rerouted with
 * extra parameters, with forgot-password links sent to InAppBrowser, and any certificate error
 * cancels the load and shows a dialog naming the cause.
 */
package com.dorbefen.custom_view.others;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;

import java.lang.ref.WeakReference;

public class SsoLoginWebViewClient extends WebViewClient {

	private Context mContext;
	public SsoLoginWebViewClientListener mListener;
	public WeakReference<SsoLoginHelper> mHelper;
	private LoadingDialog mLoadingDialog;
	
	public SsoLoginWebViewClient(Context context) {
		super();
		mContext = context;
		mLoadingDialog = new LoadingDialog(context);
	}


	@Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            
            StringBuilder message = new StringBuilder();
            String title = view.getResources().getString(R.string.notification_error_ssl_cert_invalid);
            String certErrorMessage = view.getResources().getString(R.string.notification_error_ssl_cert_invalid);
            // The title and the default message both use the generic invalid-certificate text;
            // only the four primary errors below swap in a more specific message, and any other
            // code keeps the generic one.
            switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					certErrorMessage = view.getResources().getString(R.string.notification_error_ssl_cert_not_yet_valid);
					break;
				case SslError.SSL_EXPIRED:
					certErrorMessage = view.getResources().getString(R.string.notification_error_ssl_cert_expired);
					break;
				case SslError.SSL_IDMISMATCH:
					certErrorMessage = view.getResources().getString(R.string.notification_error_ssl_cert_id_missmatch);
					break;
				case SslError.SSL_UNTRUSTED:
					certErrorMessage = view.getResources().getString(R.string.notification_error_ssl_cert_untrusted);
					break;
            }
            
            message.append(certErrorMessage);
                    
                    
            // The login page takes credentials, so a page whose certificate fails is never loaded:
            // the dialog only tells why.
            handler.cancel();
            builder.setTitle(title);
            builder.setMessage(message.toString());
            // No click listener, so OK just dismisses the dialog while the load stays cancelled.
            builder.setPositiveButton(R.string.ok, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		url = Utils.addParametersToUrl(url);
		Log.d("SSO Login Webview", "shouldOverrideUrlLoading = " + url);
		
		boolean clickForgotPassword = false;
		// A case-sensitive match anywhere in the URL, query included, so any link with
		// "forgotPassword" in it opens in the in-app browser and the login page stays put.
		if (url.indexOf("forgotPassword") != -1) {
			clickForgotPassword = true;
		}
		// For "forgot password"
		if (clickForgotPassword) {
			InAppBrowser.launch(mContext, url);
		} else {
			// Loaded here so the added parameters are kept.
			view.loadUrl(url);
		}
		// Every path returns true, so the web view never loads the unmodified URL itself.
		return true;
	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("SSO Login Webview","Start Loading URL = " + url);
        mLoadingDialog.show();
        view.requestFocus(View.FOCUS_DOWN);
        // Login success is judged from the started URL alone, through the shared SsoLoginHelper
        // instance; the listener is told first, then the helper that was passed to the view.
        if (SsoLoginHelper.getInstance(mContext).handleLoginURL(url)) {
        	if (mListener != null)
        		mListener.loginDidSuccess();
        	if (mHelper != null) {
        		// the helper is only weakly held and may already be gone
        		SsoLoginHelper helper = mHelper.get();
        		if (helper != null)
        			helper.loginDidSuccess();
        	}
        }
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        mLoadingDialog.hide();
    }
    
    
	public interface SsoLoginWebViewClientListener {
		void loginDidSuccess();
		void loginDidFailed();
		void WebViewDidclose();
	}
}
