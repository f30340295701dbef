/*
 * Builds the services menu page: an inflated layout with a white top bar, a row of filter buttons,
 * and a list of service tiles backed by ServicesListingAdapter. The first two buttons push the
 * about page and the global-network page onto the hosting NavigationBaseActivity. The top bar's
 * back button calls goBack. Language changes arrive through languageChanged, which the constructor
 * also calls once to set the first texts and adapter.
 */
package com.dorbefen.custom_view.service_listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.FilterButton;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.global_network.GlobalNetworkView;
import com.dorbefen.custom_view.others.AboutDORBEFENView;
import com.dorbefen.custom_view.others.TopWhiteBar;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.AnalyticsApplication;

public class ServiceListView extends NavigationRelativeLayout
implements Settings.LanguageChangeListener {
	
	private FilterButton mAboutDORBEFENButton;
	private FilterButton mGlobalNetworkButton;
	private FilterButton mThirdButton;
	private TopWhiteBar mTopWhiteBar;
	private ImageView mGlobalNetworkButtonPartition;
	private ImageView mThirdButtonPartition;
	private ItemListView mItemListView;

	public ServiceListView(NavigationBaseActivity activity) {
		super(activity);

		// The layout is inflated with this view as parent, so the findViewById lookups below find
		// this view's own children.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.servicelist, this);
		mAboutDORBEFENButton = (FilterButton) findViewById(R.id.video_btn1);
		mGlobalNetworkButton = (FilterButton) findViewById(R.id.video_btn2);
		mThirdButton = (FilterButton) findViewById(R.id.video_btn3);
		mTopWhiteBar = (TopWhiteBar) findViewById(R.id.topbar);
		mGlobalNetworkButtonPartition = (ImageView) findViewById(R.id.video_btn2_partition);
		mThirdButtonPartition = (ImageView) findViewById(R.id.video_btn3_partition);
		mItemListView = (ItemListView) findViewById(R.id.listing);

		// The third button gets no click listener here; languageChanged keeps it hidden.
		mAboutDORBEFENButton.setOnClickListener(mAboutDORBEFENClickListener);
		mGlobalNetworkButton.setOnClickListener(mGlobalNetworkClickListener);
		mTopWhiteBar.setBackBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				// The screen name is sent after goBack returns.
				AnalyticsApplication.gaSendScreenName("MORE-Button");
			}
		});
		languageChanged();
	}

	@Override
	public void languageChanged() {
		mAboutDORBEFENButton.setText(R.string.about_dorbefen);
		mGlobalNetworkButton.setText(R.string.global_network);
		mTopWhiteBar.setTitle(R.string.dorbefen_services);
		mItemListView.setAdapter(new ServicesListingAdapter(getNavigationBaseActivity()));
		mAboutDORBEFENButton.selectTab(false);
		mGlobalNetworkButton.selectTab(false);
		mGlobalNetworkButton.setVisibility(View.VISIBLE);
		mGlobalNetworkButtonPartition.setVisibility(View.VISIBLE);
		mThirdButton.setVisibility(View.GONE);
		mThirdButtonPartition.setVisibility(View.GONE);

	}

	private OnClickListener mAboutDORBEFENClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticLogger.gaServiceAbout();
			// Each tap creates a new page instance and pushes it onto the activity.
			getNavigationBaseActivity().pushView(new AboutDORBEFENView(getNavigationBaseActivity()));
		}
	};

	private OnClickListener mGlobalNetworkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticLogger.gaServiceGlobalNetwork();
			getNavigationBaseActivity().pushView(new GlobalNetworkView(getNavigationBaseActivity()));
		}
	};
	
	@Override
	public void viewWillAppear(){
		// Clears the activity's screen name and sends this page's own before the base class's
		// appearance handling runs.
		getNavigationBaseActivity().screenName = "";
		AnalyticsApplication.gaSendScreenName("MORE-TDCServices");
		super.viewWillAppear();
	}
}
