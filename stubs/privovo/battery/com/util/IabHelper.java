// Stand-in for the store's billing service, which can't be reached here. It answers unpaid:
// setup succeeds, the inventory holds no purchase and every purchase flow ends in a failure.
// The key is kept but never checked. Tests that need the paid path set the pref "premium" themselves.
package privovo.battery.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Talks to the store's billing service. Listeners are called before the call returns.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// No service is bound here, while the public helper calls this listener only after its
		// service connection is made.
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// The public helper throws IllegalStateException when setup has not finished; this stub
		// skips that check.
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."), new Inventory());
	}

	/**
	 * Buys a one-time product. The store can't be reached, so the flow fails at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(false, "Billing service unavailable."), null);
	}

	/**
	 * Buys a subscription. The store can't be reached, so the flow fails at once.
	 */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		// The subscription item type is dropped here.
		launchPurchaseFlow(act, sku, requestCode, listener);
	}

	/**
	 * Takes the store's answer to a purchase flow. Returns false for a result it did not ask for;
	 * the stand-in asks the store for none.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
