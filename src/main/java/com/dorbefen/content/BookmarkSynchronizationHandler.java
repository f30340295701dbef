/*
 * Merges research-article bookmarks both ways between the local file kept by BookmarkHandler and
 * the server, and also sends single add and remove requests. syncBookmark fetches the server list,
 * pushes each local research article the server lacks, then stores locally each server bookmark
 * with no local match; nothing is deleted on either side. Add and remove requests use a listener
 * that ignores every outcome, so failures are neither reported nor retried. BookmarkHandler calls
 * the add and remove helpers itself once its isSync flag is set.
 */
package com.dorbefen.content;

import android.content.Context;
import android.util.Log;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.bookmark.helper.ResearchArticleBookmarkListItemAPIHelper;
import com.dorbefen.api.bookmark.helper.ResearchArticleSetBookmarkAPIHelper;
import com.dorbefen.api.bookmark.models.ResearchArticleBookmarkListResponse;
import com.dorbefen.api.research.models.BaseAPIErrorType;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class BookmarkSynchronizationHandler {

    /**
     * readyToSyncBookmark fires before the request is made. syncBookmarkSuccess fires only after a
     * received response has been merged. No callback is made on failure or cancellation.
     */
    public interface SyncBookmarkListener {
        public void readyToSyncBookmark();
        public void syncBookmarkSuccess();
    }

    /**
     * Shared by the add and remove requests. Every callback is empty, so their results are
     * dropped.
     */
    private static final BaseAPIHelper.BaseAPIListener DEFAULT_API_LISTENER = new BaseAPIHelper.BaseAPIListener() {
        @Override
        public void apiOnPrestarted(BaseAPIHelper baseAPIHelper) {

        }

        @Override
        public void apiOnFailed(BaseAPIHelper baseAPIHelper, BaseAPIErrorType baseAPIErrorType) {

        }

        @Override
        public void apiOnCancelled(BaseAPIHelper baseAPIHelper) {

        }

        @Override
        public void apiOnReceived(BaseAPIHelper baseAPIHelper, Object o) {

        }
    };

    public static void syncBookmark(final Context context, final SyncBookmarkListener listener) {

        Log.d("Bookmark Sync", "================");

        if (listener != null)
            listener.readyToSyncBookmark();

        // Only apiOnReceived does any work. A failed or cancelled fetch ends silently and never
        // reaches syncBookmarkSuccess.
        ResearchArticleBookmarkListItemAPIHelper helper = new ResearchArticleBookmarkListItemAPIHelper(context, new BaseAPIHelper.BaseAPIListener() {
            @Override
            public void apiOnPrestarted(BaseAPIHelper baseAPIHelper) {

            }

            @Override
            public void apiOnFailed(BaseAPIHelper baseAPIHelper, BaseAPIErrorType baseAPIErrorType) {

            }

            @Override
            public void apiOnCancelled(BaseAPIHelper baseAPIHelper) {

            }

            @Override
            public void apiOnReceived(BaseAPIHelper baseAPIHelper, Object o) {
                ResearchArticleBookmarkListResponse response = (ResearchArticleBookmarkListResponse) o;

                ArrayList<JSONObject> localBookmarks = BookmarkHandler.extractBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE);
                ArrayList<JSONObject> serverBookmarks = response.mBookmarks;
                // serverOnlyFlags[j] stays true until some local bookmark matches server entry j.
                // Any entry still true after the first loop exists only on the server.
                Boolean[] serverOnlyFlags = new Boolean[serverBookmarks.size()];
                Arrays.fill(serverOnlyFlags, true);

                JSONObject localBookmark;
                JSONObject serverBookmark;

                boolean isServerExist;
                int serverBookmarkSize = serverBookmarks.size();

                // Push local-only bookmarks to the server and mark the ones the server already has
                for (int i = 0; i < localBookmarks.size(); i++) {
                    localBookmark = localBookmarks.get(i);
                    Log.d("Bookmark", localBookmark.optString("bookmark_date") + " " + localBookmark.optString(BookmarkHandler.TYPE_KEY));
                    // localBookmarks has already been filtered to this type by extractBookmark, so
                    // the else branch only logs.
                    if (Integer.parseInt(localBookmark.optString(BookmarkHandler.TYPE_KEY)) == BookmarkHandler.RESEARCH_ARTICLE_TYPE) {
                        isServerExist = false;
                        for (int j = 0; j < serverBookmarkSize; j++) {
                            serverBookmark = serverBookmarks.get(j);

                            // Matching is by BOOKMARK_KEY only, and the first match wins. Example:
                            // with local keys {A, B} and server keys {B, C}, A is pushed, B's flag
                            // is cleared and C is then added locally.
                            if (BookmarkHandler.isEqual(localBookmark, serverBookmark)) {
                                isServerExist = true;
                                serverOnlyFlags[j] = false;
                                Log.d("Bookmark Equal", localBookmark.optString(BookmarkHandler.BOOKMARK_KEY) + " " + isServerExist);
                                break;
                            }
                        }

                        Log.d("Bookmark", localBookmark.optString(BookmarkHandler.BOOKMARK_KEY) + " " + isServerExist);

                        if (!isServerExist) {
                            // The bookmark's stored timestamp is sent, so the server receives the
                            // original add time rather than the sync time.
                            addBookmarkToServer(context, localBookmark, localBookmark.optString("bookmark_date"));
                        }
                    } else {
                        Log.d("Bookmark", " " + localBookmark.optString(BookmarkHandler.TYPE_KEY) + " " + BookmarkHandler.RESEARCH_ARTICLE_TYPE);
                    }
                }

                // Store server-only bookmarks locally
                for (int i = 0; i < serverBookmarks.size(); i++) {
                    if (serverOnlyFlags[i]) {
                        serverBookmark = serverBookmarks.get(i);
                        // addLocalBookmark skips a key that is already stored and files the
                        // bookmark under the day of its own bookmark_date. It also writes
                        // bookmark_date and the type into the server's object. Each call reads and
                        // rewrites the file.
                        BookmarkHandler.addLocalBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE, serverBookmark, serverBookmark.optString("bookmark_date"));
                    }
                }

                // Called once both loops have run, while the pushes started above may still be in
                // flight.
                if (listener != null)
                    listener.syncBookmarkSuccess();
            }
        });
        helper.execute();
    }

    /**
     * Sends article_id and lang from the bookmark. SET_BOOKMARK_ADD here versus SET_BOOKMARK_REMOVE
     * in removeBookmarkFromServer is the only difference between the two calls.
     */
    public static void addBookmarkToServer(Context context, JSONObject localBookmark, String bookmarkDate) {
        // The request identifies the bookmark by article_id and lang rather than BOOKMARK_KEY. A
        // field missing from the object is sent as "".
        ResearchArticleSetBookmarkAPIHelper addBookmarkHelper = new ResearchArticleSetBookmarkAPIHelper(
                context,
                DEFAULT_API_LISTENER,
                ResearchArticleSetBookmarkAPIHelper.SET_BOOKMARK_ADD,
                localBookmark.optString("article_id"),
                localBookmark.optString("lang"),
                bookmarkDate
        );
        addBookmarkHelper.execute();
    }

    public static void removeBookmarkFromServer(Context context, JSONObject localBookmark, String bookmarkDate) {
        // The date sent is whatever the caller passes; BookmarkHandler.removeBookmark passes the
        // current time in BOOKMARK_API_DATE_FORMAT.
        ResearchArticleSetBookmarkAPIHelper helper = new ResearchArticleSetBookmarkAPIHelper(
                context,
                DEFAULT_API_LISTENER,
                ResearchArticleSetBookmarkAPIHelper.SET_BOOKMARK_REMOVE,
                localBookmark.optString("article_id"),
                localBookmark.optString("lang"),
                bookmarkDate
        );
        helper.execute();
    }
}
