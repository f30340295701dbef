/*
 * Loads a list of promotion banners in the background and shows them in a looping gallery, with a
 * title, a subtitle and a row of dots that marks the current banner. RetrieveBannerDataTask
 * fetches the JSON through getData and starts each image download. Its onPostExecute then hands
 * the list, the image URLs and fresh dots to the view and starts the rotate timer. AutoRotateTask
 * fires on a Timer thread and only sends a message; mHandler then advances the gallery on the main
 * thread. Each selection change reaches mUpdateGalleryIndicatorTask through
 * updateGalleryIndicator, and gallery positions map to banners by remainder on the banner count.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.common_activity.BaseActivity;
import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionBannerView extends RelativeLayout {

    /**
     * JSON keys: the banner array sits under HOT_BANNER_TAG, and each banner holds its title,
     * subtitle, image URL and action under the other keys.
     */
    public final static String HOT_BANNER_TAG = "hot_banner", TITLE_TAG = "title", SUB_TITLE_TAG = "subtitle", IMAGE_TAG = "image", ACTION_TAG = "action";

    /**
     * Both values are in milliseconds: the delay before the first automatic rotation after a
     * restart, and the period between rotations.
     */
    private static int TRIGGER_INACTIVE_TIME = 5000, AUTO_ROTATE_TIME = 5000;

    protected PromotionBannerGalleryView mGalleryView;
    private Context mContext;
    private LinearLayout mDotContainer;
    private TextView mTitleView, mSubtitleView;
    private LinearLayout mDescContainer;
    private JSONArray mHotBanners = null;
    private String mType;
    /**
     * Becomes true only after a load that returned at least one banner; until then the indicator
     * task returns at once.
     */
    boolean isBannerReady = false;

    /**
     * Replaced on each userStartInteraction and dropped by the handler once this view is no longer
     * shown.
     */
    private Timer mAutoRotateTimer;
    private Time mUserLastInteractionTime;
    /**
     * mSelectingItemPosition is the last position the selection listener reported;
     * mSelectedItemPosition is the position the title and dots now show.
     */
    private int mSelectingItemPosition, mSelectedItemPosition;

    /**
     * Runs 20 ms after a selection change and acts only if the gallery still sits on the reported
     * position, so a position that was passed over quickly is skipped, and only if that position
     * is not already shown.
     */
    private Runnable mUpdateGalleryIndicatorTask = new Runnable() {
        @Override
        public void run() {
            int currentPosition = mGalleryView.getSelectedItemPosition();

            if (!isBannerReady || mSelectingItemPosition != currentPosition || mSelectedItemPosition == currentPosition)
                return;
            int bannerImageCount = mHotBanners.length();
            // With 3 banners, position 502 gives banner 1, and a former position of 500 gives
            // banner 2, whose dot is reset.
            int currentIndex = currentPosition % bannerImageCount;
            int formerIndex = mSelectedItemPosition % bannerImageCount;

            JSONObject content = (JSONObject) mHotBanners.opt(currentIndex);
            mTitleView.setText(content.optString(TITLE_TAG));
            mSubtitleView.setText(content.optString(SUB_TITLE_TAG));
            ((ImageView) mDotContainer.getChildAt(formerIndex)).setImageResource(R.drawable.orange_dot);
            ((ImageView) mDotContainer.getChildAt(currentIndex)).setImageResource(R.drawable.grey_dot);
            // Recording the shown position makes later runs for the same selection return early.
            mSelectedItemPosition = currentPosition;
            // prevent missing of auto-shifting
            mGalleryView.mFlinging = false;
        }
    };

    /**
     * Inflates the banner layout into this view, hides the description block and wires the gallery
     * listeners; no data loads until setBannerType or loadData is called.
     */
    public PromotionBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUserLastInteractionTime = new Time();
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_banner, this);

        mTitleView = (TextView) findViewById(R.id.promotion_banner_title);
        mSubtitleView = (TextView) findViewById(R.id.promotion_banner_subtitle);
        mDescContainer = (LinearLayout) findViewById(R.id.promotion_banner_rl);
        mDescContainer.setVisibility(INVISIBLE);

        mGalleryView = (PromotionBannerGalleryView) findViewById(R.id.promotion_banner_gallery_view);
        mDotContainer = (LinearLayout) findViewById(R.id.promotion_banner_dot_container);

        mGalleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is read from the gallery, and the delayed task compares it with the
                // gallery's position again 20 ms later.
                mSelectingItemPosition = mGalleryView.getSelectedItemPosition();
                updateGalleryIndicator();
                Log.d("PromotionBanner", "onItemSelected");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("PROMOTION_BANNER_VIEW", "here: " + position);
                int bannerImageCount = mHotBanners.length();
                if (bannerImageCount == 0) {
                    return;
                } else {
                    // Maps the gallery position to a banner index the same way the indicator task
                    // does.
                    int currentIndex = mGalleryView.getSelectedItemPosition() % bannerImageCount;

                    JSONObject content = (JSONObject) mHotBanners.opt(currentIndex);
                }

            }

        });
    }

    /**
     * Every selection posts another run, and the position checks in the task make the extra runs
     * do nothing.
     */
    public void updateGalleryIndicator() {
        mGalleryView.postDelayed(mUpdateGalleryIndicatorTask, 20);
    }

    /**
     * Called from doInBackground, off the main thread. The context is cast to BaseActivity for the
     * online flag, and the banner type is URL-encoded and sent with the current language.
     */
    protected JSONObject getData() {
        return ContentManager.getJSONObjectFromXMLAPI(mContext, ContentManager.HOT_BANNER_URL, ((BaseActivity) getContext()).isOnline(),
                Utils.urlEncode(mType), Settings.sCurrentLanguage);
    }

    /**
     * The type must be set before the load starts, because getData reads it on the background
     * thread.
     */
    public void setBannerType(String type) {
        mType = type;
        loadData();
    }

    /**
     * Each call runs a new task, whose onPostExecute replaces the list, the image URLs and the
     * dots.
     */
    public void loadData() {
        new RetrieveBannerDataTask().execute();
    }

    /**
     * Created on the thread that builds the view, so timer messages are handled there; arg1 value
     * 1 asks for one rotation step.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1:
                    // No automatic step happens while the user is flinging the gallery.
                    if (!mGalleryView.mFlinging) {
                        int bannerImageCount = mHotBanners.length();
                        if (bannerImageCount == 0) {
                            return;
                        } else {

                            // Jumps near the middle of the gallery's range, to the position of the
                            // next banner. With getCount() 1000, 3 banners and position 502 (banner 1),
                            // this gives 500 - 2 + 1 + 1 = 500, which shows banner 2.
                            int currentIndex = ((mGalleryView.getCount() >> 1) - (mGalleryView.getCount() >> 1) % bannerImageCount + mGalleryView.getSelectedItemPosition() % bannerImageCount + 1);
                            mGalleryView.setSelection(currentIndex);
                            Log.d("PromotionBannerGalleryView", "Banner Shifting");
                            // Once the view is hidden the timer is stopped, and rotation resumes
                            // only after the next userStartInteraction, which a new load also
                            // triggers.
                            if (!isShown()) {
                                Log.d("PromotionBannerGalleryView", "RootView?");
                                if (mAutoRotateTimer != null) {
                                    mAutoRotateTimer.cancel();
                                    mAutoRotateTimer.purge();
                                    mAutoRotateTimer = null;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restarts rotation from scratch: any running timer is cancelled, and a new one first fires
     * after TRIGGER_INACTIVE_TIME and then every AUTO_ROTATE_TIME.
     */
    public void userStartInteraction() {
        mUserLastInteractionTime.setToNow();

        if (mAutoRotateTimer != null) {
            mAutoRotateTimer.cancel();
            mAutoRotateTimer.purge();
            mAutoRotateTimer = null;
        }
        mAutoRotateTimer = new Timer();

        mAutoRotateTimer.schedule(new AutoRotateTask(), TRIGGER_INACTIVE_TIME, AUTO_ROTATE_TIME);
    }

    /**
     * Runs on the Timer's own thread, so it touches no views and leaves the work to mHandler.
     */
    private class AutoRotateTask extends TimerTask {

        @Override
        public void run() {
            // The value 1 matches the rotate case in mHandler.
            Message message = new Message();
            message.arg1 = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Fetches and parses banner data off the main thread, then applies it to the view in
     * onPostExecute on the main thread.
     */
    private class RetrieveBannerDataTask extends AsyncTask<Void, Void, Void> {
        // This load's own list and image buffer, filled off the main thread and handed to the view
        // only in onPostExecute, so a rotate tick or another load never sees them half built.
        private JSONArray mHotBanners;
        private Vector<String> mBannerImageBuffer;

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject bannerInfo = getData();

            mHotBanners = ContentManager.getJSONArray(bannerInfo, HOT_BANNER_TAG);

            mBannerImageBuffer = new Vector<String>();

            // A missing or unparsable array becomes an empty one, so the length checks and loops
            // below handle zero banners.
            if (mHotBanners == null) {
                mHotBanners = new JSONArray();
            }

            for (int i = 0; i < mHotBanners.length(); i++) {
                JSONObject content = (JSONObject) mHotBanners.opt(i);
                String imageUrl = content.optString(PromotionBannerView.IMAGE_TAG);

                mBannerImageBuffer.add(imageUrl);
                // URLs are buffered in banner order, so image i in the gallery matches banner i
                // and dot i.
                ImageDownloader.download(imageUrl, null, -1);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The outer list is swapped here on the main thread, which is where the indicator task
            // and handler read it.
            PromotionBannerView.this.mHotBanners = mHotBanners;

            // Load Images
            mGalleryView.mBannerImageUrls = new String[mBannerImageBuffer.size()];
            // Copies the URLs into the gallery's array, which the adapter reads after
            // notifyDataSetChanged below.
            for (int i = 0; i < mBannerImageBuffer.size(); ++i)
                mGalleryView.mBannerImageUrls[i] = mBannerImageBuffer.get(i);
            mBannerImageBuffer = null;

            // One dot per banner. Dot index equals banner index, which the indicator task relies
            // on. Dots of an earlier load are removed first.
            mDotContainer.removeAllViews();
            for (int i = 0; i < mHotBanners.length(); i++) {
                ImageView imageView = new ImageView(getContext());

                imageView.setImageResource(R.drawable.orange_dot);
                imageView.setPadding(3, 0, 0, 0);
                // Zero weight and right gravity keep each dot at its natural size, on the right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
                layoutParams.gravity = Gravity.RIGHT;
                imageView.setLayoutParams(layoutParams);
                mDotContainer.addView(imageView);
            }

            // Timer rotation starts here without any user interaction, replacing the timer of an
            // earlier load, as a touch does.
            userStartInteraction();

            ((PromotionBannerGalleryView.ImageAdapter) mGalleryView.getAdapter()).notifyDataSetChanged();
            // Set, then cleared again for an empty list, so the indicator task stays idle when
            // there is nothing to show.
            isBannerReady = true;

            if (mHotBanners.length() == 0) {

                isBannerReady = false;

            } else {
                // Shows the first banner's text, marks its dot, and records position 0 as the one
                // shown.
                JSONObject content = (JSONObject) mHotBanners.opt(0);
                mTitleView.setText(content.optString(TITLE_TAG));
                mSubtitleView.setText(content.optString(SUB_TITLE_TAG));
                ((ImageView) mDotContainer.getChildAt(0)).setImageResource(R.drawable.grey_dot);
                mDescContainer.setVisibility(INVISIBLE);
                mSelectedItemPosition = 0;
            }
        }
    }

    /**
     * passing updates to the gallery view
     */
    public void setOrientation(int orientation){
        mGalleryView.setOrientation(orientation);
    }
}
