/*
 * Shows one service's detail screen from the JSON entry passed as a string under CURRENT_ITEM.
 * onCreate parses the entry, hands it to the banner, sets up the description WebView and the
 * view-more button, then relayout fills in the title and the HTML description. onSaveInstanceState
 * writes the same string back, and onCreate prefers it over the intent extras, so mDataObject is
 * restored when the activity is re-created. The "text" field holds a string resource id set by
 * ServicesListingAdapter: it drives both the title and the analytics screen name chosen in
 * onResume.
 */
package com.dorbefen.custom_view.service_listing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.AnalyticsApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailsActivity extends NavigationBaseActivity {
	/**
	 * Key for the service entry as a JSON string, both in the launching intent and in saved state.
	 */
	public static final String CURRENT_ITEM = "CurrentItem";
	private static final String LINK = "link";
	
	protected OrangeTopBar mOrangeTopBar;
	protected ServiceBannerView mPromotionBannerView;
	protected WebView mDescWebView;
	protected TextView mServiceTitle;
	protected Button mViewMore;

	/**
	 * Parsed service entry. It stays null when there is no bundle or when the string fails to
	 * parse.
	 */
	protected JSONObject mDataObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.service_listing_details);
		
		Bundle bundle = getIntent().getExtras();
		// Saved state is used instead of the intent, because onSaveInstanceState stored the entry
		// under the same key.
		if (savedInstanceState != null) 
			bundle = savedInstanceState;
		if (bundle != null) {
			try {
				mDataObject = new JSONObject(bundle.getString(CURRENT_ITEM));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar.setOrangeTopBarClickListener(mBarClickListener);
		mPromotionBannerView = (ServiceBannerView) findViewById(R.id.promotion_banner_view);
		// The banner keeps this object and loads from it right away, so this call has to follow
		// the parse above.
		mPromotionBannerView.setServiceDetailsObject(mDataObject);
			
		mDescWebView = (WebView) findViewById(R.id.service_desc);
		mDescWebView.setVerticalScrollBarEnabled(false);
		mDescWebView.setHorizontalScrollBarEnabled(false);
		mDescWebView.getSettings().setLoadWithOverviewMode(false);
		mDescWebView.getSettings().setUseWideViewPort(false);
		mDescWebView.getSettings().setJavaScriptEnabled(true);
		mDescWebView.getSettings().setPluginsEnabled(true);
		mDescWebView.setWebViewClient(new CommonWebViewClient());
		mDescWebView.clearCache(true);
		mServiceTitle = (TextView) findViewById(R.id.service_title);
		mViewMore = (Button) findViewById(R.id.view_more);
		mViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both analytics and the in-app browser take the entry's "link" field.
				AnalyticLogger.gaServiceViewMore(mDataObject.optString(LINK));
				InAppBrowser.launch(ServiceDetailsActivity.this, mDataObject.optString(LINK));
			}
		});
		reloadData();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // "text" was stored as an int resource id, so optString returns it in decimal form and
        // parseInt recovers the id. The chain below then picks a screen name for each service. An
        // id that matches none of the eight sends no screen name.
        int textValue = Integer.parseInt(mDataObject.optString("text"));
        
        if (textValue == R.string.international_exhibitions___conferences) 
            		    
        	AnalyticsApplication.gaSendScreenName("MORE-ExhConf_Info");
            
        else if (textValue == R.string.product_magazines___online_marketplace)
       
        	AnalyticsApplication.gaSendScreenName("MORE-PECIntro");
            
        else if (textValue == R.string.service_promotion) {
           
        	AnalyticsApplication.gaSendScreenName("MORE-SPIntro");
            
        } else if (textValue == R.string.business_matching) {
       		
        	AnalyticsApplication.gaSendScreenName("MORE-BusMatchIntro");
        
        } else if (textValue == R.string.product_promotion) {
       
        	AnalyticsApplication.gaSendScreenName("MORE-PPIntro");
            
        } else if (textValue == R.string.research) {
           
        	AnalyticsApplication.gaSendScreenName("MORE-REIntro");
            
        } else if (textValue == R.string.design_gallery) {
        
        	AnalyticsApplication.gaSendScreenName("MORE-DGIntro");
         
        } else if (textValue == R.string.sme_support_services) {
       		
        	AnalyticsApplication.gaSendScreenName("MORE-SMESupportIntro");
        }
    }

	/**
	 * Sets the description WebView's height from a height measured against a 320-wide reference,
	 * scaled to getWidth(). For example, "160" with a width of 640 gives 160 / 320.0 * 640 = 320
	 * pixels. The change is posted so that it runs on the UI thread.
	 */
	public void setDescHeight(final String height) {
		 Log.d("ProductDetailsActivity", height + "");
		 
		 mDescWebView.post(new Runnable() {
		 @Override
		 public void run() {
			 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDescWebView.getLayoutParams();
			 layoutParams.height = (int) (Integer.parseInt(height) / 320.0 * getWidth());
			 mDescWebView.setLayoutParams(layoutParams);
		 		}
		 });
	}
	
	/**
	 * Field initializers run at construction, so this listener already exists when onCreate
	 * registers it.
	 */
	private OrangeTopBar.OrangeTopBarClickListener mBarClickListener = new OrangeTopBar.OrangeTopBarClickListener() {
		
		@Override
		public void onButtonClicked(TintableButton btn, int which) {
			// Only the back button is handled.
			switch(which) {
			case OrangeTopBar.BACK_BUTTON:
				onBackPressed();
				break;

			}
		}
	};
	
	private void reloadData () {
		relayout();
	
	}
	
	/**
	 * Joins the entry's link, or "dummy" when there is none, with the current language code.
	 */
	private String getKey() {
		return mDataObject.optString(LINK, "dummy") + Settings.sCurrentLanguage;
	}
	
	/**
	 * Builds the description page with the first character in a larger font (size +2) and the rest
	 * as body text. For example, "Trade" becomes an enlarged "T" followed by "rade". Both parts
	 * are HTML-escaped first, and an empty description gives an empty div.
	 */
	private String getDetailsHtml() {
		String description = mDataObject.optString("description");
		String firstChar = "";
		String otherChars = "";
		if (description.length() > 0) {
		    firstChar = TextUtils.htmlEncode(description.substring(0, 1));
		    otherChars = TextUtils.htmlEncode(description.substring(1));
		}
		return String.format("<html>" +
				"<style>body{font-family:\"Arial\";margin:0px;background-color: transparent; color:#797979;font-size:10pt}</style>" +
				"<body style='padding:0px;margin:0px'>" +
				"<div style=\"text-align:justify\"><font size=\"+2\">%s</font>%s</div>" +
				"</body></html>"
		, firstChar, otherChars);
	}
	
	private void relayout() {
		// setText and the analytics getString both read "text" as a string resource id.
		mServiceTitle.setText(mDataObject.optInt("text"));
		// The inline HTML from getDetailsHtml is loaded directly as UTF-8 text, with no URL to
		// fetch.
		mDescWebView.loadDataWithBaseURL("",getDetailsHtml(),"text/html", "utf-8", null);
		AnalyticLogger.gaServiceDetail(getBaseContext().getResources().getString(mDataObject.optInt("text"))); 
		
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the description with an empty page once the activity has begun to finish.
		mDescWebView.loadData("", "text/html", "utf-8");
		// Called after super.onBackPressed, so that this pair of animations is used for the
		// finish.
		overridePendingTransition(R.anim.hold, R.anim.popdown);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Serialises the entry so that onCreate can read it back from saved state.
		outState.putString(CURRENT_ITEM, mDataObject.toString());
		super.onSaveInstanceState(outState);
	}
}
