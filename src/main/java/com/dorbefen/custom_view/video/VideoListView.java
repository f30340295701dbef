/*
 * Builds the multimedia screen: it inflates the video list layout, wires three filter tabs and
 * swaps the adapter of one shared item list. The first tab shows the latest videos directly. The
 * second and third tabs push a category chooser, and a pick there builds an industry or region
 * adapter, pops the chooser and marks the matching tab. languageChanged relabels the screen and
 * resets it to the latest list; the constructor calls it last, so the screen opens on that list.
 * Tab highlight has no stored state and is set by calling selectTab on all three buttons each
 * time.
 */
package com.dorbefen.custom_view.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.CategoryAdapter;
import com.dorbefen.custom_view.CategoryChooserView;
import com.dorbefen.custom_view.FilterButton;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;

public class VideoListView extends NavigationRelativeLayout implements Settings.LanguageChangeListener {

	private FilterButton mButton1;
	private FilterButton mButton2;
	private FilterButton mButton3;
	private ImageView mButtonPartition2;
	private ImageView mButtonPartition3;
	
	private ItemListView mItemListView;
	

	/**
	 * Every view field must be looked up before languageChanged runs, because it dereferences the
	 * buttons, partitions and list.
	 */
	public VideoListView(final NavigationBaseActivity activity) {
		super(activity);
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.videolist, this);
		
		mButton1 = (FilterButton) this.findViewById(R.id.video_btn1);
		mButton2 = (FilterButton) this.findViewById(R.id.video_btn2);
		mButton3 = (FilterButton) this.findViewById(R.id.video_btn3);
		mButtonPartition2 = (ImageView) this.findViewById(R.id.video_btn2_partition);
		mButtonPartition3 = (ImageView) this.findViewById(R.id.video_btn3_partition);

		mItemListView = (ItemListView) this.findViewById(R.id.listing);
		
		// These helpers only attach click listeners; nothing loads until a tab is tapped, apart
		// from the languageChanged call below.
		mButton1Click(activity);
		mButton2Click(activity);
		mButton3Click(activity);
		
		languageChanged();
	}
	
	private void mButton1Click(final NavigationBaseActivity activity) {
		mButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The screen name is stored on the activity; category picks later clear it to an
				// empty string, and viewWillAppear sets it back.
				activity.screenName = "MULTI-Latest";
				AnalyticsApplication.gaSendScreenName(activity.screenName);
				

				mItemListView.setAdapter(new VideoLatestAdapter(getLocalizedContext()));
				mButton1.selectTab(true);
				mButton2.selectTab(false);
				mButton3.selectTab(false);
			}
		});
	}
	
	private void mButton2Click(final NavigationBaseActivity activity) {
		mButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.gaSendScreenName("MULTI-Industries");
				
				// The chooser shows names from this array, and the pick handler looks up the id at
				// the same position in a parallel id array.
				CategoryAdapter adapter = new CategoryAdapter(getLocalizedContext(), R.array.video_industry_name_array);
				CategoryChooserView chooserView = new CategoryChooserView(getNavigationBaseActivity(), adapter, mCategoriesItemClickListener, R.string.by_industries);
				getNavigationBaseActivity().pushView(chooserView);
			}
		});
	}
	
	private void mButton3Click(final NavigationBaseActivity activity) {
		mButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.gaSendScreenName("MULTI-Regions");
				
				CategoryAdapter adapter = new CategoryAdapter(getLocalizedContext(), R.array.video_region_name_array);
				CategoryChooserView chooserView = new CategoryChooserView(getNavigationBaseActivity(), adapter, mRegionsItemClickListener, R.string.by_regions);
				getNavigationBaseActivity().pushView(chooserView);
			}
		});
	}
	
	@Override
	public void languageChanged() {
		mButton1.setText(R.string.latest);
		mButton2.setText(R.string.by_industries);
		mButton3.setText(R.string.by_regions);

		((TextView) this.findViewById(R.id.title)).setText(R.string.multimedia);
		
		// Rebuilding the adapter here discards whatever category was shown, so a language change
		// always returns to the latest list with tab one highlighted.
		mItemListView.setAdapter(new VideoLatestAdapter(getNavigationBaseActivity()));
		mButton1.selectTab(true);
		mButton2.selectTab(false);
		mButton3.selectTab(false);

		// Buttons two and three and their partition images are made visible together, so each tab
		// keeps its separator.
		mButton2.setVisibility(View.VISIBLE);
		mButtonPartition2.setVisibility(View.VISIBLE);
		mButton3.setVisibility(View.VISIBLE);
		mButtonPartition3.setVisibility(View.VISIBLE);
	}
	
	private AdapterView.OnItemClickListener mCategoriesItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position indexes the industry id array, so it must match the name array
			// in order and length, or a wrong id or an index exception follows.
			final int[] IndustryIds = getNavigationBaseActivity().getResources().getIntArray(R.array.video_industry_id_array);
			
			VideoByIndustriesAdapter adapter = new VideoByIndustriesAdapter(getNavigationBaseActivity(), IndustryIds[position]);
			mItemListView.setAdapter(adapter);
			
			// The adapter is set before goBack pops the chooser, so the list already shows the new
			// category when it returns.
			goBack();
			mButton1.selectTab(false);
			mButton2.selectTab(true);
			mButton3.selectTab(false);
			getNavigationBaseActivity().screenName = "";
		}
	};
	
	private AdapterView.OnItemClickListener mRegionsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Region ids are read as strings, while industry ids are read as ints, matching the
			// two adapter constructors.
			final String[] regionIds = getNavigationBaseActivity().getResources().getStringArray(R.array.video_region_id_array);
			
			VideoByRegionsAdapter adapter = new VideoByRegionsAdapter(getNavigationBaseActivity(), regionIds[position]);
			mItemListView.setAdapter(adapter);
			
			goBack();
			mButton1.selectTab(false);
			mButton2.selectTab(false);
			mButton3.selectTab(true);
			getNavigationBaseActivity().screenName = "";
		}
	};
	
	@Override
	public void viewWillAppear() {
		// The name is set before the base method runs, so it is in place when that method
		// executes.
		getNavigationBaseActivity().screenName = "MULTI-Latest";
		super.viewWillAppear();
	}
}
