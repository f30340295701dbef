/*
 * Base popup activity that hosts a WebView supplied by a subclass and mirrors page loading in a
 * cancelable spinner dialog and the activity's progress bar. onCreate builds the dialog; the
 * subclass then passes its WebView to setmWebView, which configures it and installs the progress
 * callback. onStop, closing and back handling all dereference that WebView, so it must be set
 * first. Once mBrowserQuit turns true, later progress callbacks are ignored.
 */
package com.dorbefen.common_activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorbefen.brivotia.R;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;

public class InAppBrowserBase extends BasePopup {

	private WebView mWebView;

	protected LoadingDialog mLoadingDialog;
	/**
	 * Set by onStop and closeButtonOnClick; once true, the WebChromeClient no longer touches the
	 * dialog or the progress bar.
	 */
	protected boolean mBrowserQuit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Backing out of the dialog also stops the page load, not just the dialog.
		mLoadingDialog = new LoadingDialog(this) {
			@Override
			public void onBackPressed() {
				progressDialogOnBackPressed();
				super.onBackPressed();
			}
		};
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setMessage(Utils.getLocaledContext(this).getString(R.string.loading));
	}

	protected WebView getmWebView() {
		return mWebView;
	}

	protected void setmWebView(WebView inputWebView) {
		mWebView = inputWebView;

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setLightTouchEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (!mBrowserQuit) {
					// Resetting to 0 before incrementing makes the dialog show the absolute value,
					// e.g. progress 40 gives 40 rather than adding to the previous reading.
					mLoadingDialog.setProgress(0);
					// The activity's progress runs 0..10000 for the page's 0..100.
					InAppBrowserBase.this.setProgress(progress * 100);
					mLoadingDialog.incrementProgressBy(progress);
					if (progress == 100) {
						if (mLoadingDialog.isShowing()) {
							try {
								mLoadingDialog.dismiss();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		mWebView.stopLoading();
		mBrowserQuit = true;
		super.onStop();
	}

	protected void progressDialogOnBackPressed() {
		mWebView.stopLoading();
		if (mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	@Override
	protected void closeButtonOnClick() {
		mWebView.stopLoading();
		mBrowserQuit = true;
		finish();
		if (mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		super.closeButtonOnClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed (returns true) while the WebView has history; only with no page to
		// return to does the key reach the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
