/*
 * Shows the details of one fair out of a list and lets the user move through that list by swiping.
 * The list arrives as a JSON array string plus a start index, taken from the intent extras or from
 * the saved state. For the current index, reloadData runs RetrieveDataTask. Its background step,
 * retrieveNewData, fetches the detail object into mDataObject, and its UI step, relayout, fills
 * the views from that object. The click handlers all read mDataObject, so they act on the fair
 * fetched last. They open pages or HTML fragments in InAppBrowser, download a PDF, add a calendar
 * event, or bookmark and share the fair.
 */
package com.dorbefen.custom_view.fair;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.networkutil.ImportUtilities;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.Utils;
import com.lanritro.utils.CalendarUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FairDetailsActivity extends NavigationBaseActivity
{
    /**
     * RESULT and FAIR are the two nested keys that retrieveNewData walks down in the fetched
     * response. The other keys name fields of the fair object itself.
     */
    protected static final String RESULT = "result";
    protected static final String FAIR = "fair";
    protected static final String TZ_N_EC = "themed_zones_and_exhibit_categories";
    protected static final String EVENT_SCHEDULE = "event_schedule";
    protected static final String DAILY = "daily_link";
    protected static final String CONTACT_US = "contact_us";
    protected static final String EXHIBITORS = "exhibitors_link";
    protected static final String PRE_REGISTRATION_URL = "pre_registration_url";

    protected static final String DESCRIPTION = "description";
    protected static final String VENUE = "venue";
    protected static final String DATE_TO = "date_to";
    protected static final String DATE_FROM = "date_from";
    protected static final String THUMBNAIL_IMAGE_URL = "thumbnail_image_url";
    protected static final String TITLE = "title";
    protected static final String MODEL_NO = "model_no";
    protected static final String COMPANY = "company";
    protected static final String URL = "url";
    protected static final String DETAIL = "detail";
    protected static final String REGION = "region";
    protected static final String APPLY_BOOTH_URL = "apply_booth_url";

    /**
     * Keys used both for the intent extras and the saved state: DATA_SOURCES holds the list as a
     * JSON array string, and CURRENT_ITEM holds the index shown.
     */
    public static final String DATA_SOURCES = "DataSources";
    public static final String CURRENT_ITEM = "CurrentItem";
    /**
     * The detail object for the current item, written by retrieveNewData on the background thread.
     * It stays null until the first successful fetch, and the More, favourite and share handlers
     * check for that.
     */
    private JSONObject mDataObject = null;
    /**
     * Summary items of the whole list. Each needs a URL field, because retrieveNewData and getKey
     * use it to identify the fair.
     */
    private JSONArray mDataArray;
    /**
     * Index into mDataArray. The swipe handler keeps it between 0 and length - 1.
     */
    private int mCurrentPosition;
    private Button mMoreButton;


    private RelativeLayout mExhibitorLayout;
    private RelativeLayout mContactUsLayout;
    private RelativeLayout mFairDailyLayout;
    private RelativeLayout mEventScheduleLayout;
    private RelativeLayout mThemedZonesLayout;
    private RelativeLayout mFairDetailsLayout;
    private LinearLayout mFair6DetailsLayout;

    private ImageView mArrowLeft, mArrowRight, mFairImage ;
    private TextView mFairTitle, mFairDate ;
    private Button mAddToCalendar;

    private LinearLayout mFairCallForActionLayout;
    private Button mDownloadFairButton;
    private Button mVisitFairSiteButton;
    private Button mAddToCalendar2Button;

    private OrangeTopBar mOrangeTopBar;
    /**
     * Set by relayout to MORE_BUTTON_DETAIL or MORE_BUTTON_PRE_REGISTER. It picks which URL the
     * More button opens. Before the first relayout it holds 0, which is MORE_BUTTON_DETAIL.
     */
    private int mMoreButtonType;
    private static final int MORE_BUTTON_DETAIL = 0;
    private static final int MORE_BUTTON_PRE_REGISTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fair_details);
        Bundle bundle = getIntent().getExtras();
        // Saved state wins over the extras, so after recreation the position the user had swiped
        // to is restored rather than the start index. mDataObject is not saved, so it is always
        // fetched again.
        if (savedInstanceState != null) bundle = savedInstanceState;
        if (bundle != null)
        {

            try {
                mDataArray = new JSONArray(bundle.getString(
                        DATA_SOURCES));
                mCurrentPosition = bundle.getInt(
                        CURRENT_ITEM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            mOrangeTopBar= (OrangeTopBar)findViewById(R.id.orange_top_bar);
            mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
            mOrangeTopBar.showButton(OrangeTopBar.FAVOURITE_BUTTON);
            mOrangeTopBar.showButton(OrangeTopBar.SHARE_BUTTON);
            mOrangeTopBar.setOrangeTopBarClickListener(mBarClickListener);

            // The swipe detector sits on the scroll view, so flings anywhere over the content
            // change the fair.
            setSwipeGesture(findViewById(R.id.scroll_view));

            mArrowLeft = ((ImageView)findViewById(R.id.arrow_left));
            mArrowRight = ((ImageView)findViewById(R.id.arrow_right));

            mFairImage = ((ImageView)findViewById(R.id.fair_image));
            mFairTitle = ((TextView)findViewById(R.id.fair_title));
            mFairDate = ((TextView)findViewById(R.id.fair_date));
            mMoreButton = ((Button)findViewById(R.id.fair_btn));
            mFair6DetailsLayout = ((LinearLayout)findViewById(R.id.fair_6_details));

            mFairDetailsLayout = (RelativeLayout)findViewById(R.id.fair_details);
            mThemedZonesLayout = (RelativeLayout)findViewById(R.id.themed_zones);
            mEventScheduleLayout = (RelativeLayout)findViewById(R.id.event_schedule);
            mFairDailyLayout = (RelativeLayout)findViewById(R.id.previous_fair);
            mExhibitorLayout = (RelativeLayout)findViewById(R.id.exhibitor_search);
            mContactUsLayout = (RelativeLayout)findViewById(R.id.contact_us);

            mAddToCalendar = (Button)findViewById(R.id.add_to_calendar);
            mFairCallForActionLayout = (LinearLayout)findViewById(R.id.call_for_action_panel);
            mDownloadFairButton = (Button)findViewById(R.id.download_fair_catalog);
            mVisitFairSiteButton = (Button)findViewById(R.id.visit_fair_site);
            mAddToCalendar2Button = (Button)findViewById(R.id.add_to_calendar2);

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing to open before a fair has been loaded.
                    if (mDataObject == null) return;
                    // optString returns an empty string rather than null for a missing key, so
                    // currentURL stays null only when neither type matches.
                    String currentURL = null;
                    if(mMoreButtonType == MORE_BUTTON_DETAIL)
                    {
                        currentURL = mDataObject.optString(URL);
                        AnalyticLogger.gaFairFairSite(mDataObject.optString(TITLE));
                    }
                    else if(mMoreButtonType == MORE_BUTTON_PRE_REGISTER)
                    {
                        currentURL = mDataObject.optString(PRE_REGISTRATION_URL);
                        AnalyticLogger.gaFairPreregister(mDataObject.optString(TITLE));
                    }

                    // The check ignores case, so a link ending in ".PDF" also takes the download
                    // path.
                    if(currentURL != null && currentURL.toLowerCase().endsWith(".pdf"))
                    {

                        Utils.showToast(FairDetailsActivity.this, "Downloading PDF...");
                        final String url = currentURL;

                        // The download runs on a plain thread to keep the network off the UI
                        // thread. Toasts are posted back with runOnUiThread. Every PDF goes to the
                        // same file name, temp.pdf, in the "pdf" cache location, so each download
                        // replaces the one before.
                        new Thread(new Runnable()
                        {
                            public void run() {
                                if (ImportUtilities.saveURLtoFile(url,"pdf","temp.pdf"))
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    File file = new File(ImportUtilities.getCurrentPortalCacheFileOrDirectory(
                                            "pdf"), "temp.pdf");
                                    // An ACTION_VIEW intent typed application/pdf lets any
                                    // installed PDF viewer open the saved file. When none exists,
                                    // ActivityNotFoundException is caught and a toast asks for a
                                    // reader.
                                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                    try
                                    {
                                        startActivity(intent);
                                    }
                                    catch(ActivityNotFoundException e)
                                    {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Utils.showToast(FairDetailsActivity.this, "Please download Acrobat Reader to read");
                                            }
                                        });
                                    }
                                }
                                else
                                    runOnUiThread(new Runnable() {
                                            public void run() {
                                                Utils.showToast(FairDetailsActivity.this, "Download Failed");
                                            }
                                        });

                            }
                        }).start();
                    }
                    else if(currentURL != null) {
                        InAppBrowser.launch(FairDetailsActivity.this, currentURL);
                    }
                }
            });

            // The detail, themed zones, event schedule and contact handlers each wrap one HTML
            // field of the fair in a page through getHtmlFromTag and show it. The daily and
            // exhibitor handlers instead open the URL stored in their field.
            mFairDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String html = getHtmlFromTag(DETAIL);
                    AnalyticLogger.gaFairOtherDetails("detail:" + mDataObject.optString(TITLE));
                    showInAppBrowserWithHtml(html, "");
                }
            });
            mThemedZonesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String html = getHtmlFromTag(TZ_N_EC);
                    AnalyticLogger.gaFairOtherDetails("themed zones & exhibitors categories:"+ mDataObject.optString(TITLE));
                    showInAppBrowserWithHtml(html, "");
                }
            });
            mEventScheduleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String html = getHtmlFromTag(EVENT_SCHEDULE);
                    AnalyticLogger.gaFairOtherDetails("event:" + mDataObject.optString(TITLE));
                    showInAppBrowserWithHtml(html, "");
                }
            });
            mFairDailyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dailyURL = mDataObject.optString(DAILY, "");
                    AnalyticLogger.gaFairOtherDetails(dailyURL);
                    InAppBrowser.launch(FairDetailsActivity.this, dailyURL);
                }
            });
            mExhibitorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String exhibitorsURL = mDataObject.optString(EXHIBITORS, "");

                    AnalyticLogger.gaFairOtherDetails(exhibitorsURL);
                    InAppBrowser.launch(FairDetailsActivity.this, exhibitorsURL);
                }
            });
            mContactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String html = getHtmlFromTag(CONTACT_US);
                    AnalyticLogger.gaFairOtherDetails("contact us:" + mDataObject.optString(TITLE));
                    showInAppBrowserWithHtml(html, "");
                }
            });

            // The two add-to-calendar buttons do the same thing. relayout shows only one of them
            // at a time, depending on the fair type.
            mAddToCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addEventToCalendars();
                }
            });

            mAddToCalendar2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addEventToCalendars();
                }
            });

            mDownloadFairButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticLogger.gaFairProductMagazine();
                    // Opens a fixed store package page. If no app handles market URIs, the
                    // exception is only printed and nothing is shown to the user.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorbefen.appgazine"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            mVisitFairSiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mDataObject.optString(URL, "");
                    AnalyticLogger.gaFairFairSite(url);
                    InAppBrowser.launch(FairDetailsActivity.this, url);
                }
            });

            // The six-entry panel starts hidden. relayout shows it only for upcoming fairs.
            mFair6DetailsLayout.setVisibility(View.GONE);

            // Every click listener is set before this first load. That matters because
            // setOnClickListener makes a view clickable again, which would undo the
            // setClickable(false) that relayout applies to empty entries.
            reloadData();
        }

        /**
         * Wraps one field of mDataObject in a minimal page with a viewport width of 480. A missing
         * field gives an empty body rather than an error.
         */
        protected String getHtmlFromTag(String tag) {
            return String
                    .format(
                            "<html><head><meta name=\"viewport\" content=\"width=480\"></head><body>%s</body></html>",
                            mDataObject.optString(tag, ""));
        }

        /**
         * Starts InAppBrowser with inline HTML instead of a URL, using the popup/hold transition.
         * onBackPressed plays the matching reverse transition.
         */
        private void showInAppBrowserWithHtml(String html, String titleString)
        {
            Intent inappbrowser = new Intent(this, InAppBrowser.class);
            inappbrowser.putExtra(InAppBrowser.HTML_STRING, html);
            inappbrowser.putExtra(InAppBrowser.TITLE, titleString);
            startActivity(inappbrowser);
            overridePendingTransition(R.anim.popup, R.anim.hold);
        }

        // Top bar buttons: back, favourite (bookmark) and share
        private OrangeTopBar.OrangeTopBarClickListener mBarClickListener =new OrangeTopBar.OrangeTopBarClickListener(){
            @Override
            public void onButtonClicked(TintableButton btn, int which) {
                // Favourite toggles on the current bookmark state. Adding always uses
                // FAIR_UPCOMING_TYPE, whatever the fair's own type. The button's selected state is
                // updated right away, so it matches the bookmark without waiting for a reload.
                if(which == OrangeTopBar.BACK_BUTTON){ onBackPressed();
                } else if(which == OrangeTopBar.FAVOURITE_BUTTON && mDataObject != null){
                    if (BookmarkHandler.hasBookmark(mDataObject)){
                        BookmarkHandler.removeBookmark(FairDetailsActivity.this, mDataObject);
                        mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, false);
                    }else{
                        BookmarkHandler.addBookmark(FairDetailsActivity.this, BookmarkHandler.FAIR_UPCOMING_TYPE, mDataObject);
                        mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, true);
                    }
                } else if(which == OrangeTopBar.SHARE_BUTTON && mDataObject != null){ //show dialog
                    SharingHelper.popupShareChoicesBox(FairDetailsActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each missing field falls back to a default: the title to "title",
                            // the others to an empty string. The chosen dialog index is mapped to
                            // a share method through Settings.
                            SharingHelper.share(FairDetailsActivity.this,Settings.getShareMethod(FairDetailsActivity.this,which), mDataObject.optString(TITLE,"title"), mDataObject.optString(URL,""), mDataObject.optString(DESCRIPTION,""), mDataObject.optString(THUMBNAIL_IMAGE_URL,""),  false);
                            dialog.dismiss();
                        }
                    });
                }
            }
        };

        protected void setSwipeGesture(View view){
            // Making the view clickable ensures it receives the full touch stream, so the
            // GestureDetector can see a complete fling.
            view.setClickable(true);
            view.setOnTouchListener(new ImageGestureListener(this));
        }
        private class ImageGestureListener implements View.OnTouchListener
        {
            GestureDetector mGestureDetector;

            /**
             * Feeds touches to a GestureDetector and acts only on flings. onTouch returns false,
             * so the scroll view still gets every event and scrolls normally.
             */
            public ImageGestureListener(Context context)
            {
                mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
                {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                    {

                        try
                        {
                            // A fling that moves more than 100 pixels vertically counts as a
                            // scroll, not a swipe. With a start y of 200 and an end y of 350 the
                            // drift is 150, so the fling is ignored.
                            if (Math.abs(e1.getY() - e2.getY()) > 100)
                            {
                                return false;
                            }

                            // right to left swipe
                            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 10)
                            {
                                Log.d("VideoDetailsActivity", "Swipe Left: close remove button");
                                if(mCurrentPosition + 1 < mDataArray.length())
                                {
                                    mCurrentPosition++;
                                    reloadData();
                                }
                            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 10) {
                                Log.d("VideoDetailsActivity", "Swipe Right: show remove button");
                                if(mCurrentPosition -1 >= 0)
                                {
                                    mCurrentPosition --;
                                    reloadData();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        return false;
                    }
                });
            }
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        }

        /**
         * Every change of fair goes through here. The task runs before the progress indicator
         * appears, and the task's onPostExecute or onCancelled removes it again.
         */
        private void reloadData()
        {
            RetrieveDataTask dataTask = new RetrieveDataTask();
            dataTask.execute();
            showProgress();
        }
        /**
         * Splits one reload across threads. doInBackground fetches into mDataObject off the UI
         * thread, and onPostExecute, back on the UI thread, lays out only when a fair object
         * arrived.
         */
        protected class RetrieveDataTask extends AsyncTask<Void, Void, Void>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params)
            {
                retrieveNewData();
                return null;
            }
            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);

                // When the fetch failed, relayout is skipped and the screen keeps showing the
                // previous fair.
                if(mDataObject!=null) relayout();

                dismissProgress();
            }
            @Override
            protected void onCancelled()
            {
                super.onCancelled();

                dismissProgress();
            }
        }
        /**
         * Builds the bookmark key from the list item's URL and the current language. A URL "abc"
         * with language "en" gives "abc&lang=en", so the same fair in another language is a
         * separate bookmark.
         */
        private String getKey()
        {
            JSONObject data = mDataArray.optJSONObject(mCurrentPosition);
            return String.format("%s&lang=%s", data.optString(URL), Settings.sCurrentLanguage);
        }
        private Vector<String> retrieveAllActiveCalendarIds(){
            Cursor cur = null;

            Uri uri = Uri.parse("content://com.android.calendar/calendars");

            String[] projection = new String[]{
                    "_id",
            };
            // Submit the query for the selected calendars and get a Cursor object back.
            cur = managedQuery(uri, projection, "selected=1", null, null);

            // Use the cursor to step through the returned records
            Vector<String> calIds = new Vector<String>();
            if (cur.moveToFirst())
            {
                int idCalUniqueNameColumn = cur.getColumnIndex("_id");
                do {
                    String calId = cur.getString(idCalUniqueNameColumn);
                    calIds.add(calId);
                } while (cur.moveToNext());
            }

            return calIds;
        }

        /**
         * Both dates must parse with the yyyy-MM-dd pattern. If either fails, the method returns
         * early, adds no event and logs no analytics.
         */
        private void addEventToCalendars(){
            String eventTitle = mDataObject.optString(TITLE);
            Date fromDate;
            Date toDate;
            long startMillis;
            long endMillis;

            final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            try{
                fromDate=sdf.parse(mDataObject.optString(DATE_FROM));
                toDate=sdf.parse(mDataObject.optString(DATE_TO));
                startMillis = fromDate.getTime();
                endMillis = toDate.getTime();
            }catch(ParseException ex){
                ex.printStackTrace();
                return;
            }
            String eventLocation = mDataObject.optString(VENUE);
            String eventDescription = mDataObject.optString(DESCRIPTION);

            // The parsed Date objects, not the millisecond values, go to CalendarUtils together
            // with the title, description and venue.
            CalendarUtils.addEventToCalendar(FairDetailsActivity.this, eventTitle, eventDescription, eventLocation, fromDate, toDate, false, CalendarUtils.CalendarEventVisibility.CalendarEventVisibilityDefault, true);
            AnalyticLogger.gaFairAddToCalendar(mDataObject.optString(TITLE));

        }


        private void relayout()
        {
            // The fair type decides the layout. An upcoming fair gets the six detail entries and the
            // call-for-action panel. Every other type gets only the add-to-calendar button.
            int type = GenericFairAdapter.getFairType(mDataObject);

            String image_url = mDataObject.optString(THUMBNAIL_IMAGE_URL, "");
            if(image_url.equals(""))
            {
                // Upcoming and world-wide fairs share the fair placeholder, and all other types use
                // the other placeholder.
                if(type == GenericFairAdapter.FAIR_TYPE_UPCOMING || type == GenericFairAdapter.FAIR_TYPE_WW)
                    mFairImage.setImageResource(R.drawable.fair_no_photo);
                else
                    mFairImage.setImageResource(R.drawable.event_non_dorbefen);
            }
            else
            {
                // A transparent placeholder is shown first, so a previous fair's image doesn't
                // stay visible while the new one downloads at the screen width.
                mFairImage.setImageResource(R.drawable.fair_transparent);
                ImageDownloader.download(image_url, mFairImage, getWidth());
            }

            String title = mDataObject.optString(TITLE, "");
            mFairTitle.setText(title);

            // The date and venue line is built step by step. If the dates don't parse, it stays
            // empty and only "\n" plus the venue is added. If both dates parse and there is no
            // venue, it holds only the date range.
            String descString = "";
            try{
                final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                Date fromDate=sdf.parse(mDataObject.optString(DATE_FROM));
                Date toDate=sdf.parse(mDataObject.optString(DATE_TO));

                descString = Utils.stringWithFromDate(fromDate, toDate);
            }
            catch(ParseException ex){
                ex.printStackTrace();
            }

            String venueString = mDataObject.optString(VENUE);
            if(!venueString.equals(""))
                descString += "\n"+venueString;

            mFairDate.setText(descString);

            // Non-upcoming fairs have no detail panel, so the date text and the More button get a
            // top margin of 30 pixels. For upcoming fairs the margins are left as they are.
            if(type != GenericFairAdapter.FAIR_TYPE_UPCOMING)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFairDate.getLayoutParams();
                params.topMargin = 30;
                mFairDate.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) mMoreButton.getLayoutParams();
                params.topMargin = 30;
                mMoreButton.setLayoutParams(params);
            }

            // A non-empty pre-registration URL turns the More button into a pre-register button.
            // Otherwise it opens the fair's own URL.
            if(mDataObject.optString(PRE_REGISTRATION_URL).equals(""))
            {
                mMoreButton.setText(R.string.more_details);
                mMoreButtonType = MORE_BUTTON_DETAIL;
            }
            else
            {
                mMoreButton.setText(R.string.pre_register);
                mMoreButtonType = MORE_BUTTON_PRE_REGISTER;
            }

            // The favourite highlight is set again for each fair, because the bookmark state
            // differs from item to item.
            mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, BookmarkHandler.hasBookmark(mDataObject));
            int size = mDataArray.length();

            // Arrows show only where a swipe can go. In a list of 3, index 0 hides the left arrow,
            // index 2 hides the right one, and index 1 shows both. With one item, both are hidden.
            if(mCurrentPosition == 0)
                mArrowLeft.setVisibility(View.GONE);
            else
                mArrowLeft.setVisibility(View.VISIBLE);

            if(mCurrentPosition == size - 1)
                mArrowRight.setVisibility(View.GONE);
            else
                mArrowRight.setVisibility(View.VISIBLE);
            // The arrow labels copy their arrow's visibility, so the two always match.
            findViewById(R.id.arrow_left_label).setVisibility(mArrowLeft.getVisibility());
            findViewById(R.id.arrow_right_label).setVisibility(mArrowRight.getVisibility());

            if(type == GenericFairAdapter.FAIR_TYPE_UPCOMING)
            {
                mFair6DetailsLayout.setVisibility(View.VISIBLE);
                // Each of the six entries is enabled only when its field is non-empty. An entry
                // with no content can't be tapped and shows a flat background.
                setFair6Button(mFairDetailsLayout, !mDataObject.optString(DETAIL, "").equals(""));
                setFair6Button(mThemedZonesLayout, !mDataObject.optString(TZ_N_EC, "").equals(""));
                setFair6Button(mEventScheduleLayout, !mDataObject.optString(EVENT_SCHEDULE, "").equals(""));
                setFair6Button(mFairDailyLayout, !mDataObject.optString(DAILY, "").equals(""));
                setFair6Button(mExhibitorLayout, !mDataObject.optString(EXHIBITORS, "").equals(""));
                setFair6Button(mContactUsLayout, !mDataObject.optString(CONTACT_US, "").equals(""));

                mFairCallForActionLayout.setVisibility(View.VISIBLE);
                mAddToCalendar.setVisibility(View.GONE);
            }
            else
            {
                mFair6DetailsLayout.setVisibility(View.GONE);
                mFairCallForActionLayout.setVisibility(View.GONE);
                mAddToCalendar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * An enabled view gets the list selector, which gives press feedback. A disabled one gets
         * a fixed opaque colour and stops taking clicks.
         */
        private static void setFair6Button(View v, boolean enabled)
        {
            v.setClickable(enabled);

            if(enabled)
                v.setBackgroundResource(R.drawable.list_selector);
            else
                v.setBackgroundColor(0xFF888888);
        }
        @Override
        public void onBackPressed()
        {
            super.onBackPressed();
            // Plays the reverse of the popup transition when this screen closes.
            overridePendingTransition(R.anim.hold, R.anim.popdown);
        }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the whole list as a JSON string plus the index, and onCreate reads them back under
        // the same keys. The fetched detail object is not saved.
        outState.putString(DATA_SOURCES,mDataArray.toString());
        outState.putInt(CURRENT_ITEM,mCurrentPosition);
        super.onSaveInstanceState(outState);
    }
        /**
         * Runs on the AsyncTask background thread. It fetches the detail for the current list item
         * through ContentManager, passing the item's URL, the current language and whether the
         * device is online.
         */
        protected void retrieveNewData()
        {
            boolean isOnline = isOnline();
            String url = mDataArray.optJSONObject(mCurrentPosition).optString(URL);
            JSONObject parsedXMLJSONObject = ContentManager.getJSONObjectFromXMLAPI(this, ContentManager.FAIR_DETAIL_URL, isOnline, url, Settings.sCurrentLanguage);
            AnalyticLogger.gaFairDetail(url);
            // The response is unwrapped from "result" and then "fair". If "result" is missing,
            // mDataObject keeps its old value. If "result" is present but "fair" is missing,
            // mDataObject becomes null and relayout is skipped.
            if(parsedXMLJSONObject!=null) parsedXMLJSONObject=parsedXMLJSONObject.optJSONObject(RESULT);

            if (parsedXMLJSONObject!=null){
                mDataObject = parsedXMLJSONObject.optJSONObject( FAIR);
                if (mDataObject != null) {
                    // The bookmark key is stored inside the fair object itself, so the object
                    // carries its own identity when BookmarkHandler adds it, removes it or checks
                    // for it.
                    try {mDataObject.put("bookmark_key", getKey());} catch (JSONException e) {e.printStackTrace();}

                    String imageUrl=mDataObject.optString(THUMBNAIL_IMAGE_URL,"");
                    ImageDownloader.cacheImageUrl(imageUrl);

                    // Only when a next item exists, its thumbnail URL is also passed to
                    // cacheImageUrl, so a right-to-left swipe finds that image ready. The previous
                    // item's image is not prefetched.
                    if(mCurrentPosition + 1 < mDataArray.length())
                    {
                        String imageUrlRight = mDataArray.optJSONObject(mCurrentPosition + 1).optString(THUMBNAIL_IMAGE_URL, "");
                        ImageDownloader.cacheImageUrl(imageUrlRight);
                    }
                }
            }
        }
    }
