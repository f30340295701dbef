package com.dorbefen.custom_view.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.api.research.models.Item;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.ResearchArticleHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Articles on the stand-in server, opened as the News list opens them.
 */
public abstract class ArticleAppTest extends AppTest {
	/** a1 free, commentable with two comments, an album and an enlargeable image; a2 charged; a3 free without comments. */
	static final String ARTICLES = """
			[{"article_id":"a1","locale":"en","section":1,"type":"F","title":"Exports rise","caption":"Trade grows",
			  "date":"20240105093000","views":5,"image":"http://web.example/images/a1.png",
			  "page_url":"http://www.dorbefen.com/article/a1",
			  "content":"<p>Exports rose in May.</p><a href=/images/big1.png><img image_seq=1 src=/images/small1.png></a>",
			  "provider_text":"Research team","provider_url":"http://www.provider.example","provider_image":"http://web.example/images/provider.png",
			  "album":[{"image_url":"http://web.example/images/p0.png","title":"Port","caption":"The port"},
			           {"image_url":"http://web.example/images/p1.png","title":"Ship","caption":"A ship"},
			           {"image_url":"http://web.example/images/p2.png","title":"","caption":"Cranes"}],
			  "enlarge_album":[{"seq":"1","image_url":"http://web.example/images/big1.png","caption":"Big chart"}],
			  "comments":[{"comment_id":"c1","display_name":"Ann","comment_date":"20240106100000","content":"Good news"},
			              {"comment_id":"c2","display_name":"Bob","comment_date":"20240107100000","content":"Agreed"}]},
			 {"article_id":"a2","locale":"en","section":2,"type":"P","title":"Paid report","caption":"Deep dive",
			  "date":"20240201120000","page_url":"http://www.dorbefen.com/article/a2","commentable":false,
			  "teaser":"<p>The opening lines.</p>","content":"<p>The whole report.</p>"},
			 {"article_id":"a3","locale":"en","section":1,"type":"F","title":"Quiet news","caption":"",
			  "date":"20240301120000","page_url":"http://www.dorbefen.com/article/a3","content":"<p>Nothing yet.</p>"}]
			""";

	@Before
	public void writeArticles() throws Exception {
		write("articles", ARTICLES);
	}

	/** Starts the article screen with the News list's Intent. */
	static ActivityController<ResearchArticleActivity> start(String articleId) {
		Item item = new Item();
		item.mArticleId = articleId;
		item.mTitle = "list title";
		item.mLanguage = "en";
		item.mThumbnailUrl = "http://web.example/images/" + articleId + ".png";
		Intent intent = ResearchArticleHelper.getIntentByItem(org.robolectric.RuntimeEnvironment.getApplication(), item,
				ResearchArticleActivity.class);
		return Robolectric.buildActivity(ResearchArticleActivity.class, intent).setup();
	}

	/** Starts the article screen and waits until the page is handed to the web view. */
	static ResearchArticleActivity open(String articleId) throws Exception {
		final ResearchArticleActivity activity = start(articleId).get();
		waitFor(() -> page(activity) != null);
		return activity;
	}

	/** Opens the article, waits for its comment count and taps the comment button. */
	static ActivityController<ResearchArticleCommentListActivity> openComments(String articleId) throws Exception {
		final ResearchArticleActivity article = open(articleId);
		final TextView count = (TextView) article.findViewById(R.id.comment_btn_number);
		waitFor(() -> count.getText().length() > 0);
		article.findViewById(R.id.comment_btn).performClick();
		return Robolectric.buildActivity(ResearchArticleCommentListActivity.class, shadowOf(article).getNextStartedActivity()).setup();
	}

	/** The HTML last handed to the article's web view, or null. */
	static String page(ResearchArticleActivity activity) {
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
