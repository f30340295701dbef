/*
 * Part of the stand-in servers (see StubServer): multimedia portal lists and details, computed
 * from the records of videos.json: {"id", "lang" (listing language en|tc|sc), "type" (W webcast,
 * P podcast), "medialang", "title", "abstract", "speaker", "weburl", "stream", "thumbnail",
 * "date" (yyyy-MM-dd), "industries" [int], "regions" [string]}.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Multimedia {
	static final String NS = "http://www.dorbefen.com/viewmultimedia-reply";
	static final String BASE = "/services/multimedia/";

	static void register(Map<String, StubServer.Endpoint> routes) {
		for (final String list : new String[] { "mostrecent", "listbyindustry", "listbyregion" }) {
			routes.put(BASE + list, new StubServer.Endpoint() {
				@Override
				public void handle(Request request) throws Exception {
					if (asGet(request)) {
						list(request, list);
					}
				}
			});
		}
		routes.put(BASE + "view", new StubServer.Endpoint() {
			@Override
			public void handle(Request request) throws Exception {
				if (asGet(request) && request.requireAuth()) {
					view(request);
				}
			}
		});
	}

	/** The portal takes a POST that asks to be read as a GET (X-HTTP-Method-Override). */
	static boolean asGet(Request request) throws Exception {
		if ("POST".equals(request.method()) && "GET".equals(request.header("X-HTTP-Method-Override"))) {
			return true;
		}
		request.send(405, "text/plain", "POST with X-HTTP-Method-Override: GET expected");
		return false;
	}

	/**
	 * mostrecent/a/{lang}/{from}-{to}, listbyindustry/a/{industry}/{lang}/{from}-{to},
	 * listbyregion/a/{region}/{lang}/{from}-{to}: the matching videos, newest first, from the
	 * range's start (counted from 0) up to before its end; count is the number of all matches.
	 */
	static void list(Request request, String kind) throws Exception {
		String[] p = request.after(kind);
		boolean filtered = !kind.equals("mostrecent");
		int need = filtered ? 4 : 3;
		String[] range = p.length == need ? p[need - 1].split("-") : new String[0];
		int from, to;
		try {
			from = Integer.parseInt(range[0]);
			to = Integer.parseInt(range[1]);
		} catch (RuntimeException e) {
			request.xmlReply(error(1001, "bad request: " + request.path(), null));
			return;
		}
		String lang = p[need - 2];
		String filter = filtered ? p[1] : null;

		JSONArray all = StubServer.state().list("videos");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject video = all.getJSONObject(i);
			if (lang.equals(video.optString("lang", "en"))
					&& (filter == null || contains(video.optJSONArray(kind.equals("listbyindustry") ? "industries" : "regions"), filter))) {
				found.add(video);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("date").compareTo(a.optString("date"));
			}
		});

		StringBuilder xml = new StringBuilder("<responses xmlns=\"" + NS + "\"><response responsecode=\"0\"><multimedia>");
		xml.append("<count>").append(found.size()).append("</count>");
		for (int i = Math.max(from, 0); i < to && i < found.size(); i++) {
			JSONObject video = found.get(i);
			xml.append("<media id=\"").append(Request.esc(video.optString("id"))).append("\">")
					.append(element("contenttitle", video.optString("title")))
					.append(element("thumbnailurl", video.optString("thumbnail")))
					.append(element("abstract", video.optString("abstract")))
					.append(element("mediatype", video.optString("type")))
					.append(element("medialang", video.optString("medialang")))
					.append("</media>");
		}
		xml.append("</multimedia></response></responses>");
		request.xmlReply(xml.toString());
	}

	/** view/{w|p}/{lang}/{medialang}/{id}: one video of that type, listing and media language. */
	static void view(Request request) throws Exception {
		String[] p = request.after("view");
		JSONObject video = null;
		if (p.length == 4) {
			JSONArray all = StubServer.state().list("videos");
			for (int i = 0; i < all.length() && video == null; i++) {
				JSONObject v = all.getJSONObject(i);
				if (v.optString("id").equals(p[3]) && v.optString("lang", "en").equals(p[1])
						&& v.optString("medialang").equals(p[2]) && v.optString("type").equalsIgnoreCase(p[0])) {
					video = v;
				}
			}
		}
		if (video == null) {
			request.xmlReply(error(1004, "no such media: " + request.path(), p.length == 4 ? p[3] : ""));
			return;
		}
		StringBuilder xml = new StringBuilder("<responses xmlns=\"" + NS + "\"><response responsecode=\"0\">");
		xml.append("<media id=\"").append(Request.esc(video.optString("id"))).append("\">")
				.append(element("medialang", video.optString("medialang")))
				.append(element("mediatype", video.optString("type")))
				.append(element("contenttitle", video.optString("title")))
				.append(element("abstract", video.optString("abstract")))
				.append(element("speaker", video.optString("speaker")))
				.append(element("weburl", video.optString("weburl")))
				.append(element("streamurl", video.optString("stream")))
				.append(element("thumbnailurl", video.optString("thumbnail")))
				.append(element("publishdate", video.optString("date")))
				.append("<industries>");
		JSONArray industries = video.optJSONArray("industries");
		for (int i = 0; industries != null && i < industries.length(); i++) {
			xml.append(element("industry", industries.optString(i)));
		}
		xml.append("</industries><regions>");
		JSONArray regions = video.optJSONArray("regions");
		for (int i = 0; regions != null && i < regions.length(); i++) {
			xml.append(element("region", regions.optString(i)));
		}
		xml.append("</regions></media></response></responses>");
		request.xmlReply(xml.toString());
	}

	/** A reply with a non-zero response code; a detail error still names the media asked for. */
	static String error(int code, String text, String mediaId) {
		return "<responses xmlns=\"" + NS + "\"><response responsecode=\"" + code + "\">" + element("requestid", String.valueOf(System.nanoTime()))
				+ element("text", text) + (mediaId == null ? "" : "<media id=\"" + Request.esc(mediaId) + "\"/>") + "</response></responses>";
	}

	static boolean contains(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	static String element(String name, String text) {
		return "<" + name + ">" + Request.esc(text) + "</" + name + ">";
	}
}
