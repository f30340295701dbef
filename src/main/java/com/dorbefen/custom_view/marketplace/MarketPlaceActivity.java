/*
 * Hosts the marketplace navigation stack, pushing a MarketPlaceListView as the first screen once
 * the base onCreate has finished.
 */
package com.dorbefen.custom_view.marketplace;

import android.os.Bundle;

import com.dorbefen.custom_view.NavigationBaseActivity;

public class MarketPlaceActivity extends NavigationBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushView(new MarketPlaceListView(this));
	}

}
