// Stand-in for net.robotmedia.billing.helper.AbstractBillingObserver (Android Market in-app billing
// library): the observer that BillingController notifies.
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Receives billing events for one activity. Register it with BillingController.registerObserver.
 */
public abstract class AbstractBillingObserver {

	protected Activity activity;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	/** Answer to BillingController.checkBillingSupported. */
	public abstract void onBillingChecked(boolean supported);

	/** Answer to a subscription support check. */
	public abstract void onSubscriptionChecked(boolean supported);

	/** The store's answer to BillingController.requestPurchase. */
	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	/**
	 * A purchase changed state. signedData is the store's JSON ({"nonce":…,"orders":[…]}) and
	 * signature its signature, as they are sent on to a server for checking.
	 */
	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String signedData,
			String signature);

	/** The store hands over its checkout screen; this starts it from the activity. */
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		if (purchaseIntent == null || activity == null) {
			return;
		}
		try {
			activity.startIntentSender(purchaseIntent.getIntentSender(), new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.w("AbstractBillingObserver", "Cannot start the purchase screen for " + itemId, e);
		}
	}
}
