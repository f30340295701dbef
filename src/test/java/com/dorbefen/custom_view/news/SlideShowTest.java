/*
 * Drives the slide show from an article. tap opens article "a1" through the inherited open and
 * hands a URL to the web view's client, as if the user followed a link. It then checks that the
 * next started activity is the slide show and builds that activity from the captured intent. The
 * tests read the pager position and the labels through text, which treats a hidden view as null.
 * page finds a pager child by the position stored in its tag.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.brivotia.R;
import com.dorbefen.common_view.slide_show.ImageViewPager;
import com.dorbefen.custom_view.slide_show.PhoneSlideShowActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlideShowTest extends ArticleAppTest {

	/** Taps a link in the article and opens the slide show it starts. */
	private static PhoneSlideShowActivity tap(String url) throws Exception {
		ResearchArticleActivity article = open("a1");
		WebView web = (WebView) article.findViewById(R.id.web_view);
		// The assertion requires the client to claim the URL instead of letting the web view load
		// it; the slide show intent is then read from the activities the article started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Intent intent = shadowOf(article).getNextStartedActivity();
		assertEquals(PhoneSlideShowActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the captured intent, so
		// its views exist before the tests read them.
		return Robolectric.buildActivity(PhoneSlideShowActivity.class, intent).setup().get();
	}

	private static String text(PhoneSlideShowActivity show, int id) {
		TextView view = (TextView) show.findViewById(id);
		// Returning null for a view that is not VISIBLE lets a test tell a hidden title apart from
		// an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** The pager's page at that position. */
	private static ImageView page(ImageViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Children are matched by the position stored under the R.id.image_pager tag key,
			// since a child's index need not equal its page position; a missing tag simply fails
			// the equals check.
			if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag(R.id.image_pager))) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void albumLinkOpensTheAlbumAtThatImageAndPagingShowsEachTitleAndCaption() throws Exception {
		final PhoneSlideShowActivity show = tap("album://showPic/1");
		assertEquals(3, ((ArrayList<?>) show.getIntent().getSerializableExtra("ALBUM_IMAGES")).size());
		final ImageViewPager pager = (ImageViewPager) show.findViewById(R.id.image_pager);
		assertTrue(show.findViewById(R.id.page_indicator) instanceof CirclePageIndicator);
		assertNotEquals(0, Color.alpha(((CirclePageIndicator) show.findViewById(R.id.page_indicator)).getPageColor())); // other pages' dots show
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Ship", text(show, R.id.image_title_text_view));
		assertEquals("A ship", text(show, R.id.image_caption_text_view));
		// Waits until the page at position 1 exists and its image has loaded, so paging starts
		// from a fully shown page.
		waitFor(() -> page(pager, 1) != null && page(pager, 1).getDrawable() != null);

		// At position 2 the image has no title, so the title view is hidden and text returns null,
		// while its caption still shows.
		pager.setCurrentItem(2);
		assertEquals(null, text(show, R.id.image_title_text_view));
		assertEquals("Cranes", text(show, R.id.image_caption_text_view));
	}

	@Test
	public void enlargeableImageInTheTextOpensItsEnlargedImage() throws Exception {
		PhoneSlideShowActivity show = tap("http://web.example/images/big1.png");
		// The index travels as the string "1", yet the pager opens at position 0.
		assertEquals("1", show.getIntent().getStringExtra("IMAGE_INDEX"));
		assertEquals(0, ((ImageViewPager) show.findViewById(R.id.image_pager)).getCurrentItem());
		assertEquals(null, text(show, R.id.image_title_text_view));
		assertEquals("Big chart", text(show, R.id.image_caption_text_view));
	}
}
