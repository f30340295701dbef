// Stand-in for net.robotmedia.billing.model.Transaction (Android Market in-app billing library):
// one order and its purchase state.
package net.robotmedia.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the store reports it in its signed data.
 */
public class Transaction {

	/** Numbered as in the store's signed data ("purchaseState"). */
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			if (index < 0 || index >= values.length) {
				return CANCELLED;
			}
			return values[index];
		}
	}

	public String orderId;
	public String packageName;
	public String productId;
	public long purchaseTime;
	public PurchaseState purchaseState;
	public String developerPayload;

	public Transaction(String orderId, String productId, String packageName, PurchaseState purchaseState,
			long purchaseTime, String developerPayload) {
		this.orderId = orderId;
		this.productId = productId;
		this.packageName = packageName;
		this.purchaseState = purchaseState;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	/** The order as one entry of the signed data's "orders" array. */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("packageName", packageName);
			json.put("productId", productId);
			json.put("purchaseTime", purchaseTime);
			json.put("purchaseState", purchaseState.ordinal());
			if (developerPayload != null) {
				json.put("developerPayload", developerPayload);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	@Override
	public String toString() {
		return "Transaction[" + orderId + ", " + productId + ", " + purchaseState + "]";
	}
}
