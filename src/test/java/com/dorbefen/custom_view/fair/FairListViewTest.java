/*
 * Robolectric tests for the fair screen: each test writes fair records under "fairs" with the base
 * class's write, starts FairActivity and polls with waitFor until the "listing" ItemListView shows
 * what is expected. The first test switches between the upcoming, world-wide and HK tabs, checks
 * each tab's single row and its date text, then taps the row and checks the details Intent. The
 * second puts seven world-wide fairs behind one tab and waits until the adapter holds all seven,
 * fetched page by page through the "more" row.
 */
package com.dorbefen.custom_view.fair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.custom_view.ItemListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FairListViewTest extends AppTest {

	/** A fair record of that type, in the far future. */
	static String fair(String type, String title, String from, String to) {
		// Builds a single-quoted JSON object; the url and image paths come from the title, e.g.
		// "Food Expo" gives ".../fairs/Food-Expo" and ".../images/Food_Expo.png", which the first
		// test checks in the details Intent.
		return "{'type':'" + type + "','title':'" + title + "','date_from':'" + from + "','date_to':'" + to
				+ "','url':'http://cms.example/fairs/" + title.replace(' ', '-') + "','thumbnail_image_url':'http://cms.example/images/"
				+ title.replace(' ', '_') + ".png'}";
	}

	/** The text of the list's first row once it shows a fair ("" before). */
	static String firstRow(ItemListView list) {
		// Yields "" when the list has no rows yet or the first row has no title view, so waitFor
		// conditions can poll safely before loading ends.
		TextView text = list.getChildCount() == 0 ? null : (TextView) list.getChildAt(0).findViewById(R.id.item_cell_title_text_view);
		return text == null ? "" : text.getText().toString();
	}

	@Test
	public void eachListTabShowsItsFairsWithDatesAndOpensDetails() throws Exception {
		// One fair per type, so each tab should list exactly one row and a wrong filter shows up
		// as a second row or the wrong title.
		write("fairs", "[" + fair("upcoming_fair", "Toy Fair", "2099-01-08", "2099-01-11") + ","
				+ fair("ww_fair", "Milan Mission", "2099-03-30", "2099-04-02") + ","
				+ fair("hk_fair", "Food Expo", "2099-05-05", "2099-05-05") + "]");
		FairActivity activity = Robolectric.buildActivity(FairActivity.class).setup().get();
		final ItemListView list = (ItemListView) activity.findViewById(R.id.listing);

		waitFor(() -> list.getChildCount() == 1 && !firstRow(list).isEmpty());
		// Date range formats: same month gives "8 - 11 Jan 2099", months that differ give "30 Mar
		// - 02 Apr 2099", and equal from and to dates collapse to one date, "5 May 2099".
		assertEquals("Toy Fair\n8 - 11 Jan 2099", firstRow(list));

		activity.findViewById(R.id.fairs_world_wide).performClick();
		waitFor(() -> list.getChildCount() == 1 && firstRow(list).startsWith("Milan"));
		assertEquals("Milan Mission\n30 Mar - 02 Apr 2099", firstRow(list));

		activity.findViewById(R.id.fairs_hk_events).performClick();
		waitFor(() -> list.getChildCount() == 1 && firstRow(list).startsWith("Food"));
		assertEquals("Food Expo\n5 May 2099", firstRow(list));
		// The thumbnail image view must be shown for a fair that has a thumbnail_image_url.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_cell_title_image_view).getVisibility());

		// Tapping the row starts FairDetailsActivity with its position in "CurrentItem" and the
		// list's records as a JSON string in "DataSources".
		list.getChildAt(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FairDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("CurrentItem", -1));
		assertEquals("http://cms.example/fairs/Food-Expo",
				new JSONArray(started.getStringExtra("DataSources")).getJSONObject(0).getString("url"));
	}

	@Test
	public void moreRowFetchesTheNextPagesUpToTheLast() throws Exception {
		StringBuilder fairs = new StringBuilder("[");
		// Seven world-wide fairs dated 2099-02-01 to 2099-02-07, more than the five rows of the
		// first page.
		for (int i = 1; i <= 7; i++) {
			fairs.append(i > 1 ? "," : "").append(fair("ww_fair", "Fair " + i, "2099-02-0" + i, "2099-02-0" + i));
		}
		write("fairs", fairs.append("]").toString());
		FairActivity activity = Robolectric.buildActivity(FairActivity.class).setup().get();
		activity.findViewById(R.id.fairs_world_wide).performClick();
		final ItemListView list = (ItemListView) activity.findViewById(R.id.listing);
		final ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();

		// the "more" row below the first five rows is on screen: drawing it fetches page 2
		waitFor(() -> adapter.getDataSourceSize() == 7);
		// Seven rows for seven records means no "more" row is left once the last page is in.
		assertEquals(7, adapter.getCount());
		JSONArray rows = adapter.getDataSourceJsonArray();
		// Pages are appended in the order the records were written, Fair 1 to Fair 7.
		for (int i = 0; i < 7; i++) {
			assertEquals("Fair " + (i + 1), rows.getJSONObject(i).getString("title"));
		}
	}
}
