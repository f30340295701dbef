/*
 * Reuses MarketUpdateLatestAdapter and changes only the URL, filling CHINA_TRADE_URL with the
 * offset and the current language and logging it before returning.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.utils.AnalyticLogger;

public class ChinaTradeAdapter extends MarketUpdateLatestAdapter{

	public ChinaTradeAdapter(Context c) {
		super(c);
	}
	
	@Override
	protected String getAPIUrl(int offset) {
		String s = String.format(ContentManager.CHINA_TRADE_URL, offset, Settings.sCurrentLanguage);
		AnalyticLogger.gaMarketNewsListing(s);
		return s;
	}

}
