/*
 * Lists upcoming fairs by filling the upcoming-fair URL format with the page number and current
 * language, logging the URL; the constructor sets mApiMaxTotalPage to 1.
 */
package com.dorbefen.custom_view.fair;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.utils.AnalyticLogger;

public class UpcomingFairAdapter extends GenericFairAdapter{
    
    public UpcomingFairAdapter(Context context) {
        super(context);
        mApiMaxTotalPage = 1;
    }

    @Override
    protected String getAPIUrl(int page) {
        String APILink = String.format(ContentManager.FAIR_UPCOMING_URL, page, Settings.sCurrentLanguage) ;
        AnalyticLogger.gaFairListing(APILink);
        return APILink;
    }
    
}
