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

/**
 * Answers the multimedia list and view paths from the videos records in shared state. Each path's
 * handler first demands a POST carrying X-HTTP-Method-Override: GET, and any other request gets a
 * 405 text reply. The view path also demands the API basic-auth credentials. After that, list or
 * view reads the path segments that follow its own segment, filters the records and builds the XML
 * reply. A bad range or an unknown media item comes back as a 200 XML reply with a non-zero
 * responsecode, built by error.
 */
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
		String[] segments = request.after(kind);
		boolean filtered = !kind.equals("mostrecent");
		int need = filtered ? 4 : 3;
		String[] range = segments.length == need ? segments[need - 1].split("-") : new String[0];
		int from, to;
		try {
			from = Integer.parseInt(range[0]);
			to = Integer.parseInt(range[1]);
		} catch (RuntimeException e) {
			request.xmlReply(error(1001, "bad request: " + request.path(), null));
			return;
		}
		String lang = segments[need - 2];
		String filter = filtered ? segments[1] : null;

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
			xml.append("<media id=\"").append(Request.esc(video.optString("id"))).append("\">");
			Request.element(xml, "contenttitle", video.optString("title"));
			Request.element(xml, "thumbnailurl", video.optString("thumbnail"));
			Request.element(xml, "abstract", video.optString("abstract"));
			Request.element(xml, "mediatype", video.optString("type"));
			Request.element(xml, "medialang", video.optString("medialang"));
			xml.append("</media>");
		}
		xml.append("</multimedia></response></responses>");
		request.xmlReply(xml.toString());
	}

	/** view/{w|p}/{lang}/{medialang}/{id}: one video of that type, listing and media language. */
	static void view(Request request) throws Exception {
		String[] segments = request.after("view");
		JSONObject video = null;
		if (segments.length == 4) {
			JSONArray all = StubServer.state().list("videos");
			for (int i = 0; i < all.length() && video == null; i++) {
				JSONObject candidate = all.getJSONObject(i);
				if (candidate.optString("id").equals(segments[3]) && candidate.optString("lang", "en").equals(segments[1])
						&& candidate.optString("medialang").equals(segments[2]) && candidate.optString("type").equalsIgnoreCase(segments[0])) {
					video = candidate;
				}
			}
		}
		if (video == null) {
			request.xmlReply(error(1004, "no such media: " + request.path(), segments.length == 4 ? segments[3] : ""));
			return;
		}
		StringBuilder xml = new StringBuilder("<responses xmlns=\"" + NS + "\"><response responsecode=\"0\">");
		xml.append("<media id=\"").append(Request.esc(video.optString("id"))).append("\">");
		Request.element(xml, "medialang", video.optString("medialang"));
		Request.element(xml, "mediatype", video.optString("type"));
		Request.element(xml, "contenttitle", video.optString("title"));
		Request.element(xml, "abstract", video.optString("abstract"));
		Request.element(xml, "speaker", video.optString("speaker"));
		Request.element(xml, "weburl", video.optString("weburl"));
		Request.element(xml, "streamurl", video.optString("stream"));
		Request.element(xml, "thumbnailurl", video.optString("thumbnail"));
		Request.element(xml, "publishdate", video.optString("date"));
		xml.append("<industries>");
		JSONArray industries = video.optJSONArray("industries");
		for (int i = 0; industries != null && i < industries.length(); i++) {
			Request.element(xml, "industry", industries.optString(i));
		}
		xml.append("</industries><regions>");
		JSONArray regions = video.optJSONArray("regions");
		for (int i = 0; regions != null && i < regions.length(); i++) {
			Request.element(xml, "region", regions.optString(i));
		}
		xml.append("</regions></media></response></responses>");
		request.xmlReply(xml.toString());
	}

	/** A reply with a non-zero response code; a detail error still names the media asked for. */
	static String error(int code, String text, String mediaId) {
		StringBuilder xml = new StringBuilder("<responses xmlns=\"" + NS + "\"><response responsecode=\"" + code + "\">");
		Request.element(xml, "requestid", String.valueOf(System.nanoTime()));
		Request.element(xml, "text", text);
		return xml.append(mediaId == null ? "" : "<media id=\"" + Request.esc(mediaId) + "\"/>").append("</response></responses>").toString();
	}

	static boolean contains(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}
}
