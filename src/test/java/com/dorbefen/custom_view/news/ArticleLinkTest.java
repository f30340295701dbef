package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.dorbefen.com/news/x.htm"));
		Intent browser = shadowOf(article).getNextStartedActivity();
		String tagged = "http://www.dorbefen.com/news/x.htm?utm_source=CorporateApp&utm_medium=corporateapp_android";
		assertEquals(tagged, browser.getStringExtra(InAppBrowser.URL));
		InAppBrowser page = Robolectric.buildActivity(InAppBrowser.class, browser).setup().get();
		assertEquals(tagged, shadowOf((WebView) page.findViewById(R.id.webview_layout)).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, "http://web.example/files/report.pdf");
		Intent pdf = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("http://web.example/files/report.pdf", pdf.getDataString());

		client.shouldOverrideUrlLoading(web, "http://web.example/files/sheet.docx");
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://web.example/files/sheet.docx",
				shadowOf(article).getNextStartedActivity().getStringExtra(InAppBrowser.URL));

		client.shouldOverrideUrlLoading(web, "mailto:info@dorbefen.com");
		Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@dorbefen.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		client.shouldOverrideUrlLoading(web, "vnd.youtube://abc123");
		Intent video = shadowOf(article).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("ytv://abc123", video.getDataString());

		client.shouldOverrideUrlLoading(web, "market://details?id=com.example");
		Intent store = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example", store.getDataString());
	}
}
