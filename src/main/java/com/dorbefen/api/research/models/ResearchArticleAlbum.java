/*
 * Plain holder for an album entry's URL, caption and title.
 */
package com.dorbefen.api.research.models;

public class ResearchArticleAlbum
{
	public String mUrl;
	public String mCaption;
	public String mTitle;
}
