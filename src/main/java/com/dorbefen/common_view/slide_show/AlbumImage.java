/*
 * Serializable value holder for one slideshow image: an index string used to find it in a list,
 * its image URL, title and caption, all fixed at construction and exposed through getters.
 */
package com.dorbefen.common_view.slide_show;

import java.io.Serializable;

public class AlbumImage implements Serializable{
	private static final long serialVersionUID = -706179845449889264L;
	private String mIndex;
	private String mImageURL;
	private String mTitle;
	private String mCaption;

	public AlbumImage(String index, String imageURL, String title, String caption) {
		super();
		this.mIndex = index;
		this.mImageURL = imageURL;
		this.mTitle = title;
		this.mCaption = caption;

	}

	public String getIndex(){
		return mIndex;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCaption() {
		return mCaption;
	}

}
