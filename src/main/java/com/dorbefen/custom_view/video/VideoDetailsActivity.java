/*
 * Shows one multimedia item out of a JSON array of items passed in the intent, at index
 * mCurrentPosition. retrieveNewData stops playback, adds a system language and a bookmark key to
 * the current item's JSON object, and requests the full detail. Once the detail arrives, relayout
 * fills the title, language, type icon and an HTML abstract, sets the bookmark star, starts the
 * player and shows or hides the arrows. Horizontal flings over the web view, video or image move
 * the index by one and repeat the fetch. The top bar handles back, a bookmark toggle and sharing,
 * and a result from the full-screen player resumes playback at the position it reports.
 */
package com.dorbefen.custom_view.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.multimedia.MultimediaDetail;
import com.dorbefen.api.multimedia.MultimediaDetailAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.LoadingDialog;
import com.lanritro.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsActivity extends NavigationBaseActivity {

    /**
     * The intent extras and the saved state both use this key and DATA_SOURCES: an int index and
     * the item array as a JSON string.
     */
    public static final String CURRENT_ITEM = "CurrentItem";
    public static final String DATA_SOURCES = "DataSources";

    private static final String LOG_TAG = "VideoDetailsActivity";

    private MultimediaPlayer mMultimediaPlayer;
    private TextView mMediaTitle;
    private TextView mMediaLang;
    private ImageView mMediaType;
    private WebView mWebView;
    private MultimediaDetail mMultimediaDetail;
    private JSONObject mDataObject = null;
    private int mCurrentPosition;
    private JSONArray mDataArray;
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    private OrangeTopBar mOrangeTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details);
        mContext = this;
        Bundle bundle = getIntent().getExtras();

        // onSaveInstanceState writes the same keys, so after recreation the saved array and index
        // replace the intent's originals.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }

        if (bundle != null) {
            // A parse failure is only printed, and the fields keep their defaults.
            try {
                mDataArray = new JSONArray(bundle.getString(DATA_SOURCES));
                mCurrentPosition = bundle.getInt(CURRENT_ITEM);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mLoadingDialog = new LoadingDialog(this);
        mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);

        mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
        mOrangeTopBar.showButton(OrangeTopBar.FAVOURITE_BUTTON);
        mOrangeTopBar.showButton(OrangeTopBar.SHARE_BUTTON);
        mOrangeTopBar.setOrangeTopBarClickListener(mBarClickListener);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginsEnabled(true);
        mWebView.setWebViewClient(new CommonWebViewClient());
        // Passing true also removes cached files on disk, not only in memory.
        mWebView.clearCache(true);
        setSwipeGesture(mWebView);

        mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        mArrowRight = (ImageView) findViewById(R.id.arrow_right);
        mMediaTitle = (TextView) findViewById(R.id.topic);
        mMediaLang = (TextView) findViewById(R.id.media_lang_text_view);
        mMediaType = (ImageView) findViewById(R.id.media_type_icon);
        mMultimediaPlayer = (MultimediaPlayer) findViewById(R.id.multimedia_player);

        // Flings are also detected on the player's video and image views, so a swipe anywhere over
        // the content changes the item.
        setSwipeGesture(mMultimediaPlayer.mVideoView);
        setSwipeGesture(mMultimediaPlayer.mMediaImage);

        // Loads the item chosen by the extras or the saved state.
        retrieveNewData();

    }

    @Override
    public void onResume() {
        // Assigned before super.onResume, so the base class already sees this screen name when its
        // onResume runs.
        screenName = "MULTI-Content";
        super.onResume();
    }

    /**
     * The view is made clickable so its own onTouchEvent consumes the down event. Later move and
     * up events then keep arriving, and the detector needs them to recognise a fling.
     */
    protected void setSwipeGesture(View v) {
        v.setClickable(true);
        v.setOnTouchListener(new ImageGestureListener(VideoDetailsActivity.this));
    }

    /**
     * Feeds every event to the gesture detector and returns false, so the view's own touch
     * handling still runs.
     */
    private class ImageGestureListener implements View.OnTouchListener {

        GestureDetector mGestureDetector;

        public ImageGestureListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    // A fling counts only when it moves 100 px or less vertically, more than 100
                    // px horizontally, and faster than 10 px/s horizontally. For example, a drag
                    // from x=400 to x=250 with a 30 px vertical drift is a left swipe and opens
                    // the next item.
                    try {

                        // ignore mostly vertical flings
                        if (Math.abs(e1.getY() - e2.getY()) > 100.0F) {
                        } else if (e1.getX() - e2.getX() > 100.0F && Math.abs(velocityX) > 10.0F) {
                            // swipe left
                            Log.d(LOG_TAG, "Swipe Left: close remove button");
                            // The bounds check keeps the index inside the array, so a left swipe
                            // on the last item does nothing. Likewise, a right swipe on the first
                            // item does nothing.
                            if (mCurrentPosition + 1 < mDataArray.length()) {
                                mCurrentPosition++;
                                retrieveNewData();
                            }

                        } else if (e2.getX() - e1.getX() > 100.0F && Math.abs(velocityX) > 10.0F) {
                            // swipe right
                            Log.d(LOG_TAG, "Swipe Right: show remove button");
                            if (mCurrentPosition - 1 >= 0) {
                                mCurrentPosition--;
                                retrieveNewData();
                            }
                        }

                    } catch (Exception e) {
                        // nothing
                    }
                    // Returning false leaves the event unconsumed for other handlers.
                    return false;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            return false;
        }
    }

    /**
     * The key joins the item's id and its system language, falling back to the current setting.
     * For example, id "123" with "en" gives "123en". retrieveNewData stores systemlang on the item
     * before calling this.
     */
    private String getKey()
    {
        String id = mDataArray.optJSONObject(mCurrentPosition).optString("id", "dummy");
        String lang = mDataArray.optJSONObject(mCurrentPosition).optString("systemlang", Settings.sCurrentLanguage);

        return id + lang;
    }

    /**
     * The industry label, comma-joined industries, region label, regions and abstract fill the
     * five %s slots in order, inserted as they are into the HTML.
     */
    private String getContentHtml()
    {
        String title_indutry = getResources().getString(R.string.industry);
        String desc_indutry = mMultimediaDetail.getIndustriesString(", ");
        String title_region = getResources().getString(R.string.region);
        String desc_region = mMultimediaDetail.getRegionsString(", ");
        return String.format("<html><head><meta name='viewport' content='width=320;initial-scale=1; maximum-scale=1;'/><style>a{text-decoration:none} body {padding:0px;margin:0px}</style></head><body><div style=\"padding:10px 20px;font-size:14px;color:#797979\"><b>%s: </b>%s<br><br><b>%s: </b>%s<br><br>%s</div></body></html>", title_indutry, desc_indutry, title_region, desc_region, mMultimediaDetail.mAbstract);

    }

    /**
     * Does nothing until a detail has arrived from the API.
     */
    private void relayout() {
        if (mMultimediaDetail != null) {
            mMultimediaDetail.setContext(this);
            Log.d(LOG_TAG, mMultimediaDetail.toString());


            mMediaTitle.setText(mMultimediaDetail.mContentTitle);
            mMediaLang.setText(mMultimediaDetail.getMediaLanguageByID(mMultimediaDetail.mMediaLanguage));
            mMediaType.setImageResource(mMultimediaDetail.mMediaType == MultimediaDetail.MediaType.Webcast ? R.drawable.icon_media_webcast_g : R.drawable.icon_media_podcast_g);

            mWebView.loadDataWithBaseURL("", getContentHtml(), "text/html", "utf-8", null);

            // The star reflects whether the current item's JSON, carrying the bookmark_key set in
            // retrieveNewData, is already bookmarked.
            mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, BookmarkHandler.hasBookmark(mDataObject));

            AnalyticLogger.gaVideoDetail(mMultimediaDetail.mStreamURL);

            // Playback start dismisses the loading dialog. Failure dismisses it and shows an alert
            // whose OK button dismisses the alert and calls onBackPressed.
            mMultimediaPlayer.setup(mMultimediaDetail.mStreamURL, mMultimediaDetail.mThumbnailURL, new MultimediaPlayer.MultimediaPlayerListener() {
                @Override
                public void start() {
                    mLoadingDialog.dismiss();
                }

                @Override
                public void stop() {

                }

                @Override
                public void fail(String errorMessage) {
                    mLoadingDialog.dismiss();

                    // Display error message
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mContext);
                    myAlertDialog.setTitle(R.string.dorbefen_mobile);
                    myAlertDialog.setMessage(errorMessage);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    };
                    myAlertDialog.setNeutralButton(R.string.ok, OkClick);
                    myAlertDialog.show();

                }
            });

            // The dialog stays up until the player reports start or failure.
            mLoadingDialog.show();
            mMultimediaPlayer.run();

            // Each arrow is hidden at its end of the list, and its label copies its visibility.
            // For example, with 3 items, position 0 hides the left arrow and position 2 hides the
            // right one. A single item hides both.
            int dataCount = mDataArray.length();
            if (mCurrentPosition == 0) {
                mArrowLeft.setVisibility(View.GONE);
            } else {
                mArrowLeft.setVisibility(View.VISIBLE);
            }

            if (mCurrentPosition == dataCount - 1) {
                mArrowRight.setVisibility(View.GONE);
            } else {
                mArrowRight.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.arrow_left_label).setVisibility(mArrowLeft.getVisibility());
            findViewById(R.id.arrow_right_label).setVisibility(mArrowRight.getVisibility());


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is stopped and the web view blanked after the base back handling.
        // overridePendingTransition then sets the exit animation.
        mMultimediaPlayer.stop();
        mWebView.loadData("", "text/html",  "utf-8");
        overridePendingTransition(R.anim.hold, R.anim.popdown);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        mMultimediaPlayer.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saved under the extras keys, so onCreate restores the same list and position.
        outState.putString(DATA_SOURCES, mDataArray.toString());
        outState.putInt(CURRENT_ITEM, mCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    protected void retrieveNewData() {
        // Stops whatever is playing before loading another item.
        mMultimediaPlayer.stop();

        mDataObject = mDataArray.optJSONObject(mCurrentPosition);

        String mediaid = "";
        String medialang = "";
        String mediatype = "";
        // A "zh" setting is sent as "tc", and any other setting is passed through unchanged.
        String systemlang = Settings.sCurrentLanguage.equals("zh") ? "tc" : Settings.sCurrentLanguage;

        try {
            mediaid = mDataObject.optString("id");
            medialang = mDataObject.optString("medialang");
            mediatype = mDataObject.optString("mediatype");
            // If the item has no systemlang, the computed value is stored on it. Otherwise the
            // item's own value is used for the request.
            if (mDataObject.optString("systemlang").equals("")) {
                mDataObject.put(MultimediaDetail.SYSTEM_LANG, systemlang);
            } else {
                systemlang = mDataObject.optString(MultimediaDetail.SYSTEM_LANG);
            }

            // Stored on the item so the bookmark checks and toggles use this key.
            mDataObject.put("bookmark_key", getKey());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MultimediaDetailAPIHelper dhelper = new MultimediaDetailAPIHelper(this, new BaseAPIHelper.BaseAPIListener() {
            @Override
            public void apiOnPrestarted(BaseAPIHelper helper) {

            }

            @Override
            public void apiOnReceived(BaseAPIHelper helper, Object detailObj) {
                Log.d(LOG_TAG, "apiOnReceived");
                // The dialog from this request is dismissed here, and relayout then shows it again
                // while the player starts.
                mMultimediaDetail = (MultimediaDetail)detailObj;
                mLoadingDialog.dismiss();
                relayout();
            }

            @Override
            public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
                mLoadingDialog.dismiss();
                UIUtils.showConfirmBox(mContext, -1, R.string.internet_warning, R.string.ok);
            }

            @Override
            public void apiOnCancelled(BaseAPIHelper helper) {
                mLoadingDialog.dismiss();
            }
        });
        // The media type is lower-cased for the request, so "Webcast" is sent as "webcast".
        dhelper.init(mediatype.toLowerCase(), medialang, mediaid, systemlang);
        dhelper.execute();
        // Shown after the request starts and dismissed when it is received, fails or is cancelled.
        mLoadingDialog.show();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DORBEFEN Mobile Activity", "On Activity Result : " + requestCode);
        switch (requestCode) {
            // The full-screen player's result carries the position reached there, and playback
            // resumes from it.
            case MultimediaPlayer.MULTIMEDIA_FULLSCREEN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Defaults to 0 when the result carries no position.
                    int lastSeekTime = data.getIntExtra("media_last_seek_time_key", 0);
                    Log.d("DORBEFEN Mobile Activity", "Last seek time : " + lastSeekTime);

                    if(mMultimediaPlayer!=null){
                        // Restarts playback from the returned position, with the loading dialog
                        // shown until the player reports start or failure.
                        mMultimediaPlayer.run(lastSeekTime);
                        mLoadingDialog.show();
                    }else{
                        Log.d(LOG_TAG, "mMultimediaPlayer is null");
                    }


                }
                break;

            default:
                break;
        }
    }

    private OrangeTopBar.OrangeTopBarClickListener mBarClickListener = new OrangeTopBar.OrangeTopBarClickListener() {
        public void onButtonClicked(TintableButton btn, int buttonId) {
            // Ids match the showButton calls in onCreate.
            if (buttonId == OrangeTopBar.BACK_BUTTON) {
                onBackPressed();
            } else if (buttonId == OrangeTopBar.FAVOURITE_BUTTON) {
                // Toggles the bookmark and updates the star at once to match.
                if (BookmarkHandler.hasBookmark(mDataObject)) {
                    BookmarkHandler.removeBookmark(VideoDetailsActivity.this, mDataObject);
                    mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, false);
                } else {
                    BookmarkHandler.addBookmark(VideoDetailsActivity.this, BookmarkHandler.VIDEO_TYPE, mDataObject);
                    mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, true);
                }

            } else if (buttonId == OrangeTopBar.SHARE_BUTTON) {
                SharingHelper.popupShareChoicesBox(VideoDetailsActivity.this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Pauses playback before the chosen share method opens. The dialog's
                        // `which` index is mapped to a share method by Settings, and the title,
                        // stream URL, abstract and thumbnail come from the loaded detail.
                        mMultimediaPlayer.pause();
                        SharingHelper.share(VideoDetailsActivity.this, Settings.getShareMethod(VideoDetailsActivity.this, which), mMultimediaDetail.mContentTitle, mMultimediaDetail.mStreamURL, mMultimediaDetail.mAbstract, mMultimediaDetail.mThumbnailURL, false);
                        dialog.dismiss();
                    }
                });
            }
        }
    };

}
