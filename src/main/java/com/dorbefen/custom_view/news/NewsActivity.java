/*
 * Sets the screen name after base setup and pushes a NewsListView as the first view.
 */
package com.dorbefen.custom_view.news;

import android.os.Bundle;

import com.dorbefen.custom_view.NavigationBaseActivity;

public class NewsActivity extends NavigationBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = "RE-Top50" ;
		pushView(new NewsListView(this));
	}

}
