/*
 * Lists the services in one category, reusing the services adapter and changing only the request
 * URL so it carries the category code.
 */
package com.dorbefen.custom_view.marketplace;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;

public class ServicesByCategoryAdapter extends ServicesLatestAdapter {
	public final static int CATEGORY_STRING_ARRAY = R.array.services_catergory_array;
	/**
	 * category_index selects one of these 24 codes; any index outside 0..23 throws
	 * ArrayIndexOutOfBoundsException in the constructor.
	 */
	public final static String[] CATEGORY_STRING_CODE_ARRAY = new String[] { "S_AS", "S_AMPRS",
			"S_ASGO", "S_BMCS", "S_DSBS", "S_ET", "S_E", "S_EPSS", "S_EO", "S_FS", "S_FL", "S_IT",
                    "S_IRE", "S_LS", "S_LTS", "S_MHS", "S_PKS", "S_PTS", "S_PHS", "S_QITS", "S_SS", "S_THS", "S_TCS", "S_TRS" };
	private String mCategoryCode;

	public ServicesByCategoryAdapter(Context context, int category_index) {
		super(context);
		mCategoryCode = CATEGORY_STRING_CODE_ARRAY[category_index];
	}
	
	@Override
	protected String getAPIUrl(int page) {
		// The category code, page and language fill the format in that order.
		String url = String
				.format(ContentManager.SERVICES_CATEGORY_URL, mCategoryCode, page, Settings.sCurrentLanguage);
		
		AnalyticLogger.gaMarketPlaceListing(url);
		return url;
	}

}
