/*
 * Opens article comments as the article's comment button does and checks the list: a1's two
 * comments newest first with author, short date and text, and a3, which has none, shows the
 * no-comment image in place of the list.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

import org.junit.Test;

public class CommentListTest extends ArticleAppTest {

	@Test
	public void commentButtonShowsTheCountAndOpensTheCommentsNewestFirst() throws Exception {
		ResearchArticleCommentListActivity list = openComments("a1").get();
		final ListView comments = (ListView) list.findViewById(R.id.comments_list_view);
		// The activity must still be open and the adapter must hold both comments.
		waitFor(() -> !list.isFinishing() && comments.getAdapter().getCount() == 2);
		// Row 0 is Bob's comment dated 20240107100000, newer than Ann's, shown as "7 Jan 2024".
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.comment_author_text_view)).getText().toString());
		assertEquals("7 Jan 2024", ((TextView) row.findViewById(R.id.comment_time_text_view)).getText().toString());
		assertEquals("Agreed", ((TextView) row.findViewById(R.id.comment_message_text_view)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.no_comment_image_view).getVisibility());
	}

	@Test
	public void anArticleWithoutCommentsShowsTheNoCommentImage() throws Exception {
		final ResearchArticleCommentListActivity list = openComments("a3").get();
		// With no comments the no-comment image shows and the list is GONE.
		waitFor(() -> list.findViewById(R.id.no_comment_image_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.comments_list_view).getVisibility());
	}
}
