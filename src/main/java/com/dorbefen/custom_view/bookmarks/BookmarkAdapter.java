/*
 * Lists the dates on which bookmarks were saved. retrieveNewData hands the date list from
 * BookmarkHandler to the inherited onDataReceivedSuccess and then clears mLoading, so getCount
 * stops reporting zero rows. mBookmarkCount caches the size of mDataSources; assignRetrievedData
 * resets it to -1 so the next getCount recounts. getView draws one date cell per entry and a
 * filler row after them, or a single "no content" message when there are no dates. setOrientation
 * refetches the whole list.
 */
package com.dorbefen.custom_view.bookmarks;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.custom_view.fair.GenericFairAdapter;
import com.dorbefen.custom_view.marketplace.ProductsLatestAdapter;
import com.dorbefen.custom_view.news.MarketUpdateLatestAdapter;
import com.dorbefen.custom_view.video.VideoLatestAdapter;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.Utils;

import org.json.JSONObject;

/**
 * The adapter for displaying bookmarks
 *
 */
public class BookmarkAdapter extends ItemListAdapter {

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
     * Whether the bookmarks are still being loaded.
     */
    private boolean mLoading = true;

    /**
     *
     * @param context the context of the adapter.
     */
    public BookmarkAdapter(final Context context) {
        super(context);
    }

    /**
     * Left empty, so a tap on a date row opens no detail screen from this adapter.
     */
    @Override
    protected void pushDetailView() {
        // Do nothing
    }

    @Override
    public int getCount() {
        // While mLoading is true the list reports no rows at all.
        int count = 0;
        if (mLoading) {
            // Show spinner in loading period
            count = 0;
        } else {
            // -1 means "not counted yet", so the size is read once after each data assignment.
            if (mBookmarkCount == -1) {
                mBookmarkCount = mDataSources.size();
            }
            // One row for the empty message, otherwise an extra filler row after the dates.
            count = mBookmarkCount == 0 ? 1 : mBookmarkCount + 1;
        }
        return count;
    }

    @Override
    protected String getImageUrl(final JSONObject itemInfo) {
        String imageUrl = "";
        // The image key is chosen by type_key; optInt gives -1 when the key is absent, so a date
        // entry with no type_key falls through to the bookmark_add_date check and gets an empty
        // URL.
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
            // Entries that match no known type and have no date read the image key from whatever
            // mCurrentInfoTags currently holds.
            imageUrl = itemInfo.optString(mCurrentInfoTags[IMAGE_TAG_INDEX]);
        }
        return imageUrl;
    }

    @Override
    public void assignRetrievedData() {
        super.assignRetrievedData();
        // Runs after the parent stores the new data, so the next getCount re-reads
        // mDataSources.size() instead of the old cached count.
        mBookmarkCount = -1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View cellView;

        // mBookmarkCount is filled in by getCount, which then reports exactly one row, so this
        // branch draws the single message cell at position 0.
        if (mBookmarkCount == 0) {
            // Show the empty message
            TextView textView = new TextView(Utils.getLocaledContext(mInflater.getContext()));
            cellView = textView;
            textView.setPadding(20, 20, 20, 20);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setText(R.string.bookmark_no_content);
        } else if (position < mDataSources.size()) {
            // A fresh cell is inflated on every call; convertView is not reused.
            RelativeLayout cell = (RelativeLayout) mInflater.inflate(R.layout.bookmark_date_cell,
                    parent, false);
            JSONObject dateObject = mDataSources.get(position);
            TextView dateTextView = (TextView) cell.findViewById(R.id.item_cell_title_text_view);
            // A missing bookmark_add_date falls back to the fixed default string before it is
            // parsed and formatted for display.
            dateTextView.setText(Utils.stringWithDate(Utils.parseDate(dateObject.optString("bookmark_add_date", "2012-01-01"))));
            // The date JSON itself is attached to the cell as its tag.
            cell.setTag(dateObject);
            cellView = cell;
        } else {
            // Reached only at position == mDataSources.size(), the one filler row that getCount
            // adds after the dates.
            RelativeLayout cell = (RelativeLayout) mInflater.inflate(R.layout.bookmark_date_cell,
                    parent, false);
            cell.findViewById(R.id.arrow).setVisibility(View.GONE);
            cell.findViewById(R.id.item_cell_title_text_view).setVisibility(
                    View.GONE);
            cellView = cell;
            // The extra row after the last date is an empty filler row.
            cellView.setBackgroundResource(R.drawable.row_bg);
        }
        return cellView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only real date rows are enabled. The filler row is disabled, and so is the empty-message
        // row, because the size is then 0.
        return position < mDataSources.size();
    }

    @Override
    protected String getAPIUrl(int page) {
        // We don't need to generate url here.
        return null;
    }

    @Override
    public void retrieveNewData() {
        onDataReceivedSuccess(BookmarkHandler.getBookmarkDatesJSONObject());
        // The flag is cleared only after the data has been handed over.
        mLoading = false;
        AnalyticLogger.gaMyFavouriteListing();
    }

    @Override
    protected String parsingTag() {
        return BOOKMARK_TAG;
    }

    @Override
    public void setOrientation(final int ori) {
        super.setOrientation(ori);
        // Retrieve the bookmark again
        reloadData();
        // Resets the loaded data and fetches the date list again after the orientation change.
        getNewData();
    }

}
