/*
 * Part of the stand-in servers (see StubServer): SSO login, auto-auth, registration, subscriber info and user preferences.
 * Records: accounts {ssoUid, login_id, email, password, display_name, first_name, last_name,
 * subscription_expiry_date?} and sessions {sls, ssoUid, aat}; subscriptions {ssoUid, expiry} are
 * read too. Only accounts given in the data or created by a registration can log in.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Accounts {
	static final String SSO = "/dorbefen-sso-core-web/";
	static final String REGISTER_PAGE = "/sourcing/individual_regist_info.htm";
	static final String THANK_YOU_PAGE = "/sourcing/individual_regist_thank_you.htm";
	static final int INVALID_EMAIL = 9001;
	static final int EXISTING_EMAIL = 9004;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put(SSO + "mLogin", Accounts::login);
		routes.put(SSO + "forgotPassword", r -> page(r, 200, "Forgot password",
				"<p>Enter the e-mail address of your account and we will send you a link to reset your password.</p>"));
		routes.put(SSO + "result.gif", Accounts::resultGif);
		routes.put(SSO + "ssoMobileAutoAuth", Accounts::autoAuth);
		routes.put("/secured-services/mobileSubscriberInfoView", Accounts::subscriberInfo);
		routes.put("/secured-services/mobileRegister", Accounts::mobileRegister);
		routes.put(REGISTER_PAGE, Accounts::webRegistration);
		routes.put(THANK_YOU_PAGE, r -> page(r, 200, "Thank you",
				"<p>Thank you for registering. An e-mail has been sent to activate your account.</p>"));
		routes.put("/sourcing/terms.htm", r -> page(r, 200, "Terms of use",
				"<p>By registering you agree to receive information from DORBEFEN.</p>"));
		routes.put("/api/add_user_preference", Accounts::userPreference);
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static void page(Request request, int status, String title, String body) throws Exception {
		request.send(status, "text/html; charset=UTF-8", "<html><head><title>" + Request.esc(title)
				+ "</title></head><body><h3>" + Request.esc(title) + "</h3>" + body + "</body></html>");
	}

	/** The account whose login id or e-mail is that name, or null. */
	static JSONObject account(String name) {
		JSONArray accounts = StubServer.state().list("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.optJSONObject(i);
			if (name != null && (name.equalsIgnoreCase(account.optString("login_id"))
					|| name.equalsIgnoreCase(account.optString("email")))) {
				return account;
			}
		}
		return null;
	}

	/** GET: the sign-in page; POST: checks the account and sends the browser to result.gif. */
	static void login(Request request) throws Exception {
		String error = "";
		if ("POST".equals(request.method())) {
			JSONObject account = account(request.param("login_id"));
			if (account != null && account.optString("password").equals(request.param("password"))) {
				JSONObject session = new JSONObject().put("sls", token()).put("ssoUid", account.getString("ssoUid"))
						.put("aat", token());
				StubServer.state().add("sessions", session);
				redirectToResult(request, session);
				return;
			}
			error = "<p class=\"error\">The login ID or password is incorrect.</p>";
		}
		String self = SSO + "mLogin";
		page(request, 200, "DORBEFEN sign in", error + "<form method=\"post\" action=\"" + self + "\">"
				+ "<input type=\"hidden\" name=\"app\" value=\"" + Request.esc(request.param("app", "SG")) + "\"/>"
				+ "<input type=\"hidden\" name=\"language\" value=\"" + Request.esc(request.param("language", "EN")) + "\"/>"
				+ "<p>Login ID or e-mail <input type=\"text\" name=\"login_id\" value=\""
				+ Request.esc(request.param("login_id", "")) + "\"/></p>"
				+ "<p>Password <input type=\"password\" name=\"password\"/></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"/></p></form>"
				+ "<p><a href=\"https://" + request.host() + SSO + "forgotPassword?app=SG\">Forgot password?</a></p>"
				+ "<p><a href=\"https://m.example" + REGISTER_PAGE + "\">Register now</a></p>");
	}

	static void redirectToResult(Request request, JSONObject session) throws Exception {
		request.redirect("https://" + request.host() + SSO + "result.gif?SSOUID=" + session.getString("ssoUid")
				+ "&sls=" + session.getString("sls") + "&aat=" + session.getString("aat"));
	}

	/** A 1x1 transparent GIF. */
	static void resultGif(Request request) throws Exception {
		byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
		request.send(200, "image/gif", gif);
	}

	/** A known aat opens a new session for its account and ends on result.gif; others are refused. */
	static void autoAuth(Request request) throws Exception {
		JSONObject old = StubServer.state().find("sessions", "aat", request.param("aat"));
		if (old == null) {
			request.send(403, "text/plain", "unknown or expired token");
			return;
		}
		JSONObject session = new JSONObject().put("sls", token()).put("ssoUid", old.getString("ssoUid"))
				.put("aat", old.getString("aat"));
		StubServer.state().add("sessions", session);
		redirectToResult(request, session);
	}

	static String reply(int code, String... params) {
		StringBuilder xml = new StringBuilder("<responses xmlns=\"" + Research.NS + "\"><response responsecode=\"")
				.append(code).append("\">");
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				xml.append("<customparam><name>").append(params[i]).append("</name><value>")
						.append(Request.esc(params[i + 1])).append("</value></customparam>");
			}
		}
		return xml.append("</response></responses>").toString();
	}

	/** The latest expiry (yyyyMMddHHmmss) of the account and its subscriptions, null once past. */
	static String expiry(JSONObject account) {
		String latest = account.optString("subscription_expiry_date", "");
		JSONArray subscriptions = StubServer.state().list("subscriptions");
		for (int i = 0; i < subscriptions.length(); i++) {
			JSONObject subscription = subscriptions.optJSONObject(i);
			String expiry = subscription.optString("expiry");
			if (account.optString("ssoUid").equals(subscription.optString("ssoUid")) && expiry.compareTo(latest) > 0) {
				latest = expiry;
			}
		}
		if (latest.length() == 8) {
			latest += "000000";
		}
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return latest.length() < 14 || latest.compareTo(now) < 0 ? null : latest;
	}

	/** POST ?aSessionId=sls: display name and, for subscribers, the expiry. */
	static void subscriberInfo(Request request) throws Exception {
		if (!request.requireAuth()) {
			return;
		}
		String sls = request.param("aSessionId", request.xml("ssoLoginSessionId"));
		JSONObject session = StubServer.state().find("sessions", "sls", sls);
		JSONObject account = session == null ? null : StubServer.state().find("accounts", "ssoUid", session.getString("ssoUid"));
		if (account == null) {
			request.xmlReply(reply(1, "Cause", "Session expired"));
			return;
		}
		request.xmlReply(reply(0, "display_name", account.optString("display_name"), "subscription_expiry_date",
				expiry(account)));
	}

	/** Creates the account, or returns the refusal code (9001 bad e-mail, 9004 e-mail taken). */
	static int create(JSONObject account) throws Exception {
		String email = account.optString("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return INVALID_EMAIL;
		}
		if (account(email) != null || account(account.optString("login_id")) != null) {
			return EXISTING_EMAIL;
		}
		account.put("ssoUid", "SSO" + token().substring(0, 10));
		account.put("display_name", (account.optString("first_name") + " " + account.optString("last_name")).trim());
		StubServer.state().add("accounts", account);
		return 0;
	}

	/** The app's native registration form (XML body). */
	static void mobileRegister(Request request) throws Exception {
		if (!request.requireAuth()) {
			return;
		}
		JSONObject account = new JSONObject();
		for (String key : new String[] { "login_id", "email", "password", "salutation", "first_name", "last_name",
				"country", "province", "city", "optOutPromotion" }) {
			if (request.xml(key) != null) {
				account.put(key, request.xml(key));
			}
		}
		int code = create(account);
		String cause = code == INVALID_EMAIL ? "Invalid e-mail address" : code == EXISTING_EMAIL ? "E-mail address already registered" : null;
		request.xmlReply(reply(code, "ssoUid", code == 0 ? account.getString("ssoUid") : "", "Cause", cause));
	}

	/** The registration web page: GET shows the form, POST registers and ends on the thank-you page. */
	static void webRegistration(Request request) throws Exception {
		String error = "";
		if ("POST".equals(request.method())) {
			JSONObject account = new JSONObject().put("email", request.param("email", "")).put("login_id", request.param("email", ""))
					.put("password", request.param("password", "")).put("first_name", request.param("first_name", ""))
					.put("last_name", request.param("last_name", ""));
			int code = account.getString("password").length() < 6 ? -1 : create(account);
			if (code == 0) {
				request.redirect("https://" + request.host() + THANK_YOU_PAGE + "?ssoUid=" + account.getString("ssoUid"));
				return;
			}
			error = "<p class=\"error\">" + (code == INVALID_EMAIL ? "Please enter a valid e-mail address."
					: code == EXISTING_EMAIL ? "This e-mail address is already registered." : "The password needs 6 to 20 characters.") + "</p>";
		}
		page(request, 200, "Register", error + "<form method=\"post\" action=\"" + REGISTER_PAGE + "\">"
				+ "<p>E-mail <input type=\"text\" name=\"email\"/></p><p>Password <input type=\"password\" name=\"password\"/></p>"
				+ "<p>First name <input type=\"text\" name=\"first_name\"/></p><p>Last name <input type=\"text\" name=\"last_name\"/></p>"
				+ "<p><a href=\"https://" + request.host() + "/sourcing/terms.htm\">Terms of use</a></p>"
				+ "<p><input type=\"submit\" value=\"Register\"/></p></form>");
	}

	/** region, industry, key (push token): one record per key, the latest wins. */
	static void userPreference(Request request) throws Exception {
		String key = request.param("key", "");
		StubServer.state().remove("preferences", "key", key);
		StubServer.state().add("preferences", new JSONObject().put("key", key).put("region", request.intParam("region", 0))
				.put("industry", request.intParam("industry", 0)).put("lang", request.param("lang", "en")));
		request.xmlReply("<result><status>success</status><key>" + Request.esc(key) + "</key><region>"
				+ request.intParam("region", 0) + "</region><industry>" + request.intParam("industry", 0) + "</industry></result>");
	}
}
