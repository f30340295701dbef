/*
 * Tests how the article web view's client routes links and how an embedded video is drawn. The
 * first test calls shouldOverrideUrlLoading directly with one URL per kind and reads each Intent
 * the article activity starts: site pages go to InAppBrowser with tracking parameters appended,
 * PDFs open with ACTION_VIEW, documents open through a Google Docs viewer URL, mailto links go
 * through a chooser, YouTube links go to the player activity, and market links open with
 * ACTION_VIEW. The second rewrites article a3's content to hold a Flash YouTube object and checks
 * that the page shows the video's thumbnail as a link with a play overlay from the app's assets.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleLinkTest extends ArticleAppTest {

	@Test
	public void linksInTheArticleGoToTheBrowserViewerMailYouTubeOrStore() throws Exception {
		ResearchArticleActivity article = open("a1");
		WebView web = (WebView) article.findViewById(R.id.web_view);
		// The client is taken from the web view so routing is driven without loading real pages.
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A site page link is handled (returns true) and opens the in-app browser with utm_source
		// and utm_medium appended.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.dorbefen.com/news/x.htm"));
		Intent browser = shadowOf(article).getNextStartedActivity();
		String tagged = "http://www.dorbefen.com/news/x.htm?utm_source=CorporateApp&utm_medium=corporateapp_android";
		assertEquals(tagged, browser.getStringExtra(InAppBrowser.URL));
		// The browser activity built from that Intent must load the tagged URL unchanged.
		InAppBrowser page = Robolectric.buildActivity(InAppBrowser.class, browser).setup().get();
		assertEquals(tagged, shadowOf((WebView) page.findViewById(R.id.webview_layout)).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, "http://web.example/files/report.pdf");
		Intent pdf = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("http://web.example/files/report.pdf", pdf.getDataString());

		// Office documents are wrapped in the embedded Google Docs viewer URL, the original URL
		// appended as is.
		client.shouldOverrideUrlLoading(web, "http://web.example/files/sheet.docx");
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://web.example/files/sheet.docx",
				shadowOf(article).getNextStartedActivity().getStringExtra(InAppBrowser.URL));

		client.shouldOverrideUrlLoading(web, "mailto:info@dorbefen.com");
		// mailto opens a chooser; the ACTION_SEND Intent travels inside it as EXTRA_INTENT.
		Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@dorbefen.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		client.shouldOverrideUrlLoading(web, "vnd.youtube://abc123");
		Intent video = shadowOf(article).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
		// The vnd.youtube scheme is rewritten to ytv with the same video id.
		assertEquals("ytv://abc123", video.getDataString());

		client.shouldOverrideUrlLoading(web, "market://details?id=com.example");
		Intent store = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example", store.getDataString());
	}

	@Test
	public void anEmbeddedYouTubeVideoIsItsThumbnailUnderThePlayOverlay() throws Exception {
		// The \\\" escapes put \" into the JSON text, so the attribute quotes stay inside the JSON
		// string.
		write("articles", ARTICLES.replace("<p>Nothing yet.</p>", "<object classid=\\\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\\\">"
				+ "<param name=\\\"movie\\\" value=\\\"http://www.youtube.com/v/abc123&hl=en\\\"></object>"));
		ResearchArticleActivity article = open("a3");
		String page = page(article);
		// The object becomes a vnd.youtube link around the video's 0.jpg thumbnail at 220 by 172.
		assertTrue(page, page.contains("<a href=\"vnd.youtube://abc123\"><img width=\"220\" height=\"172\" src=\"http://img.youtube.com/vi/abc123/0.jpg\""));
		// The regex keeps only the asset path of the image tag right after the thumbnail; decoding
		// it proves the overlay exists in the assets.
		String overlay = page.replaceAll("(?s).*/0\\.jpg\" /><img [^>]*src=\"file:///android_asset/([^\"]+)\".*", "$1");
		assertNotNull(BitmapFactory.decodeStream(article.getAssets().open(overlay)));
	}
}
