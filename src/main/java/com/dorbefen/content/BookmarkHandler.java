/*
 * Keeps a device-local list of bookmarks as one JSON array file. In that array, date-header
 * objects (which carry only the add-date key) sit between bookmark objects, so each header is
 * followed by that day's bookmarks and the days run newest first. Every read or change loads the
 * whole file through extractBookmark, edits the in-memory list and rewrites it with
 * saveBookmarkJSON, with no caching between calls. The add and remove entry points change the
 * local file first and then, only while the static isSync flag is set, mirror the change to the
 * server through BookmarkSynchronizationHandler. The remaining methods build views of the file for
 * screens (wrapped JSON results, per-date groups and grid rows) and show a dialog that offers to
 * turn syncing on.
 */
package com.dorbefen.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.custom_view.others.SsoLoginWebViewClient;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImportUtilities;
import com.dorbefen.utils.AnalyticLogger;
import com.lanritro.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkHandler {
    /**
     * Identity of a bookmark: indexOfBookmark, hasBookmark and isEqual compare only the string
     * stored under this key.
     */
    public static final String BOOKMARK_KEY = "bookmark_key";
    /**
     * The presence of this key is what marks an entry as a date header (see isDateRow). Its value
     * is a day string in BOOKMARK_DATE_FORMAT.
     */
    public static final String BOOKMARK_ADD_DATE = "bookmark_add_date";
    /**
     * Holds one of the *_TYPE constants below and is written by addLocalBookmark.
     */
    public static final String TYPE_KEY = "type_key";

    /**
     * Day granularity used to group bookmarks. The fields are zero-padded and ordered year, month,
     * day, so comparing two such strings lexically orders them by date, which addLocalBookmark
     * relies on.
     */
    public static final String BOOKMARK_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Full timestamp stored under "bookmark_date" on each bookmark and sent to the server.
     * addLocalBookmark reduces it to BOOKMARK_DATE_FORMAT to find the bookmark's day group.
     */
    public static final String BOOKMARK_API_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Every file access in this class reads or writes this name under the "bookmark_cache"
     * directory.
     */
    private static final String BOOKMARK_FILENAME = "bookmark_list.json";
    private static final String BOOKMARK_NEVER_ASK_AGAIN_KEY = "bookmark_never_ask_again";

    /**
     * Process-wide and not persisted, so it starts false in every new process. syncBookmark sets
     * it to true and nothing here resets it; from then on adds and removes are also sent to the
     * server.
     */
    public static boolean isSync = false;

    /**
     * Values stored under TYPE_KEY. Only RESEARCH_ARTICLE_TYPE takes part in server sync, and
     * getBookmarkJSONObjectFromDate leaves out the two news types.
     */
    public static final int NEWS_MARKET_UPDATE_TYPE = 0;
    public static final int MARKETPLACE_PRODUCT_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int FAIR_UPCOMING_TYPE = 3;
    public static final int FAIR_HK_TYPE = 4;
    public static final int FAIR_WW_TYPE = 5;
    public static final int MARKETPLACE_SERVICE_TYPE = 6;
    public static final int NEWS_CHINA_TRADE_TYPE = 7;
    public static final int RESEARCH_ARTICLE_TYPE = 8;

    /**
     * Common type for the rows built by calculateTotalCount, so one list can hold both date rows
     * and item rows. It carries no data of its own.
     */
    public static class RowDetails {

    }

    public static class DateRowDetails extends RowDetails {
        /**
         * The header object itself, exactly as read from the stored list.
         */
        public JSONObject mDateObject;

        public DateRowDetails(JSONObject obj) {
            mDateObject = obj;
        }
    }

    public static class ItemRowDetails extends RowDetails {
        /**
         * These are positions in the dataSources vector given to calculateTotalCount, not
         * positions in the bookmark file.
         */
        private ArrayList<Integer> mItemObjectIndexes = new ArrayList<Integer>();
        public void addIndex(int index) {
            mItemObjectIndexes.add(index);
        }
        public int getIndex(int index) {
            return mItemObjectIndexes.get(index);
        }
        public int getSize() {
            return mItemObjectIndexes.size();
        }
    }

    public static boolean hasBookmark(JSONObject jsonObject) {
        // A null object returns false here, because indexOfBookmark would otherwise call optString
        // on null. Each non-null check reads the file.
        if (jsonObject == null) return false;
        return (indexOfBookmark(jsonObject) >= 0);
    }

    public static boolean isDateRow(JSONObject obj) {
        return obj.has(BOOKMARK_ADD_DATE);
    }

    /**
     * Returns the position of the first bookmark whose key matches, counted in the full list with
     * date rows included, or -1 if none matches. A missing key on either side is read as "dummy",
     * so an object without a key matches the first stored bookmark that also lacks one.
     */
    public static int indexOfBookmark(JSONObject jsonObject) {
        String key = jsonObject.optString(BOOKMARK_KEY, "dummy");

        int i = 0;
        int currentTotalEntries;
        ArrayList<JSONObject> bookMarkJSONArrayList = extractBookmark();

        JSONObject currentEntry;
        currentTotalEntries = bookMarkJSONArrayList.size();

        for(i = 0; i < currentTotalEntries; ++i) {
            currentEntry = bookMarkJSONArrayList.get(i);

            // Headers have no key and would otherwise also default to "dummy", so they are
            // skipped.
            if (isDateRow(currentEntry)) continue;
            if (currentEntry.optString(BOOKMARK_KEY, "dummy").equals(key)) return i;
        }

        return -1;
    }

    public static void removeLocalBookmark(JSONObject jsonObject) {
        // Does nothing when no bookmark with this key is stored. Otherwise it removes the
        // bookmark, drops any header left empty, saves the file and logs the removal to analytics.
        int index = indexOfBookmark(jsonObject);
        if(index >= 0) {
            // The file is read a second time, and the index found above is applied to this fresh
            // copy of the same contents.
            ArrayList<JSONObject> bookMarkJSONArrayList = extractBookmark();
            bookMarkJSONArrayList.remove(index);

            // Drop a date row that no longer has any bookmark beneath it
            int size = bookMarkJSONArrayList.size();
            // dateRowIndex holds the position of the last header seen that has no bookmark after
            // it yet, or -1. Two headers in a row mean the first one is empty, and a header in the
            // last slot is empty too. Example: [D1, a, D2, x, D3, b] becomes [D1, a, D2, D3, b]
            // after x is removed; at i = 3, dateRowIndex is 2, so D2 goes.
            int dateRowIndex = -1;
            for (int i = 0; i < size; i++) {
                JSONObject entry = bookMarkJSONArrayList.get(i);
                if (isDateRow(entry)) {
                    if (dateRowIndex >= 0) {
                        bookMarkJSONArrayList.remove(dateRowIndex);
                        // One removed bookmark can empty at most one header, so the scan stops
                        // after the first removal.
                        break;
                    } else {
                        dateRowIndex = i;
                        // When the empty header is the last entry, i is already size - 1, so the
                        // loop ends right after this removal and the stale size is not used again.
                        if (dateRowIndex == (size - 1)) {
                            bookMarkJSONArrayList.remove(dateRowIndex);
                        }
                    }
                } else {
                    dateRowIndex = -1;
                }
            }

            saveBookmarkJSON(bookMarkJSONArrayList);
            AnalyticLogger.gaMyFavouriteRemove(jsonObject.optString(BOOKMARK_KEY));
        }
    }

    /**
     * Synchronized on the class object, as saveBookmarkJSON is. The server request carries the
     * time of removal, not the bookmark's stored date.
     */
    public static synchronized void removeBookmark(Context context, JSONObject jsonObject) {
        removeLocalBookmark(jsonObject);

        if (isSync)
            BookmarkSynchronizationHandler.removeBookmarkFromServer(context, jsonObject,
                    DateTimeUtils.getStringFromDate(
                            Calendar.getInstance().getTime(),
                            BookmarkHandler.BOOKMARK_API_DATE_FORMAT)
            );
    }

    /**
     * Inserts the bookmark under its day header and creates the header when needed.
     * bookmarkAPIDate must be in BOOKMARK_API_DATE_FORMAT. The method writes "bookmark_date" and
     * TYPE_KEY into the caller's own object. If a bookmark with the same key is already stored,
     * nothing changes.
     */
    public static void addLocalBookmark(int objectType, JSONObject jsonObject, String bookmarkAPIDate) {
        if(hasBookmark(jsonObject) == false) {
            ArrayList<JSONObject> bookMarkJSONArrayList = extractBookmark();

            try {
                jsonObject.put("bookmark_date", bookmarkAPIDate);
                jsonObject.put(TYPE_KEY, objectType);

                int i = 0;
                JSONObject dateJSONObj;
                JSONObject currentEntry;
                int currentTotalEntries;
                String currentEntryDate;
                String bookmarkDate = DateTimeUtils.getStringFromDateTimeString(bookmarkAPIDate,
                        BOOKMARK_API_DATE_FORMAT,
                        BOOKMARK_DATE_FORMAT
                );

                currentTotalEntries = bookMarkJSONArrayList.size();
                // Headers are stored newest first, so the scan stops at the first header whose day
                // is equal to or older than the new day.
                for(i = 0; i < currentTotalEntries; ++i) {
                    currentEntry = bookMarkJSONArrayList.get(i);

                    if (isDateRow(currentEntry)) {
                        currentEntryDate = currentEntry.optString(BOOKMARK_ADD_DATE);
                        if (bookmarkDate.equals(currentEntryDate)) {
                            // Same day: the bookmark goes directly below the header, so the most
                            // recently added bookmark of a day comes first.
                            bookMarkJSONArrayList.add(i + 1, jsonObject);
                            saveBookmarkJSON(bookMarkJSONArrayList);

                            Log.d("Bookmark Handler", "Entry Date : " + currentEntry.optString(BOOKMARK_ADD_DATE) + " Bookmark Date : " + bookmarkDate);
                            Log.d("Bookmark Handler", "Add Bookmark : " + jsonObject);
                            AnalyticLogger.gaMyFavouriteAdd(jsonObject.optString(BOOKMARK_KEY));
                            return;
                        } else if (bookmarkDate.compareTo(currentEntryDate) > 0) {
                            dateJSONObj = new JSONObject();
                            Log.d("Bookmark Handler", "Add bookmark Date : " + bookmarkDate);
                            dateJSONObj.put(BOOKMARK_ADD_DATE, bookmarkDate);
                            bookMarkJSONArrayList.add(i, dateJSONObj);
                            bookMarkJSONArrayList.add(i + 1, jsonObject);

                            saveBookmarkJSON(bookMarkJSONArrayList);

                            AnalyticLogger.gaMyFavouriteAdd(jsonObject.optString(BOOKMARK_KEY));
                            return;
                        }
                    }
                }

                // Reached when no header has the same or an older day, including when the list is
                // empty. Here i equals the list size, so the header and the bookmark are appended
                // at the end.
                try {
                    dateJSONObj = new JSONObject();
                    Log.d("Bookmark Handler", "Add bookmark Date : " + bookmarkDate);
                    dateJSONObj.put(BOOKMARK_ADD_DATE, bookmarkDate);
                    bookMarkJSONArrayList.add(i, dateJSONObj);
                    bookMarkJSONArrayList.add(i + 1, jsonObject);
                    saveBookmarkJSON(bookMarkJSONArrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("Bookmark Handler", "Add Bookmark : " + jsonObject);
                AnalyticLogger.gaMyFavouriteAdd(jsonObject.optString(BOOKMARK_KEY));
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
    }

    public static void addBookmark(Context context, int objectType, JSONObject jsonObject) {
        // The timestamp is taken once, so the local copy and the server request get the same
        // value.
        String bookmarkDate = DateTimeUtils.getStringFromDate(
                Calendar.getInstance().getTime(),
                BookmarkHandler.BOOKMARK_API_DATE_FORMAT
        );
        addLocalBookmark(objectType, jsonObject, bookmarkDate);

        if (isSync)
            BookmarkSynchronizationHandler.addBookmarkToServer(context, jsonObject, bookmarkDate);
    }

    /**
     * Prepends a header for today if no header already has today's date. It always inserts at
     * index 0, whatever order the list is in, and only changes the list passed in without saving
     * it.
     */
    private static void checkAddDate(ArrayList<JSONObject> bookMarkJSONArrayList) {
        SimpleDateFormat df = new SimpleDateFormat(BOOKMARK_DATE_FORMAT);
        String date = df.format(new Date());

        JSONObject currentEntry;
        JSONObject dateJSONObj;
        int currentTotalEntries;

        currentTotalEntries = bookMarkJSONArrayList.size();
        for(int i = 0; i < currentTotalEntries; ++i) {
            currentEntry = bookMarkJSONArrayList.get(i);

            if (isDateRow(currentEntry)) {
                if (currentEntry.optString(BOOKMARK_ADD_DATE).equals(date))
                    return;
            }
        }

        dateJSONObj = new JSONObject();
        try {
            Log.d("Bookmark Handler", "Add bookmark Date : " + date);
            dateJSONObj.put(BOOKMARK_ADD_DATE, date);
            bookMarkJSONArrayList.add(0, dateJSONObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole file from the list. Entries are added in list order, so the list order
     * becomes the stored order.
     */
    private static synchronized void saveBookmarkJSON(ArrayList<JSONObject> BookmarkJSONArrayList) {
        JSONArray viewAllJSONArray = new JSONArray();
        int totalEntries;

        totalEntries = BookmarkJSONArrayList.size();
        for(int i = 0; i < totalEntries; ++i)
            viewAllJSONArray.put(BookmarkJSONArrayList.get(i));

        ImportUtilities.saveJSONfile("bookmark_cache", BOOKMARK_FILENAME, viewAllJSONArray);
    }

    /**
     * Returns a new list on each call, which is empty when the file is absent or cannot be read as
     * an array. optJSONObject gives null for any element that is not an object, so such slots
     * become null entries.
     */
    public static ArrayList<JSONObject> extractBookmark() {
        boolean dirExist = false;
        JSONArray BookmarkJSONArray = null;
        ArrayList<JSONObject> BookmarkJSONArrayList = new ArrayList<JSONObject>();

        dirExist = ImportUtilities.checkExist("bookmark_cache", BOOKMARK_FILENAME, false);

        if(dirExist)
            BookmarkJSONArray = ImportUtilities.readJSONArrayFile("bookmark_cache", BOOKMARK_FILENAME);

        if(BookmarkJSONArray != null) {
            int totalJSONArraySize = BookmarkJSONArray.length();
            for(int i =  0; i < totalJSONArraySize; ++i)
                BookmarkJSONArrayList.add(BookmarkJSONArray.optJSONObject(i));
        }
        return BookmarkJSONArrayList;
    }

    /**
     * Headers have no TYPE_KEY and optInt returns 0 for them, so asking for
     * NEWS_MARKET_UPDATE_TYPE (0) returns the headers as well. For any other type, only bookmarks
     * come back, without their headers.
     */
    public static ArrayList<JSONObject> extractBookmark(int bookmark_type) {
        ArrayList<JSONObject> bookmarks = extractBookmark();
        ArrayList<JSONObject> researchArticleBookmarks = new ArrayList<JSONObject>();

        int length = bookmarks.size();
        for (int i = 0; i < length; i++) {
            JSONObject bookmark = bookmarks.get(i);
            if (bookmark.optInt(TYPE_KEY) == bookmark_type)
                researchArticleBookmarks.add(bookmark);
        }

        return researchArticleBookmarks;
    }

    /**
     * Returns the raw array, headers included, wrapped as {"result":{"bookmark":[...]}}. Returns
     * null when the file is missing or unreadable.
     */
    public static JSONObject getBookmarkJSONObject() {
        boolean dirExist = false;
        JSONArray BookmarkJSONArray = null;

        dirExist = ImportUtilities.checkExist("bookmark_cache", BOOKMARK_FILENAME, false);

        if(dirExist)
            BookmarkJSONArray = ImportUtilities.readJSONArrayFile("bookmark_cache", BOOKMARK_FILENAME);

        if(BookmarkJSONArray != null) {
            JSONObject bookmarkDataResult = new JSONObject();

            try {

                Log.d("Bookmark Handler", "Bookmark Length : " + BookmarkJSONArray.length());
                bookmarkDataResult.put("bookmark", BookmarkJSONArray);

                JSONObject wrapperElement = new JSONObject();
                wrapperElement.put("result", bookmarkDataResult);

                return wrapperElement;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Uses the same wrapper, but fills it with only the header objects, in their stored
     * newest-first order.
     */
    public static JSONObject getBookmarkDatesJSONObject() {
        boolean dirExist = false;
        JSONArray BookmarkJSONArray = null;

        dirExist = ImportUtilities.checkExist("bookmark_cache", BOOKMARK_FILENAME, false);

        if(dirExist)
            BookmarkJSONArray = ImportUtilities.readJSONArrayFile("bookmark_cache", BOOKMARK_FILENAME);

        if(BookmarkJSONArray != null) {
            JSONObject bookmarkDataResult = new JSONObject();
            JSONArray dateArray = new JSONArray();
            int i = 0, size;
            JSONObject itemInfo;

            size = BookmarkJSONArray.length();

            for(i = 0; i < size; ++i) {
                itemInfo = BookmarkJSONArray.optJSONObject(i);

                if (isDateRow(itemInfo)) {
                    dateArray.put(itemInfo);
                }

                Log.d("BookmarkHandler", dateArray.toString());
            }

            try {
                bookmarkDataResult.put("bookmark", dateArray);

                JSONObject wrapperElement = new JSONObject();
                wrapperElement.put("result", bookmarkDataResult);

                return wrapperElement;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Finds the header whose day equals that of dateObject and returns, in the same wrapper, the
     * bookmarks that follow it up to the next header. Returns null if no header matches. Returns
     * an empty array if the matching header has no bookmarks left after filtering.
     */
    public static JSONObject getBookmarkJSONObjectFromDate(JSONObject dateObject) {
        boolean dirExist = false;
        JSONArray BookmarkJSONArray = null;

        dirExist = ImportUtilities.checkExist("bookmark_cache", BOOKMARK_FILENAME, false);

        if(dirExist)
            BookmarkJSONArray = ImportUtilities.readJSONArrayFile("bookmark_cache", BOOKMARK_FILENAME);

        if(BookmarkJSONArray != null) {
            JSONObject bookmarkDataResult = new JSONObject();
            JSONArray bookmarkArray = new JSONArray();
            int i = 0, size;
            JSONObject itemInfo;
            int dateIndex = -1;

            size = BookmarkJSONArray.length();

            for(i = 0; i < size; ++i) {
                itemInfo = BookmarkJSONArray.optJSONObject(i);

                if (isDateRow(itemInfo)) {
                    if (itemInfo.optString(BOOKMARK_ADD_DATE).equals(dateObject.optString(BOOKMARK_ADD_DATE))) {
                        // Collection starts at the entry right after the matching header.
                        dateIndex = i + 1;
                        break;
                    }
                }
            }

            if (dateIndex == -1)
                return null;
            
            for(i = dateIndex; i < size; ++i) {
                itemInfo = BookmarkJSONArray.optJSONObject(i);

                if (itemInfo.has(BOOKMARK_ADD_DATE))
                    break;
                // Entries without a type read as -1 and are kept, while both news types are left
                // out.
                int type = itemInfo.optInt(TYPE_KEY, -1);
                if (type != NEWS_MARKET_UPDATE_TYPE && type != NEWS_CHINA_TRADE_TYPE)
                    bookmarkArray.put(itemInfo);
            }

            try {
                bookmarkDataResult.put("bookmark", bookmarkArray);

                JSONObject wrapperElement = new JSONObject();
                wrapperElement.put("result", bookmarkDataResult);

                return wrapperElement;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Lays out a mixed list into display rows for a grid: each header gets its own row, and each
     * run of bookmarks is cut into rows of at most cellPerRow indexes. Example with cellPerRow 2:
     * [D, a, b, c, D, d] gives Date, Item{1,2}, Item{3}, Date, Item{5}. With cellPerRow 0 or less,
     * the first bookmark after a header gets an empty row before its own, and every bookmark sits
     * alone in a row.
     */
    public static ArrayList<RowDetails> calculateTotalCount(Vector<JSONObject> dataSources, int cellPerRow) {
        ArrayList<RowDetails> result = new ArrayList<RowDetails>();
        int i;
        JSONObject itemInfo;

        ItemRowDetails itemRowDetails = null;
        int total = dataSources.size();
        for (i = 0; i < total; i++) {
            itemInfo = dataSources.get(i);
            Log.d("BookmarkAdapter", itemInfo.toString());
            if (isDateRow(itemInfo)) {
                result.add(new DateRowDetails(itemInfo));
                // Resetting here makes the bookmarks after this header start a new row instead of
                // filling the previous day's last row.
                itemRowDetails = null;
            } else {
                if (itemRowDetails == null) {
                    itemRowDetails = new ItemRowDetails();
                    result.add(itemRowDetails);
                }

                // The current row is full, so this bookmark starts the next row.
                if (itemRowDetails.getSize() >= cellPerRow) {
                    itemRowDetails = new ItemRowDetails();
                    result.add(itemRowDetails);
                    itemRowDetails.addIndex(i);
                } else {
                    itemRowDetails.addIndex(i);
                }
            }
        }

        return result;
    }

    public static void syncBookmark(Context context, BookmarkSynchronizationHandler.SyncBookmarkListener listener) {
        // The flag is set before the request starts and stays set even if the request fails.
        isSync = true;
        BookmarkSynchronizationHandler.syncBookmark(context, listener);
    }

    /**
     * Missing keys are read as "", so two objects that both lack the key compare as equal.
     */
    public static boolean isEqual(JSONObject bookmark1, JSONObject bookmark2) {
        return bookmark1.optString(BOOKMARK_KEY).equals(bookmark2.optString(BOOKMARK_KEY));
    }

    public static void showWantToSyncAlertDialog(final Context context, final ViewGroup viewGroup, final BookmarkSynchronizationHandler.SyncBookmarkListener listener) {
        // Returns at once while syncing is already on or the user has chosen never to be asked.
        if (isSync || isNeverAsk(context))
            return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogViewLayout = (LinearLayout) inflater.inflate(R.layout.do_want_to_sync_bookmark_dialog_layout, null);
        Button syncBtn = (Button) dialogViewLayout.findViewById(R.id.sync_button);
        Button cancelBtn = (Button) dialogViewLayout.findViewById(R.id.cancel_button);
        Button neverAskAgainBtn = (Button) dialogViewLayout.findViewById(R.id.never_ask_again_button);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogViewLayout);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user is already signed in, syncing starts now. Otherwise the SSO login
                // opens in viewGroup and syncing starts only if login succeeds. A failed or closed
                // login leaves isSync false, so the dialog can appear again later.
                if (SsoLoginHelper.getInstance(context).isLogin()) {
                    BookmarkHandler.syncBookmark(context, listener);
                } else {
                    SsoLoginHelper.getInstance(context).login(context, viewGroup, new SsoLoginWebViewClient.SsoLoginWebViewClientListener() {
                        @Override
                        public void loginDidSuccess() {
                            BookmarkHandler.syncBookmark(context, listener);
                        }

                        @Override
                        public void loginDidFailed() {

                        }

                        @Override
                        public void WebViewDidclose() {

                        }
                    });
                }

                // The dialog closes right away, before login or sync has finished.
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        neverAskAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is persisted, so isNeverAsk keeps the dialog away after the app
                // restarts.
                setIsNeverAsk(context, true);
                alertDialog.dismiss();
            }
        });
    }

    private static boolean isNeverAsk(Context context) {
        // setIsNeverAsk writes to this same preferences file, and the value defaults to false when
        // nothing has been stored.
        SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        return preferences.getBoolean(BOOKMARK_NEVER_ASK_AGAIN_KEY, false);
    }

    private static void setIsNeverAsk(Context context, boolean isNeverAsk) {
        SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(BOOKMARK_NEVER_ASK_AGAIN_KEY, isNeverAsk);
        // commit writes synchronously, so the flag is on disk before the dialog is dismissed.
        editor.commit();
    }
}
