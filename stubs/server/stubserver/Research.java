/*
 * Part of the stand-in servers (see StubServer): the research article API on the web host,
 * computed from the records of articles.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Research {
	static final String NS = "http://www.dorbefen.com/emp-rest-reply";
	static final int PAGE_SIZE = 10;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/services/mobileArticleList", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				articleList(request);
			}
		});
	}

	/** The comments an article has: those in its record plus those posted since. */
	static int commentCount(JSONObject article) {
		JSONArray posted = StubServer.state().list("posted_comments");
		int count = article.optJSONArray("comments") == null ? 0 : article.optJSONArray("comments").length();
		for (int i = 0; i < posted.length(); i++) {
			if (article.optString("article_id").equals(posted.optJSONObject(i).optString("article_id"))) {
				count++;
			}
		}
		return count;
	}

	/** pageNo (from 1), section (0 or absent: all), orderBy, locale, keyword. */
	static void articleList(Request request) throws Exception {
		String locale = request.param("locale", "en");
		int section = request.intParam("section", 0);
		String keyword = request.param("keyword", "").toLowerCase();
		final String order = request.param("orderBy", "latest");
		int page = Math.max(1, request.intParam("pageNo", 1));

		JSONArray all = StubServer.state().list("articles");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject article = all.getJSONObject(i);
			boolean matches = locale.equals(article.optString("locale", "en"))
					&& (section <= 0 || article.optInt("section") == section)
					&& (keyword.isEmpty() || (article.optString("title") + " " + article.optString("caption") + " "
							+ article.optString("content")).toLowerCase().contains(keyword));
			if (matches) {
				found.add(article);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if ("most_comments".equals(order)) {
					return commentCount(b) - commentCount(a);
				} else if ("most_views".equals(order)) {
					return b.optInt("views") - a.optInt("views");
				}
				return b.optString("date").compareTo(a.optString("date"));
			}
		});

		StringBuilder xml = new StringBuilder("<result xmlns=\"" + NS + "\"><response responsecode=\"0\"/>");
		xml.append("<total_items>").append(found.size()).append("</total_items><market>");
		for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
			JSONObject article = found.get(i);
			xml.append("<article>");
			Request.element(xml, "article_title", article.optString("title"));
			Request.element(xml, "article_id", article.optString("article_id"));
			Request.element(xml, "article_caption", article.optString("caption"));
			Request.element(xml, "first_image_url", article.optString("image"));
			Request.element(xml, "first_page_url", article.optString("page_url"));
			xml.append("</article>");
		}
		xml.append("</market></result>");
		request.xmlReply(xml.toString());
	}
}
