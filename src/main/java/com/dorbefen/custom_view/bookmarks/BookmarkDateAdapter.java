/*
 * Shows the bookmarks saved on one date, given by mDateObject. Adapter position 0 is a date
 * header, positions 1..n map to mDataSources[position - 1], and one filler row follows.
 * mIsRemoving is shared state: a tap on the header, or a swipe on it, toggles or sets the flag,
 * and getView reads it to show a remove button on each bookmark cell. A tap on a bookmark cell
 * goes through cellViewClickListener to pushDetailView, which opens a detail screen chosen by
 * type_key. retrieveNewData loads the date's bookmarks from BookmarkHandler and pops the screen
 * when none come back. mRemoveListener deletes one bookmark and reloads the list.
 */
package com.dorbefen.custom_view.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.api.research.models.Item;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.ContentManager;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.fair.FairDetailsActivity;
import com.dorbefen.custom_view.fair.GenericFairAdapter;
import com.dorbefen.custom_view.marketplace.ProductDetailsActivity;
import com.dorbefen.custom_view.marketplace.ProductsLatestAdapter;
import com.dorbefen.custom_view.news.MarketUpdateLatestAdapter;
import com.dorbefen.custom_view.news.NewsDetailsActivity;
import com.dorbefen.custom_view.news.ResearchArticleActivity;
import com.dorbefen.custom_view.video.VideoDetailsActivity;
import com.dorbefen.custom_view.video.VideoLatestAdapter;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.ResearchArticleHelper;
import com.dorbefen.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter for displaying the bookmarks for a specified date
 *
 */
public class BookmarkDateAdapter extends ItemListAdapter {

    /**
     * The url tag.
     */
    public static final String URL_TAG = "url";

    /**
     * the tag for parsing bookmark json object
     */
    private static final String BOOKMARK_TAG = "bookmark";

    /**
     * The number of the bookmarkes.
     */
    private int mBookmarkCount = -1;
    /**
     * Held weakly, so the adapter does not keep the activity reachable. retrieveNewData uses it to
     * pop the screen.
     */
    private WeakReference<NavigationBaseActivity> mNavReference;
    /**
     * Selects which bookmarks retrieveNewData loads and supplies the bookmark_add_date shown in
     * the header row.
     */
    private JSONObject mDateObject;

    // Whether the remove buttons are shown
    private boolean mIsRemoving = false;

    /**
     *
     * @param context the context of the adapter.
     */
    public BookmarkDateAdapter(final NavigationBaseActivity context, final JSONObject dateObject) {
        super(context);
        mNavReference = new WeakReference<NavigationBaseActivity>(context);
        mDateObject = dateObject;
    }

    @Override
    protected void pushDetailView() {
    	// The clicked position counts the header row as 0, so bookmark rows start at 1.
    	int index = getClickedPosition();
		if (index == 0)
		{
			// The date row toggles the remove buttons
            mIsRemoving = !mIsRemoving;
            notifyDataSetChanged();
		} else
		{
			// Converts the adapter position to a data index; for example, position 3 reads
			// mDataSources[2].
			index--;
            JSONObject itemInfo = mDataSources.get(index);
            int type = itemInfo.optInt("type_key", -1);
            // The detail screens receive a one-element list with CurrentItem 0, so only this
            // bookmark can be shown.
            JSONArray dataSources = new JSONArray();
            dataSources.put(itemInfo);
            Intent newIntent = null;
            switch (type) {
            case BookmarkHandler.NEWS_MARKET_UPDATE_TYPE:
            case BookmarkHandler.NEWS_CHINA_TRADE_TYPE:
                newIntent = new Intent(mContext, NewsDetailsActivity.class);
                newIntent.putExtra("DataSources", dataSources.toString());
                newIntent.putExtra("CurrentItem", 0);
                break;
            case BookmarkHandler.MARKETPLACE_PRODUCT_TYPE:
            case BookmarkHandler.MARKETPLACE_SERVICE_TYPE:
                newIntent = new Intent(mContext, ProductDetailsActivity.class);
                newIntent.putExtra("DataSources", dataSources.toString());
                newIntent.putExtra("CurrentItem", 0);
                break;
            case BookmarkHandler.VIDEO_TYPE:
                newIntent = new Intent(mContext, VideoDetailsActivity.class);
                newIntent.putExtra("DataSources", dataSources.toString());
                newIntent.putExtra("CurrentItem", 0);
                break;
            case BookmarkHandler.FAIR_UPCOMING_TYPE:
            case BookmarkHandler.FAIR_HK_TYPE:
            case BookmarkHandler.FAIR_WW_TYPE:
                newIntent = new Intent(mContext,
                        FairDetailsActivity.class);
                newIntent.putExtra("DataSources", dataSources.toString());
                newIntent.putExtra("CurrentItem", 0);
                break;
            case BookmarkHandler.RESEARCH_ARTICLE_TYPE:
            	// Research articles are opened through ResearchArticleHelper with an Item built
            	// from the stored fields; each missing field becomes an empty string.
            	Item item = new Item();
            	item.mArticleId = itemInfo.optString("article_id", "");
            	item.mLanguage = itemInfo.optString("lang", "");
            	item.mTitle = itemInfo.optString("article_title", "");
            	item.mThumbnailUrl = itemInfo.optString("first_image_url", "");
                newIntent = ResearchArticleHelper.getIntentByItem(mContext, item, ResearchArticleActivity.class);
                break;
            }
            // A type_key outside the listed cases leaves newIntent null, and the tap then does
            // nothing.
            if (newIntent != null) {
                mContext.startActivity(newIntent);
            }
		}
    }

    /**
     * Points mCurrentInfoTags at the key list for this entry's type, and getView then reads image
     * and title through it. An out-of-range position returns null and leaves the tags unchanged;
     * an unmatched type without bookmark_add_date also keeps the previous tags. A date entry sets
     * them to null.
     */
    private JSONObject setInfoTags(final int cellPosition) {
        JSONObject itemInfo = null;
        if (cellPosition >= 0 && cellPosition < mDataSources.size()) {
            itemInfo = mDataSources.get(cellPosition);
            if (itemInfo.optInt("type_key", -1) == BookmarkHandler.NEWS_MARKET_UPDATE_TYPE
                    || itemInfo.optInt("type_key", -1) == BookmarkHandler.NEWS_CHINA_TRADE_TYPE
                    || itemInfo.optInt("type_key", -1) == BookmarkHandler.RESEARCH_ARTICLE_TYPE) {
                mCurrentInfoTags = MarketUpdateLatestAdapter.MARKET_INFO_TAGS;
            } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.MARKETPLACE_PRODUCT_TYPE
                    || itemInfo.optInt("type_key", -1) == BookmarkHandler.MARKETPLACE_SERVICE_TYPE) {
                mCurrentInfoTags = ProductsLatestAdapter.PRODUCT_TAGS;
            } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.FAIR_HK_TYPE
                    || itemInfo.optInt("type_key", -1) == BookmarkHandler.FAIR_UPCOMING_TYPE
                    || itemInfo.optInt("type_key", -1) == BookmarkHandler.FAIR_WW_TYPE) {
                mCurrentInfoTags = GenericFairAdapter.FAIR_TAGS;
            } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.VIDEO_TYPE) {
                mCurrentInfoTags = VideoLatestAdapter.VIDEO_TAGS;
            } else if (itemInfo.has("bookmark_add_date")) {
                // It's a header indicating a date.
                mCurrentInfoTags = null;
            }
        }
        return itemInfo;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Counted lazily; assignRetrievedData resets the cache to -1.
        if (mBookmarkCount == -1) {
                mBookmarkCount = mDataSources.size();
        }
        // One row for the date cell, plus an extra filler row.
        count = mBookmarkCount == 0 ? 2 : mBookmarkCount + 2;
        return count;
    }

    protected void setSwipeGesture(View view) {
    	// For swipe gesture
    	view.setClickable(true);
    	// The touch listener returns false, so touches still reach the view's normal handling
    	// after the gestures are checked.
    	view.setOnTouchListener(new ImageGestureListener(mContext));
	}

    @Override
    protected String getImageUrl(final JSONObject itemInfo) {
        String imageUrl = "";
        // Same type-to-key mapping as setInfoTags, but read directly from the entry instead of
        // through mCurrentInfoTags.
        if (itemInfo.optInt("type_key", -1) == BookmarkHandler.RESEARCH_ARTICLE_TYPE) {
            // It's an industry update
            imageUrl = itemInfo.optString(MarketUpdateLatestAdapter.MARKET_INFO_TAGS[IMAGE_TAG_INDEX]);
        } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.NEWS_MARKET_UPDATE_TYPE
                || itemInfo.optInt("type_key", -1) == BookmarkHandler.NEWS_CHINA_TRADE_TYPE) {
            // It's a market update
            imageUrl = itemInfo.optString(MarketUpdateLatestAdapter.MARKET_INFO_TAGS[IMAGE_TAG_INDEX]);
        } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.FAIR_HK_TYPE
                || itemInfo.optInt("type_key", -1) == BookmarkHandler.FAIR_UPCOMING_TYPE
                || itemInfo.optInt("type_key", -1) == BookmarkHandler.FAIR_WW_TYPE) {
            // It's a fair
            imageUrl = itemInfo.optString(GenericFairAdapter.FAIR_TAGS[IMAGE_TAG_INDEX]);
        } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.MARKETPLACE_PRODUCT_TYPE
                || itemInfo.optInt("type_key", -1) == BookmarkHandler.MARKETPLACE_SERVICE_TYPE) {
            // It's a product
            imageUrl = itemInfo.optString(ProductsLatestAdapter.PRODUCT_TAGS[IMAGE_TAG_INDEX]);
        } else if (itemInfo.optInt("type_key", -1) == BookmarkHandler.VIDEO_TYPE) {
            // It's a video
            imageUrl = itemInfo.optString(VideoLatestAdapter.VIDEO_TAGS[IMAGE_TAG_INDEX]);
        } else if (itemInfo.has("bookmark_add_date")) {
            // It's a header indicating a date.
            imageUrl = "";
        } else {
            // For other cases, try to check out any information
            Log.d("BookmarkAdapter", itemInfo.toString());
            // For unmatched entries this reads through whatever mCurrentInfoTags was last set to.
            imageUrl = itemInfo.optString(mCurrentInfoTags[IMAGE_TAG_INDEX]);
        }
        return imageUrl;
    }

    @Override
    public void assignRetrievedData() {
        super.assignRetrievedData();
        mBookmarkCount = -1;
    }

    @Override
    public View getView(int row, final View convertView, final ViewGroup parent) {
        View cellView = null;
        if (row == 0)
        {
        	// It's the date row
        	RelativeLayout cell = (RelativeLayout) mInflater.inflate(R.layout.bookmark_date_cell,
                    parent, false);
            // The header always shows the date this adapter was built for, not an entry from
            // mDataSources.
            JSONObject dateObject = mDateObject;
            TextView dateTextView = (TextView) cell.findViewById(R.id.item_cell_title_text_view);
            dateTextView.setText(Utils.stringWithDate(Utils.parseDate(dateObject.optString("bookmark_add_date", "2012-01-01"))));
            cell.findViewById(R.id.arrow).setVisibility(View.GONE);
            cellView = cell;
            cellView.setBackgroundResource(R.drawable.row_bg);
            // Tag 0 marks the header, matching the position numbering that cellViewClickListener
            // and pushDetailView use.
            cell.setTag(Integer.valueOf(0));//put position here, tag 0 is the date row
            // Only the header receives the tap and swipe handling that toggles the remove buttons.
            setSwipeGesture(cell);
        } else
        {
        	// From here on, row is a data index into mDataSources.
        	--row; //the first cell is always the date row

	        if (row < mDataSources.size()) {
	            /**
	             *   ImageView
	             * + Title
	             */
	            setInfoTags(row);
	            JSONObject articleObject = mDataSources.get(row);
	            RelativeLayout cell = (RelativeLayout) mInflater.inflate(R.layout.bookmark_cell,
	                    parent, false);
	            TextView tv = (TextView) cell.findViewById(R.id.item_cell_title_text_view);
	            ImageView iv = (ImageView) cell.findViewById(R.id.item_cell_title_image_view);
	            // While removing is on, every bookmark cell drawn shows its remove button;
	            // notifyDataSetChanged after a toggle redraws the cells.
	            if (mIsRemoving) {
	                // Show to user for reconsidering removing the bookmarks.
	                setRemoveButton(cell, row);
	            }

	            // Until the list has been measured (mMeasuredWidth == -1), image size is based on
	            // 480; for example, 480 / 3.2 gives 150.
	            int defaultWidth = 480;
	            if (mMeasuredWidth != -1) {
	                defaultWidth = mMeasuredWidth;
	            }
	            int width = (int) (defaultWidth*1.0 / 3.2);
	            String imageUrl = articleObject.optString(mCurrentInfoTags[IMAGE_TAG_INDEX], "");
	            View validView = null;
	            if (!imageUrl.equals("")) {
	                try {
	                    // Looks for a cached bitmap at this width. On a miss, the image is cleared
	                    // to transparent and downloaded into iv asynchronously. An
	                    // OutOfMemoryError is printed and the cell is still returned; validView
	                    // stays null only if the cache lookup itself threw.
	                    Bitmap image = ContentManager.getCachedBitmap(imageUrl, width);
	                    Log.d("MAImageView", "ItemListAdapter");
	                    validView = iv;
	                    if (image == null) {
	                        // Show transparent on loading.
	                        iv.setImageResource(android.R.color.transparent);
	                        ImageDownloader.download(imageUrl, iv, width);
	                    } else {
	                        iv.setImageBitmap(image);
	                    }
	                } catch (OutOfMemoryError e) {
	                    e.printStackTrace();
	                }
	                iv.setVisibility(View.VISIBLE);
	            } else {
	                iv.setVisibility(View.GONE);
	            }
	            // Removes "<br>" markers from the title before display.
	            tv.setText(articleObject.optString(mCurrentInfoTags[TITLE_TAG_INDEX]).replace("<br>", ""));
	            // Stores the adapter position (data index + 1), so the click listener can map back
	            // to the entry.
	            cell.setTag(Integer.valueOf(row+1));
	            cell.setOnClickListener(cellViewClickListener);
	            // Sizes the cell only once the width is known. For example, width 480 gives a 150
	            // x 112 image (150 / (4/3) = 112.5, truncated) and a 300-wide title.
	            if (mMeasuredWidth != -1) {
	                // arrange layout only when width is known.
	                width = mMeasuredWidth;
	                int imageWidth = (int) (width * 1.0 / 3.2);
	                int imageHeight = (int) (imageWidth * 1.0 / (4.0 / 3));
	                if (validView != null) {
	                    RelativeLayout.LayoutParams imageParams =
	                            (RelativeLayout.LayoutParams) validView.getLayoutParams();
	                    imageParams.width = imageWidth;
	                    imageParams.height = imageHeight;
	                    validView.setLayoutParams(imageParams);
	                }
	                // Preventing overlapping of text on image view.
	                int titleWidth = (int) (width * 1.0 / 1.6);
	                tv.setWidth(titleWidth);
	                tv.setMaxWidth(titleWidth);
	                tv.setMaxHeight(imageHeight);
	            }

	            cellView = cell;
	        } else // Rows past the bookmarks are empty filler rows.
	        {
	            // Filler row after the last bookmark, with arrow and title hidden.
	            RelativeLayout cell = (RelativeLayout) mInflater.inflate(R.layout.bookmark_date_cell,
	                    parent, false);
	            cell.findViewById(R.id.arrow).setVisibility(View.GONE);
	            cell.findViewById(R.id.item_cell_title_text_view).setVisibility(
	                    View.GONE);
	            cellView = cell;
	            cellView.setBackgroundResource(R.drawable.row_bg);
	        }
        }
        return cellView;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Enables the header and every bookmark row; for 3 bookmarks, positions 0-3 are enabled
        // and filler position 4 is not.
        return position >= 0 && position - 1 < mDataSources.size();
    }

    private void setRemoveButton(final View cell, final int row) {
        // The button's tag carries the bookmark JSON, so mRemoveListener knows which one to
        // delete.
        if (mIsRemoving && row >= 0 && row < mDataSources.size()) {
            ImageView rmv_btn = (ImageView) cell.findViewById(R.id.item_cell_remove_button);
            rmv_btn.setVisibility(View.VISIBLE);
            cell.findViewById(R.id.item_cell_remove_button_label).setVisibility(View.VISIBLE);
            rmv_btn.setTag(mDataSources.get(row));
            rmv_btn.setOnClickListener(mRemoveListener);
        }
    }

    /**
     * The click listener for the cell view
     */
    protected View.OnClickListener cellViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The tag is the adapter position. For 0 (the header), mClickedJSONObject keeps its
            // previous value.
            mClickedPosition = (Integer) view.getTag();
            if (mClickedPosition > 0) {
                mClickedJSONObject = mDataSources.get(mClickedPosition - 1);
            }
            pushDetailView();
        }
    };

    private View.OnClickListener mRemoveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            JSONObject bookmark = (JSONObject) v.getTag();
            Log.d("BookmarkAdapter", "Remove Listener " + bookmark.optString("bookmark_key", ""));
            // The bookmark is removed only if BookmarkHandler still has it. The list is then reset
            // and reloaded either way, which refreshes the counts.
            if (BookmarkHandler.hasBookmark(bookmark)) {
                BookmarkHandler.removeBookmark(mContext, bookmark);
            }
            reloadData();
            getNewData();
        }
    };

    @Override
    protected String getAPIUrl(final int page) {
        // We don't need to generate url here.
        return null;
    }

    @Override
    public void retrieveNewData() {
        JSONObject bookmarkObject = BookmarkHandler.getBookmarkJSONObjectFromDate(mDateObject);
        // When no bookmark object comes back for this date, the screen pops itself on the UI
        // thread instead of showing an empty list.
        if (bookmarkObject == null) {
            // The bookmark doesn't exist at all!
            mNavReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNavReference.get().popView();
                }
            });
        } else {
            // Data is handed over synchronously from BookmarkHandler; no network URL is built.
            onDataReceivedSuccess(bookmarkObject);
            AnalyticLogger.gaMyFavouriteListing();
        }
    }

    @Override
    protected String parsingTag() {
        return BOOKMARK_TAG;
    }

    @Override
    public void setOrientation(final int ori) {
    	//if orientation is changed, everything refreshes in a manner of newly loaded
        super.setOrientation(ori);
        // Resets and reloads the data, so the rows are rebuilt as if newly loaded.
        reloadData();
        getNewData();
    }

    /**
     * Feeds the header's touches into a GestureDetector: horizontal flings set the remove mode,
     * and a confirmed single tap toggles it.
     */
    private class ImageGestureListener implements View.OnTouchListener {
    	GestureDetector mGestureDetector;

        public ImageGestureListener(final Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // To swipe: e1 is the finger touch at first, e2 is the touch at last. Therefore, from right to left is a
                // swipe left.
                @Override
                public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                    try {
                        // A fling counts when the horizontal travel is over 60 and the horizontal
                        // speed is over 10. For example, a finger moving from x=300 to x=200 is a
                        // left swipe and hides the buttons. Any exception while reading the events
                        // is swallowed.
                        if (e1.getX() - e2.getX() > 60
                                && Math.abs(velocityX) > 10) {
                            Log.d("BookmarkDateAdapter","Swipe Left: close remove button");
                            mIsRemoving = false;
                            notifyDataSetChanged();
                        } else if (e2.getX() - e1.getX() > 60
                                && Math.abs(velocityX) > 10) {
                            Log.d("BookmarkDateAdapter","Swipe Right: show remove button");
                            mIsRemoving = true;
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // nothing
                    }
                    // Returning false leaves the fling unconsumed.
                    return false;
                }

                // A single tap toggles the remove buttons.
                @Override
                public boolean onSingleTapConfirmed(final MotionEvent e) {
                    mIsRemoving = !mIsRemoving;
                    notifyDataSetChanged();
                    return super.onSingleTapConfirmed(e);
                }
            });
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Returns false, so the view's own touch handling still runs after the detector sees
            // the event.
            mGestureDetector.onTouchEvent(event);
            return false;
        }
    }

}
