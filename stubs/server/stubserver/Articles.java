/*
 * Part of the stand-in servers (see StubServer): research article details and comments (web host) and posted comments (secured host).
 *
 * Records: articles.json (see Research), each with, besides the list's fields,
 *   type         "F" free; "P" and "T" charged: full text (served as "P") only for a session
 *                holding a subscription or that article's purchase, or for a live Akamai edge
 *                cookie of a subscriber, else served as "T" with the teaser
 *   teaser       the HTML served in place of content when the article is served as a teaser
 *   commentable  false turns comments off (default true)
 *   provider_text, provider_url, provider_image  the content provider
 *   album        [{"image_url","title","caption"}]
 *   enlarge_album [{"seq","image_url","caption"}] (the content's <img image_seq="seq"> links)
 *   comments     [{"comment_id","display_name","comment_date" yyyyMMddHHmmss,"content"}]
 * Posted comments are kept in the list "posted_comments" (the same fields plus article_id, email).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Articles {
	static final int COMMENT_PAGE_SIZE = 20;
	/** The response code of a reply about an article the server does not hold. */
	static final int NOT_FOUND = 1;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/services/mobileArticleDetails", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				if (request.requireAuth()) {
					details(request);
				}
			}
		});
		routes.put("/services/mobileCommentsList", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				if (request.requireAuth()) {
					comments(request);
				}
			}
		});
		routes.put("/secured-services/mobileComments", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				if (request.requireAuth()) {
					postComment(request);
				}
			}
		});
	}

	/** The article of that id, in that locale when it exists in several. */
	static JSONObject find(String articleId, String locale) {
		JSONArray all = StubServer.state().list("articles");
		JSONObject found = null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject article = all.optJSONObject(i);
			if (articleId != null && articleId.equals(article.optString("article_id"))) {
				if (found == null || article.optString("locale", "en").equals(locale)) {
					found = article;
				}
			}
		}
		return found;
	}

	/** articleId, locale, platform; header ssoLoginSessionId, taken only over https. */
	static void details(Request request) throws Exception {
		JSONObject article = find(request.param("articleId"), request.param("locale", "en"));
		StringBuilder xml = new StringBuilder("<result xmlns=\"" + Research.NS + "\">");
		if (article == null) {
			request.xmlReply(xml.append("<response responsecode=\"" + NOT_FOUND + "\"/></result>").toString());
			return;
		}
		String type = article.optString("type", "F");
		if ("P".equals(type) || "T".equals(type)) {
			type = hasFullText(request.secure() ? request.header("ssoLoginSessionId") : null, article.optString("article_id"))
					|| Paywall.edgeAccess(request.cookie("akEdgeAuth")) ? "P" : "T";
		}
		reply(request, article, type);
	}

	/** The reply about the article as served with that type: the teaser for "T", else the content. */
	static void reply(Request request, JSONObject article, String type) throws Exception {
		StringBuilder xml = new StringBuilder("<result xmlns=\"" + Research.NS + "\">");
		String content = "T".equals(type) ? article.optString("teaser") : article.optString("content");
		xml.append("<response responsecode=\"0\"/><market>");
		Request.element(xml, "article_id", article.optString("article_id"));
		Request.element(xml, "article_title", article.optString("title"));
		Request.element(xml, "article_caption", article.optString("caption"));
		Request.element(xml, "article_date", article.optString("date"));
		Request.element(xml, "article_type", type);
		Request.element(xml, "user_commentable_flag", article.optBoolean("commentable", true) ? "Y" : "N");
		Request.element(xml, "content_provided_by_text", article.optString("provider_text"));
		Request.element(xml, "content_provided_by_url", article.optString("provider_url"));
		Request.element(xml, "content_provided_by_img", article.optString("provider_image"));
		Request.element(xml, "first_page_url", article.optString("page_url"));
		Request.element(xml, "first_image_url", article.optString("image"));
		Request.element(xml, "first_section_sid", article.optString("section"));
		Request.element(xml, "second_section_sid", "");
		Request.element(xml, "third_section_sid", "");
		Request.element(xml, "content_html", content);
		xml.append("<album>");
		JSONArray album = article.optJSONArray("album");
		for (int i = 0; album != null && i < album.length(); i++) {
			JSONObject image = album.getJSONObject(i);
			xml.append("<images>");
			Request.element(xml, "image_url", image.optString("image_url"));
			Request.element(xml, "image_title", image.optString("title"));
			Request.element(xml, "image_caption", image.optString("caption"));
			xml.append("</images>");
		}
		xml.append("</album><enlarge_album>");
		JSONArray enlarged = article.optJSONArray("enlarge_album");
		for (int i = 0; enlarged != null && i < enlarged.length(); i++) {
			JSONObject image = enlarged.getJSONObject(i);
			xml.append("<enlarge_image>");
			Request.element(xml, "image_seq", image.optString("seq"));
			Request.element(xml, "image_url", image.optString("image_url"));
			Request.element(xml, "image_caption", image.optString("caption"));
			xml.append("</enlarge_image>");
		}
		xml.append("</enlarge_album></market></result>");
		request.xmlReply(xml.toString());
	}

	/**
	 * A charged article's full text: for the session (sls) that bought that article, or whose
	 * account holds a subscription that has not expired. (An Akamai edge cookie counts too: Paywall.)
	 */
	static boolean hasFullText(String sls, String articleId) {
		if (sls == null || sls.isEmpty()) {
			return false;
		}
		State state = StubServer.state();
		JSONArray purchases = state.list("purchases");
		for (int i = 0; i < purchases.length(); i++) {
			JSONObject purchase = purchases.optJSONObject(i);
			if (sls.equals(purchase.optString("sls")) && articleId.equals(purchase.optString("article_id"))) {
				return true;
			}
		}
		JSONObject session = state.find("sessions", "sls", sls);
		return session != null && subscribed(session.optString("ssoUid"));
	}

	/** The account holds a subscription that has not expired (a subscriptions record or its own expiry date). */
	static boolean subscribed(String uid) {
		State state = StubServer.state();
		JSONArray subscriptions = state.list("subscriptions");
		for (int i = 0; i < subscriptions.length(); i++) {
			JSONObject subscription = subscriptions.optJSONObject(i);
			if (uid.equals(subscription.optString("ssoUid")) && notExpired(subscription.optString("expiry"))) {
				return true;
			}
		}
		JSONObject account = state.find("accounts", "ssoUid", uid);
		return account != null && notExpired(account.optString("subscription_expiry_date"));
	}

	/** An expiry date (yyyyMMdd first) of today or later. */
	static boolean notExpired(String expiry) {
		String day = expiry.replaceAll("\\D", "");
		return day.length() >= 8 && day.substring(0, 8).compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) >= 0;
	}

	/** The article's comments and those posted since, newest first. */
	static List<JSONObject> commentsOf(JSONObject article) {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		JSONArray own = article.optJSONArray("comments");
		for (int i = 0; own != null && i < own.length(); i++) {
			comments.add(own.optJSONObject(i));
		}
		JSONArray posted = StubServer.state().list("posted_comments");
		for (int i = 0; i < posted.length(); i++) {
			if (article.optString("article_id").equals(posted.optJSONObject(i).optString("article_id"))) {
				comments.add(posted.optJSONObject(i));
			}
		}
		Collections.sort(comments, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("comment_date").compareTo(a.optString("comment_date"));
			}
		});
		return comments;
	}

	/** articleId, pageNo (from 1), locale. */
	static void comments(Request request) throws Exception {
		JSONObject article = find(request.param("articleId"), request.param("locale", "en"));
		List<JSONObject> comments = article == null ? new ArrayList<JSONObject>() : commentsOf(article);
		int page = Math.max(1, request.intParam("pageNo", 1));
		StringBuilder xml = new StringBuilder("<result xmlns=\"" + Research.NS + "\"><response responsecode=\"")
				.append(article == null ? NOT_FOUND : 0).append("\"/>");
		xml.append("<total_items>").append(comments.size()).append("</total_items><market><comments>");
		for (int i = (page - 1) * COMMENT_PAGE_SIZE; i < comments.size() && i < page * COMMENT_PAGE_SIZE; i++) {
			JSONObject comment = comments.get(i);
			xml.append("<comment>");
			Request.element(xml, "comment_id", comment.optString("comment_id"));
			Request.element(xml, "display_name", comment.optString("display_name"));
			Request.element(xml, "comment_date", comment.optString("comment_date"));
			Request.element(xml, "content", comment.optString("content"));
			xml.append("</comment>");
		}
		xml.append("</comments></market></result>");
		request.xmlReply(xml.toString());
	}

	/**
	 * requestHeader{auth-code, ssoLoginSessionId}, requestDetails{articleId, Email, display_name,
	 * comment}. A guest must give an e-mail; a logged-in poster is named after the account.
	 */
	static void postComment(Request request) throws Exception {
		JSONObject article = find(request.xml("articleId"), request.param("locale", "en"));
		String message = request.xml("comment");
		String email = request.xml("Email");
		String name = request.xml("display_name");
		JSONObject session = StubServer.state().find("sessions", "sls", request.xml("ssoLoginSessionId"));
		if (session != null && (name == null || name.isEmpty())) {
			JSONObject account = StubServer.state().find("accounts", "ssoUid", session.optString("ssoUid"));
			name = account == null ? null : account.optString("display_name");
		}
		if ((name == null || name.isEmpty()) && email != null) {
			name = email.substring(0, Math.max(0, email.indexOf('@')));
		}
		int code = 0;
		if (article == null) {
			code = NOT_FOUND;
		} else if (message == null || message.isEmpty() || (session == null && (email == null || email.isEmpty()))) {
			code = 2;
		} else if (!article.optBoolean("commentable", true)) {
			code = 3;
		} else {
			JSONObject comment = new JSONObject();
			comment.put("article_id", article.optString("article_id"));
			comment.put("comment_id", "p" + (StubServer.state().list("posted_comments").length() + 1));
			comment.put("display_name", name == null || name.isEmpty() ? "Guest" : name);
			comment.put("comment_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			comment.put("content", message);
			comment.put("email", email == null ? "" : email);
			StubServer.state().add("posted_comments", comment);
		}
		request.xmlReply("<result xmlns=\"" + Research.NS + "\"><response responsecode=\"" + code + "\"/></result>");
	}
}
