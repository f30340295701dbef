// Stand-in for net.robotmedia.billing.BillingRequest (Android Market in-app billing library):
// a purchase request as BillingController records it, and the response codes the app reads.
package net.robotmedia.billing;

/**
 * One purchase request: the item, whether the store was asked to confirm, and the developer
 * payload.
 */
public class BillingRequest {

	/** The store's answer to a request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	private final String mItemId;
	private final boolean mConfirm;
	private final String mDeveloperPayload;
	private final long mRequestTime;

	BillingRequest(String itemId, boolean confirm, String developerPayload) {
		mItemId = itemId;
		mConfirm = confirm;
		mDeveloperPayload = developerPayload;
		mRequestTime = System.currentTimeMillis();
	}

	public String getItemId() {
		return mItemId;
	}

	public boolean isConfirm() {
		return mConfirm;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public long getRequestTime() {
		return mRequestTime;
	}

	@Override
	public String toString() {
		return "BillingRequest[" + mItemId + ", confirm=" + mConfirm + ", payload=" + mDeveloperPayload + "]";
	}
}
