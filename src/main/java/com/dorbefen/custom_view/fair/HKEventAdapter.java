/*
 * Lists Hong Kong events by filling the HK-event URL format with the page number and the current
 * language, logging that URL for analytics and returning it.
 */
package com.dorbefen.custom_view.fair;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.utils.AnalyticLogger;

public class HKEventAdapter extends GenericFairAdapter{
    
    public HKEventAdapter(Context context) {
        super(context);
        
    }

    @Override
    protected String getAPIUrl(int page) {
        String APILink = String.format(ContentManager.FAIR_HK_EVENT_URL, page, Settings.sCurrentLanguage) ;
        AnalyticLogger.gaFairListing(APILink);
        return APILink;
    }
}
