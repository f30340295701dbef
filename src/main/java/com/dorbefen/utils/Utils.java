/*
 * Static helpers for an Android app that load text, JSON and bitmaps from assets, format single
 * dates and date ranges by the current language in Settings.sCurrentLanguage, and build dialogs,
 * sounds and pixel sizes. One group turns embedded video object markup in HTML into tappable
 * thumbnail links. getHtmlContent picks a language-suffixed asset, applies the stored locale
 * through getLocaledContext, then reads the file through getHtmlFromResources and
 * getStringFromInputstream. The class keeps no state but three marker lengths used when scanning
 * HTML.
 */
package com.dorbefen.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dorbefen.content.Settings;
import com.lanritro.utils.DateTimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

	
	/**
	 * Lengths of the opening object marker, the closing tag and the video URL prefix, used by
	 * replaceEmbedYouTube to step past each marker once found.
	 */
	private static int YOUTUBE_OBJECT_LENGTH = "<object classid=\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\"".length();
	private static int YOUTUBE_OBJECT_END_LENGTH = "</object>".length();
	private static int YOUTUBE_URL_PREFIX_LENGTH = "http://www.youtube.com/v/".length();
	
	public static String getDORBEFENDateFormatFromDateString(String date, String dateFormat)
	{
		String converted_date = "";
		// Language "en" gives a day-month-year pattern. Every other value, including an unknown
		// one, falls to the CJK-style pattern; the input is parsed with dateFormat by
		// DateTimeUtils.
		if (Settings.sCurrentLanguage.equals("en"))
		{
			converted_date = DateTimeUtils.getStringFromDateTimeString(date, dateFormat, "d MMM yyyy");
		}
		else
		{
			converted_date = DateTimeUtils.getStringFromDateTimeString(date, dateFormat, "yyyy年MMMd日");
		}
		return converted_date;
	}
	
	
	public static JSONArray getJsonFromResources(Context context, String filename) throws IOException, JSONException
	{
		// The whole asset is read as one string and must hold a top-level JSON array, or the
		// JSONArray constructor throws JSONException.
		String jsonString = getHtmlFromResources(context, filename);
		return new JSONArray(jsonString);
	}
	
	public static String getHtmlFromResources(Context context, String filename) throws IOException {
		InputStream   instream = context.getAssets().open(filename);
		String htmlContent;
		try {
			htmlContent = getStringFromInputstream(instream);
		} finally {
			// Closing in finally releases the asset stream even when reading throws.
			instream.close();
		}
			return htmlContent;
	}

	public static String getHtmlFromResources(Activity activity, String filename) throws IOException
	{
		InputStream instream = activity.getAssets().open(filename);
		String htmlContent;
		try {
			htmlContent = getStringFromInputstream(instream);
		} finally {
			instream.close();
		}
		return htmlContent;
	}
	
	public static String getStringFromInputstream(InputStream instream) throws IOException {
		// Decodes with the platform default charset. readLine strips line terminators and nothing
		// is put back, so "a\nb" comes back as "ab".
		InputStreamReader instreamReader = new InputStreamReader(instream);
		BufferedReader bufferedReader = new BufferedReader(instreamReader);
		StringBuilder htmlContent = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine())!=null)
		{
			htmlContent.append(line);
		}
		bufferedReader.close();
		instreamReader.close();

		return htmlContent.toString();
	}
	
	/**
	 * Set width of view
	 * @param view
	 * @param width
	 */
	public static void setWidth(View view, int width) {
		// Needs layout params already set on the view; setLayoutParams then makes the view lay out
		// again with the new width.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}


	private static String getYouTubeString(String youTubeId) {
		// Cuts the ID at the first '&', so "abc123&hl=en" becomes "abc123". The result is a
		// 220x172 thumbnail linked by the vnd.youtube scheme, with a play icon from the assets
		// placed over it.
		if (youTubeId.indexOf("&") >= 0) {
			youTubeId = youTubeId.substring(0, youTubeId.indexOf("&"));
		}
		Log.d("Utils", "YouTubeId: " + youTubeId);
		return "<div style=\"overflow:hidden; width:220px; height:172px\"><a href=\"vnd.youtube://" + youTubeId + "\"><img width=\"220\" height=\"172\" src=\"http://img.youtube.com/vi/" + youTubeId + "/0.jpg\" /><img style=\"position:relative; top:-145px; max-width:220\" src=\"file:///android_asset/product_magazines/play_overlay_icon.png\" /></a></div>";
	}

	public static String replaceEmbedYouTube(String html) {
		StringBuilder sb = new StringBuilder();

		// Each pass copies the text before a match, then either swaps the whole object block for a
		// thumbnail link or skips only the opening marker when no closing tag follows; lastIndex
		// marks where copying resumes.
		int youtubeIndex = html.indexOf("<object classid=\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\"");
		int lastIndex = 0;
		while (youtubeIndex >= 0) {
			sb.append(html.substring(lastIndex, youtubeIndex));

			int endYouTubeIndex = html.indexOf("</object>", youtubeIndex + 1);
			if (endYouTubeIndex >= 0) {
				// The video ID is the text from just past the URL prefix up to the next double
				// quote.
				int youTubeIdIndex = html.indexOf("http://www.youtube.com/v/", youtubeIndex) + YOUTUBE_URL_PREFIX_LENGTH;
				int youTubeIdEndIndex = html.indexOf("\"", youTubeIdIndex + 1);
				sb.append(getYouTubeString(html.substring(youTubeIdIndex, youTubeIdEndIndex)));
				lastIndex = endYouTubeIndex + YOUTUBE_OBJECT_END_LENGTH;
			} else {
				// With no closing tag, only the marker text is dropped and the search goes on
				// after it.
				lastIndex = youtubeIndex + YOUTUBE_OBJECT_LENGTH;
			}

			youtubeIndex = html.indexOf("<object classid=\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\"", lastIndex);
		}
		// Copies whatever follows the last replaced block, or the whole input if no marker was
		// found.
		sb.append(html.substring(lastIndex));
		return sb.toString();
	}
	public static Date parseDate(String dateString) {
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj = null;
		try {
			// Returns null when the text is not in yyyy-MM-dd form; the stack trace is printed and
			// nothing is thrown.
			dateObj = curFormater.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateObj;
	}

	public static String stringWithFromDate(Date fromDate, Date toDate, boolean lineBreak) {
		int fromDay = fromDate.getDate();
		int fromMonth = fromDate.getMonth();
		int fromYear = fromDate.getYear();

		int toDay = toDate.getDate();
		int toMonth = toDate.getMonth();
		int toYear = toDate.getYear();
		
		String language = Settings.sCurrentLanguage;
		String s;
		// Three cases. Different years give two full dates, e.g. "3 Mar 2014 - 5 Jan 2015". The
		// same year but different months gives "03 Mar - 05 Apr 2015" in English. The same month
		// gives "3 - 5 Mar 2015", or "3 Mar 2015" when the days match.
		if (toYear != fromYear) {
			if (lineBreak) {
				// With lineBreak set, the second date starts on a new line after the dash.
				s = String.format("%s - \n%s", stringWithDate(fromDate), stringWithDate(toDate));
			} else {
				s = String.format("%s - %s", stringWithDate(fromDate), stringWithDate(toDate));
			}
		} else if (toYear == fromYear && toMonth != fromMonth) {
			if (language.equals("en")) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
				sdf.setTimeZone(TimeZone.getDefault());
				s = sdf.format(toDate);
				
				sdf = new SimpleDateFormat("dd MMM", Locale.US);
				final String s2 = sdf.format(fromDate);
				s = String.format("%s - %s", s2, s);
			} else {
				// Here the year goes on the start date and is left off the end date, e.g.
				// "2015年3月03日 - 4月05日".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月dd日", Locale.US);
				sdf.setTimeZone(TimeZone.getDefault());
				s = sdf.format(fromDate);
				
				sdf = new SimpleDateFormat("M月dd日", Locale.US);
				final String s2 = sdf.format(toDate);
				s = String.format("%s - %s", s, s2);
			}
		} else {
			if (language.equals("en")) {
				SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
				sdf.setTimeZone(TimeZone.getDefault());
				s = sdf.format(fromDate);
				if (fromDay != toDay) {
					s = String.format("%d - %d %s", fromDay, toDay, s);
				} else {
					s = String.format("%d %s", fromDay, s);
				}
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月", Locale.US);
				sdf.setTimeZone(TimeZone.getDefault());
				s = sdf.format(fromDate);
				if (fromDay != toDay) {
					// A same-month range comes out as e.g. "2015年3月3至5日".
					s = String.format("%s%d至%d日", s, fromDay, toDay);
				} else {
					s = String.format("%s%d日", s, fromDay);
				}
			}
		}
		return s;
	}
	
	public static String stringWithFromDate(Date fromDate, Date toDate) {
		return stringWithFromDate(fromDate, toDate, false);
	}
	
	public static String stringWithDate(Date date) {
		String s;
		if (date == null)
		{
			// A null date gives an empty string, so callers can pass an unset date without a
			// check.
			s = "";
		}
		else
		{
			if (Settings.sCurrentLanguage.equals("en")) {
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
			s = sdf.format(date);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.US);
				sdf.setTimeZone(TimeZone.getDefault());
				s = sdf.format(date);
			}
		}
		return s;
	}
	
	public static String getMonthYearName(Date date, Locale locale)
	{		
		// The month name is written out in full in the given locale, e.g. "March 2015" for
		// Locale.US.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", locale);
		sdf.setTimeZone(TimeZone.getDefault());
		String s = sdf.format(date);
		return s; 
	}

	public static String getWeekDayName(Date date, Locale locale)
	{		
		// "E" gives the short weekday name, e.g. "Mon" for Locale.US.
		SimpleDateFormat sdf = new SimpleDateFormat("E", locale);
		sdf.setTimeZone(TimeZone.getDefault());
		String s = sdf.format(date);
		return s; 
	}

	
	
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assets = context.getAssets();
		Bitmap bitmap = null;
		InputStream istr;
		try {
			// Returns null if the asset cannot be opened; BitmapFactory also returns null when the
			// data cannot be decoded.
			istr = assets.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the input unencoded if UTF-8 is unsupported.
			return str;
		}
	}

	public static Bitmap getCropTopBitmap(Bitmap oBitmap, int width, int height) {
		int oWidth = oBitmap.getWidth();
		int oHeight = oBitmap.getHeight();
		float scaleWidth = (float)width/oWidth;
		float scaleHeight = (float)height/oHeight;
		// The larger ratio makes the scaled image cover both target sides. E.g. 400x300 to
		// 200x200: ratios 0.5 and 0.667, scale 0.667, giving 267x200.
		float scale = Math.max(scaleWidth, scaleHeight);
		Bitmap resizedBitmap;
		// A scale within 0.0001 of 1 reuses the source bitmap and skips a copy.
		if (scale>=0.9999f&&scale<=1.0001f) {
			resizedBitmap = oBitmap;
		} else {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			resizedBitmap = Bitmap.createBitmap(oBitmap, 0, 0, oWidth, oHeight, matrix, true);
		}
		Bitmap croppedBmp;
		Log.d("Utils", ""+resizedBitmap.getWidth()+","+resizedBitmap.getHeight()+";;;;"+width+","+height);
		if (resizedBitmap.getWidth()>width) {
			// Horizontal overflow is trimmed equally from both sides while the top edge is kept;
			// in the example the x offset is (267-200)/2 = 33.
			croppedBmp = Bitmap.createBitmap(resizedBitmap, (resizedBitmap.getWidth()-width)/2, 0, width, height);
		} else {
			croppedBmp = Bitmap.createBitmap(resizedBitmap, 0, 0, width, height);
		}
		return croppedBmp;
	}
	
	public static String base64Decode(String data) throws UnsupportedEncodingException {

		// Base64.DEFAULT accepts the encoding made by base64Encode, including its line breaks; the
		// decoded bytes are read as UTF-8.
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		
        String string = new String(bytes, "UTF-8");
		return string;
    }

	 public static String base64Encode(String text) {
        // getBytes uses the platform default charset, and DEFAULT output wraps long lines and ends
        // with a newline.
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }
	 
	 public static String getStandardCurrentTimeString(){
		 Date d = new Date();
		 // Gives 14 digits from year to second with no separators, in the default time zone.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		 return sdf.format(d);
	 }
	 
	 public static void popupChoicesBox(Context context, String[]strings, DialogInterface.OnClickListener handle, int select) {
       AlertDialog.Builder builder = new AlertDialog.Builder(context);
       builder.setTitle(" ");

       // select is the index checked at first. Picking a single-choice item does not close the
       // dialog, so the handler must dismiss it if needed.
       builder.setSingleChoiceItems(strings, select, handle);
       AlertDialog alert = builder.create();
       alert.setCanceledOnTouchOutside(true);
       alert.show();
	 }
	 
	 public static void popupListChoicesBox(Context context, String title, String[]strs, DialogInterface.OnClickListener handle) {
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 // Unlike popupChoicesBox, a setItems list closes itself once an item is picked.
		 builder.setTitle(title)
		 .setItems(strs, handle);
		 
		AlertDialog alertDialog = builder.create();
		 alertDialog.setCanceledOnTouchOutside(true);
		 alertDialog.show();
	 }
	 
	public static void playSound(Context context, int rawResId) {
		MediaPlayer mPlayer = MediaPlayer.create(context, rawResId);
		// Each sound gets its own player, released once the sound has played.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mPlayer.start();
	}
	
    /**
     * Converts a dip value to its equivalent pixel value for the device's display metrics.
     *
     * @param dip The value in density-independent pixels.
     */
    public static int getPixelFromDip(Context context, float dip) {
    	Resources resource = context.getResources();
    	// The cast truncates toward zero; 3 dip at density 1.5 is 4.5, which gives 4.
    	return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resource.getDisplayMetrics()));
    }

    
	public static Context getLocaledContext(Context context) {
		
		// The stored language is applied to both the given context's resources and the
		// application's, so later lookups through either use it; the same context object is
		// returned.
		Configuration configuration = Settings.loadDefaultLanguage(context);	
		context.getResources().updateConfiguration(configuration,context.getResources().getDisplayMetrics());
		
		// Also refresh the application context level
		context.getApplicationContext().getResources().updateConfiguration(configuration,context.getApplicationContext().getResources().getDisplayMetrics());
		return context;

	}
	
	public static void showToast(Context context, String text) {
		ToastHelper.makeText(context, text);
	}

    public static String getHtmlContent(String lang, String sub_path, Context context){
    	
    	String contentPath = sub_path;
        String htmlContent;
        // For "about": "en" gives "about_en.html", "zh" gives "about_tc.html", "sc" gives
        // "about_sc.html". Any other language keeps the bare sub_path as the asset name.
        if (lang.equals("en"))
            contentPath = sub_path + "_en.html";
        else if (lang.equals("zh"))
            contentPath = sub_path + "_tc.html";
        else if (lang.equals("sc"))
            contentPath = sub_path + "_sc.html";

        try
        {
            htmlContent = Utils.getHtmlFromResources(Utils.getLocaledContext(context), contentPath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A missing or unreadable asset yields an empty string rather than an exception.
            htmlContent = "";
        }
        return htmlContent;
    	
    }
    
    public static boolean isGoogleAccountExist(Context context)
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// True when at least one account of type "com.google" is on the device.
		final boolean accountsAvailable = accounts.length > 0;
		return accountsAvailable;
	} 
    
    public static String addParametersToUrl(String url)
    {            	
    	// Add parameters(utm_source=CorporateApp&utm_medium=corporateapp_android) to DORBEFEN url 
    	String[] temp = url.split("[?]");
    	// Only the part before the first '?' is checked for "dorbefen".
    	String baseUrl = temp[0];	   

    	// Tracking parameters are added only once: if the exact pair is already in the URL, it is
    	// left as is.
    	if (baseUrl.indexOf("dorbefen")>=0 
    			&& url.indexOf("utm_source=CorporateApp&utm_medium=corporateapp_android") < 0)
    	{
    		if(url.indexOf("?")<0 )
    		{
    			url+="?utm_source=CorporateApp&utm_medium=corporateapp_android";
    		}
    		else
    		{
    			url+="&utm_source=CorporateApp&utm_medium=corporateapp_android";
    		}
    	} 	
    	
    	Log.d("Sam test:",url);
    	return url;
    }
}
