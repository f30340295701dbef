/*
 * Reuses the paged article list for keyword search. Pages are fetched with the keyword and section
 * through ResearchArticleSearchListAPIHelper, without the parent's order setting. Each reply is
 * unwrapped into its items for the parent's paging logic. Its total count is passed to a
 * NewsListView registered through setReceviedDataHandler.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleSearchListAPIHelper;
import com.dorbefen.api.research.models.ArticleListResponse;

import java.lang.ref.WeakReference;

public class ResearchArticleSearchListAdapter extends ResearchArticleListAdapter {
	protected String mKeyword = "";
	
	public ResearchArticleSearchListAdapter(Context context) {
		super(context);
	}

	@Override
	public void getNewData() {
		// The request is not capped at page 3 here. The parent's apiOnReceived still ends paging
		// when page 3 arrives.
		new ResearchArticleSearchListAPIHelper(mContext, this).setKeyword(mKeyword).setPage(mCurrentPage).setSection(mSection)
		.execute();
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}
	
	@Override
	public void apiOnReceived(BaseAPIHelper helper, Object result) {
		ArticleListResponse responseResult = (ArticleListResponse)result;
		super.apiOnReceived(helper, responseResult.mItems);
		// The list view is held weakly; a reply that arrives after it is gone updates no count.
		NewsListView listView = mListView == null ? null : mListView.get();
		if (listView != null) {
			listView.updateTotalItemsCount(responseResult.mTotalItemsCount);
		}
	}
	
	public WeakReference<NewsListView> mListView;
	public void setReceviedDataHandler(NewsListView listView) {
		this.mListView = new WeakReference<NewsListView>(listView);
	}
}
