/*
 * Part of the stand-in servers (see StubServer): CMS service details and the product magazine pages,
 * computed from the records of services.json and magazines.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Services {

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/api/service_details", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				serviceDetails(request);
			}
		});
		String[][] pages = { { "/mobile/index.html", "en" }, { "/mobile/index_tc.html", "zh" }, { "/mobile/index_sc.html", "sc" } };
		for (final String[] page : pages) {
			routes.put(page[0], new StubServer.Endpoint() {
				@Override
				public void handle(Request request) throws Exception {
					magazinePage(request, page[1]);
				}
			});
		}
		routes.put("/mobile/issue", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				issuePage(request);
			}
		});
	}

	/** A text of a record in the language, else in English: {"en": ..., "zh": ...}. */
	static String text(JSONObject texts, String lang) {
		return texts == null ? "" : texts.optString(lang, texts.optString("en"));
	}

	/** lang: the services in key order, each with key NUMBER_LANG, description, link and images. */
	static void serviceDetails(Request request) throws Exception {
		String lang = request.param("lang", "en");
		JSONArray all = StubServer.state().list("services");
		List<JSONObject> services = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			services.add(all.getJSONObject(i));
		}
		Collections.sort(services, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("key") - b.optInt("key");
			}
		});
		StringBuilder xml = new StringBuilder("<result>");
		for (JSONObject service : services) {
			xml.append("<service_detail><key>").append(Request.esc(service.optString("key") + "_" + lang))
					.append("</key><description>").append(Request.esc(text(service.optJSONObject("description"), lang)))
					.append("</description><link>").append(Request.esc(service.optString("link")))
					.append("</link><images>");
			JSONArray images = service.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++) {
				xml.append("<image>").append(Request.esc(images.getString(i))).append("</image>");
			}
			xml.append("</images></service_detail>");
		}
		request.xmlReply(xml.append("</result>").toString());
	}

	/** The magazine start page of a language: a link to each issue. */
	static void magazinePage(Request request, String lang) throws Exception {
		JSONArray issues = StubServer.state().list("magazines");
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (int i = 0; i < issues.length(); i++) {
			JSONObject issue = issues.getJSONObject(i);
			html.append("<li><a href=\"http://magazine.example/mobile/issue/").append(Request.esc(issue.optString("issue")))
					.append(".html?lang=").append(lang).append("\">")
					.append(Request.esc(text(issue.optJSONObject("title"), lang))).append("</a></li>");
		}
		request.send(200, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString());
	}

	/** /mobile/issue/NAME.html?lang: the issue's title, or 404 for an issue no record names. */
	static void issuePage(Request request) throws Exception {
		String[] after = request.after("issue");
		String name = after.length == 0 ? "" : after[0].replaceAll("\\.html$", "");
		JSONObject issue = StubServer.state().find("magazines", "issue", name);
		if (issue == null) {
			request.send(404, "text/plain", "no such issue: " + name);
			return;
		}
		request.send(200, "text/html; charset=UTF-8", "<html><body><h3>"
				+ Request.esc(text(issue.optJSONObject("title"), request.param("lang", "en"))) + "</h3></body></html>");
	}
}
