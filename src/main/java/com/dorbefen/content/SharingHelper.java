/*
 * Sends a product to a share destination. Display names in SHARING_STRING are matched by position
 * to method keys in SHARING_METHOD, and share() takes one of three paths by key. The email key
 * opens a system chooser with an ACTION_SEND intent. The wordpress key fills placeholders in a
 * bundled HTML template and passes the HTML to InAppBrowser, and every other key is encoded as
 * query parameters on a fixed sharer URL that InAppBrowser loads. Both browser paths cast the
 * context to Activity for the transition animation, so callers must pass an Activity.
 */
package com.dorbefen.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImportUtilities;
import com.dorbefen.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class SharingHelper {
	
	/**
	 * Method keys used by the sharing service; SHARING_STRING must keep the same length and order,
	 * since lookups translate between the two arrays by index.
	 */
	public static String[] SHARING_METHOD = new String[] {
	"seven_live_seven","a1_webmarks","adfty","allvoices","amazon_wishlist",
	"arto","baidu","bebo","blinklist","blip","blogmarks","blogged","blogger",
	"brainify","buddymarks","bus_exchange","care2","citeulike","chiq","connotea",
	"corank","corkboard","current","dealsplus","delicious","digg","diigo",
	"dotnetshoutout","dzone","edmodo","email","evernote","facebook","fark","fashiolista",
	"faves","folkd","formspring","fresqui","friendfeed","friendster","funp","fwisp",
	"gbuzz","google","google_bmarks","google_reader","google_translate","hadash_hot",
	"hatena","hyves","identi","instapaper","jumptags","kaboodle","kirtsy","linkagogo",
	"linkedin","livejournal","meneame","messenger","mister_wong","mixx","myspace","n4g",
	"netlog","netvibes","netvouz","newsvine","nujij","oknotizie","orkut","plaxo","reddit",
	"segnalo","sina","slashdot","sonico","speedtile","sphinn","squidoo","startaid","startlap",
	"strands","stumbleupon","stumpedia","technorati","twackle","typepad","tumblr",
	"twitter","viadeo","virb","voxopolis","wordpress","xanga","xerpi","xing","yammer","yahoo_bmarks"
	,"yahoo","yigg"
	};

	public static String[] SHARING_STRING = new String[] {
		"7Live7","A1 Webmarks","Adfty","Allvoices","Amazon Wishlist",
		"Arto","Baidu","Bebo","Blinklist","Blip","Blogmarks","Blogged","Blogger",
		"Brainify","BuddyMarks","Add to BX","Care2","CiteULike","chiq",
		"Connotea","coRank","Corkboard","Current","Dealspl.us","Delicious","Digg",
		"Diigo",".net Shoutout","DZone","Edmodo","Email","Evernote","Facebook","Fark",
		"Fashiolista","Faves","folkd.com","Formspring","Fresqui","FriendFeed","Friendster",
		"Funp","fwisp","Google Buzz","Google","Google Bookmarks","Google Reader","Google Translate",
		"Hadash Hot","Hatena","Hyves","identi.ca","Instapaper","Jumptags","Kaboodle","Kirtsy",
		"linkaGoGo","LinkedIn","LiveJournal","Meneame","Messenger","Mr Wong",
		"Mixx","MySpace","N4G","Netlog","Netvibes","Netvouz","Newsvine","NUjij","Oknotizie","Orkut",
		"Plaxo","Reddit","Segnalo","Sina","Slashdot","Sonico","Speedtile","Sphinn","Squidoo","Startaid",
		"Startlap","Strands","StumbleUpon","Stumpedia","Technorati","Twackle","TypePad","Tumblr","Twitter",
		"Viadeo","Virb","VOXopolis","WordPress","Xanga","Xerpi","Xing","Yammer","Y! Bookmarks",
		"Yahoo!","Yigg"
	};
	
	private static Random sRandomGenerator = new Random();
	
	/**
	 * Linear search that returns the first exact, case-sensitive match, or -1 when the value is
	 * absent.
	 */
	private static int sharingIndexOf(String[] array, String method) {
		int ret = -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(method)) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * name must be a display name present in SHARING_STRING; the result is the key at the same
	 * position, e.g. "Email" at 30 gives "email".
	 */
	public static String sharingMethodIndexOf(String name) {
		return SHARING_METHOD[sharingIndexOf(SHARING_STRING, name)];
	}
	
	public static int getSharingIndex(String name) {
		return sharingIndexOf(SHARING_STRING, name);
	}
	
	public static String getSharingString(int position) {
		return SHARING_STRING[position];
	}
	
	public static void popupShareChoicesBox(Context context, DialogInterface.OnClickListener listener) {
		// Offers the four saved share slots from Settings rather than every SHARING_STRING entry.
		Utils.popupListChoicesBox(context, context.getString(R.string.Share), Settings.getShareMethods(context), listener);
	}
	
	public static void emailShare(Context context, String email, String mailSubject, String mailBody) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		
		emailIntent.setType("text/html");
		// A null or empty recipient, subject or body is left off the intent; the body is parsed as
		// HTML, and the chooser title is empty.
		if (email != null && !email.equals("")) {
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] {email});
		}
		if (mailSubject != null && !mailSubject.equals("")) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);
		}
		if (mailBody != null && !mailBody.equals("")) {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mailBody));
		}
		context.startActivity(Intent.createChooser(emailIntent, ""));
	}
	
	public static void share(Context context, String sharingMethod, String productTitle, String productUrl, String productDescription, String imageUrl) {
		// Overload that passes isDialog as true.
		share(context, sharingMethod, productTitle, productUrl, productDescription, imageUrl, true);
	}
	
	public static void share(Context context, String sharingMethod, String productTitle, String productUrl, String productDescription, String imageUrl, boolean isDialog) {
		int index = sharingIndexOf(SHARING_METHOD, sharingMethod);
		// A sharingMethod that is not in SHARING_METHOD does nothing.
		if (index >= 0) {
			String destination = SHARING_METHOD[index];
			Log.d("SharingHelper", destination);
			
			// Two random parts are joined by a dot; nextLong can be negative, so the first part
			// ranges from -2147483645 to 2147483647 and the second from -99999 to 99999.
			String sessionId = String.format("%d.%d", sRandomGenerator.nextLong() % Integer.MAX_VALUE + 1, sRandomGenerator.nextLong() % 100000);
			if (destination.equals("email")) {
				Log.d("SharingHelper", destination);
				// The email path passes no recipient, the title as subject and the product URL as
				// the HTML body.
				emailShare(context, null, productTitle, productUrl);
			} else if(destination.equals("wordpress")) {
				try {
					InputStream is = context.getResources().getAssets().open("wordpress.html");
					String htmlString = ImportUtilities.readTextFile(is);
					// pairs of value followed by the template placeholder it replaces
					String[] replaceStrings = new String[] {
							"YOUR_PUBLISHER_KEY", "${publisher}", 
							"legacy", "${service}", 
							"YOUR_FPC_ID", "${fpc}", 
							Utils.urlEncode(productTitle), "${title}", 
							Utils.urlEncode(productUrl), "${url}",
							destination, "${destination}", 
							"chicklet", "${source}",
							sessionId, "${sessionID}",
							"website", "${type}"
					};
					// Each step replaces every occurrence of the placeholder at i+1 with the value
					// at i, e.g. ${destination} becomes wordpress; title and url are URL-encoded
					// first, and the other values go in as written.
					for (int i = 0; i < replaceStrings.length; i=i+2) {
						htmlString = htmlString.replace(replaceStrings[i+1], replaceStrings[i]);
					}
					Intent browserIntent = new Intent(context, InAppBrowser.class);
					browserIntent.putExtra(InAppBrowser.HTML_STRING, htmlString);
					if (isDialog) {
						browserIntent.putExtra(InAppBrowser.IS_DIALOG, "");
					}
					browserIntent.putExtra(InAppBrowser.BASE_URL, "http://www.tradeapp.example");
					context.startActivity(browserIntent);
					((Activity)context).overridePendingTransition(R.anim.popup, R.anim.hold);
				} catch (IOException e) {
					// If the template is missing or unreadable, the error is only printed and no
					// screen opens.
					e.printStackTrace();
				}
			} else {
				// pairs of value followed by its query parameter name
				String[] replaceStrings = new String[] {
						"YOUR_PUBLISHER_KEY", "publisher", 
						"legacy", "service", 
						"YOUR_FPC_ID", "fpc", 
						productTitle, "title", 
						productUrl, "url",
						destination, "destination", 
						"chicklet", "source",
						sessionId, "sessionID",
						"website", "type"
				};
				
				String url = "http://wd.sharethis.com/api/sharer.php?";
				// Appends name=encodedValue& for each pair; on this path the raw title and URL are
				// encoded inside the loop.
				for (int i = 0; i < replaceStrings.length; i=i+2) {
					url += String.format("%s=%s&", replaceStrings[i+1], Utils.urlEncode(replaceStrings[i]));
				}
				// The base URL makes the string non-empty, so this check passes and the substring
				// drops the final ampersand, leaving the query ending in type=website.
				if (url.length() > 0) {
					url = url.substring(0, url.length() -1);
					Log.d("Share api post", url);
				}
				
				Intent browserIntent = new Intent(context, InAppBrowser.class);
			   
				if (isDialog) {
					browserIntent.putExtra(InAppBrowser.IS_DIALOG, "");
				}
				
				browserIntent.putExtra(InAppBrowser.URL, url);
				context.startActivity(browserIntent);
				((Activity)context).overridePendingTransition(R.anim.popup, R.anim.hold);
			}
		}
	}
}
