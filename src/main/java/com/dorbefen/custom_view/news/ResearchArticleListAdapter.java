/*
 * Shows research articles as a paged list, fetched through ResearchArticleListAPIHelper with the
 * set order and section; the adapter is the helper's listener. The list holds the loaded items
 * plus one extra position while mHasMoreItem is true. Building the more row advances mCurrentPage
 * and requests that page unless a request is already running. Replies append items, and paging
 * ends on an empty page or once page 3 has arrived; failures and cancels step the page back.
 * Tapping a cell opens ResearchArticleActivity for the item found through the cell's position tag.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleListAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.Item;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.utils.ResearchArticleHelper;
import com.lanritro.utils.UIUtils;

import java.util.ArrayList;

public class ResearchArticleListAdapter extends ItemListAdapter implements BaseAPIHelper.BaseAPIListener {
	private static final String MARKET_TAG = "market";
	protected int mSection;
	private int mOrder;
	
	public ResearchArticleListAdapter(Context context) {
		super(context);
		mCurrentPage = 0;
	}

	private ArrayList<Item> mItems = new ArrayList<Item>();

	@Override
	public int getCount() {
		// Example: 10 loaded items with mHasMoreItem true give a count of 11.
		int size = mItems.size();
		size += mHasMoreItem ? 1 : 0;
		return size;
	}

	@Override
	protected void pushDetailView() {
	}

	@Override
	protected String parsingTag() {
		return MARKET_TAG;
	}

	@Override
	public void getNewData() {
		// Pages above 3 are never requested; the list is only refreshed.
		if (mCurrentPage <= 3 ) {
			new ResearchArticleListAPIHelper(mContext, this).setOrder(mOrder).setPage(mCurrentPage).setSection(mSection)
			.execute();
		} else {
			notifyDataSetChanged();			
		}

	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public void setSection(int section) {
		mSection = section;		
	}

	@Override
	protected View getPortraitCellView(final int cellPosition,
			View portraitCellView, ViewGroup parent) {
		// The tag check decides reuse. Binding below replaces the tag with the item position, or
		// with null for an out-of-range cell.
		if (portraitCellView == null
				|| portraitCellView.getTag() == null
				|| !portraitCellView.getTag()
						.equals("PORTRAIT_CELL")) {
			portraitCellView = mInflater.inflate(
					R.layout.item_cell_portrait, parent, false);
			portraitCellView.setTag("PORTRAIT_CELL");
			Log.d("PORTRAIT_CELL", "reuse");
		}

		TextView titleView = (TextView) portraitCellView
				.findViewById(R.id.item_cell_title_text_view);

		ImageView imageView = (ImageView) portraitCellView
				.findViewById(R.id.item_cell_title_image_view);

		// Thumbnail size: the width starts at 480 unless a measured width is known, is divided by
		// 3.2, and the height is set to 3:4 of the width. For 480 this gives 150 wide and 112
		// high, since the int conversions truncate 150 / 1.333 = 112.5.
		int imageViewWidth = 480;
		if (mMeasuredWidth != -1) {
			imageViewWidth = mMeasuredWidth;
		}
		imageViewWidth /= 3.2;
		int imageViewHeight = (int) ((double) imageViewWidth / 1.3333333333333333);

		String imageUrl = "";

		if (cellPosition >= 0 && cellPosition < mItems.size()) {
			titleView.setVisibility(View.VISIBLE);
			Item item = mItems.get(cellPosition);
			imageUrl = item.mThumbnailUrl;
			// Items with an empty thumbnail URL get their image view hidden.
			if(!imageUrl.equals("")) {
				try {
					// Clearing first stops a reused view from showing the previous item's picture
					// in the meantime.
					imageView.setImageResource(android.R.color.transparent);

					ImageDownloader.download(imageUrl, imageView, imageViewWidth, imageViewHeight);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			titleView.setText(item.mTitle);
			// cellViewClickListener reads this position tag to find the item.
			portraitCellView.setTag(cellPosition);
			portraitCellView.setOnClickListener(cellViewClickListener);

		} else {
			// Positions outside mItems hide the whole cell and drop its tag and click listener, so
			// it cannot open an article.
			portraitCellView.setTag(null);
			portraitCellView.setOnClickListener(null);
			portraitCellView.setVisibility(View.GONE);

			titleView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
		}

		// With a measured width, the cell height matches the thumbnail height and the title gets
		// the width divided by 1.6. For 720 this gives a 225-wide thumbnail, a 168-high cell and a
		// 450-wide title.
		if (mMeasuredWidth != -1) {
			int imageViewWith = mMeasuredWidth;
			imageViewWith /= 3.2;
			int cellHeight = (int) ((double) imageViewWith / 1.3333333333333333);

			int textViewWidth = (int) (mMeasuredWidth / 1.6d);

			titleView.setWidth(textViewWidth);
			titleView.setMaxWidth(textViewWidth);
			titleView.setMaxHeight(cellHeight);

			portraitCellView.getLayoutParams().height = cellHeight;
		}

		return portraitCellView;
	}

	@Override
	protected synchronized View getMoreView(ViewGroup parent) {
		View lastView;
		if (mHasMoreItem) {
			RelativeLayout moreCell = (RelativeLayout) mInflater.inflate(
					R.layout.item_list_more, parent, false);
			moreCell.setTag("more_cell");
			// isRetrievingData is set in apiOnPrestarted and cleared by each reply. It stops
			// repeated bindings of this row from starting a second request for the same page.
			if (!isRetrievingData) {
				Log.d("ItemListAdapater", "RetrieveData");
				mCurrentPage++;
				getNewData();
			}

			lastView = moreCell;
		} else {
			// Without more pages, an empty plain View fills the last position.
			View dummy = new View(mInflater.getContext());
			dummy.setTag("dummy_cell");
			lastView = dummy;
		}

		return lastView;
	}

	@Override
	public void reloadData() {
		mCurrentPage = 0;
		mItems.clear();
		// The more row asks for page 1 again, also after the last page or a failure ended paging.
		mHasMoreItem = true;
		notifyDataSetChanged();
	}

	@Override
	protected String getAPIUrl(int pageNumber) {
		return null;
	}

	@Override
	public void apiOnReceived(BaseAPIHelper helper, Object result) {
		ArrayList<Item> items = (ArrayList<Item>) result;
		isRetrievingData = false;
		dismissProgress();
		// An empty page ends paging and undoes the page advance, so mCurrentPage names the last
		// page that had items. A non-empty page 3 also ends paging, because getNewData never asks
		// beyond it.
		if (items.size() == 0) {
			mHasMoreItem = false;
			mCurrentPage--;
		} else if (mCurrentPage == 3) {
			mHasMoreItem = false;
		}

		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
		// A failure steps the page back, never below 0, stops paging and warns the user. Only
		// reloadData turns the more row back on.
		mCurrentPage--;
		if (mCurrentPage < 0) {
			mCurrentPage = 0;
		}
		isRetrievingData = false;
		mHasMoreItem = false;
		UIUtils.showConfirmBox(mContext, -1, R.string.internet_warning, R.string.ok);
		dismissProgress();
		notifyDataSetChanged();
	}

	@Override
	public void apiOnCancelled(BaseAPIHelper helper) {
		// A cancel steps the page back like a failure but leaves mHasMoreItem and the items
		// untouched. The next binding of the more row therefore asks for the same page again.
		mCurrentPage--;
		if (mCurrentPage < 0) {
			mCurrentPage = 0;
		}		
		isRetrievingData = false;
		dismissProgress();
	}

	@Override
	public void apiOnPrestarted(BaseAPIHelper helper) {
		isRetrievingData = true;
		showProgress();
	}
	
	protected View.OnClickListener cellViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The tag is the Integer set in getPortraitCellView. Cells hidden as out of range have
			// no listener, so they never reach this.
			Item currentItem = mItems.get((Integer) arg0.getTag());		
			Intent articleIntent = ResearchArticleHelper.getIntentByItem(arg0.getContext(), currentItem, ResearchArticleActivity.class);
			mContext.startActivity(articleIntent);
		}
	};
}
