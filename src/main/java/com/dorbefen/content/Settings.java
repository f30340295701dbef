/*
 * Stores user choices in one SharedPreferences file: text-size percentage, four share-slot names,
 * language code, country and industry indexes, and two shown-once flags. Every setter commits its
 * write at once, and the getters map stored values to list indexes, display strings and Locales.
 * setDefaultLanguage saves the code, then calls loadDefaultLanguage, which applies the Locale to
 * the process default and to the context's resources and copies the code into sCurrentLanguage;
 * only after that are the registered listeners told. savePreference sends the country, industry
 * and push token to the server from a background thread.
 */
package com.dorbefen.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImportUtilities;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Persisted app settings kept in the "BrivoTia_Info" preferences file, plus the in-memory
 * current language and the language listeners.
 */
public class Settings {
	
	/**
	 * Text sizes are percentages; getTextSize returns TEXT_SIZE_SMALL when nothing is stored.
	 */
	public static final int TEXT_SIZE_LARGE = 200;
	public static final int TEXT_SIZE_MEDIUM = 150;
	public static final int TEXT_SIZE_SMALL = 100;
	
	/**
	 * Stored language codes. getDefaultLocale, getLanguageString and getLanguageIndex treat any
	 * code other than en and zh as simplified Chinese, so LANG_SC is distinguished only in
	 * getCapitalizedLocale.
	 */
	public static final String LANG_EN = "en";
	public static final String LANG_ZH = "zh";
	public static final String LANG_SC = "sc";
	
	/**
	 * Holds the language last applied by loadDefaultLanguage; it stays LANG_EN until that runs,
	 * even if another code is stored.
	 */
	public static String sCurrentLanguage = LANG_EN;
	
	/**
	 * Listeners are notified in registration order by setDefaultLanguage.
	 */
	public static ArrayList<LanguageChangeListener> sLanguageChangeListener = new ArrayList<Settings.LanguageChangeListener>();
	
	private static String PREFERENCE_INFO = "BrivoTia_Info";
	
	private static String HAS_SHOWN_FAIR_MSG = "has_shown_fair_msg";
	private static String HAS_SHOWN_MARKET_PLACE_MSG = "has_shown_market_place_msg";
	
	private static boolean sIsDebug = true;
	
	public static boolean isDebug() {
		return sIsDebug;
	}
	
	public static void addLanguageChangeListener(LanguageChangeListener listener) {
		// A listener already present (by equals) is not added again, so each one is notified once
		// per change.
		if (!sLanguageChangeListener.contains(listener)) {
			sLanguageChangeListener.add(listener);
		}
	}
	
	public static void removeLanguageChangeListener(LanguageChangeListener listener) {
		sLanguageChangeListener.remove(listener);
	}
	
	/**
	 * Takes one of the TEXT_SIZE_* percentages; commit() writes synchronously, so a later
	 * getTextSize sees the new value.
	 */
	public static void setTextSize(Context context, int textSize) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("textsize", textSize);
		editor.commit();
	}
	
	/**
	 * Maps the stored percentage to a list position: 100 gives 0, 150 gives 1, and anything else,
	 * such as 200 or 175, gives 2.
	 */
	public static int getTextSizeIndex(Context context) {
		int percentage = getTextSize(context);
		return percentage == TEXT_SIZE_SMALL ? 0 : (percentage == TEXT_SIZE_MEDIUM ? 1 : 2);
	}
	
	/**
	 * Uses the same mapping as getTextSizeIndex, returning the localized small, medium or large
	 * label.
	 */
	public static String getTextSizeString(Context context) {
		int percentage = getTextSize(context);
		return percentage == TEXT_SIZE_SMALL ? context.getResources().getString(R.string.small) : (percentage == TEXT_SIZE_MEDIUM ? context.getResources().getString(R.string.medium) : context.getResources().getString(R.string.large));
	}
	
	public static int getTextSize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		return settings.getInt("textsize", TEXT_SIZE_SMALL); 
	}
	
	/**
	 * The label depends only on the static BookmarkHandler.isSync flag, not on anything in this
	 * preferences file.
	 */
	public static String getMyFavouriteSyncString(Context context) {
		return BookmarkHandler.isSync ? context.getString(R.string.sync_with_dorbefen_account) : context.getString(R.string.not_sync_with_dorbefen_account);
	}
	
	/**
	 * shareIndex 1, 2 and 3 select slots share2 to share4; 0 and any other value select share1.
	 */
	public static void setShareMethod(Context context, int shareIndex, String shareMethod) {
		String property = "share1";
		if (shareIndex == 1) {
			property = "share2";
		} else if (shareIndex == 2) {
			property = "share3";
		} else if (shareIndex == 3) {
			property = "share4";
		}
		
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(property, shareMethod);
		editor.commit();
	}
	
	/**
	 * Returns four display names in slot order, using Email, Facebook, Sina and Twitter for slots
	 * never set; these names must match SHARING_STRING entries for getShareMethod to resolve them.
	 */
	public static String[] getShareMethods(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);

		return new String[] {
				settings.getString("share1", "Email"), settings.getString("share2", "Facebook"), settings.getString("share3", "Sina"), settings.getString("share4", "Twitter") 
		};
	}
	
	/**
	 * index must be 0 to 3; the slot's display name is turned into its method key, so the default
	 * slot 0 "Email" (position 30 in SHARING_STRING) gives "email".
	 */
	public static String getShareMethod(Context context, int index) {
		return SharingHelper.sharingMethodIndexOf(getShareMethods(context)[index]);
	}
	
	public static String getShareMethodString(Context context, int index) {
		return getShareMethods(context)[index];
	}
	
	public static void setDefaultLanguage(Context context, String lang) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("language", lang);
		editor.commit();
		
		// Order matters here: the code is committed before loadDefaultLanguage reads it back, and
		// listeners run only after resources and sCurrentLanguage are updated, so a listener that
		// reloads strings sees the new language.
		loadDefaultLanguage(context);
		
		for (int i = 0; i < sLanguageChangeListener.size(); i++) {
			sLanguageChangeListener.get(i).languageChanged();
		}
	}
	
	public static Locale getDefaultLocale(Context context) {
		Locale locale;
		String lang = getDefaultLanguage(context);
		
		// en gives English, zh gives traditional Chinese, and any other stored code gives
		// simplified Chinese.
		if (lang.equals(LANG_EN)) {
			locale = Locale.ENGLISH;
		} else if (lang.equals(LANG_ZH)) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else {
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		return locale;
	}
	
	public static String getDefaultLanguage(Context context) {
		String defaultLang = LANG_EN;
		// A null context yields LANG_EN without reading preferences; otherwise the stored code is
		// returned, or LANG_EN if none is stored.
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
			defaultLang =  settings.getString("language", defaultLang); 
		}
		return defaultLang;
	}
	
	public static String getLanguageString(Context context) {
		String lang = getDefaultLanguage(context);
		return lang.equals(LANG_EN) ? context.getResources().getString(R.string.english) : (lang.equals(LANG_ZH) ? context.getResources().getString(R.string.traditional_chinese): context.getResources().getString(R.string.simplified_chinese));
	}
	
	public static int getLanguageIndex(Context context) {
		String lang = getDefaultLanguage(context);
		return lang.equals(LANG_EN) ? 0 : (lang.equals(LANG_ZH) ? 1 : 2);
	}
	
	/**
	 * Reads sCurrentLanguage, not the stored preference, so the result follows the last
	 * loadDefaultLanguage call; the context argument is not read.
	 */
	public static String getCapitalizedLocale(Context context) {
		return sCurrentLanguage.equals(LANG_ZH) ? "zh_TW" : (sCurrentLanguage.equals(LANG_SC) ? "zh_CN" : "EN");
	}

	/**
	 * Sets the JVM default Locale and updates the context's Resources with a new Configuration
	 * that carries only the locale, then returns that Configuration.
	 */
	public static Configuration loadDefaultLanguage(Context context) {
		String lang = getDefaultLanguage(context);
		Locale locale = getDefaultLocale(context);
		
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		
		sCurrentLanguage = lang;
		
		return config;
	}

	public static int getCountryIndex(Context context) {
		// Country and industry indexes default to 0; getCountryString and getIndustryString use
		// them directly as array positions, so a stored index must stay within the resource
		// arrays.
		return context.getSharedPreferences(PREFERENCE_INFO, 0).getInt("country", 0);
	}
	
	public static void setCountryIndex(Context context, int countryIndex) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("country", countryIndex);
		editor.commit();
	}
	
	public static String getCountryString(Context context) {
		return context.getResources().getStringArray(R.array.settings_regions)[getCountryIndex(context)];
	}	
	
	public static int getIndustryIndex(Context context) {
		return context.getSharedPreferences(PREFERENCE_INFO, 0).getInt("industry", 0);
	}
	
	public static void setIndustryIndex(Context context, int industryIndex) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("industry", industryIndex);
		editor.commit();
	}
	
	public static String getIndustryString(Context context) {
		return context.getResources().getStringArray(R.array.settings_industry)[getIndustryIndex(context)];
	}

	public static void setHasShownFairMsg(Context context,boolean hasShownFairMsg){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(HAS_SHOWN_FAIR_MSG, hasShownFairMsg);
		editor.commit();
		
	}

    public static boolean hasShownFairMsg(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
        return settings.getBoolean(HAS_SHOWN_FAIR_MSG,false);
    }
    
    public static void setHasShownMarketPlaceMsg(Context context,boolean hasShownMarketPlaceMsg){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HAS_SHOWN_MARKET_PLACE_MSG, hasShownMarketPlaceMsg);
        editor.commit();
        
    }

    public static boolean hasShownMarketPlaceMsg(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_INFO, 0);
        return settings.getBoolean(HAS_SHOWN_MARKET_PLACE_MSG,false);
    }
    
    public static String getPushToken(Context context){
    	// The token is the C2DM registration id prefixed with "android:".
    	return "android:" + C2DMessaging.getRegistrationId(context);
    }
    
    public static void savePreference(final Context context){
    	// The call returns at once. The new thread formats USER_PREFERENCE_URL with the country
    	// index, industry index and push token in that order, fetches it, and only logs the
    	// response, or the URL when httpload returns null.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = String.format(ContentManager.USER_PREFERENCE_URL, 
							Settings.getCountryIndex(context),
							Settings.getIndustryIndex(context),
							Settings.getPushToken(context));
				byte[] buf = ImportUtilities.httpload(url, null);
				 if (buf != null) {
					 String ret = new String(buf);
					 Log.i("Settings", ret);
				 } else {
					 Log.i("Settings", "Nothing " + url);
				 }
			}
		}).start();
    	
    	
    }
    		
	/**
	 * Implemented by objects that setDefaultLanguage notifies after the language is applied.
	 */
	public interface LanguageChangeListener {
		public void languageChanged();
	}
}
