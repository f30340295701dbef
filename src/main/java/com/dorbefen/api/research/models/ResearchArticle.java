/*
 * Serializable data holder for one research article: ids, section ids, date, URLs, HTML content,
 * commentable flag, access type and two album image lists.
 */
package com.dorbefen.api.research.models;

import com.dorbefen.common_view.slide_show.AlbumImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ResearchArticle implements Serializable
{
	/**
	 * Both product ids are public, static and non-final, so any code can reassign them.
	 */
	public static String sPayAsYouGoSku = "com.dorbefen.brivotia.research.payasyougo";
	public static String sSubscribeSku = "com.dorbefen.brivotia.research.subscription_item";
	
	public String mArticleId;
	public String mArticleCaption;
	public String mArticleTitle;
	public String mFirstSectionSID;
	public String mSecondSectionSID;
	public String mThirdSectionSID;
	public Date mDate;
	public String mContentProviderUrl;
	public String mContentProviderImage;
	public String mThumbnailImage;
	public String mFirstPageUrl;
	public String mContentHtml;
	public boolean mCommentable;
	public ResearchArticleType mType;
	public ArrayList<AlbumImage> mAlbumImages;
	public ArrayList<AlbumImage> mEnlargeAlbumImages;
	public int mResponseCode;

	/**
	 * Fields not set here keep Java defaults: null strings, false mCommentable and zero
	 * mResponseCode.
	 */
	public ResearchArticle()
	{
		// Default the type to unknown
		mDate = null;
		mType = ResearchArticleType.UnknownArticle;
		mAlbumImages = null;
		mEnlargeAlbumImages = null;
	}
}
