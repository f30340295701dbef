/*
 * Runs a keyword search over the research article list, reusing the paging, locale, section and
 * host state of ResearchArticleListAPIHelper and changing only the URI and the result handling.
 * Set the keyword through setKeyword before the request builds its URI. onPostExecute treats a
 * null ArticleListResponse as a connection failure and a non-zero response code as an XML error.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.models.ArticleListResponse;
import com.dorbefen.api.research.models.BaseAPIErrorType;

import java.net.URI;
import java.net.URLEncoder;

public class ResearchArticleSearchListAPIHelper extends ResearchArticleListAPIHelper {
	protected String mKeyword;
	private Context mContext;

	public ResearchArticleSearchListAPIHelper(Context context, BaseAPIListener listener) {
		super(context, listener);
		mContext = context;
	}
	
	/**
	 * Returns this, so the call can be chained; the keyword must be non-null before getURI runs,
	 * because getURI calls mKeyword.length() without a check.
	 */
	public ResearchArticleSearchListAPIHelper setKeyword(String keyword) {
		mKeyword = keyword;
		return this;
	}
	
	@Override
	protected URI getURI() {
        // The locale is refreshed each time the URI is built, not only once at construction.
        mLocale = getLocale();

		String uri = String.format("http://%s/dorbefen-miportal-ext-service-web/services/mobileArticleList?pageNo=%d&locale=%s", mHost, mPage, mLocale);
		// A section of 0 or below leaves the search unrestricted; for example, section 3 appends
		// "&section=3".
		if (mSection > 0) {
			uri = uri.concat("&section=" + mSection);
		}
		
		// An empty keyword adds no parameter; for example, "oil price" is encoded as "oil+price",
		// and any encoding exception drops the keyword.
		if (mKeyword.length() > 0) {
			try {
				uri = uri.concat("&keyword=" + URLEncoder.encode(mKeyword, "UTF-8"));
			} catch (Exception e) {}
		}
		return stringToURI(uri);
	}
	
	@Override
    public void onPostExecute(Object result) {
	    ArticleListResponse response = (ArticleListResponse)result;
        if (response == null) {
			mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
		} else {
            if (response.mResponseCode != 0) {
               mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
            } else {
                mListener.apiOnReceived(this, response);
            }
        }
	}
}
