/*
 * Sends analytics events through the EasyTracker tracker, with one public method per screen
 * action, each fixing a category and an action and passing a label. Every method goes through
 * gaTrackEvent, which logs the triple and records it with a value of 1. The app-launch event is
 * labelled with a hashed form of the device ID, which is computed once per process and held in
 * static fields.
 */
package com.dorbefen.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.dorbefen.networkutil.IOUtilities;
import com.dorbefen.networkutil.SystemUtilities;

public class AnalyticLogger {
	
	private static final String PREDEFINED_SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
	private static final String APP_ID = "dorbefen_mobile";
	/**
	 * Set once the hashed ID is stored, so the device ID lookup and the hashing run only on the
	 * first call.
	 */
	private static boolean mSetupReady = false;
	private static String mEncryptedDeviceID = null;
	
	private static String getEncryptedDeviceID(Context context) {
		if (!mSetupReady) {
			String deviceID = SystemUtilities.getDeviceId(context);
			Log.d("AnalyticLogger", deviceID);
			// The label is "android:" followed by IOUtilities.md5String of APP_ID, the key and the
			// device ID, joined in that order. Changing any of them changes the label reported for
			// the same device.
			mEncryptedDeviceID = "android:"	+ IOUtilities.md5String(APP_ID + PREDEFINED_SECRET_KEY + deviceID);
			mSetupReady = true;
		}
		return mEncryptedDeviceID;
	}

	/**
	 * Each call is logged as category:action:label before it is tracked; for example,
	 * gaVideoListing("news") logs "video:listing:news".
	 */
	private static void gaTrackEvent(String category, String action, String label) {
		Log.d("AnalyticLogger", String.format("%s:%s:%s", category, action, label));
		EasyTracker.getTracker().trackEvent(category, action, label, 1);
	}
	
	/**
	 * The only event whose label comes from the device rather than from the caller.
	 */
	public static void gaAppLaunch(Context context) {
		gaTrackEvent("app", "launch", getEncryptedDeviceID(context));
	}
	
	public static void gaMarketNewsListing(String category) {
		gaTrackEvent("market_news", "listing", category);
	}
	
	public static void gaMarketNewsDetail(String url) {
		gaTrackEvent("market_news", "detail", url);
	}
	
	public static void gaMarketPlaceListing(String category) {
		gaTrackEvent("marketplace", "listing", category);
	}
	
	public static void gaMarketPlaceDetail(String url) {
		gaTrackEvent("marketplace", "detail", url);
	}
	
	public static void gaMarketPlaceEnquiry(String url) {
		gaTrackEvent("marketplace", "enquiry", url);
	}
	
	/**
	 * Methods that take no argument use a fixed word as the label, here the action name itself.
	 */
	public static void gaMarketPlaceProductMagazine() {
		gaTrackEvent("marketplace", "product_magazine", "product_magazine");
	}
	
	public static void gaFairListing(String category) {
		gaTrackEvent("exhibitions_conference", "listing", category);
	}
	
	public static void gaFairDetail(String url) {
		gaTrackEvent("exhibitions_conference", "detail", url);
	}
	
	public static void gaFairProductMagazine() {
		gaTrackEvent("exhibitions_conference", "product_magazine", "product_magazine");
	}
	
	/**
	 * The fair methods below share the exhibitions_conference category and differ only in action;
	 * the caller's string becomes the label.
	 */
	public static void gaFairFairSite(String category) {
		gaTrackEvent("exhibitions_conference", "fair_site", category);
	}
	
	public static void gaFairAddToCalendar(String category) {
		gaTrackEvent("exhibitions_conference", "add_to_calendar", category);
	}
	
	public static void gaFairPreregister(String category) {
		gaTrackEvent("exhibitions_conference", "preregister", category);
	}
	
	public static void gaFairOtherDetails(String category) {
		gaTrackEvent("exhibitions_conference", "other_details", category);
	}
	
	public static void gaProductMagazine() {
		gaTrackEvent("product_magazines", "launch", "launch");
	}
	
	public static void gaProductMagazineProductMagazine() {
		gaTrackEvent("product_magazines", "product_magazine", "product_magazine");
	}
	
	public static void gaVideoListing(String category) {
		gaTrackEvent("video", "listing", category);
	}
	
	public static void gaVideoDetail(String category) {
		gaTrackEvent("video", "detail", category);
	}
	
	public static void gaServiceListing(String category) {
		gaTrackEvent("dorbefen_services", "listing", category);
	}
	
	public static void gaServiceDetail(String category) {
		gaTrackEvent("dorbefen_services", "detail", category);
	}
	
	public static void gaServiceViewMore(String category) {
		gaTrackEvent("dorbefen_services", "view_more", category);
	}
	
	public static void gaServiceAbout() {
		gaTrackEvent("dorbefen_services", "about_dorbefen", "about_dorbefen");
	}
	
	public static void gaServiceGlobalNetwork() {
		gaTrackEvent("dorbefen_services", "global_network", "global_network");
	}
	
	/**
	 * The contact-us and setting events use fixed labels, except gaSettingLanguage, which reports
	 * the caller's string.
	 */
	public static void gaContactUsLaunch() {
		gaTrackEvent("contact_us", "launch", "launch");
	}
	
	public static void gaContactUsGlobalNetwork() {
		gaTrackEvent("contact_us", "global_network", "global_network");
	}
	
	public static void gaMyFavouriteListing() {
		gaTrackEvent("my_favourite", "listing", "listing");
	}
	
	public static void gaMyFavouriteAdd(String category) {
		gaTrackEvent("my_favourite", "add_favourite", category);
	}
	
	public static void gaMyFavouriteRemove(String category) {
		gaTrackEvent("my_favourite", "remove_favourite", category);
	}
	
	public static void gaSettingLaunch() {
		gaTrackEvent("setting", "launch", "launch");
	}
	
	public static void gaSettingRate() {
		gaTrackEvent("setting", "rate_app", "rate_app");
	}
	
	public static void gaSettingEmail() {
		gaTrackEvent("setting", "email_feedback", "email_feedback");
	}
	
	/**
	 * The label is the caller's string unchanged, so a null argument reaches the tracker as null.
	 */
	public static void gaSettingLanguage(String category) {
		gaTrackEvent("setting", "language", category);
	}
	
}
