/*
 * Holds one webcast or podcast item as parsed from a reply, and turns its language, industry and
 * region ids into display names. When a Context is present, each lookup scans a resource id array
 * and returns the entry at the same index in the paired name array. With no Context, or no match,
 * the id itself is returned. Both constructors start the industry and region lists empty.
 */
package com.dorbefen.api.multimedia;

import android.content.Context;

import com.dorbefen.brivotia.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MultimediaDetail implements Serializable{
	public int mResponseCode;
	public String mMediaID, mMediaLanguage, mContentTitle, mAbstract, mSpeaker, mWebURL, mStreamURL, mThumbnailURL, mPublishDate;
	public MediaType mMediaType;
	public ArrayList<String> mIndustryArray, mRegionArray;	
	private Context mContext = null;
	
	public static String SYSTEM_LANG = "systemlang";
	
	public MultimediaDetail() {
		mIndustryArray = new ArrayList<String>();
		mRegionArray = new ArrayList<String>();
	}
	
	public MultimediaDetail(Context context) {
		mContext = context;
		mIndustryArray = new ArrayList<String>();
		mRegionArray = new ArrayList<String>();
	}

	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * toString gives the short code, "w" or "p", not the constant name.
	 */
	public enum MediaType {
		Webcast("w"), Podcast("p");
			
		private String stringValue;
		
		MediaType(String toString) {
			stringValue = toString;
		}
		
		@Override
		public String toString() {
			return stringValue;
		}
	}
	
	@Override
    public String toString() {
        // mMediaType is dereferenced here, so it must be set before this is called.
        return "mMediaID: " + mMediaID +
			"\nmMediaLanguage: " + mMediaLanguage +
			"\nmContentTitle: " + mContentTitle +
			"\nmAbstract: " + mAbstract +
			"\nmSpeaker: " + mSpeaker +
			"\nmWebURL: " + mWebURL +
			"\nmStreamURL: " + mStreamURL + 
			"\nmThumbnailURL: " + mThumbnailURL +
			"\nmPublishDate: " + mPublishDate + 
			"\nmMediaType: " + mMediaType.toString() + 
			"\nmIndustryArray: " + getIndustriesString(", ") +
			"\nmRegionArray: "  + getRegionsString(", ");
    }
	
	public String getMediaLanguageByID(String languageID) {
		if (mContext == null) {
			return languageID;
		}
		else {
			String[] allVideoLanguageIDs = mContext.getResources().getStringArray(R.array.video_language_id_array);
			String[] AllVideoLanguageNames = mContext.getResources().getStringArray(R.array.video_language_name_array);
			// For a language id at index 2 of the id array, the name at index 2 is returned; the
			// two arrays are matched by position only.
			for (int i=0;i<allVideoLanguageIDs.length;i++) {
				if (languageID.equals(allVideoLanguageIDs[i]))
					return AllVideoLanguageNames[i];
			}
			return languageID;
		}
	}
	
	public String getIndustriesString(String separator) {
		String ret= "";
		for (int i=0; i<mIndustryArray.size(); i++) {
			// Each stored id is parsed with Integer.valueOf, so "03" matches industry id 3 and a
			// non-numeric entry throws NumberFormatException; with ids "3" and "7" and no Context
			// the result is "3, 7".
			ret = ret + getIndustryStringByID(Integer.valueOf(mIndustryArray.get(i)));
			if ((i+1) < mIndustryArray.size()) {
				ret = ret + separator ;
			}
		}
		return ret;
	}
	
	public String getRegionsString(String separator) {
		String ret= "";
		for (int i=0; i<mRegionArray.size(); i++) {
			// Region ids are compared as strings, so unlike industries "03" does not match "3".
			ret = ret + getRegionStringByID(mRegionArray.get(i));
			if ((i+1) < mRegionArray.size()) {
				ret = ret + separator ;
			}
		}
		return ret;
	}


	private String getIndustryStringByID(int ID) {
		if (mContext == null) {
			return String.valueOf(ID);
		}
		int[] allVideoIndustryIDs = mContext.getResources().getIntArray(R.array.video_industry_id_array);
		String[] allVideoIndustryNames = mContext.getResources().getStringArray(R.array.video_industry_name_array);
		for (int i=0;i<allVideoIndustryIDs.length;i++) {
			if (ID == allVideoIndustryIDs[i])
				return allVideoIndustryNames[i];
		}
		return String.valueOf(ID);
	}
	
	private String getRegionStringByID(String ID) {
		if (mContext == null) {
			return ID;
		}
		String[] allVideoRegionIDs = mContext.getResources().getStringArray(R.array.video_region_id_array);
		String[] allVideoRegionNames = mContext.getResources().getStringArray(R.array.video_region_name_array);
		for (int i=0;i<allVideoRegionIDs.length;i++) {
			if (ID.equals(allVideoRegionIDs[i]))
				return allVideoRegionNames[i];
		}
		return ID;
		
	}

}
