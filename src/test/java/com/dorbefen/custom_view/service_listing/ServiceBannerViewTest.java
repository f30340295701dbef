/*
 * Checks the promotion banner on the service details screen, built from a service item with three
 * images passed in the intent. One test covers its height on a wide screen. The other covers its
 * rotation: the selected image advances and its dot turns grey while the other dots stay orange.
 */
package com.dorbefen.custom_view.service_listing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class ServiceBannerViewTest extends AppTest {

	/** The details of the exhibitions service, whose banner has three images. */
	private static ServiceDetailsActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class);
		// Single quotes are swapped for double ones so the extra is standard JSON; text holds a
		// string resource id as a number.
		intent.putExtra(ServiceDetailsActivity.CURRENT_ITEM, ("{'key':'1_en','link':'http://m.example/services/1.html',"
				+ "'description':'Fairs','text':" + R.string.international_exhibitions___conferences + ",'images':{'image':["
				+ "'http://cms.example/images/a.png','http://cms.example/images/b.png','http://cms.example/images/c.png']}}")
				.replace('\'', '"'));
		return Robolectric.buildActivity(ServiceDetailsActivity.class, intent).setup().get();
	}

	@Test
	@Config(qualifiers = "w1000dp-h1600dp-port")
	public void onAWideScreenTheBannerKeepsTheHeightOf700PixelsWidth() throws Exception {
		ServiceDetailsActivity details = open();
		final Gallery gallery = (Gallery) details.findViewById(R.id.promotion_banner_gallery_view);
		waitFor(() -> gallery.getChildCount() > 0 && gallery.getChildAt(0).getLayoutParams().height > 0);
		// The expected height is 700 divided by 1.4291666666666667, truncated: about 489.8, so
		// 489.
		assertEquals((int) (700 / 1.4291666666666667), gallery.getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void bannerShowsADotPerImageAndRotatesToTheNextImage() throws Exception {
		ServiceDetailsActivity details = open();
		final LinearLayout dots = (LinearLayout) details.findViewById(R.id.promotion_banner_dot_container);
		final Gallery gallery = (Gallery) details.findViewById(R.id.promotion_banner_gallery_view);
		waitFor(() -> dots.getChildCount() == 3);

		// Two rotations are watched, and each must advance by one modulo three, so from item 2 the
		// next is 0.
		for (int rotation = 0; rotation < 2; rotation++) {
			final int shown = (int) gallery.getSelectedItemId();
			waitFor(() -> gallery.getSelectedItemId() != shown);
			final int next = (int) gallery.getSelectedItemId();
			assertEquals((shown + 1) % 3, next);
			// The dots can update after the selection does, so the selected dot's grey drawable is
			// awaited before all three dots are checked.
			waitFor(() -> shadowOf(((ImageView) dots.getChildAt(next)).getDrawable()).getCreatedFromResId() == R.drawable.grey_dot);
			for (int i = 0; i < 3; i++) {
				assertEquals(i == next ? R.drawable.grey_dot : R.drawable.orange_dot,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
			}
		}
	}
}
