/*
 * Part of the stand-in servers (see StubServer): pay-as-you-go, subscription and Akamai cookie endpoints (secured host).
 *
 * A purchase counts only with a store receipt the app got for a completed purchase:
 * {"signedData":{"nonce","orders":[{"orderId","productId","purchaseState":0,...}]},"signature"}, where
 * signature is Base64(SHA-256(signedData as the store wrote it)) (see the billing stand-in), for the
 * right product and an order not used before.
 * Records:
 *   purchases     {article_id, sls, email, order_id}     a pay-as-you-go purchase
 *   subscriptions {ssoUid, expiry yyyyMMddHHmmss, order_id}  a year from the purchase
 *   temp_access   {token, ssoUid}     the _mipTempAccess token handed out with a subscription
 *   edge_tokens   {akEdgeAuth, ssoUid, expires yyyyMMddHHmmss}  Akamai edge cookies of subscribers
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class Paywall {
	/** The store's products (ResearchArticle.sPayAsYouGoSku, sSubscribeSku). */
	static final String PAY_AS_YOU_GO_SKU = "com.dorbefen.brivotia.research.payasyougo";
	static final String SUBSCRIPTION_SKU = "com.dorbefen.brivotia.research.subscription_item";
	static final int NOT_FOR_SALE = 2;
	static final int BAD_RECEIPT = 3;
	static final int NO_EMAIL = 4;
	static final int UNKNOWN_ACCOUNT = 5;
	/** How long an edge cookie opens charged articles. */
	static final int EDGE_MINUTES = 60;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/secured-services/mobilePayAsYouGo", r -> {
			if (r.requireAuth()) {
				payAsYouGo(r);
			}
		});
		routes.put("/secured-services/mobileSubscription", r -> {
			if (r.requireAuth()) {
				subscription(r);
			}
		});
		routes.put("/secured-services/mobileAkamaiCookies", r -> {
			if (r.requireAuth()) {
				akamaiCookies(r);
			}
		});
	}

	static String time(int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(field, amount);
		return new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
	}

	static String sha256(String text) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The text of the receipt's signedData object as it was sent (the signature is over it). */
	static String signedData(String receipt) {
		int start = receipt.indexOf('{', receipt.indexOf("\"signedData\"") + 1);
		int depth = 0;
		boolean quoted = false;
		for (int i = start; start > 0 && i < receipt.length(); i++) {
			char c = receipt.charAt(i);
			if (quoted) {
				i += c == '\\' ? 1 : 0;
				quoted = c != '"';
			} else if (c == '"') {
				quoted = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return receipt.substring(start, i + 1);
			}
		}
		return null;
	}

	/** The order id of a signed, completed purchase of that product not recorded in that list yet, or null. */
	static String order(String receipt, String productId, String list) {
		try {
			String signedData = signedData(receipt);
			if (signedData == null || !sha256(signedData).equals(new JSONObject(receipt).optString("signature"))) {
				return null;
			}
			JSONObject order = new JSONObject(signedData).getJSONArray("orders").getJSONObject(0);
			String id = order.optString("orderId");
			boolean fits = productId.equals(order.optString("productId")) && order.optInt("purchaseState", -1) == 0;
			return fits && !id.isEmpty() && StubServer.state().find(list, "order_id", id) == null ? id : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** requestDetails{articleId, email, receipt, platform}: records the purchase and answers with the full article. */
	static void payAsYouGo(Request request) throws Exception {
		JSONObject article = Articles.find(request.xml("articleId"), request.param("locale", "en"));
		String email = request.xml("email");
		String order = order(request.xml("receipt"), PAY_AS_YOU_GO_SKU, "purchases");
		int code = article == null ? Articles.NOT_FOUND : !"P".equals(article.optString("type")) ? NOT_FOR_SALE
				: order == null ? BAD_RECEIPT : email == null || email.isEmpty() ? NO_EMAIL : 0;
		if (code != 0) {
			request.xmlReply("<result xmlns=\"" + Research.NS + "\"><response responsecode=\"" + code + "\"/></result>");
			return;
		}
		String sls = request.header("ssoLoginSessionId");
		StubServer.state().add("purchases", new JSONObject().put("article_id", article.getString("article_id"))
				.put("sls", sls == null ? "" : sls).put("email", email).put("order_id", order));
		Articles.reply(request, article, "P");
	}

	/**
	 * requestHeader{ssoUid | ssoLoginSessionId}, requestDetails{articleId, receipt, platform}: records a
	 * year's subscription for the account and answers with a temporary access token (_mipTempAccess).
	 */
	static void subscription(Request request) throws Exception {
		State state = StubServer.state();
		String uid = request.xml("ssoUid");
		JSONObject session = state.find("sessions", "sls", request.xml("ssoLoginSessionId"));
		if (session != null) {
			uid = session.getString("ssoUid");
		} else if (state.find("accounts", "ssoUid", uid) == null) {
			uid = null;
		}
		String order = order(request.xml("receipt"), SUBSCRIPTION_SKU, "subscriptions");
		if (uid == null || order == null) {
			request.xmlReply(Accounts.reply(uid == null ? UNKNOWN_ACCOUNT : BAD_RECEIPT, "Cause",
					uid == null ? "Unknown account" : "Invalid receipt"));
			return;
		}
		state.add("subscriptions", new JSONObject().put("ssoUid", uid).put("expiry", time(Calendar.YEAR, 1)).put("order_id", order));
		String token = Accounts.token();
		state.add("temp_access", new JSONObject().put("token", token).put("ssoUid", uid));
		request.xmlReply(Accounts.reply(0, "_mipTempAccess", token));
	}

	/**
	 * requestHeader{ssoLoginSessionId?, _mipTempAccess?}, Cookie akEdgeAuth?: a new edge cookie for a
	 * subscriber named by the session, the access token or the edge cookie held (also a lapsed one).
	 * Others get no cookies.
	 */
	static void akamaiCookies(Request request) throws Exception {
		State state = StubServer.state();
		JSONObject session = state.find("sessions", "sls", request.xml("ssoLoginSessionId"));
		JSONObject access = state.find("temp_access", "token", request.xml("_mipTempAccess"));
		JSONObject held = state.find("edge_tokens", "akEdgeAuth", request.cookie("akEdgeAuth"));
		JSONObject named = session != null ? session : access != null ? access : held;
		String uid = named == null ? null : named.getString("ssoUid");
		if (uid == null || !Articles.subscribed(uid)) {
			request.xmlReply(Accounts.reply(1, "Cause", "Not a subscriber"));
			return;
		}
		String token = Accounts.token();
		state.add("edge_tokens", new JSONObject().put("akEdgeAuth", token).put("ssoUid", uid).put("expires", time(Calendar.MINUTE, EDGE_MINUTES)));
		String data = "5, 127.0.0.1, 127.0.0.1, " + new Date().getTime() / 1000 + ", " + token.substring(0, 8) + ", mobile";
		request.xmlReply(Accounts.reply(0, "akEdgeAuth", token, "X-Akamai-G2O-Auth-Data", data, "X-Akamai-G2O-Auth-Sign", sha256(data)));
	}

	/** An edge cookie that has not lapsed, of an account still subscribed. */
	static boolean edgeAccess(String akEdgeAuth) {
		JSONObject token = StubServer.state().find("edge_tokens", "akEdgeAuth", akEdgeAuth);
		return token != null && token.optString("expires").compareTo(time(Calendar.SECOND, 0)) >= 0
				&& Articles.subscribed(token.optString("ssoUid"));
	}
}
