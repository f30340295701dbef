// Stand-in for net.robotmedia.billing.BillingController (Android Market in-app billing library).
// There is no store here: billing reports itself supported, purchase requests are recorded and
// stay pending, and nothing is ever bought unless a test calls completePurchaseForTest.
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Billing entry point. Observers are called on the calling thread, in registration order.
 */
public class BillingController {

	public enum BillingStatus {
		UNKNOWN, SUPPORTED, UNSUPPORTED
	}

	private static final List<AbstractBillingObserver> sObservers = new ArrayList<AbstractBillingObserver>();
	private static final List<PendingPurchase> sPendingPurchases = new ArrayList<PendingPurchase>();
	private static final SecureRandom sRandom = new SecureRandom();
	private static int sOrderCount = 0;

	private BillingController() {
	}

	public static synchronized void registerObserver(AbstractBillingObserver observer) {
		if (observer != null && !sObservers.contains(observer)) {
			sObservers.add(observer);
		}
	}

	public static synchronized void unregisterObserver(AbstractBillingObserver observer) {
		sObservers.remove(observer);
	}

	/**
	 * Billing is supported; every call also reports it to the observers (onBillingChecked(true)).
	 */
	public static BillingStatus checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : observers()) {
			observer.onBillingChecked(true);
		}
		return BillingStatus.SUPPORTED;
	}

	/**
	 * Records the request and reports it accepted (RESULT_OK). The purchase then stays pending:
	 * there is no store to finish it.
	 */
	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		String packageName = context != null ? context.getPackageName() : null;
		synchronized (BillingController.class) {
			sPendingPurchases.add(new PendingPurchase(new BillingRequest(itemId, confirm, developerPayload), packageName));
		}
		for (AbstractBillingObserver observer : observers()) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_OK);
		}
	}

	/**
	 * TEST HOOK: completes the oldest pending purchase request for itemId, as the store would once
	 * the user has paid: every registered observer gets onPurchaseStateChanged(itemId, PURCHASED,
	 * signedData, signature), where signedData is {"nonce":n,"orders":[transaction]} and signature
	 * the Base64 SHA-256 digest of signedData. Nothing else completes a purchase.
	 *
	 * @return the purchased transaction
	 * @throws IllegalStateException when no purchase of itemId was requested
	 */
	public static Transaction completePurchaseForTest(String itemId) {
		PendingPurchase pending = null;
		synchronized (BillingController.class) {
			Iterator<PendingPurchase> it = sPendingPurchases.iterator();
			while (it.hasNext()) {
				PendingPurchase candidate = it.next();
				if (candidate.request.getItemId().equals(itemId)) {
					pending = candidate;
					it.remove();
					break;
				}
			}
			if (pending == null) {
				throw new IllegalStateException("No purchase of " + itemId + " was requested");
			}
			sOrderCount++;
		}
		Transaction transaction = new Transaction("TEST." + System.currentTimeMillis() + "." + sOrderCount, itemId,
				pending.packageName, Transaction.PurchaseState.PURCHASED, System.currentTimeMillis(),
				pending.request.getDeveloperPayload());
		String signedData = signedData(transaction);
		String signature = sign(signedData);
		for (AbstractBillingObserver observer : observers()) {
			observer.onPurchaseStateChanged(itemId, transaction.purchaseState, signedData, signature);
		}
		return transaction;
	}

	/** TEST HOOK: the purchase requests made and not completed, oldest first (a copy). */
	public static synchronized List<BillingRequest> getPendingPurchasesForTest() {
		List<BillingRequest> requests = new ArrayList<BillingRequest>();
		for (PendingPurchase pending : sPendingPurchases) {
			requests.add(pending.request);
		}
		return Collections.unmodifiableList(requests);
	}

	/** TEST HOOK: forgets all observers and pending requests. */
	public static synchronized void resetForTest() {
		sObservers.clear();
		sPendingPurchases.clear();
	}

	private static synchronized List<AbstractBillingObserver> observers() {
		return new ArrayList<AbstractBillingObserver>(sObservers);
	}

	private static String signedData(Transaction transaction) {
		try {
			JSONObject json = new JSONObject();
			json.put("nonce", sRandom.nextLong());
			JSONArray orders = new JSONArray();
			orders.put(transaction.toJson());
			json.put("orders", orders);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sign(String signedData) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return Base64.getEncoder().encodeToString(digest.digest(signedData.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class PendingPurchase {
		final BillingRequest request;
		final String packageName;

		PendingPurchase(BillingRequest request, String packageName) {
			this.request = request;
			this.packageName = packageName;
		}
	}
}
