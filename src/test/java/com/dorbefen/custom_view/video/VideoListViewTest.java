/*
 * Robolectric tests of the video screen: each writes a canned "videos" list, starts VideoActivity
 * and polls with waitFor until the ItemListView's adapter has loaded. They then check the paired
 * rows and their type icons, the next range loaded from the last position, and the industry and
 * region filters that put another adapter in place.
 */
package com.dorbefen.custom_view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.ItemListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoListViewTest extends AppTest {

	/**
	 * Builds one single-quoted JSON entry in which n fills the id, title, abstract and media
	 * names; video(3, "P", "3", "AS") gives id V3, title Video 3, industries [3] and regions
	 * ['AS'].
	 */
	static String video(int n, String type, String industry, String region) {
		return String.format("{'id':'V%d','lang':'en','type':'%s','medialang':'en','date':'2024-01-%02d','title':'Video %d',"
				+ "'abstract':'About %d','stream':'http://portal.example/media/V%d.mp4','thumbnail':'http://portal.example/images/V%d.png',"
				+ "'industries':[%s],'regions':['%s']}", n, type, n, n, n, n, n, industry, region);
	}

	@Test
	public void latestListsTwoPerRowAndTheMoreRowLoadsTheNextRange() throws Exception {
		StringBuilder videos = new StringBuilder("[");
		// Even n are podcasts (P) and odd n are webcasts (W), all in industry 1 and region AS.
		for (int n = 1; n <= 12; n++) {
			videos.append(n > 1 ? "," : "").append(video(n, n % 2 == 0 ? "P" : "W", "1", "AS"));
		}
		write("videos", videos + "]");
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		final ItemListView list = (ItemListView) activity.findViewById(R.id.listing);
		final VideoLatestAdapter adapter = (VideoLatestAdapter) list.getAdapter();
		// Only 10 of the 12 entries are expected at first.
		waitFor(() -> adapter.getDataSourceSize() == 10 && list.getChildCount() > 0);

		// The first row holds the two highest numbers, 12 then 11; 12 is even, so it shows the
		// podcast icon, and 11 shows the webcast one.
		View row = list.getChildAt(0);
		assertEquals("Video 12", ((TextView) row.findViewById(R.id.title1)).getText().toString());
		assertEquals("Video 11", ((TextView) row.findViewById(R.id.title2)).getText().toString());
		assertEquals(R.drawable.icon_media_podcast, shadowOf(((ImageView) row.findViewById(R.id.icon_image1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_media_webcast, shadowOf(((ImageView) row.findViewById(R.id.icon_image2)).getDrawable()).getCreatedFromResId());

		// The test relies on selecting the last position to fetch the remaining two entries.
		list.setSelection(adapter.getCount() - 1);
		waitFor(() -> adapter.getDataSourceSize() >= 12);
		assertEquals(12, adapter.getDataSourceSize());
		assertEquals(6, adapter.getCount());
		assertEquals("Video 1", adapter.getDataSourceJsonArray().getJSONObject(11).getString("contenttitle"));
	}

	/** Taps a filter button, picks a row of its chooser and waits for the list it gives. */
	VideoLatestAdapter pick(int button, int row, final int expected) throws Exception {
		// V1 and V4 are in industry 1 and V2 and V3 in industry 3; V1 and V3 are in region AS and
		// V2 and V4 in EU.
		write("videos", "[" + video(1, "W", "1", "AS") + "," + video(2, "W", "3", "EU") + "," + video(3, "P", "3", "AS") + ","
				+ video(4, "W", "1", "EU") + "]");
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		final ItemListView list = (ItemListView) activity.findViewById(R.id.listing);
		waitFor(() -> ((VideoLatestAdapter) list.getAdapter()).getDataSourceSize() == 4);

		activity.findViewById(button).performClick();
		final ListView chooser = (ListView) activity.findViewById(R.id.list_view);
		waitFor(() -> chooser.getChildCount() > row);
		chooser.performItemClick(chooser.getChildAt(row), row, row);
		// Picking keeps the same list view and turns the button text white; only the adapter
		// changes.
		assertSame(list, activity.findViewById(R.id.listing));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(button).findViewById(R.id.btn_text)).getCurrentTextColor());
		final VideoLatestAdapter adapter = (VideoLatestAdapter) list.getAdapter();
		// Rows round up, so 2 entries make (2 + 1) / 2 = 1 row.
		waitFor(() -> adapter.getDataSourceSize() == expected && adapter.getCount() == (expected + 1) / 2);
		return adapter;
	}

	@Test
	public void byIndustryListsThePickedIndustry() throws Exception {
		VideoLatestAdapter adapter = pick(R.id.video_btn2, 2, 2);
		assertTrue(adapter instanceof VideoByIndustriesAdapter);
		// Chooser row 2 yields industry 3, with the higher number first.
		assertEquals("V3", adapter.getDataSourceJsonArray().getJSONObject(0).getString("id"));
		assertEquals("V2", adapter.getDataSourceJsonArray().getJSONObject(1).getString("id"));
	}

	@Test
	public void byRegionListsThePickedRegion() throws Exception {
		VideoLatestAdapter adapter = pick(R.id.video_btn3, 1, 2);
		assertTrue(adapter instanceof VideoByRegionsAdapter);
		// Chooser row 1 yields region EU.
		assertEquals("V4", adapter.getDataSourceJsonArray().getJSONObject(0).getString("id"));
		assertEquals("V2", adapter.getDataSourceJsonArray().getJSONObject(1).getString("id"));
	}
}
