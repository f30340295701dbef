/*
 * Holds a bookmark list reply: the response code and total item count kept by BaseResponse, plus
 * one JSONObject of article fields per bookmark.
 */
package com.dorbefen.api.bookmark.models;

import com.dorbefen.api.models.BaseResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResearchArticleBookmarkListResponse extends BaseResponse {
	
	public ArrayList<JSONObject> mBookmarks;

	public ResearchArticleBookmarkListResponse(int responseCode, int totalItemsCount, ArrayList<JSONObject> bookmarks) {
		super(responseCode, totalItemsCount);
		
		this.mBookmarks = bookmarks;
		
	}

}
