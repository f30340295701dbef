/*
 * Plain data holder for one article list entry, including an integer colour.
 */
package com.dorbefen.api.research.models;

public class Item
{
    public String mArticleId;
    public String mLanguage;
    public String mArticleCaption;
    public String mTitle;
    public String mThumbnailUrl;
    public String mSourceUrl;
    public int mColor;
}
