/*
 * Robolectric tests of the statistics screen. Its figures are computed from history rows stored
 * through BatteryInfoDataSource, or from a "DATA" broadcast, together with the current battery
 * broadcast. A last test checks that the rate star survives having no app to handle it.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

	/**
	 * H is one hour in milliseconds.
	 */
	private static final long H = 3600000;

	@Test
	public void showsFiguresFromStoredHistory() {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		BatteryInfoDataSource db = new BatteryInfoDataSource(context);
		db.open();
		// unplugged two hours ago at 90 %, now 70 %
		db.insertInfoItem(new BatteryInfo(90, 300, 4100, now - 2 * H, 1));
		// The level drops 5 % every half hour, that is 6 minutes per percent, which gives "6m0s".
		// At 70 % that leaves 70 * 6 = 420 minutes, or "7h0m0s".
		db.insertInfoItem(new BatteryInfo(85, 300, 4000, now - 3 * H / 2, 0));
		db.insertInfoItem(new BatteryInfo(80, 300, 4000, now - H, 0));
		db.insertInfoItem(new BatteryInfo(75, 300, 3900, now - H / 2, 0));
		db.insertInfoItem(new BatteryInfo(70, 300, 3900, now, 0));
		// The screen is on from now - H until now - H/2, which gives "30m0s".
		db.insertScreenItem(new BatteryScreen(1, now - H));
		db.insertScreenItem(new BatteryScreen(0, now - H / 2));
		// Wi-Fi rows store 0 for on, 1 for off
		db.insertWifiItem(new BatteryScreen(0, now - 3 * H / 2));
		db.insertWifiItem(new BatteryScreen(1, now - H / 2));
		db.close();
		// EXTRA_PLUGGED 0 makes the status "Discharging"; the sticky broadcast reaches the
		// receiver the screen registers.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 70).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));

		Activity stat = Robolectric.buildActivity(Battery_Statistic_Activity.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals("Discharging", text(stat, R.id.status));
		assertEquals("7h0m0s", text(stat, R.id.time_to_end));
		assertEquals("2h0m0s", text(stat, R.id.unpluget_time));
		// 70 - 90 = -20 since unplugging; over the last hour 80 → 70 gives -10 %.
		assertEquals("-20%", text(stat, R.id.delta_level_last));
		assertEquals("6m0s", text(stat, R.id.uncharge_speed));
		assertEquals("1h0m0s", text(stat, R.id.near_time));
		assertEquals("-10%", text(stat, R.id.near_delta_level));
		assertEquals("30m0s", text(stat, R.id.screen_on));
		assertEquals("1h0m0s", text(stat, R.id.wifi_on));
	}

	@Test
	public void dataBroadcastShowsChargingAndTimeToFull() {
		Activity stat = Robolectric.buildActivity(Battery_Statistic_Activity.class).setup().get();
		// ChargeSpeedNear is 1/60000 per ms, which is 1 % a minute. From 60 % the remaining 40 %
		// take "40m0s", and an unplug time of 3 H ago shows "3h0m0s".
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DATA").putExtra("Status", 1)
				.putExtra("Level", 60).putExtra("ChargeSpeedNear", 1f / 60000)
				.putExtra("UnplugedTime", System.currentTimeMillis() - 3 * H));
		ShadowLooper.idleMainLooper();

		assertEquals("Charging", text(stat, R.id.status));
		assertEquals("Time to full", text(stat, R.id.text_to_end));
		assertEquals("40m0s", text(stat, R.id.time_to_end));
		assertEquals("3h0m0s", text(stat, R.id.unpluget_time));
	}

	@Test
	public void rateStarWithNoStoreAppKeepsTheScreen() {
		// With checkActivities on, starting an activity that no installed app resolves throws. The
		// screen must catch this and stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity stat = Robolectric.buildActivity(Battery_Statistic_Activity.class).setup().get();
		stat.findViewById(R.id.rate_star).performClick();
		assertFalse(stat.isFinishing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
