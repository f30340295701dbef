/*
 * Part of the stand-in servers (see StubServer): CMS product and service feeds, computed from the
 * records of products.json (category: a product category code) and marketplace_services.json
 * (category: a service category code, S_...). Category SE lists every service.
 * Record fields: url (the key), lang (default en), date (newest first), category, title, image,
 * description, company, specifications (HTML), enquiry_url.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Products {
	static final int PAGE_SIZE = 10;
	static final String SERVICES = "SE";

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/api/product_latest", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				list(request, find(StubServer.state().list("products"), null, request.param("lang", "en")));
			}
		});
		routes.put("/api/product_category_searching", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				String category = request.param("category", "");
				String lang = request.param("lang", "en");
				if (category.equals(SERVICES)) {
					list(request, find(StubServer.state().list("marketplace_services"), null, lang));
				} else if (category.startsWith("S_")) {
					list(request, find(StubServer.state().list("marketplace_services"), category, lang));
				} else {
					list(request, find(StubServer.state().list("products"), category, lang));
				}
			}
		});
		routes.put("/api/product_detail", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				detail(request);
			}
		});
	}

	/** The records of that language (and category, unless null), newest first. */
	static List<JSONObject> find(JSONArray records, String category, String lang) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			if (lang.equals(record.optString("lang", "en"))
					&& (category == null || category.equals(record.optString("category")))) {
				found.add(record);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("date").compareTo(a.optString("date"));
			}
		});
		return found;
	}

	/** One page (page from 1) of items and the number of pages. */
	static void list(Request request, List<JSONObject> found) throws Exception {
		int page = request.intParam("page", 1);
		StringBuilder xml = new StringBuilder("<result><total_page>")
				.append((found.size() + PAGE_SIZE - 1) / PAGE_SIZE).append("</total_page>");
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
			JSONObject record = found.get(i);
			xml.append("<product>");
			for (String key : new String[] { "title", "image", "description", "url" }) {
				Request.element(xml, key, record.optString(key));
			}
			xml.append("</product>");
		}
		request.xmlReply(xml.append("</result>").toString());
	}

	/** The product or service whose url the client sent; an empty result when none has it. */
	static void detail(Request request) throws Exception {
		String url = request.param("url", "");
		String lang = request.param("lang", "en");
		JSONObject record = null;
		for (String name : new String[] { "products", "marketplace_services" }) {
			for (JSONObject candidate : find(StubServer.state().list(name), null, lang)) {
				if (record == null && url.equals(candidate.optString("url"))) {
					record = candidate;
				}
			}
		}
		StringBuilder xml = new StringBuilder("<result>");
		if (record != null) {
			xml.append("<product>");
			for (String key : new String[] { "product_id", "title", "image", "company", "specifications", "url",
					"enquiry_url" }) {
				Request.element(xml, key, record.optString(key));
			}
			xml.append("</product>");
		}
		request.xmlReply(xml.append("</result>").toString());
	}
}
