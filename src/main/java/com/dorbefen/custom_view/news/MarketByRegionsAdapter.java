/*
 * Lists market news for one region: a position picks a region code, which getAPIUrl passes to
 * MARKET_REGIONS_URL after the offset and current language.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;

public class MarketByRegionsAdapter extends MarketUpdateLatestAdapter {
	
	//values
	public static final int REGION_STRING_ARRAY = R.array.market_region_array ;
	public static final String[] REGION_STRING_CODE_ARRAY = { "china_trade" , "hk_economy" , "emerging_market" , "international_market" } ;
	private String mRegionCode ;
	
	public MarketByRegionsAdapter(Context c, int index ) {
		super(c);
		// index must be 0 to 3, or this line throws ArrayIndexOutOfBoundsException; index 1
		// selects hk_economy.
		mRegionCode = REGION_STRING_CODE_ARRAY[index] ;
	}

	@Override
	protected String getAPIUrl(int offset) {
		String s = String.format(ContentManager.MARKET_REGIONS_URL, offset, Settings.sCurrentLanguage, mRegionCode );
		AnalyticLogger.gaMarketNewsListing(s);
		return s;
	}

}
