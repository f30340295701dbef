/*
 * Checks the My favourite list: the dates view that groups bookmarks by day, newest first, the
 * per-date view each date opens, the detail screen each bookmark type opens, and removal by tap or
 * swipe. product and article build bookmark JSON in the shape each type's screens use, and other
 * tests in the package can reach them. Bookmarks go in through BookmarkHandler either with an
 * explicit date string (addLocalBookmark) or stamped with the current time (addBookmark). Every
 * check reads the rows back through BookmarkScreens.
 */
package com.dorbefen.custom_view.bookmarks;

import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.open;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.row;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.tapDate;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.texts;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.fair.FairDetailsActivity;
import com.dorbefen.custom_view.marketplace.ProductDetailsActivity;
import com.dorbefen.custom_view.news.ResearchArticleActivity;
import com.dorbefen.custom_view.video.VideoDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BookmarkListViewTest extends AppTest {
	private NavigationBaseActivity activity;

	@Before
	public void start() throws Exception {
		activity = BookmarkScreens.start();
	}

	static JSONObject product(String id, String title) throws Exception {
		// Product bookmarks use title as their title key and are keyed on the item url plus a
		// language suffix.
		return new JSONObject().put("title", title).put("image", "http://cms.example/images/" + id + ".png")
				.put("url", "http://cms.example/item/" + id).put("bookmark_key", "http://cms.example/item/" + id + "en");
	}

	static JSONObject article(String id, String title) throws Exception {
		// Article bookmarks use article_title and first_image_url and are keyed on the bare id.
		return new JSONObject().put("article_title", title).put("first_image_url", "http://web.example/images/" + id + ".png")
				.put("article_id", id).put("lang", "en").put("bookmark_key", id);
	}

	/** The remove button and its word. */
	private boolean removeShown(int position) {
		// True only when both the button and its label are visible, so a half-shown state counts
		// as hidden.
		View row = row(activity, position);
		return row.findViewById(R.id.item_cell_remove_button).getVisibility() == View.VISIBLE
				&& row.findViewById(R.id.item_cell_remove_button_label).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsTheDatesNewestFirstOrSaysThereAreNone() throws Exception {
		open(activity);
		// With no bookmarks, the list holds a single row carrying the no-content message.
		assertEquals(Arrays.asList(activity.getString(R.string.bookmark_no_content)), texts(activity));

		BookmarkHandler.addLocalBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, product("P1", "Speaker"), "20260301101500");
		BookmarkHandler.addLocalBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE, article("1001", "Exports"), "20260305080000");
		BookmarkHandler.addLocalBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, product("P2", "Blocks"), "20260220120000");
		// The first product and this article fall on the same day at different times, so four
		// bookmarks give three date rows.
		BookmarkHandler.addLocalBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE, article("1002", "Spending"), "20260301180000");
		open(activity);
		assertEquals(Arrays.asList("5 Mar 2026", "1 Mar 2026", "20 Feb 2026"), texts(activity));
	}

	@Test
	public void aDateListsItsBookmarksAndEachOpensItsScreen() throws Exception {
		// addBookmark stamps the current time, so all four bookmarks land on today's date.
		BookmarkHandler.addBookmark(activity, BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, product("P1", "Speaker"));
		BookmarkHandler.addBookmark(activity, BookmarkHandler.VIDEO_TYPE, new JSONObject().put("contenttitle", "Trade talk")
				.put("thumbnailurl", "http://portal.example/images/V1.png").put("id", "V1").put("bookmark_key", "V1en"));
		BookmarkHandler.addBookmark(activity, BookmarkHandler.FAIR_UPCOMING_TYPE, new JSONObject().put("title", "Toys Fair")
				.put("thumbnail_image_url", "http://cms.example/images/F1.png").put("url", "http://cms.example/fair/F1")
				.put("bookmark_key", "http://cms.example/fair/F1&lang=en"));
		BookmarkHandler.addBookmark(activity, BookmarkHandler.RESEARCH_ARTICLE_TYPE, article("1001", "Exports"));
		open(activity);
		tapDate(activity, 0);

		// The expected header text, in the list's day-month-year pattern with English month names.
		String today = new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date());
		assertTrue(activity.findViewById(R.id.listing).getParent() instanceof BookmarkDateListView);
		// Within a date, items are newest first, which is the reverse of the order they were
		// added; each type's title comes from its own key: article_title, title or contenttitle.
		assertEquals(Arrays.asList(today, "Exports", "Toys Fair", "Trade talk", "Speaker"), texts(activity));
		final ImageView image = (ImageView) row(activity, 1).findViewById(R.id.item_cell_title_image_view);
		// The article's image loads asynchronously from first_image_url, hence the wait.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

		// The screens and keys follow the row order asserted above, shifted by one because row 0
		// is the date header.
		Class<?>[] screens = { ResearchArticleActivity.class, FairDetailsActivity.class, VideoDetailsActivity.class,
				ProductDetailsActivity.class };
		String[] keys = { "1001", "http://cms.example/fair/F1&lang=en", "V1en", "http://cms.example/item/P1en" };
		for (int i = 0; i < screens.length; i++) {
			row(activity, i + 1).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Research articles pass their fields as separate extras, while the other types pass a
			// one-item DataSources array with CurrentItem 0.
			if (i == 0) {
				assertEquals("1001", intent.getStringExtra("article_id"));
				assertEquals("Exports", intent.getStringExtra("article_title"));
				assertEquals("en", intent.getStringExtra("lang"));
				assertEquals("http://web.example/images/1001.png", intent.getStringExtra("first_image_url"));
			} else {
				JSONArray items = new JSONArray(intent.getStringExtra("DataSources"));
				assertEquals(1, items.length());
				assertEquals(keys[i], items.getJSONObject(0).getString("bookmark_key"));
				assertEquals(0, intent.getIntExtra("CurrentItem", -1));
			}
		}
	}

	@Test
	public void tapOrSwipeShowsTheRemoveButtonsAndAnEmptiedDateLeavesTheList() throws Exception {
		BookmarkHandler.addLocalBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE, article("1001", "Exports"), "20260305080000");
		BookmarkHandler.addLocalBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, product("P1", "Speaker"), "20260301101500");
		// Blocks is later on the same day than Speaker, so the second date lists Blocks at row 1
		// and Speaker at row 2.
		BookmarkHandler.addLocalBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, product("P2", "Blocks"), "20260301110000");
		open(activity);
		tapDate(activity, 1);
		assertFalse(removeShown(1));

		// A tap, with equal x values, reveals the remove buttons on every item row.
		touch(row(activity, 0), 100, 100);
		assertTrue(removeShown(1) && removeShown(2));
		// A leftward swipe hides the buttons again, and a rightward one shows them.
		touch(row(activity, 0), 300, 50);
		assertFalse(removeShown(1));
		touch(row(activity, 0), 50, 300);
		assertTrue(removeShown(2));

		// Removing Blocks deletes the stored bookmark and redraws the same date without it.
		row(activity, 1).findViewById(R.id.item_cell_remove_button).performClick();
		assertFalse(BookmarkHandler.hasBookmark(product("P2", "Blocks")));
		assertEquals(Arrays.asList("1 Mar 2026", "Speaker"), texts(activity));

		// Removing the last item of a date returns to the dates list, which now holds only the
		// newest day.
		row(activity, 1).findViewById(R.id.item_cell_remove_button).performClick();
		assertTrue(activity.findViewById(R.id.listing).getParent() instanceof BookmarkListView);
		assertEquals(Arrays.asList("5 Mar 2026"), texts(activity));
		assertEquals(2, BookmarkHandler.extractBookmark().size());
	}
}
