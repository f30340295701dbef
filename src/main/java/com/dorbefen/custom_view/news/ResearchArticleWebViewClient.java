/*
 * Intercepts link loads in an article WebView and turns custom-scheme links into listener calls.
 * teaser links map to pay, subscribe, login and remark, and album links carry a slideshow index.
 * An http link is looked up in mContentHTML, which the owner sets to the article markup. If it
 * matches exactly one anchor wrapping one img with an image_seq attribute, the listener gets that
 * sequence to enlarge. Other cases, and any error in the lookup, go to CommonWebViewClient.
 */
package com.dorbefen.custom_view.news;

import android.util.Log;
import android.webkit.WebView;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.utils.Utils;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class ResearchArticleWebViewClient extends CommonWebViewClient {

	private ResearchArticleWebViewClientListener mListener;
	public interface ResearchArticleWebViewClientListener {
		public void payAsYouGo();
		public void subscribe();
		public void login();
		public void remark();
		public void slideShowImageDidClick(String index);
		public void enlargeImageDidClick(String index);
	}
	
	public ResearchArticleWebViewClient(ResearchArticleWebViewClientListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = true;
		// The prefixes below are tested against the URL as returned by Utils.addParametersToUrl,
		// not the raw one.
		String finalUrl = Utils.addParametersToUrl(url);
		Log.d("ResearchArticleWebViewClient", finalUrl);
		
		if (finalUrl.startsWith("teaser://pay/")) {
			Log.d("ResearchArticleWebViewClient", "Pay as you go");
			mListener.payAsYouGo();
		} else if (finalUrl.startsWith("teaser://subscribe/")) {
			Log.d("ResearchArticleWebViewClient", "Subscribe");
			mListener.subscribe();
		} else if (finalUrl.startsWith("teaser://login/")) {
			Log.d("ResearchArticleWebViewClient", "Login");
			mListener.login();
		} else if (finalUrl.startsWith("teaser://remark/")) {
			Log.d("ResearchArticleWebViewClient", "Remark");
			mListener.remark();
		} else if (finalUrl.startsWith("album://showPic/")) {
			String tokens[] = finalUrl.split("/");
			String index = tokens[tokens.length-1];
			mListener.slideShowImageDidClick(index);
		} else if (finalUrl.startsWith("http")) {
			// A link wrapping an <img> with image_seq in the article content opens the enlarged image.
			try {
				HtmlCleaner cleaner = new HtmlCleaner();
				TagNode node = cleaner.clean("<html>" + mContentHTML + "</html>");
				// Removing the scheme and API host turns an absolute link back into the relative
				// href used in the content. Links to other hosts stay absolute and match only if
				// the content holds them that way.
				String path = finalUrl.replace("http://" + APIConfiguration.getHost(), "");
				String xpath = "//a[@href='" + path + "']";
				Object[] nodes = node.evaluateXPath(xpath);
				// Exactly one matching anchor is required; none or several fall back to the base
				// client.
				if (nodes != null && nodes.length == 1) {
					TagNode linkNode = (TagNode)nodes[0];	// the <a> node
					xpath = "./img[@image_seq]";
					Object[] imageNodes = linkNode.evaluateXPath(xpath);
					if (imageNodes != null && imageNodes.length == 1) {		// found
						TagNode imageNode = (TagNode)imageNodes[0];	// the <img> node
						String seq = imageNode.getAttributeByName("image_seq");
						mListener.enlargeImageDidClick(seq);
						// Returning true tells the WebView not to load the link itself.
						return result;
					} else {	// no enlargeable image, continue using our browser
						super.shouldOverrideUrlLoading(view, finalUrl);
					}
				} else {	// a normal link, continue using our browser
					super.shouldOverrideUrlLoading(view, finalUrl);
				}
				Log.d("ResearchArticleJavaScriptInterface", "Nodes length : " + nodes.length);
			} catch (Exception e) {	// on any error, continue using our browser
				Log.d("ResearchArticleJavaScriptInterface", "error : " + e.toString());
				e.printStackTrace();
				super.shouldOverrideUrlLoading(view, finalUrl);
			}
		} else {
			// Only this branch passes on the base client's return value. The http branch above
			// returns true whatever the base client decides.
			result = super.shouldOverrideUrlLoading(view, finalUrl);
		}
		return result;
	}

	public String mContentHTML = "";
}
