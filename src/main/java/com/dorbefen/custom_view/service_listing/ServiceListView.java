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

/**
 * Services landing view with two tabs that push their own views. A two-column list of services
 * sits below. All texts and the list are rebuilt when the language changes.
 */
public class ServiceListView extends NavigationRelativeLayout
implements Settings.LanguageChangeListener {
	
	private FilterButton mButton1;
	private FilterButton mButton2;
	private FilterButton mButton3;
	private TopWhiteBar mTopWhiteBar;
	private ImageView mButtonPartition2;
	private ImageView mButtonPartition3;
	private ItemListView mItemListView;

	public ServiceListView(NavigationBaseActivity activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.servicelist, this);
		mButton1 = (FilterButton) findViewById(R.id.video_btn1);
		mButton2 = (FilterButton) findViewById(R.id.video_btn2);
		mButton3 = (FilterButton) findViewById(R.id.video_btn3);
		mTopWhiteBar = (TopWhiteBar) findViewById(R.id.topbar);
		mButtonPartition2 = (ImageView) findViewById(R.id.video_btn2_partition);
		mButtonPartition3 = (ImageView) findViewById(R.id.video_btn3_partition);
		mItemListView = (ItemListView) findViewById(R.id.listing);

		mButton1.setOnClickListener(mAboutDORBEFENClickListener);
		mButton2.setOnClickListener(mGlobalNetworkClickListener);
		mTopWhiteBar.setBackBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				AnalyticsApplication.gaSendScreenName("MORE-Button");
			}
		});
		// Run once here so the initial texts and adapter match the current language.
		languageChanged();
	}

	@Override
	public void languageChanged() {
		mButton1.setText(R.string.about_dorbefen);
		mButton2.setText(R.string.global_network);
		mTopWhiteBar.setTitle(R.string.dorbefen_services);
		// A new adapter each time, because the adapter fetches service details in the language
		// current at its construction.
		mItemListView.setAdapter(new ServicesListingAdapter(getNavigationBaseActivity()));
		mButton1.selectTab(false);
		mButton2.selectTab(false);
		mButton2.setVisibility(View.VISIBLE);
		mButtonPartition2.setVisibility(View.VISIBLE);
		// Only two tabs are used, so the third and its partition stay hidden.
		mButton3.setVisibility(View.GONE);
		mButtonPartition3.setVisibility(View.GONE);

	}

	private OnClickListener mAboutDORBEFENClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticLogger.gaServiceAbout();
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
		// Clears the activity's screen name before reporting this view's own.
		getNavigationBaseActivity().screenName = "";
		AnalyticsApplication.gaSendScreenName("MORE-TDCServices");
		super.viewWillAppear();
	}
}
