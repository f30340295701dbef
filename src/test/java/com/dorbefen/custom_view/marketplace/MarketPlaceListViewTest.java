/*
 * Robolectric tests for the marketplace list: records go under "products" and
 * "marketplace_services", MarketPlaceActivity starts, and the tests switch tabs and categories,
 * checking which adapter class the "listing" view holds and the titles it loads. The adapter
 * helper reads the adapter again on each call because choosing a tab or category swaps in a
 * different adapter. The titles helper first waits until the adapter's row count equals its record
 * count, that is, until the "more" row is gone, then joins the titles with commas. The last test
 * taps a row and checks the Intent for ProductDetailsActivity.
 */
package com.dorbefen.custom_view.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.CategoryChooserView;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.custom_view.ItemListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MarketPlaceListViewTest extends AppTest {

	private MarketPlaceActivity open() throws Exception {
		// Two products and two services in different categories, so category filters and
		// newest-first order can both be checked.
		write("products", "[" + product("P1", "EEA", "Speaker", "20240310") + "," + product("P2", "TG", "Blocks", "20240312")
				+ "]");
		write("marketplace_services", "[" + product("S1", "S_LTS", "Air freight", "20240301") + ","
				+ product("S2", "S_QITS", "Toy testing", "20240302") + "]");
		return Robolectric.buildActivity(MarketPlaceActivity.class).setup().get();
	}

	/**
	 * The title is reused for the company ("Speaker Ltd") and the specification HTML;
	 * ProductDetailsActivityTest uses this builder too.
	 */
	static String product(String id, String category, String title, String date) {
		return "{'url':'http://cms.example/item/" + id + "','product_id':'" + id + "','category':'" + category
				+ "','title':'" + title + "','date':'" + date + "','image':'http://cms.example/images/" + id
				+ ".png','company':'" + title + " Ltd','specifications':'<li>" + title
				+ " spec</li>','enquiry_url':'http://cms.example/enquiry/" + id + "'}";
	}

	static ItemListAdapter adapter(MarketPlaceActivity activity) {
		return (ItemListAdapter) ((ItemListView) activity.findViewById(R.id.listing)).getAdapter();
	}

	/** The titles the list holds once its loading is over (no "more" row left). */
	static String titles(final MarketPlaceActivity activity) throws Exception {
		// Count equals data size only once no "more" row is appended, so this waits for the last
		// page.
		waitFor(() -> adapter(activity).getCount() == adapter(activity).getDataSourceSize());
		JSONArray rows = adapter(activity).getDataSourceJsonArray();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			titles.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString("title"));
		}
		return titles.toString();
	}

	/** Taps the category chooser button and then the row of that label. */
	static void chooseCategory(MarketPlaceActivity activity, String label) {
		// Tapping the category button must put a CategoryChooserView on screen holding the
		// list_view that is searched below.
		activity.findViewById(R.id.marketplace_category).performClick();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		assertTrue(list.getParent() instanceof CategoryChooserView);
		// Adapter items are compared with the label by equals; the last adapter item is not
		// scanned.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			if (label.equals(list.getAdapter().getItem(i))) {
				// The row view is built through the adapter's getView because performItemClick
				// needs a view for the position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no category " + label);
	}

	@Test
	public void productsLatestPageByPageWithTheMoreRow() throws Exception {
		StringBuilder records = new StringBuilder("[");
		for (int i = 1; i <= 12; i++) {
			// Twelve products dated 20240101 to 20240112; %02d pads the day, so "Toy 12" is the
			// newest.
			records.append(i == 1 ? "" : ",").append(product("P" + i, "TG", "Toy " + i, String.format("202401%02d", i)));
		}
		write("products", records.append("]").toString());
		MarketPlaceActivity activity = Robolectric.buildActivity(MarketPlaceActivity.class).setup().get();

		// The first page holds ten records; the count of 11 is those ten rows plus the "more" row.
		waitFor(() -> adapter(activity).getDataSourceSize() == 10);
		assertTrue(adapter(activity) instanceof ProductsLatestAdapter);
		assertEquals(11, adapter(activity).getCount());
		ItemListView list = (ItemListView) activity.findViewById(R.id.listing);
		// Bringing row 10, the "more" row, on screen fetches the remaining two; the titles then
		// run newest first, Toy 12 down to Toy 1.
		list.setSelection(10);
		assertEquals("Toy 12,Toy 11,Toy 10,Toy 9,Toy 8,Toy 7,Toy 6,Toy 5,Toy 4,Toy 3,Toy 2,Toy 1", titles(activity));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Toy 12", ((TextView) first.findViewById(R.id.item_cell_title_text_view)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_cell_title_image_view).getVisibility());
	}

	@Test
	public void productsByCategoryListOnlyThatCategory() throws Exception {
		MarketPlaceActivity activity = open();
		// Newest first: Blocks (20240312) before Speaker (20240310).
		assertEquals("Blocks,Speaker", titles(activity));

		chooseCategory(activity, "Electronics & Electrical Appliances");
		assertTrue(adapter(activity) instanceof ProductByCategoryAdapter);
		assertEquals("Speaker", titles(activity));

		// A category with no records gives no rows and no "more" row, so the count is 0.
		chooseCategory(activity, "Footwear");
		assertEquals("", titles(activity));
		assertEquals(0, adapter(activity).getCount());
	}

	@Test
	public void servicesLatestAndByCategory() throws Exception {
		MarketPlaceActivity activity = open();
		// Services list newest first: Toy testing (20240302) before Air freight (20240301).
		activity.findViewById(R.id.marketplace_services).performClick();
		assertTrue(adapter(activity) instanceof ServicesLatestAdapter);
		assertEquals("Toy testing,Air freight", titles(activity));

		chooseCategory(activity, "Logistics & Transport Services");
		assertTrue(adapter(activity) instanceof ServicesByCategoryAdapter);
		assertEquals("Air freight", titles(activity));

		// Going back to "latest" while on services shows all services again, not products.
		activity.findViewById(R.id.marketplace_latest).performClick();
		assertEquals("Toy testing,Air freight", titles(activity));
	}

	@Test
	public void tappingARowOpensItsDetailsWithTheWholeList() throws Exception {
		MarketPlaceActivity activity = open();
		// Called only to wait until loading ends.
		titles(activity);
		ItemListView list = (ItemListView) activity.findViewById(R.id.listing);
		// Row 1 is Speaker (P1), since Blocks is newer; the Intent carries position 1 and the
		// whole list, so entry 1 holds P1's url.
		list.getAdapter().getView(1, null, list).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(ProductDetailsActivity.CURRENT_ITEM, -1));
		JSONArray items = new JSONArray(intent.getStringExtra(ProductDetailsActivity.DATA_SOURCES));
		assertEquals("http://cms.example/item/P1", items.getJSONObject(1).getString("url"));
	}
}
