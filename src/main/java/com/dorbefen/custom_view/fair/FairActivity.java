/*
 * Activity whose only added startup step is pushing a FairListView as the first view of its
 * navigation stack.
 */
package com.dorbefen.custom_view.fair;

import android.os.Bundle;

import com.dorbefen.custom_view.NavigationBaseActivity;

public class FairActivity extends NavigationBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pushView(new FairListView(this));
	}
}
