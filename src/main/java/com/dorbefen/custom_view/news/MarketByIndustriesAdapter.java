/*
 * Lists market news for one industry. The constructor turns a position into an industry code, and
 * getAPIUrl fills MARKET_INDUSTRIES_URL with the offset, the current language and that code, in
 * that order, logging the result.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;

public class MarketByIndustriesAdapter extends MarketUpdateLatestAdapter {
	
	//values
	public static final int INDUSTRY_STRING_ARRAY = R.array.market_industry_array ;
	public static final String[] INDUSTRY_STRING_CODE_ARRAY = { 
														"electronics_electricals" , "food_beverages" , "garments_textiles" , 
														"gifts_houseware" , "timepices_jewellery_optical_goods" ,
														"toys_sporting_goods" , "banking_finance" , "design_marketing_licesing" ,
														"information_communications_technology" , "infrastructure_real_estate" ,
														"professional_services" , "technology" , "transport_logistics" ,
														"exhibition_business" , "tc_electronics" , "tc_food" , "tc_construction" ,
														"tc_jewellery" , "tc_toys"} ;
	private String mIndustryCode ;
	
	public MarketByIndustriesAdapter(Context c, int index ) {
		super(c);
		// index must be 0 to 18 for these 19 codes, or this line throws
		// ArrayIndexOutOfBoundsException; index 1 selects food_beverages.
		mIndustryCode = INDUSTRY_STRING_CODE_ARRAY[index] ;
	}

	@Override
	protected String getAPIUrl(int offset) {
		String s = String.format(ContentManager.MARKET_INDUSTRIES_URL, offset, Settings.sCurrentLanguage, mIndustryCode );
		AnalyticLogger.gaMarketNewsListing(s);
		return s;
	}

}
