package com.dorbefen.custom_view.others;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.Utils;

public class ProductMagazineView extends NavigationRelativeLayout implements Settings.LanguageChangeListener {
	private TopWhiteBar mTopWhiteBar;
	private WebView mWebView;
	
	public ProductMagazineView(final NavigationBaseActivity activity) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_magazine, this);
		
		mTopWhiteBar = (TopWhiteBar) findViewById(R.id.top_white_bar);
		mTopWhiteBar.setBackBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		// A transparent background lets the layout's own background show wherever the page draws
		// nothing.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new CommonWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String s = Utils.addParametersToUrl(url);
				if (s.startsWith("market://"))
				{
					AnalyticLogger.gaProductMagazineProductMagazine();
				}
				// Returning the parent's result leaves CommonWebViewClient to decide whether the
				// WebView loads the link itself.
				return super.shouldOverrideUrlLoading(view, s);
			}
		});
		setLayout();
		
		AnalyticLogger.gaProductMagazine();
	}
	
	private void setLayout()
	{
		mTopWhiteBar.setTitle(R.string.product_magazines);
		// The three URLs differ only in the page file name for each language; each carries the
		// same Source and Medium query parameters.
		if (Settings.sCurrentLanguage.equals("en")) {
			mWebView.loadUrl("http://magazine.example/mobile/index.html?Source=CorporateApp&Medium=corporateapp_android");
		}
		else if (Settings.sCurrentLanguage.equals("zh")) {
			mWebView.loadUrl("http://magazine.example/mobile/index_tc.html?Source=CorporateApp&Medium=corporateapp_android");
		}
		else if (Settings.sCurrentLanguage.equals("sc")) {
			mWebView.loadUrl("http://magazine.example/mobile/index_sc.html?Source=CorporateApp&Medium=corporateapp_android");
		}
	}

	@Override
	public void languageChanged() {
		setLayout();
	}
}
