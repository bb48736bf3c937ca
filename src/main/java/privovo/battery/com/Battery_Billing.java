/*
 * Runs the purchase screen. onCreate shows a wait text, then sets up the billing helper; on
 * success it queries the inventory, and the inventory listener overwrites "premium" and "trial"
 * and shows the licence. A finished purchase comes back through onActivityResult, the helper and
 * the purchase listener, which queries the inventory again. Any failure leaves the stored flags as
 * they were and shows them with an error toast.
 */
package privovo.battery.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import privovo.battery.com.util.IabHelper;
import privovo.battery.com.util.IabResult;
import privovo.battery.com.util.Inventory;
import privovo.battery.com.util.Purchase;

/**
 * The purchase screen. It asks the store what the user owns, stores "premium" and "trial" as
 * Battery_Info_Activity does and offers the trial subscription, the premium upgrade or the free
 * lite version.
 */
public class Battery_Billing extends Activity {

	// request code of the purchase flows
	static final int RC_REQUEST = 10001;

	/**
	 * Shows the wait text until the first inventory answer or error replaces it.
	 */
	private TextView license_text;

	private SharedPreferences prefs;

	/**
	 * Null after onDestroy.
	 */
	IabHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.battery_billing_layout);

		prefs = getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);

		license_text = (TextView) findViewById(R.id.license_text);
		Button button_lite = (Button) findViewById(R.id.button_lite);
		Button button_trial = (Button) findViewById(R.id.button_trial);
		Button button_premium = (Button) findViewById(R.id.button_premium);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/xolonium_bold.otf");
		license_text.setTypeface(tf);
		button_lite.setTypeface(tf);
		button_trial.setTypeface(tf);
		button_premium.setTypeface(tf);

		license_text.setText(R.string.billing_text_wait);

		button_lite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lite only closes the screen and writes nothing.
				finish();
			}
		});

		button_trial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trial is bought as a subscription, premium as a one-time item; both use
				// RC_REQUEST and the same listener.
				mHelper.launchSubscriptionPurchaseFlow(Battery_Billing.this,
						PutchaseItems.SKU_TRIAL, RC_REQUEST,
						mPurchaseFinishedListener);
			}
		});

		button_premium.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(Battery_Billing.this,
						PutchaseItems.SKU_PREMIUM, RC_REQUEST,
						mPurchaseFinishedListener);
			}
		});

		// Base 64 public key
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);

		// Setup runs asynchronously; the inventory is queried only after it succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	// Shows the stored licence and the error.
	void complain(String message) {
		show_license();
		Toast.makeText(this, "Error: " + message, Toast.LENGTH_LONG).show();
	}

	void show_license() {
		// Premium is checked first, so it wins when both flags are set.
		if (prefs.getBoolean("premium", false)) {
			license_text.setText(R.string.billing_text_premium);
		} else if (prefs.getBoolean("trial", false)) {
			license_text.setText(R.string.billing_text_trial);
		} else {
			license_text.setText(R.string.billing_text_lite);
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// A SKU counts as owned when the inventory holds a purchase for it.
			boolean mIsPremium = inventory.getPurchase(PutchaseItems.SKU_PREMIUM) != null;
			boolean mSubscribedToTrial = inventory.getPurchase(PutchaseItems.SKU_TRIAL) != null;

			// Both flags are written on every successful query, so an item no longer in the
			// inventory clears its stored flag.
			prefs.edit().putBoolean("premium", mIsPremium)
					.putBoolean("trial", mSubscribedToTrial).commit();

			// Runs only when something is owned, so a lite user's stored "prev_time" keeps its old
			// value.
			if (mIsPremium || mSubscribedToTrial) {
				prefs.edit().putLong("prev_time", System.currentTimeMillis())
						.commit();
			}

			show_license();
		}
	};

	// A finished purchase is in the inventory: query it again to store the flags.
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			// The purchase object is not read; a fresh query stores both flags from one inventory.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store's answer to a purchase flow goes to the helper.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Requests the helper does not claim go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// After dispose the field is cleared, so a second call finds null and skips dispose.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		super.onDestroy();
	}
}
