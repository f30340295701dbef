/*
 * Shows a list of research articles, either as a ranked list (Top 50, Most Commented, Most Read)
 * or as keyword search results, each limited to one chosen research category. The constructor
 * inflates the layout, attaches every click listener and then calls languageChanged, which sets
 * the texts, selects Top 50, loads the first list and builds the category pull-down. mOrder,
 * mSectionIndex and mKeyword are the shared state, and a fresh adapter built from them is set on
 * the list after every user choice. A search can start from the search button's dialog or from the
 * search bar, and the search bar's back button returns to the Top 50 list.
 */
package com.dorbefen.custom_view.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.FilterButton;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.ResearchPullDownButton;
import com.dorbefen.custom_view.ResearchSearchBar;
import com.dorbefen.custom_view.ResearchTopTabButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;
import com.dorbefen.utils.ResearchListViewHelper;

public class NewsListView extends NavigationRelativeLayout implements Settings.LanguageChangeListener {

	private ResearchSearchBar mResearchSearchBar;
	private ResearchTopTabButton mChinaTradeTabButton;
	private FilterButton mTop50Button, mMostCommentedButton, mMostReadButton;
	private ItemListView mItemListView;
	private LinearLayout mFilterLayout, mPullDownLayout;
	private ImageView mSearchButton, mMILogo;
	private ResearchPullDownButton mResearchPullDownButton;
	
	/**
	 * Static, so all instances share it, and each constructor refills it with the seven category
	 * ids in order. Each slot holds its own index (slot 3 holds DEV_MARKET, which is 3), and the
	 * order decides the order of the pull-down buttons.
	 */
	private static int[] research_category_id_array = new int[7];

	/*
	 * Indexes of 4 different buttons
	 */
	private static final int TOP_50_BUTTON_INDEX = 0, MOST_COMMENTED_BUTTON_INDEX = 1, MOST_READ_BUTTON_INDEX = 2, CHINA_TRADE_INDEX = 1;
	private static final int MARKET_UPDATE_INDEX = 0;
	private static final int ECON_PICK = 0, CHINA_TRADE = 1, HK_ECON = 2, DEV_MARKET = 3, EMER_MARKET = 4, PRODUCT_INDUS = 5, SERVICE_INDUS = 6;

	/*
	 * The order of list title which shows on tabs 
	 */
	private int mCurrentTab, mOrder;
	private String mKeyword;
	/**
	 * Also passed as the id to getResearchCategoryTitle, so it serves both as the index given to
	 * ResearchListViewHelper and as a category id from 0 to 6.
	 */
	private int mSectionIndex;	// index for research category (when user choose from the pulldown)

	private EditText mSearchEditText;
	private AlertDialog mAlertDialog;

	public NewsListView(final NavigationBaseActivity activity) {
		super(activity);
		
		// The index of section that has been chosen, it is temporary as 
		// the section is switchable inside the view container
		mSectionIndex = MARKET_UPDATE_INDEX;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.research, this);

		mChinaTradeTabButton = (ResearchTopTabButton) findViewById(R.id.news_china_trade);
		mTop50Button = (FilterButton) findViewById(R.id.top_50);
		mMostCommentedButton = (FilterButton) findViewById(R.id.most_commented);
		mMostReadButton = (FilterButton) findViewById(R.id.most_read);
		mItemListView = (ItemListView) findViewById(R.id.listing);
		mFilterLayout = (LinearLayout) findViewById(R.id.filterbar);
		mPullDownLayout = (LinearLayout) findViewById(R.id.pull_down);

		mSearchButton = (ImageView) findViewById(R.id.search_btn);

		mMILogo = (ImageView) findViewById(R.id.mi_logo);

		mResearchSearchBar = (ResearchSearchBar) findViewById(R.id.searchbar);
		// The view starts in browse mode, with the filter bar shown and the search bar hidden.
		// updateTotalItemsCount swaps them once search results arrive.
		mResearchSearchBar.setVisibility(View.GONE);
		mFilterLayout.setVisibility(View.VISIBLE);

		mSearchBackClick(activity);

		mResearchSearchBar.setSearchEditTextOnEditorActionListener(mSearchEditTextOnEditorActionListener);

		mSearchClick(activity);

		// The function for the button which control the pull down layout
		mChinaTradeTabButton.setOnClickListener(mChinaTradeLatestClickListener);

		mTop50Click(activity);
		mMostCommentedClick(activity);
		mMostReadClick(activity);
		
		// Construct the research category array
		research_category_id_array[0] = ECON_PICK;
		research_category_id_array[1] = CHINA_TRADE;
		research_category_id_array[2] = HK_ECON;
		research_category_id_array[3] = DEV_MARKET;
		research_category_id_array[4] = EMER_MARKET;
		research_category_id_array[5] = PRODUCT_INDUS;
		research_category_id_array[6] = SERVICE_INDUS;
		
		mOrder = TOP_50_BUTTON_INDEX;
		
		// Must come after the views are found and the category array is filled, because it sets
		// the adapter and builds the pull-down buttons from that array.
		languageChanged();
	}

	private void mSearchClick(final NavigationBaseActivity activity) {
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Research", "search-click");
				// Each click builds a new EditText and dialog and stores them in fields, so the
				// inner listeners always read the latest ones.
				mSearchEditText = new EditText(v.getContext());
				mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				mSearchEditText.setSingleLine(true);
				mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							activity.screenName = "RE-Search";
							AnalyticsApplication.gaSendScreenName(activity.screenName);
							mKeyword = mSearchEditText.getText().toString();
							mItemListView.setAdapter(getSearchAdapter());
							// An IME search action does not close the dialog by itself, so it is
							// dismissed here. The positive button below relies on AlertDialog
							// closing the dialog when a button is pressed.
							mAlertDialog.dismiss();
							return true;
						}
						return false;
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setMessage(R.string.search)
				       .setView(mSearchEditText)
				       .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   activity.screenName = "RE-Search";
							   AnalyticsApplication.gaSendScreenName(activity.screenName);
				        	   mKeyword = mSearchEditText.getText().toString();
				        	   mItemListView.setAdapter(getSearchAdapter());
				           }
				       });
				
				mAlertDialog = builder.create();
				mAlertDialog.show();
			}
		});
	}
	
	/**
	 * Swaps the filter bar for the search bar and shows the current mKeyword with the given count.
	 * If no search was made, mKeyword can still be null when this runs.
	 */
	public void updateTotalItemsCount(int count) {
		Log.d("Research", "search result: " + count);
		mResearchSearchBar.setInputText(mKeyword);
		mResearchSearchBar.setTotalCount(Integer.toString(count));
		
		mFilterLayout.setVisibility(View.GONE);
		mResearchSearchBar.setVisibility(View.VISIBLE);
	}

	/*
	 * This is the function to listen the search view back button
	 */
	private void mSearchBackClick(final NavigationBaseActivity activity) {
		mResearchSearchBar.setSearchBackButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.screenName = "RE-Top50";
				AnalyticsApplication.gaSendScreenName(activity.screenName);
				// Show the filter layout, and hide the research search bar
				mFilterLayout.setVisibility(View.VISIBLE);
				mResearchSearchBar.setVisibility(View.GONE);

				// Reset the search keyword and change the list adatper
				mKeyword = "";
				// This matches the Top 50 tab selected below.
				// mSectionIndex is kept, so the chosen category survives leaving search.
				mOrder = TOP_50_BUTTON_INDEX;
				mItemListView.setAdapter(getAdapter());

				mTop50Button.selectTab(true);
				mMostCommentedButton.selectTab(false);
				mMostReadButton.selectTab(false);
			}
		});
	}

	private ResearchArticleSearchListAdapter getSearchAdapter() {
		Log.d("Search Article with keyword: ", mKeyword);
		// Uses the same current section as the browse list, so a search only covers the chosen
		// category. This adapter ignores mOrder.
		ResearchArticleSearchListAdapter adapter = new ResearchArticleSearchListAdapter(this.getLocalizedContext());
		// Only the search adapter gets this view as its data handler; getAdapter sets none.
		adapter.setReceviedDataHandler(this);
		adapter.setKeyword(mKeyword);
		adapter.setSection(getCurrentSection());
		return adapter;
	}

	private ResearchArticleListAdapter getAdapter() {
		// A new adapter is built on every change and replaces the list's contents. For example, a
		// Most Read click sets mOrder to 2 and keeps the section from mSectionIndex.
		ResearchArticleListAdapter adapter = new ResearchArticleListAdapter(this.getLocalizedContext());
		adapter.setOrder(mOrder);
		adapter.setSection(getCurrentSection());
		return adapter;
	}

	private void mTop50Click(final NavigationBaseActivity activity) {
		mTop50Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.screenName = "RE-Top50";
				AnalyticsApplication.gaSendScreenName(activity.screenName);
				
				// The three filter listeners differ only in the order value, the screen name and
				// which tab is selected, and each leaves exactly one tab selected.
				mOrder = TOP_50_BUTTON_INDEX;
				mItemListView.setAdapter(getAdapter());

				mTop50Button.selectTab(true);
				mMostCommentedButton.selectTab(false);
				mMostReadButton.selectTab(false);
			}
		});
	}

	private void mMostCommentedClick(final NavigationBaseActivity activity) {
		
		mMostCommentedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.screenName = "RE-MostCommented";
				AnalyticsApplication.gaSendScreenName(activity.screenName);

				mOrder = MOST_COMMENTED_BUTTON_INDEX;
				mItemListView.setAdapter(getAdapter());

				mTop50Button.selectTab(false);
				mMostCommentedButton.selectTab(true);
				mMostReadButton.selectTab(false);
			}
		});
	}

	private void mMostReadClick(final NavigationBaseActivity activity) {
		
		mMostReadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.screenName = "RE-MostRead";
				AnalyticsApplication.gaSendScreenName(activity.screenName);

				mOrder = MOST_READ_BUTTON_INDEX;
				mItemListView.setAdapter(getAdapter());

				mTop50Button.selectTab(false);
				mMostCommentedButton.selectTab(false);
				mMostReadButton.selectTab(true);
			}
		});
	}

	private void AddButtonToPullDownLayout() {
		// First clear the layout for adding other views
		mPullDownLayout.removeAllViews();

		for (int i = 0; i < research_category_id_array.length; i++)
		{
			mResearchPullDownButton = new ResearchPullDownButton(getContext());
			mResearchPullDownButton.setText(getResearchCategoryTitle(getContext(), research_category_id_array[i]));
			// The category id is stored as the tag, and mPullDownButtonOnClickListener reads it
			// back as the new section. After the loop, the field holds the last button created.
			mResearchPullDownButton.setTag(research_category_id_array[i]);
			mResearchPullDownButton.setOnClickListener(mPullDownButtonOnClickListener);
			mPullDownLayout.addView(mResearchPullDownButton);
		}
	}

	private View.OnClickListener mPullDownButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			mSectionIndex = index;
			// mKeyword is null until a search is made and "" after the search bar's back button.
			// Only a non-empty keyword keeps the results in search mode. For example, with the
			// keyword "trade", picking category 4 searches "trade" within category 4.
			if (mKeyword != null && !mKeyword.isEmpty()) {
				mItemListView.setAdapter(getSearchAdapter());
			} else {
				mItemListView.setAdapter(getAdapter());
			}
			mChinaTradeTabButton.setText(getResearchCategoryTitle(v.getContext(), index));
			// The pull-down closes after a choice, and the tab button's text changes to the chosen
			// category.
			mPullDownLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Maps a category id from 0 to 6 to its localized title, and returns "Error" for any other id.
	 */
	private String getResearchCategoryTitle(Context context, int id) {
		String title = "Error";
		switch (id) {
		case ECON_PICK:
			title = context.getString(R.string.econ_pick);
			break;
		case CHINA_TRADE:
			title = context.getString(R.string.china_trade);
			break;
		case HK_ECON:
			title = context.getString(R.string.hk_econ);
			break;
		case DEV_MARKET:
			title = context.getString(R.string.dev_market);
			break;
		case EMER_MARKET:
			title = context.getString(R.string.emer_market);
			break;
		case PRODUCT_INDUS:
			title = context.getString(R.string.product_indus);
			break;
		case SERVICE_INDUS:
			title = context.getString(R.string.service_indus);
			break;
		}
		return title;
	}
	
	/*
	 * Return the current section 
	 */
	private int getCurrentSection() {
		// ResearchListViewHelper turns the index into the section value that the adapters use.
		return ResearchListViewHelper.getSectionByIndex(mSectionIndex, getContext());
	}
	
	/*
	 * Return the current section title
	 */
	private String getCurrentSectionTitle() {
		return ResearchListViewHelper.getTitleByIndex(mSectionIndex, getContext());
	}

	private View.OnClickListener mChinaTradeLatestClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the pull-down, and only the GONE state counts as closed. INVISIBLE would
			// also open it.
			if(mPullDownLayout.getVisibility() == View.GONE) {
				mPullDownLayout.setVisibility(View.VISIBLE);
			} else {
				mPullDownLayout.setVisibility(View.GONE);
			}
		}
	};
	
	private TextView.OnEditorActionListener mSearchEditTextOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Identifier of the action. This will be either the identifier you supplied,
			// or EditorInfo.IME_NULL if being called due to the enter key being pressed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Unlike the dialog path, this path sends the screen name directly and leaves
				// activity.screenName unchanged.
				mKeyword = mResearchSearchBar.getEditText();
				mItemListView.setAdapter(getSearchAdapter());
				AnalyticsApplication.gaSendScreenName("RE-Search");
				return true;
			}
			return false;
		}
	};

	@Override
	public void languageChanged() {
		
		mTop50Button.setText(R.string.top_50);
		mMostCommentedButton.setText(R.string.most_commented);
		mMostReadButton.setText(R.string.most_read);

		// Uses mSectionIndex as a category id, so a category chosen earlier keeps its title in the
		// new language.
		mChinaTradeTabButton.setText(getResearchCategoryTitle(getContext(), mSectionIndex));

		// ImageView skips setImageResource when given the same resource id, so clearing it first
		// forces the logo to load again for the new locale.
		mMILogo.setImageResource(0);
		mMILogo.setImageResource(R.drawable.mi_logo);
		
		// Always returns to the ranked Top 50 list with the normal adapter, even if a keyword is
		// still set, while keeping mSectionIndex.
		mOrder = TOP_50_BUTTON_INDEX;
		mItemListView.setAdapter(getAdapter());

		mTop50Button.selectTab(true);
		mMostCommentedButton.selectTab(false);
		mMostReadButton.selectTab(false);
		mPullDownLayout.setVisibility(View.GONE);

		AddButtonToPullDownLayout();
	}

}
