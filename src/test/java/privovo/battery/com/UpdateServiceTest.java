/*
 * Robolectric tests of BatteryUpdateService. They cover storing samples, the status notification
 * and the "DATA" broadcast, and the Wi-Fi rules driven by battery level and by a time window,
 * which are read from the shared preferences. They also cover the toggle services, opening
 * databases in older schemas, and the manifest's Bluetooth permissions. start() imitates an alarm
 * starting the service and then delivers the battery broadcast to the receiver the service
 * registered.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private final SharedPreferences prefs = context.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);

	/** An alarm's start, then the battery intent reaching the receiver the service registered (the system delivers it after onStart). */
	private void start(int level) {
		// The "full" action and the size extras are those the alarm's intent carries.
		Robolectric.buildService(BatteryUpdateService.class, new Intent(context, BatteryUpdateService.class)
				.setAction("full").putExtra("width", 146).putExtra("hight", 146).putExtra("dens", 1)).create().startCommand(0, 1);
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
				.putExtra("temperature", 312).putExtra("voltage", 4012).putExtra("plugged", 0));
		// Idling delivers the broadcast, so the service's receiver has run before any assertion.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startStoresTheSampleNotifiesAndBroadcastsData() {
		start(57);
		BatteryInfoDataSource data = new BatteryInfoDataSource(context);
		data.open();
		assertEquals(57, data.getAllInfoItems().get(0).getBatteryLevel());
		assertEquals(312, data.getAllTempItems().get(0).getBatteryTemperature());
		assertEquals(4012, data.getAllVoltItems().get(0).getBatteryVoltage());

		// 10001 is the id the service posts its notification under; the small icon resource
		// follows the level, here status_icon_57.
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001);
		assertEquals(R.drawable.status_icon_57, shown.getSmallIcon().getResId());
		assertEquals(3, shown.actions.length);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "DATA".equals(i.getAction())).findFirst().get();
		assertEquals(57, sent.getIntExtra("Level", -1));
	}

	@Test
	public void levelRuleSwitchesWifiOffBelowAndBackOnAbove() {
		// wifi_middle = 1 turns on the middle-level rule: 30 is below that level and switches
		// Wi-Fi off, and 80 is above it and switches Wi-Fi back on.
		prefs.edit().putInt("wifi_middle", 1).commit();
		wifi.setWifiEnabled(true);
		start(30);
		assertFalse(wifi.isWifiEnabled());
		start(80);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void clearedRulesSwitchWifiBackOnOnlyOnce() {
		prefs.edit().putInt("wifi_middle", 1).commit();
		wifi.setWifiEnabled(true);
		// The first start at 8 switches Wi-Fi off under the rule. After the rule is cleared, the
		// next start turns Wi-Fi back on once; when the user then turns it off by hand, a further
		// start leaves it off.
		start(8);
		prefs.edit().putInt("wifi_middle", 0).commit();
		start(8);
		assertTrue(wifi.isWifiEnabled());
		wifi.setWifiEnabled(false); // by hand
		start(8);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void eachToggleServiceFlipsItsSetting() {
		// The starting states are recorded, so the test holds whatever defaults Robolectric gives.
		boolean wifiOn = wifi.isWifiEnabled(), sync = ContentResolver.getMasterSyncAutomatically();
		boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
		toggle(ToggleWifiService.class);
		toggle(ToggleBluetoothService.class);
		toggle(ToggleSyncService.class);
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
	}

	@Test
	public void withoutBluetoothTheServiceStillNotifies() {
		// No Bluetooth adapter exists, yet with a Bluetooth rule on and the Bluetooth toggle run,
		// the notification must still be posted.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		prefs.edit().putInt("bluetooth_middle", 1).commit();
		start(30);
		toggle(ToggleBluetoothService.class);
		assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001));
	}

	@Test
	public void databasesOfEarlierVersionsOpenWithTheirHistory() {
		for (int version = 1; version <= 2; version++) {
			// The file is deleted first, so each pass builds the old schema from nothing: three
			// tables, one info row, and no status table.
			context.deleteDatabase("battery_info.db");
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("battery_info.db"), null);
			old.execSQL("create table battery_info(_id integer primary key autoincrement, info_level INTEGER, info_temp INTEGER, "
					+ "info_volt INTEGER, info_charge INTEGER, info_time integer not null)");
			old.execSQL("create table battery_temp(_id integer primary key autoincrement, temp INTEGER, temp_time integer not null)");
			old.execSQL("create table battery_volt(_id integer primary key autoincrement, volt INTEGER, volt_time integer not null)");
			old.execSQL("insert into battery_info(info_level, info_temp, info_volt, info_charge, info_time) values (64, 300, 4000, 0, 1)");
			// This sets the stored schema version that the opening code compares with its own to
			// decide on an upgrade.
			old.setVersion(version);
			old.close();
			BatteryInfoDataSource data = new BatteryInfoDataSource(context);
			data.open();
			// A status row can be written only if opening has created the missing table, while the
			// old info row survives.
			data.insertStatusItem(0, 0, 0);
			assertEquals(64, data.getAllInfoItems().get(0).getBatteryLevel());
			assertEquals(1, data.getAllStatusItems().size());
			data.close();
		}
	}

	@Test
	public void bluetoothPermissionsAreAskedOnThisSdk() throws Exception {
		// The permissions are read from the app's merged manifest as the package manager reports
		// it.
		List<String> asked = Arrays.asList(context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		assertTrue(asked.containsAll(Arrays.asList("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN")));
	}

	private void toggle(Class<? extends Service> service) {
		Robolectric.buildService(service).create().startCommand(0, 1);
	}

	@Test
	public void levelRuleWaitsForTheBatteryLevel() { // slip 1
		prefs.edit().putInt("wifi_middle", 1).commit();
		wifi.setWifiEnabled(true);
		// At 80 with the rule on, Wi-Fi stays on: the rule acts on the delivered level, not before
		// it.
		start(80);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void firstRunNotesWhatItSwitchedOffInTheStoredRow() { // slip 2
		prefs.edit().putInt("wifi_middle", 1).commit();
		wifi.setWifiEnabled(true);
		// The run at 30 switches Wi-Fi off and records Wi-Fi status 1 in the first stored status
		// row.
		start(30);
		BatteryInfoDataSource data = new BatteryInfoDataSource(context);
		data.open();
		assertEquals(1, data.getAllStatusItems().get(0).getWifiStatus());
	}

	@Test
	public void scheduleFromMidnightCoversTheMidnightHour() { // slip 3
		prefs.edit().putInt("wifi_time", 1).putInt("time_from", 0).putInt("time_to", 2).commit();
		wifi.setWifiEnabled(true);
		// The minute of the day in UTC. The offset moves it to local 00:30. At 13:00 UTC (780) the
		// offset is 690, a zone of +11:30. At 05:00 UTC (300) it is 1170, which is above 720, so
		// it becomes -270, a zone of -4:30.
		long minute = System.currentTimeMillis() / 60000 % 1440;
		long offset = (30 - minute + 1440) % 1440; // local time 00:30
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
		try {
			start(80);
		} finally {
			// Passing null restores the JVM's own default zone, so later tests do not inherit the
			// test zone.
			TimeZone.setDefault(null);
		}
		assertFalse(wifi.isWifiEnabled());
	}
}
