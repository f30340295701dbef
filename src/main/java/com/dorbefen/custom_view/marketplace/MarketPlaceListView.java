/*
 * Marketplace listing screen with two tabs (products, services) and two filters (latest, by
 * category). Together these choose which adapter feeds the shared ItemListView. mCurrentTab
 * records the chosen tab, and the filter handlers read it to choose between the product and
 * service adapters. The category filter pushes a CategoryChooserView. Picking a row there installs
 * a by-category adapter for that row and pops back. languageChanged resets the labels and returns
 * the screen to products plus latest; the constructor calls it to set the initial state.
 */
package com.dorbefen.custom_view.marketplace;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.CategoryAdapter;
import com.dorbefen.custom_view.CategoryChooserView;
import com.dorbefen.custom_view.FilterButton;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.TopTabButton;
import com.dorbefen.brivotia.R;

public class MarketPlaceListView extends NavigationRelativeLayout implements
		Settings.LanguageChangeListener {

	private final static int PRODUCTS_INDEX = 0;
	private final static int SERVICES_INDEX = 1;
	/**
	 * Holds PRODUCTS_INDEX or SERVICES_INDEX. Its default of 0 already equals PRODUCTS_INDEX
	 * before languageChanged sets it explicitly.
	 */
	private int mCurrentTab;

	private TopTabButton mProductsTabButton;
	private TopTabButton mServicesTabButton;
	private FilterButton mLatestButton;
	private FilterButton mCategoriesButton;
	private ItemListView mItemListView;

	public MarketPlaceListView(NavigationBaseActivity activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.marketplace, this);

		mProductsTabButton = (TopTabButton) findViewById(R.id.marketplace_products);
		mServicesTabButton = (TopTabButton) findViewById(R.id.marketplace_services);
		mLatestButton = (FilterButton) findViewById(R.id.marketplace_latest);
		mCategoriesButton = (FilterButton) findViewById(R.id.marketplace_category);

		mItemListView = (ItemListView) findViewById(R.id.listing);
		mProductsTabButton.setOnClickListener(mProductsClickListener);
		mServicesTabButton.setOnClickListener(mServicesClickListener);
		mLatestButton.setOnClickListener(mLatestClickListener);
		mCategoriesButton.setOnClickListener(mCategoriesClickListener);

		// The labels, selected tab and first adapter come from here rather than being set
		// separately, so construction and a language change end in the same state.
		languageChanged();
	}

	private OnClickListener mProductsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the tab that is already active does nothing, so the list is not reloaded.
			// Switching tabs always resets the filter to latest.
			if (mCurrentTab != PRODUCTS_INDEX) {
				mItemListView
						.setAdapter(new ProductsLatestAdapter(
								getLocalizedContext()));
				mProductsTabButton.selectTab(true);
				mServicesTabButton.selectTab(false);
				mCurrentTab = PRODUCTS_INDEX;
				mLatestButton.selectTab(true);
				mCategoriesButton.selectTab(false);
			}
		}
	};

	private OnClickListener mServicesClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
                Log.d("NewsListView", "sdfsdf");
			if (mCurrentTab != SERVICES_INDEX) {
				mItemListView
						.setAdapter(new ServicesLatestAdapter(
								getLocalizedContext()));
				mProductsTabButton.selectTab(false);
				mServicesTabButton.selectTab(true);
				mCurrentTab = SERVICES_INDEX;
				mLatestButton.selectTab(true);
				mCategoriesButton.selectTab(false);
			}
		}
	};

	@Override
	public void languageChanged() {
		mProductsTabButton.setText(R.string.iphone_product);
		mServicesTabButton.setText(R.string.iphone_services);
		mLatestButton.setText(R.string.latest);
		mCategoriesButton.setText(R.string.by_category);

		// Whatever tab or filter was active, a language change drops it and reloads
		// products/latest.
		mProductsTabButton.selectTab(true);
		mServicesTabButton.selectTab(false);
		mCurrentTab = PRODUCTS_INDEX;

		mItemListView.setAdapter(new ProductsLatestAdapter(
				getNavigationBaseActivity()));

		mLatestButton.selectTab(true);
		mCategoriesButton.selectTab(false);
	}

	private OnClickListener mLatestClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any tab value other than PRODUCTS_INDEX is treated as services.
			if (mCurrentTab == PRODUCTS_INDEX) {
				mItemListView
						.setAdapter(new ProductsLatestAdapter(
								getLocalizedContext()));
			} else {
				mItemListView
						.setAdapter(new ServicesLatestAdapter(
								getLocalizedContext()));
			}
			mLatestButton.selectTab(true);
			mCategoriesButton.selectTab(false);
		}
	};

	private AdapterView.OnItemClickListener mCategoriesItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The chooser row position becomes the category index. For products it indexes
			// ProductByCategoryAdapter.CATEGORY_STRING_CODE_ARRAY, so row 0 requests code "APA".
			// The chooser's row order must therefore match that array.
			if (mCurrentTab == PRODUCTS_INDEX) {
				mItemListView.setAdapter(new ProductByCategoryAdapter(
						getLocalizedContext(), position));
			} else {
				mItemListView.setAdapter(new ServicesByCategoryAdapter(
						getLocalizedContext(), position));
			}
			
			// This pops the chooser that mCategoriesClickListener pushed, returning to this list
			// with the new adapter already in place.
			goBack();
			
			
			mLatestButton.selectTab(false);
			mCategoriesButton.selectTab(true);
		}
	};


	private OnClickListener mCategoriesClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CategoryAdapter adapter;
			// The product chooser shows the string array resource that ProductByCategoryAdapter
			// exposes, so the labels come from the same class as the codes. Services use their own
			// array resource.
			if (mCurrentTab == PRODUCTS_INDEX) {
				adapter = new CategoryAdapter(getLocalizedContext(),
						ProductByCategoryAdapter.CATEGORY_STRING_ARRAY);
			} else {
				adapter = new CategoryAdapter(getLocalizedContext(),
						R.array.services_catergory_array);
			}
			// The chooser is given mCategoriesItemClickListener, so the row picked there comes
			// back to this view.
			CategoryChooserView chooserView = new CategoryChooserView(
					getNavigationBaseActivity(), adapter,
					mCategoriesItemClickListener,
					R.string.by_category);
			getNavigationBaseActivity().pushView(chooserView);
		}
	};

}
