/*
 * Same paging and listing behaviour as VideoLatestAdapter, but requests go to the industry
 * endpoint for one industry id.
 */
package com.dorbefen.custom_view.video;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.utils.AnalyticLogger;

public class VideoByIndustriesAdapter extends VideoLatestAdapter {

    private int mIndustryId;

    public VideoByIndustriesAdapter(Context context, int industryId) {
        super(context);

        mIndustryId = industryId;
        // The inherited page limit is overridden with 1.
        mApiMaxTotalPage = 1;
    }

    @Override
    protected String getAPIUrl(int currentLoadingPage) {
        // The industry id, video language and page range fill the format, and each built URL is
        // logged to analytics.
        String apiLink = String.format(ContentManager.MULTIMEDIA_INDUSTRY_URL, "a", mIndustryId, getVideoLanguageID(), getPageFrom(currentLoadingPage), getPageTo(currentLoadingPage));
        AnalyticLogger.gaVideoListing(apiLink);
        return apiLink;
    }
}
