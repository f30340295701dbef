/*
 * Part of the stand-in servers (see StubServer): CMS fair feeds, computed from the records of
 * fairs.json. A record: type (upcoming_fair, ww_fair or hk_fair), lang (default en), title,
 * date_from and date_to (yyyy-MM-dd), venue, description, thumbnail_image_url, url (the fair's
 * page, also its key for fair_detail), pre_registration_url, the HTML fields detail,
 * themed_zones_and_exhibit_categories, event_schedule, contact_us, and the links daily_link and
 * exhibitors_link. A fair's url or pre_registration_url may name a PDF under /fair_files/, which is
 * served as a one-page PDF of the fair's title.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fairs {
	static final int PAGE_SIZE = 5;

	/** What a list or calendar item holds. */
	static final String[] SUMMARY = { "type", "title", "date_from", "date_to", "venue", "thumbnail_image_url", "url" };
	/** What a fair's details hold. */
	static final String[] DETAILS = { "type", "title", "date_from", "date_to", "venue", "description",
			"thumbnail_image_url", "url", "pre_registration_url", "detail", "themed_zones_and_exhibit_categories",
			"event_schedule", "daily_link", "exhibitors_link", "contact_us" };

	static void register(Map<String, StubServer.Endpoint> routes) {
		list(routes, "/api/upcoming_fair", "upcoming_fair");
		list(routes, "/api/fair_dorbefen_worldwide_trade", "ww_fair");
		list(routes, "/api/fair_hk_trade", "hk_fair");
		routes.put("/api/fair_calender", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				calendar(request);
			}
		});
		routes.put("/api/fair_detail", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				detail(request);
			}
		});
		routes.put("/fair_files", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				file(request);
			}
		});
	}

	private static void list(Map<String, StubServer.Endpoint> routes, String path, final String type) {
		routes.put(path, new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				list(request, type);
			}
		});
	}

	/** The fairs in that language, by start date. */
	private static List<JSONObject> fairs(String lang) throws Exception {
		JSONArray all = StubServer.state().list("fairs");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject fair = all.getJSONObject(i);
			if (lang.equals(fair.optString("lang", "en"))) {
				found.add(fair);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("date_from").compareTo(b.optString("date_from"));
			}
		});
		return found;
	}

	private static void append(StringBuilder xml, JSONObject fair, String[] fields) {
		xml.append("<fair>");
		for (String field : fields) {
			Request.element(xml, field, fair.optString(field));
		}
		xml.append("</fair>");
	}

	/** One type's fairs that have not ended yet; page (from 1), lang. */
	static void list(Request request, String type) throws Exception {
		String today = LocalDate.now().toString();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject fair : fairs(request.param("lang", "en"))) {
			if (type.equals(fair.optString("type")) && fair.optString("date_to").compareTo(today) >= 0) {
				found.add(fair);
			}
		}
		int page = request.intParam("page", 1);
		StringBuilder xml = new StringBuilder("<result><total_page>")
				.append((found.size() + PAGE_SIZE - 1) / PAGE_SIZE).append("</total_page>");
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
			append(xml, found.get(i), SUMMARY);
		}
		request.xmlReply(xml.append("</result>").toString());
	}

	/** The fairs of every type that run on some day of the month; year, month (1-12), lang. */
	static void calendar(Request request) throws Exception {
		LocalDate first = LocalDate.of(request.intParam("year", LocalDate.now().getYear()),
				request.intParam("month", LocalDate.now().getMonthValue()), 1);
		String from = first.toString();
		String to = first.plusMonths(1).minusDays(1).toString();
		StringBuilder xml = new StringBuilder("<result>");
		for (JSONObject fair : fairs(request.param("lang", "en"))) {
			if (fair.optString("date_from").compareTo(to) <= 0 && fair.optString("date_to").compareTo(from) >= 0) {
				append(xml, fair, SUMMARY);
			}
		}
		request.xmlReply(xml.append("</result>").toString());
	}

	/** The fair whose page is url; lang. */
	static void detail(Request request) throws Exception {
		StringBuilder xml = new StringBuilder("<result>");
		for (JSONObject fair : fairs(request.param("lang", "en"))) {
			if (fair.optString("url").equals(request.param("url"))) {
				append(xml, fair, DETAILS);
				break;
			}
		}
		request.xmlReply(xml.append("</result>").toString());
	}

	/** The PDF that a fair's url or pre_registration_url names, 404 for any other. */
	static void file(Request request) throws Exception {
		JSONArray all = StubServer.state().list("fairs");
		for (int i = 0; i < all.length(); i++) {
			JSONObject fair = all.getJSONObject(i);
			if (fair.optString("url").endsWith(request.path()) || fair.optString("pre_registration_url").endsWith(request.path())) {
				request.send(200, "application/pdf", pdf(fair.optString("title")));
				return;
			}
		}
		request.send(404, "text/plain", "no such file: " + request.path());
	}

	/** A one-page PDF showing the text. */
	static byte[] pdf(String text) {
		String stream = "BT /F1 18 Tf 40 780 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
