/*
 * Requests one page of comments for an article and parses them into a
 * ResearchArticleCommentListResponse. getURI records the locale and builds the plain http URL,
 * parseResult walks the reply's result element by node names, and onPostExecute reports a null
 * result as a connection error and a nonzero response code as an XML output error.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.util.Log;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.ResearchArticleComment;
import com.dorbefen.api.research.models.ResearchArticleCommentListResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResearchArticleCommentsAPIHelper extends BaseAPIHelper {

	private String mLocale;
	/**
	 * Page number placed in the URL's pageNo; starts at the first page.
	 */
	private int mPage = 1;
	private String mArticleID;

	public ResearchArticleCommentsAPIHelper(Context context, String articleID, BaseAPIListener listener) {
		super(context, listener);
		this.mArticleID = articleID;
	}

	/**
	 * Walks result, market, comments, comment by plain node names and skips every other child, so
	 * comment elements in other branches are ignored.
	 */
	private static ResearchArticleCommentListResponse parse(InputSource source,
			String locale) {
		ArrayList<ResearchArticleComment> comments = new ArrayList<ResearchArticleComment>();

		int totalItems = 0;
		int responseCode = 0;
		
		ResearchArticleCommentListResponse list = null;
		if (source != null) {
			String prefix = "/xs:result";
			Node resultNode = XmlUtils.getFirstNode(source, prefix);
			// A reply without the result element is a failure (null), like no reply at all.
			if (resultNode == null) {
				return null;
			}
			NodeList resultnodeList = resultNode.getChildNodes();
			int nodeLength = resultnodeList.getLength();
			for (int i = 0; i < nodeLength; i++) {
				Node n = resultnodeList.item(i);
				String nodeName = n.getNodeName();
				if (nodeName.equals("total_items")) {
					// Whitespace around the number is trimmed first, but Integer.parseInt still
					// throws NumberFormatException if total_items holds non-numeric text.
					totalItems = Integer.parseInt(n.getTextContent().trim());
				} else if (nodeName.equals("market")) {
					NodeList resultnodeList_market = n.getChildNodes();
					for (int j = 0; j < resultnodeList_market.getLength(); j++) {
						Node n_market = resultnodeList_market.item(j);
						String nodeName_market = n_market.getNodeName();
						if (nodeName_market.equals("comments")) {
							NodeList commentList = n_market.getChildNodes();
							for (int k = 0; k < commentList.getLength(); k++) {
								Node nodeComment = commentList.item(k);
								String commentNodeName = nodeComment.getNodeName();
								if (commentNodeName.equals("comment")) {
									// Each comment element is passed whole to the
									// ResearchArticleComment constructor and kept in document
									// order.
									ResearchArticleComment comment = new ResearchArticleComment(nodeComment);
									Log.d("Comment API",comment.getmDisplayName());
									comments.add(comment);
								}
							}
						}
					}
				}
			}
			// With no market or comments elements the response is still built, with an empty list,
			// and totalItems stays 0 when total_items is absent too.
			list = new ResearchArticleCommentListResponse(responseCode, totalItems, comments);
		}
		return list;
	}

	@Override
	public void onPostExecute(Object result) {
		if (result == null)
			this.mListener.apiOnFailed(this,BaseAPIErrorType.InternetConnectionError);
		else {
			ResearchArticleCommentListResponse resultData = (ResearchArticleCommentListResponse) result;
			if (resultData.mResponseCode != 0)
				this.mListener.apiOnFailed(this,BaseAPIErrorType.XMLOutputError);
			else
				this.mListener.apiOnReceived(this, result);
		}
	}

	@Override
	protected URI getURI() {
		URI uri = null;
		// mLocale is set here and passed by parseResult to parse, so it holds null until getURI
		// has run.
		mLocale = getLocale();
		String url = String.format("http://%s/dorbefen-miportal-ext-service-web/services/mobileCommentsList?articleId=%s&pageNo=%d&locale=%s",APIConfiguration.getHost(), mArticleID, mPage, mLocale);
		uri = stringToURI(url);
		return uri;
	}

	@Override
	protected Object parseResult(AsyncHttpClient client, InputSource s) {
		return parse(s, mLocale);
	}
}
