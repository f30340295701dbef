/*
 * Lists market news items and opens the detail screen for a tapped one. The constructor sets which
 * item fields are read, and getAPIUrl builds and logs the page URL from an offset and the current
 * language. Subclasses replace only getAPIUrl to list other feeds.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.utils.AnalyticLogger;

public class MarketUpdateLatestAdapter extends ItemListAdapter 
	{
	
	private static final String MARKET_TAG = "market";
	public static final String[] MARKET_INFO_TAGS = { 
		"article_title", 	 
		"first_image_url",
		"article_caption", 
		"original_url"
		};
	
	public MarketUpdateLatestAdapter(Context c) {
		super(c);
		mCurrentInfoTags = MARKET_INFO_TAGS ;
	}

	@Override
	protected void pushDetailView() {
		Intent intent = new Intent(mContext, NewsDetailsActivity.class);
		// The whole listing goes along as a JSON string with the tapped index, and
		// NewsDetailsActivity reads both back under these same keys.
		intent.putExtra(NewsDetailsActivity.DATA_SOURCES, getDataSourceJsonArray().toString() );
		intent.putExtra(NewsDetailsActivity.CURRENT_ITEM, getClickedPosition() );
		mContext.startActivity(intent);
	}

	@Override
	protected String getAPIUrl(int offset) {
		String s = String.format(ContentManager.MARKET_LATEST_URL, offset, Settings.sCurrentLanguage);
		AnalyticLogger.gaMarketNewsListing(s);
		return s;
	}
	
	@Override
	protected String parsingTag() {
		return MARKET_TAG ;
	}
	
}
