package com.dorbefen.custom_view.others;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dorbefen.brivotia.R;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.robolectric.Robolectric;

/**
 * Plays the browser that Robolectric's WebView is not: fetches pages from the stand-in servers
 * and submits their forms. Also opens Settings the way More → Settings does.
 */
public class SsoBrowser {
	/** The body of the last page fetched or posted. */
	public static String body;

	/** More → Settings on a tab activity. */
	public static SettingsView openSettings() {
		NavigationBaseActivity activity = Robolectric.buildActivity(NavigationBaseActivity.class).setup().get();
		SettingsView settings = new SettingsView(activity);
		activity.pushView(settings);
		return settings;
	}

	/**
	 * Submits the first form of the page at pageUrl with the given name/value pairs added to its
	 * hidden fields; returns where the browser goes next (the redirect, or the form's own URL).
	 */
	public static String submit(String pageUrl, String... fields) throws Exception {
		String page = fetch(pageUrl);
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
		action.find();
		URL target = new URL(new URL(pageUrl), action.group(1));
		StringBuilder form = new StringBuilder();
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		}
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection post = open(target.toString());
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = post.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		String location = post.getHeaderField("Location");
		body = read(post);
		return location != null ? location : target.toString();
	}

	/** A link (href) of the last page whose text contains that word. */
	public static String link(String word) {
		Matcher href = Pattern.compile("<a href=\"([^\"]+)\">[^<]*" + word).matcher(body);
		href.find();
		return href.group(1);
	}

	public static String fetch(String url) throws Exception {
		body = read(open(url));
		return body;
	}

	/** Logs in on the SSO page that the activity's login view shows, as a user would. */
	public static void logIn(Activity activity, String loginId, String password) throws Exception {
		WebView webView = (WebView) activity.findViewById(R.id.loginWebView);
		String next = submit(shadowOf(webView).getLastLoadedUrl(), "login_id", loginId, "password", password);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, next, null);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (connection instanceof HttpsURLConnection) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String type) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String type) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
		}
		return connection;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}
}
