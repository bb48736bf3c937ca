/*
 * Robolectric tests of the settings screen, which writes into the "privovo.battery.com"
 * preferences file. With "premium" set, toggles and seek bars are stored. Without it, stored
 * values are put back to their defaults when the screen opens, and later changes are refused.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * This is the same file the activity reads and writes; Robolectric starts each test with it
	 * empty.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);

	/**
	 * setProgress alone stores nothing, because the activity saves on onStopTrackingTouch; the
	 * helper therefore ends each move as a finished drag.
	 */
	private static void drag(Activity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void paidUserSettingsLandInPrefs() {
		prefs.edit().putBoolean("premium", true).commit();
		Activity sett = Robolectric.buildActivity(Battery_Settings_Activity.class).setup().get();

		ToggleButton wifiMiddle = (ToggleButton) sett.findViewById(R.id.wifi_middle);
		// The toggle does not take clicks itself; the click goes to its surrounding layout.
		assertFalse(wifiMiddle.isClickable());
		sett.findViewById(R.id.wifi_middle_layout).performClick();
		assertTrue(wifiMiddle.isChecked());
		assertEquals(1, prefs.getInt("wifi_middle", 0));
		// Turning on wifi_middle also turns on wifi_low.
		assertEquals(1, prefs.getInt("wifi_low", 0));

		drag(sett, R.id.from_seek, 44);
		assertEquals(44, prefs.getInt("time_from", 0));
		// low level is kept below the middle level (50)
		drag(sett, R.id.low_seek, 60);
		// 60 is asked for, and 49 is stored: one below the middle level of 50.
		assertEquals(49, prefs.getInt("level2", 0));
	}

	@Test
	public void liteUserSettingsArePutBack() {
		prefs.edit().putInt("wifi_time", 1).putInt("level1", 30).commit();
		Activity sett = Robolectric.buildActivity(Battery_Settings_Activity.class).setup().get();
		// Opening as a lite user resets wifi_time from 1 to 0 and level1 from 30 to 50.
		assertEquals(0, prefs.getInt("wifi_time", -1));
		assertEquals(50, prefs.getInt("level1", -1));

		sett.findViewById(R.id.wifi_time_layout).performClick();
		drag(sett, R.id.middle_seek, 80);
		// The click and the drag below must leave both the toggle and the stored values unchanged.
		assertFalse(((ToggleButton) sett.findViewById(R.id.wifi_time_toggle)).isChecked());
		assertEquals(0, prefs.getInt("wifi_time", -1));
		assertEquals(50, prefs.getInt("level1", -1));
	}
}
