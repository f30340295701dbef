/*
 * Converts research articles to JSON, JSON back to list items, and items to activity intents.
 * Shared key constants keep the writing and reading sides in step.
 */
package com.dorbefen.utils;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.api.research.models.Item;
import com.dorbefen.api.research.models.ResearchArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class ResearchArticleHelper {
	public static final String THUMBNAIL_IMAGE = "first_image_url";
	public static final String ARTICLE_TITLE = "article_title";
	public static final String ARTICLE_ID = "article_id";
	public static final String ARTICLE_LANGUAGE = "lang";
	
	/**
	 * The article ID is stored twice, under ARTICLE_ID and as bookmark_key. On a JSONException,
	 * the object is returned holding only the keys put before the failure.
	 */
	public static JSONObject jsonFromArticle(ResearchArticle article, String language, String thumbnail) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(ARTICLE_TITLE, article.mArticleTitle);
			jsonObj.put(THUMBNAIL_IMAGE, thumbnail);
			jsonObj.put("article_caption", article.mArticleCaption);
			jsonObj.put("original_url", article.mFirstPageUrl);
			jsonObj.put(ARTICLE_ID, article.mArticleId);
			jsonObj.put(ARTICLE_LANGUAGE, language);
			jsonObj.put("bookmark_key", article.mArticleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * optString yields an empty string for a missing key, so JSON that lacks a field gives an Item
	 * with "" in that field rather than null.
	 */
	public static Item getItemByJson(JSONObject jsonObj) {
		Item item = new Item();
		item.mTitle = jsonObj.optString(ARTICLE_TITLE);
		item.mSourceUrl = jsonObj.optString("original_url");
		item.mArticleCaption = jsonObj.optString("article_caption");
		item.mThumbnailUrl = jsonObj.optString(THUMBNAIL_IMAGE);
		item.mArticleId = jsonObj.optString(ARTICLE_ID);
		item.mLanguage = jsonObj.optString(ARTICLE_LANGUAGE);

		return item;
	}
	
	/**
	 * Only the ID, title, language and thumbnail travel in the intent; the caption and source URL
	 * are not passed.
	 */
	public static Intent getIntentByItem(Context context, Item item, Class activity) {
		Intent i = new Intent(context, activity);
		i.putExtra(ARTICLE_ID, item.mArticleId);
		i.putExtra(ARTICLE_TITLE, item.mTitle);
		i.putExtra(ARTICLE_LANGUAGE, item.mLanguage);
		i.putExtra(THUMBNAIL_IMAGE, item.mThumbnailUrl);
		return i;
	}
}
