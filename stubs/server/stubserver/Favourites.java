/*
 * Part of the stand-in servers (see StubServer): the account's favourites list and changes (secured host).
 * Records: favourites {ssoUid, article_id, locale, bookmark_date (yyyyMMddHHmmss as the app sends it)},
 * one per account and article; the article's title, caption, image and type come from articles.json.
 * The account is the one of the session (sessions.json) whose sls the request names.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favourites {

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/secured-services/mobileMyFavouritesList", request -> list(request));
		routes.put("/secured-services/mobileMyFavourites", request -> change(request));
	}

	/** The ssoUid of the session the request names; null (after a 403 reply) for no such session. */
	static String account(Request request) throws Exception {
		String sls = request.xml("ssoLoginSessionId");
		if (sls == null) {
			sls = request.header("ssoLoginSessionId");
		}
		JSONObject session = StubServer.state().find("sessions", "sls", sls);
		if (session == null) {
			request.send(403, "text/plain", "unknown or expired session");
			return null;
		}
		return session.getString("ssoUid");
	}

	/** POST ?pageNo (from 1): the account's favourites, newest first, a page of Research.PAGE_SIZE. */
	static void list(Request request) throws Exception {
		if (!request.requireAuth()) {
			return;
		}
		String uid = account(request);
		if (uid == null) {
			return;
		}
		int page = Math.max(1, request.intParam("pageNo", 1));
		JSONArray all = StubServer.state().list("favourites");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (uid.equals(all.getJSONObject(i).optString("ssoUid"))) {
				mine.add(all.getJSONObject(i));
			}
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("bookmark_date").compareTo(a.optString("bookmark_date"));
			}
		});
		StringBuilder xml = new StringBuilder("<result xmlns=\"" + Research.NS + "\"><total_items>")
				.append(mine.size()).append("</total_items>");
		for (int i = (page - 1) * Research.PAGE_SIZE; i < mine.size() && i < page * Research.PAGE_SIZE; i++) {
			JSONObject favourite = mine.get(i);
			JSONObject article = article(favourite.optString("article_id"), favourite.optString("locale"));
			xml.append("<market>");
			Request.element(xml, "article_title", article.optString("title"));
			Request.element(xml, "article_id", favourite.optString("article_id"));
			Request.element(xml, "locale", favourite.optString("locale"));
			Request.element(xml, "article_caption", article.optString("caption"));
			Request.element(xml, "first_image_url", article.optString("image"));
			Request.element(xml, "article_type", article.optString("type"));
			Request.element(xml, "bookmark_date", favourite.optString("bookmark_date"));
			xml.append("</market>");
		}
		request.xmlReply(xml.append("</result>").toString());
	}

	/** POST body action add|remove, articleId, locale, modifydate: changes the account's favourites (responsecode 1 without an article or a known action). */
	static void change(Request request) throws Exception {
		if (!request.requireAuth()) {
			return;
		}
		String uid = account(request);
		if (uid == null) {
			return;
		}
		String articleId = request.xml("articleId");
		String action = request.xml("action");
		if (articleId == null || articleId.isEmpty() || !("add".equals(action) || "remove".equals(action))) {
			request.xmlReply("<result xmlns=\"" + Research.NS + "\"><response responsecode=\"1\"/></result>");
			return;
		}
		State state = StubServer.state();
		synchronized (state) {
			JSONArray all = state.list("favourites");
			int found = -1;
			for (int i = 0; i < all.length() && found < 0; i++) {
				JSONObject favourite = all.getJSONObject(i);
				if (uid.equals(favourite.optString("ssoUid")) && favourite.optString("article_id").equals(articleId)) {
					found = i;
				}
			}
			if ("add".equals(action) && found < 0) {
				state.add("favourites", new JSONObject().put("ssoUid", uid).put("article_id", articleId)
						.put("locale", request.xml("locale")).put("bookmark_date", request.xml("modifydate")));
			} else if ("remove".equals(action) && found >= 0) {
				all.remove(found);
			}
		}
		request.xmlReply("<result xmlns=\"" + Research.NS + "\"><response responsecode=\"0\"/></result>");
	}

	/** The article record of that id, in that locale if there is one; empty when unknown. */
	static JSONObject article(String id, String locale) {
		JSONArray articles = StubServer.state().list("articles");
		JSONObject any = new JSONObject();
		for (int i = 0; i < articles.length(); i++) {
			JSONObject article = articles.optJSONObject(i);
			if (id.equals(article.optString("article_id"))) {
				if (locale.equals(article.optString("locale", "en"))) {
					return article;
				}
				any = article;
			}
		}
		return any;
	}
}
