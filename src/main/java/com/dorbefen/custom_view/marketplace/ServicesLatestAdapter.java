/*
 * Lists the latest services by reusing the product adapter's tags, parsing and detail screen,
 * swapping only the request URL, which is formatted with page and language.
 */
package com.dorbefen.custom_view.marketplace;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.utils.AnalyticLogger;

public class ServicesLatestAdapter extends ProductsLatestAdapter {
	
	public ServicesLatestAdapter(Context context) {
		super(context);
	}

	
	@Override
	protected String getAPIUrl(int page) {
		String url = String.format(ContentManager.SERVICES_LATEST_URL, page, Settings.sCurrentLanguage);
		
		AnalyticLogger.gaMarketPlaceListing(url);
		return url;
	}
}
