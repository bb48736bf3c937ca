/*
 * Robolectric tests of the billing screen and of the rate dialog's buttons, checking the stored
 * preference flags, the shown licence text and which activity is started.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The same preference file the app uses.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);

	private Activity info;

	@Test
	public void billingWithStandInClearsStoredFlagsAndPurchaseFails() {
		// Both flags start true so the test can see them overwritten.
		prefs.edit().putBoolean("premium", true).putBoolean("trial", true).commit();
		Battery_Billing activity = Robolectric.setupActivity(Battery_Billing.class);
		TextView text = (TextView) activity.findViewById(R.id.license_text);
		// Lite text can only come from show_license with both flags false, so after setup the
		// inventory answer has already stored false over them.
		assertEquals(activity.getString(R.string.billing_text_lite), text.getText().toString());

		activity.findViewById(R.id.button_premium).performClick();
		// The default of true makes false prove a stored false.
		assertFalse(prefs.getBoolean("premium", true));
		assertFalse(prefs.getBoolean("trial", true));
		assertEquals(activity.getString(R.string.billing_text_lite), text.getText().toString());
	}

	// The main screen shows the rater on a launch after the first.
	private Dialog rater() {
		// Per the rater comment, "is_first_launch" must be false for the dialog to appear.
		prefs.edit().putBoolean("is_first_launch", false).commit();
		info = Robolectric.setupActivity(Battery_Info_Activity.class);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.rate_text) != null) return d;
		}
		throw new AssertionError("no rate dialog");
	}

	@Test
	public void rateSetsRatedAndOpensStore() {
		rater().findViewById(R.id.button1).performClick();
		assertTrue(prefs.getBoolean("rated", false));
		Intent store = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The expected store link carries the app package as the id.
		assertEquals("market://details?id=privovo.battery.com", store.getDataString());
	}

	@Test
	public void noThanksSetsRatedWithoutStore() {
		Dialog d = rater();
		d.findViewById(R.id.button3).performClick();
		assertTrue(prefs.getBoolean("rated", false));
		assertFalse(d.isShowing());
		// No-thanks opens nothing.
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
