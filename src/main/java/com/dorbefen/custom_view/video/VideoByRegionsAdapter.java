/*
 * Same paging and listing behaviour as VideoLatestAdapter, but requests go to the regions endpoint
 * for one region id.
 */
package com.dorbefen.custom_view.video;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.utils.AnalyticLogger;

public class VideoByRegionsAdapter extends VideoLatestAdapter {

    private String mRegionId;

    public VideoByRegionsAdapter(Context context, String regionId) {
        super(context);

        mRegionId = regionId;
        // The inherited page limit is overridden with 1.
        mApiMaxTotalPage = 1;
    }

    @Override
    protected String getAPIUrl(int currentLoadingPage) {
        // The region id, video language and page range fill the format, and each built URL is
        // logged to analytics.
        String apiLink = String.format(ContentManager.MULTIMEDIA_REGIONS_URL, "a",mRegionId, getVideoLanguageID(), getPageFrom(currentLoadingPage), getPageTo(currentLoadingPage));
        AnalyticLogger.gaVideoListing(apiLink);
        return apiLink;
    }

}
