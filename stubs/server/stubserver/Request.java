/*
 * Part of the stand-in servers (see StubServer): one request and its reply.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Wraps one HttpExchange. The constructor reads the whole body as UTF-8 and collects the query
 * parameters, plus form parameters when the body is form-encoded; a form key then overwrites the
 * same query key. The XML body is parsed on the first xml call and kept for later calls. Each send
 * sets headers, then writes and closes the body, so HttpExchange allows only one send per request;
 * requireAuth and redirect add their header before it. The element and esc methods build the
 * handlers' XML, and sendImage draws a 64 by 48 solid PNG whose colour comes from the path's hash.
 */
public class Request {
	/** The user and password the app's API helpers send (basic auth). */
	static final String API_USER = "API_USERNAME";
	static final String API_PASSWORD = "PRODUCTION_API_PASSWORD";

	private final HttpExchange mExchange;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final String mBody;
	private Document mXml;

	Request(HttpExchange exchange) throws IOException {
		mExchange = exchange;
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		mBody = out.toString("UTF-8");
		parseParams(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseParams(mBody);
		}
	}

	private void parseParams(String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			mParams.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	public String path() {
		return mExchange.getRequestURI().getPath();
	}

	/** The path's segments after the given one, e.g. after("mostrecent"). */
	public String[] after(String segment) {
		String path = path();
		int at = path.indexOf("/" + segment + "/");
		return at < 0 ? new String[0] : path.substring(at + segment.length() + 2).split("/");
	}

	public String host() {
		String host = header("Host");
		return host == null ? "" : host.replaceAll(":\\d+$", "");
	}

	public String method() {
		return mExchange.getRequestMethod();
	}

	/** True for a request that came over TLS. */
	public boolean secure() {
		return mExchange instanceof com.sun.net.httpserver.HttpsExchange;
	}

	public String header(String name) {
		return mExchange.getRequestHeaders().getFirst(name);
	}

	/** A cookie sent by the client, or null. */
	public String cookie(String name) {
		for (String line : mExchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
			for (String part : line.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	public String param(String name) {
		return mParams.get(name);
	}

	public String param(String name, String otherwise) {
		String value = mParams.get(name);
		return value == null || value.isEmpty() ? otherwise : value;
	}

	public int intParam(String name, int otherwise) {
		try {
			return Integer.parseInt(param(name, String.valueOf(otherwise)).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	public String body() {
		return mBody;
	}

	/** The text of the first element of that local name in an XML body, or null. */
	public String xml(String localName) {
		try {
			if (mXml == null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				mXml = factory.newDocumentBuilder().parse(new InputSource(new StringReader(mBody)));
			}
			NodeList nodes = mXml.getElementsByTagNameNS("*", localName);
			return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** True when the client sent the app's API credentials. */
	public boolean authorized() {
		String expected = "Basic " + Base64.getEncoder()
				.encodeToString((API_USER + ":" + API_PASSWORD).getBytes(StandardCharsets.UTF_8));
		return expected.equals(header("Authorization"));
	}

	/** Answers 401 and returns false unless the client sent the app's API credentials. */
	public boolean requireAuth() throws IOException {
		if (authorized()) {
			return true;
		}
		mExchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"api\"");
		send(401, "text/plain", "unauthorized");
		return false;
	}

	public void setCookie(String name, String value) {
		mExchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
	}

	public void redirect(String location) throws IOException {
		mExchange.getResponseHeaders().add("Location", location);
		send(302, "text/plain", location);
	}

	public void xmlReply(String xml) throws IOException {
		send(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
	}

	public void send(int status, String type, String text) throws IOException {
		send(status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public void send(int status, String type, byte[] bytes) throws IOException {
		mExchange.getResponseHeaders().set("Content-Type", type);
		mExchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = mExchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A small solid PNG whose colour follows the image's name, for any /images/NAME.png. */
	void sendImage(String path) throws IOException {
		int rgb = path.hashCode() & 0xffffff;
		int w = 64, h = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write((rgb >> 8) & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", header.array());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		send(200, "image/png", png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Appends an element holding the (escaped) text. */
	public static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
	}

	/** XML-escapes text. */
	public static String esc(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
