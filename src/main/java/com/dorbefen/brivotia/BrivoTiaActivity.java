/*
 * Builds the launcher screen: after setting the layout and starting the SSO helper, it adds one
 * TabHost tab for each entry of TAB_ACTIVITIES, then wires the tab_bar RadioGroup so that checking
 * a button selects the tab at the same index. TAB_BUTTONS and TAB_ACTIVITIES are parallel arrays,
 * so their orders must match.
 */
package com.dorbefen.brivotia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.custom_view.fair.FairActivity;
import com.dorbefen.custom_view.marketplace.MarketPlaceActivity;
import com.dorbefen.custom_view.news.NewsActivity;
import com.dorbefen.custom_view.others.MoreActivity;
import com.dorbefen.custom_view.video.VideoActivity;

/**
 * The launcher: the five tabs (news, marketplace, fairs, video, more), each hosting its
 * activity. The app's own tab bar (tab_bar) switches the hidden TabWidget's tabs.
 */
public class BrivoTiaActivity extends TabActivity {

	private static final int[] TAB_BUTTONS = { R.id.news_tab, R.id.market_tab, R.id.fair_tab, R.id.video_tab,
			R.id.more_tab };
	private static final Class<?>[] TAB_ACTIVITIES = { NewsActivity.class, MarketPlaceActivity.class,
			FairActivity.class, VideoActivity.class, MoreActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SsoLoginHelper.getInstance(this).init();

		final TabHost tabHost = getTabHost();
		for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
			// Each tab is tagged with its activity's simple name and gets an empty indicator,
			// because the visible labels come from the radio buttons rather than the TabWidget.
			tabHost.addTab(tabHost.newTabSpec(TAB_ACTIVITIES[i].getSimpleName()).setIndicator("")
					.setContent(getTabIntent(i)));
		}

		RadioGroup tabBar = (RadioGroup) findViewById(R.id.tab_bar);
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_BUTTONS.length; i++) {
					// An id that is not in TAB_BUTTONS, such as -1 when the group is cleared,
					// matches nothing and leaves the current tab unchanged.
					if (TAB_BUTTONS[i] == checkedId) {
						tabHost.setCurrentTab(i);
					}
				}
			}
		});
		// This check fires the listener above, which selects tab 0, so it must come after
		// setOnCheckedChangeListener for the bar and the TabHost to start on the same index.
		tabBar.check(R.id.news_tab);
	}

	/**
	 * The Intent that tab index hosts.
	 */
	public Intent getTabIntent(int index) {
		// The index must be between 0 and 4; any other value throws
		// ArrayIndexOutOfBoundsException.
		return new Intent(this, TAB_ACTIVITIES[index]);
	}
}
