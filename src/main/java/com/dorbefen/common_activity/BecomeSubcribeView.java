package com.dorbefen.common_activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;

public class BecomeSubcribeView extends RelativeLayout {
	

	private WebView mSubtitleView;
	private WebView mSubtitleViewFooter;
	
	private Button mYesButton;
	private Button mNoButton;
	private Button mCancelButton;
	private View mView;
	
	
	private Context mContext;

	public BecomeSubcribeView(Context context) {
		super(context);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout is not a child of this view until a caller adds
		// it.
		mView = inflater.inflate(R.layout.become_a_subscriber, null);
		
		mYesButton = (Button) mView.findViewById(R.id.be_subscribe_yes); 
		mNoButton = (Button) mView.findViewById(R.id.be_subscribe_no);
		mCancelButton = (Button) mView.findViewById(R.id.be_subscribe_cancel);
		
		//WebView codes
		mSubtitleView = (WebView)mView.findViewById(R.id.subtitleView);
		mSubtitleViewFooter = (WebView)mView.findViewById(R.id.subtitleView_footer);
		mSubtitleView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mSubtitleView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				// Redraws the header once its HTML has finished loading.
				mSubtitleView.refreshDrawableState();
			}
		});
		
		String html = Utils.getHtmlContent(Settings.sCurrentLanguage, "become_subscriber/top", mContext);
		// With a null base URL, the HTML string is rendered directly as UTF-8 text.
		mSubtitleView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		// show footer
		mSubtitleViewFooter.setWebViewClient(new BecomeSubcribeWebViewClient());
		html = Utils.getHtmlContent(Settings.sCurrentLanguage, "become_subscriber/footer", mContext);
		mSubtitleViewFooter.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		//set zoom in for web view
		mSubtitleView.getSettings().setBuiltInZoomControls(true);
		mSubtitleViewFooter.getSettings().setBuiltInZoomControls(true);

	}
	
	private class BecomeSubcribeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			url = Utils.addParametersToUrl(url);

			if (url.startsWith("http://"))
				InAppBrowser.launch(mContext, url);
			else 
				return super.shouldOverrideUrlLoading(view, url);

			return true;
		}
	}
	
	public View getView(){
		return mView;
	}

	
	public void setNoOnClickListener(View.OnClickListener listener){
		mNoButton.setOnClickListener(listener);
	}
	
	public void setYesOnClickListener(View.OnClickListener  listener){
		mYesButton.setOnClickListener(listener);
	}
	
	public void setCancelOnClickListener(View.OnClickListener  listener){
		mCancelButton.setOnClickListener(listener);
	}
	
	/**
	 * Inverts the colours while the view is pressed or dragged (black on white), and restores
	 * white on black otherwise. Returning false lets normal click handling run. The cast means the
	 * listener may only be attached to TextViews or their subclasses, such as Button.
	 */
	View.OnTouchListener getOnTouchListener(){
		
		 View.OnTouchListener  listener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)  {
						((TextView) v).setTextColor(Color.BLACK);
						((TextView) v).setBackgroundColor(Color.WHITE);
					}
					else{
						((TextView) v).setTextColor(Color.WHITE);
						((TextView) v).setBackgroundColor(Color.BLACK);
					}
					return false;
				}
			};
		return listener;
	}

}
