/*
 * Checks the launcher: that the application object is the analytics application, that the tab bar
 * has five labelled buttons, and that clicking each button selects the tab at its index, which
 * maps to the expected activity class.
 */
package com.dorbefen.brivotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorbefen.AppTest;
import com.dorbefen.custom_view.fair.FairActivity;
import com.dorbefen.custom_view.marketplace.MarketPlaceActivity;
import com.dorbefen.custom_view.news.NewsActivity;
import com.dorbefen.custom_view.others.MoreActivity;
import com.dorbefen.custom_view.video.VideoActivity;
import com.dorbefen.utils.AnalyticsApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BrivoTiaActivityTest extends AppTest {

	@Test
	public void launchesWithFiveTabsAndEachTapSelectsItsActivity() {
		BrivoTiaActivity activity = Robolectric.buildActivity(BrivoTiaActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
		assertEquals("UA-00000000-1", AnalyticsApplication.getDefaultTracker().getTrackingId());

		RadioGroup bar = (RadioGroup) activity.findViewById(R.id.tab_bar);
		assertEquals(5, bar.getChildCount());
		String[] labels = { "News", "Marketplace", "Fairs", "Video", "More" };
		Class<?>[] screens = { NewsActivity.class, MarketPlaceActivity.class, FairActivity.class, VideoActivity.class,
				MoreActivity.class };
		// Tabs are clicked from last to first so that every click moves the check away from news,
		// which is already checked at launch. Clicking news first would not change the checked
		// button, so it would not exercise the listener.
		for (int i = 4; i >= 0; i--) {
			RadioButton tab = (RadioButton) bar.getChildAt(i);
			assertEquals(labels[i], tab.getText().toString());
			tab.performClick();
			assertTrue(tab.isChecked());
			assertEquals(i, activity.getTabHost().getCurrentTab());
			// getTabIntent is called with the current tab index, which ties the TabHost selection
			// to its TAB_ACTIVITIES entry.
			assertEquals(screens[i].getName(), activity.getTabIntent(activity.getTabHost().getCurrentTab())
					.getComponent().getClassName());
		}
	}
}
