/*
 * Robolectric tests for ProductDetailsActivity. The open helper writes product and service
 * records, builds an Intent whose DATA_SOURCES is a JSON array of item urls and whose CURRENT_ITEM
 * is a position, and starts the activity; the screen then loads the record for the current url,
 * and waitForTitle polls until its title shows. The tests check the fields, the specification web
 * view and its script height call, the enquiry and app-store buttons, swiping between neighbouring
 * items with the arrows that follow, bookmarking and sharing, and an item the server has no record
 * for.
 */
package com.dorbefen.custom_view.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailsActivityTest extends AppTest {

	/** Details of the list item at that position, the list holding items of these ids. */
	private ProductDetailsActivity open(int position, String... ids) throws Exception {
		// Services share the product record shape, so one details screen can show either.
		write("products", "[" + MarketPlaceListViewTest.product("P1", "EEA", "Speaker", "20240310") + ","
				+ MarketPlaceListViewTest.product("P2", "TG", "Blocks", "20240312") + "]");
		write("marketplace_services", "[" + MarketPlaceListViewTest.product("S1", "S_LTS", "Air freight", "20240301") + "]");
		StringBuilder items = new StringBuilder("[");
		for (String id : ids) {
			// A length of 1 means only "[" has been written, so no comma goes before the first
			// entry.
			items.append(items.length() == 1 ? "" : ",").append("{\"url\":\"http://cms.example/item/" + id + "\"}");
		}
		Intent intent = new Intent().putExtra(ProductDetailsActivity.DATA_SOURCES, items.append("]").toString())
				.putExtra(ProductDetailsActivity.CURRENT_ITEM, position);
		return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
	}

	private static String text(ProductDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForTitle(final ProductDetailsActivity activity, final String title) throws Exception {
		waitFor(() -> title.equals(text(activity, R.id.product_title)));
	}

	@Test
	public void showsTheItemAndEnquireOpensItsEnquiryPage() throws Exception {
		// Position 1 of three items is S1, so both neighbours exist and both arrows show.
		ProductDetailsActivity activity = open(1, "P1", "S1", "P2");
		waitForTitle(activity, "Air freight");
		assertEquals("Air freight Ltd", text(activity, R.id.product_company));
		WebView specs = (WebView) activity.findViewById(R.id.product_desc);
		// The specification HTML is handed to the web view with loadDataWithBaseURL.
		assertTrue(shadowOf(specs).getLastLoadDataWithBaseURL().data.contains("<li>Air freight spec</li>"));
		Object script = shadowOf(specs).getJavascriptInterface("JSInterface");
		// The object registered as "JSInterface" must not be the activity itself.
		assertFalse(script instanceof Activity); // the page's script reaches the height call only
		// Reflection with setAccessible calls the height method without the test naming the
		// interface's class.
		Method setDescHeight = script.getClass().getDeclaredMethod("setDescHeight", String.class);
		setDescHeight.setAccessible(true);
		setDescHeight.invoke(script, "160");
		// Idling the main looper runs any work the call posted before the layout height is read;
		// the height expected is half of activity.getWidth(), not the 160 passed in.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getWidth() / 2, specs.getLayoutParams().height);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());

		activity.findViewById(R.id.enquire).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://cms.example/enquiry/S1", browser.getStringExtra(InAppBrowser.URL));

		// The download container opens the app-store page of a fixed package with ACTION_VIEW.
		activity.findViewById(R.id.download_app_container).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dorbefen.appgazine", market.getDataString());
	}

	@Test
	public void swipesToTheNextAndPreviousItems() throws Exception {
		ProductDetailsActivity activity = open(0, "P1", "P2");
		waitForTitle(activity, "Speaker");
		// Position 0 has no previous item, so the left arrow and its label are GONE while the
		// right label shows.
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_left_label).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right_label).getVisibility());
		View scroll = activity.findViewById(R.id.scroll_view);

		// A swipe from 300 to 50 moves to the next item; at the last item (Blocks) the right arrow
		// is GONE.
		swipe(scroll, 300, 50);
		waitForTitle(activity, "Blocks");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_right).getVisibility());

		// A second forward swipe at the last item is followed by a backward swipe, which must land
		// on Speaker again.
		swipe(scroll, 300, 50);
		swipe(scroll, 50, 300);
		waitForTitle(activity, "Speaker");
	}

	@Test
	public void bookmarksAndSharesFromTheTopBar() throws Exception {
		ProductDetailsActivity activity = open(0, "P2");
		waitForTitle(activity, "Blocks");
		View fav = activity.findViewById(R.id.fav_btn);
		ImageView favImage = (ImageView) ((ViewGroup) fav).getChildAt(0);

		// Each tap toggles the bookmark: saved with the image alpha at 153, then removed with
		// alpha back at 255.
		fav.performClick();
		JSONObject saved = BookmarkHandler.extractBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE).get(0);
		assertEquals("Blocks", saved.getString("title"));
		assertEquals(153, favImage.getImageAlpha());
		fav.performClick();
		assertTrue(BookmarkHandler.extractBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE).isEmpty());
		assertEquals(255, favImage.getImageAlpha());

		activity.findViewById(R.id.share_btn).performClick();
		// Item 3 of the share dialog opens the in-app browser on a share URL naming twitter, the
		// title and the url-encoded item url.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), share.getComponent().getClassName());
		String url = share.getStringExtra(InAppBrowser.URL);
		assertTrue(url, url.contains("destination=twitter") && url.contains("title=Blocks")
				&& url.contains("url=http%3A%2F%2Fcms.example%2Fitem%2FP2"));
	}

	@Test
	public void anItemTheServerDoesNotKnowLeavesTheScreenEmpty() throws Exception {
		ProductDetailsActivity activity = open(0, "P9");
		// The loading dialog is captured at start so the test can wait until it closes before
		// checking the empty fields.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("", text(activity, R.id.product_title));
		assertEquals("", text(activity, R.id.product_company));
		// With no record loaded, enquire, share and bookmark must start nothing, save nothing and
		// leave the activity open.
		activity.findViewById(R.id.enquire).performClick();
		activity.findViewById(R.id.share_btn).performClick();
		activity.findViewById(R.id.fav_btn).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(BookmarkHandler.extractBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE).isEmpty());
		assertFalse(activity.isFinishing());
	}
}
