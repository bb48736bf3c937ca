/*
 * Robolectric tests of the home-screen widget providers and of BatteryClearUpdateService.
 * ProviderUpdates extends the widget manager shadow: it sends a provider-wide update to each of
 * the provider's widgets and reapplies partial updates onto the existing views. Placing a widget
 * stores a widget row, sets preferences and schedules alarms for the update and tasker services.
 * The buttons toggle Wi-Fi, Bluetooth and sync, log the change and redraw the toggle image.
 * Helpers idle the main looper after each action, so broadcasts and posted work have run before
 * any assertion.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The annotation installs ProviderUpdates for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

	/** As AppWidgetService does: an update for a provider goes to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The provider's widget ids are looked up, and the id-based update then paints each of
			// them.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		/** As AppWidgetService does: a partial update changes the set views and keeps the rest. */
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			// reapply applies only the actions recorded in views onto the widget's current view,
			// so views the partial update does not touch keep their state.
			for (int id : appWidgetIds) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	private final ShadowAppWidgetManager widgets = shadowOf(manager);
	private final SharedPreferences prefs = app.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);

	@Test
	public void placingSetsUpTheWidgetAndTheServicePaintsIt() {
		// Creating the widget runs the provider; the assertions below check what it set up.
		int id = widgets.createWidget(Battery_Widget_Clear.class, R.layout.battery_disc_layout);

		assertEquals(id, rows().get(0).getWidgetId());
		assertEquals(6, rows().get(0).getWidgetSize());
		assertTrue(prefs.getBoolean("service_started", false));
		assertTrue(prefs.getBoolean("widget_3x4", false));
		// Tapping the back view must start Battery_Info_Activity.
		widgets.getViewFor(id).findViewById(R.id.back).performClick();
		assertEquals(Battery_Info_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Intent start = null;
		// Each scheduled alarm must target either the update service or the tasker service. The
		// update service's intent is kept so the service can be started as its alarm would start
		// it.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(BatteryUpdateService.class.getName()))
				start = intent;
			else assertEquals(BatteryTaskerService.class.getName(), intent.getComponent().getClassName());
		}
		assertEquals(2, alarms().size());
		Robolectric.buildService(BatteryUpdateService.class, start).create().startCommand(0, 1);
		// The broadcast is sticky, so the receiver the service registers on start gets level 57.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
		idle();

		assertEquals("57", ((TextView) widgets.getViewFor(id).findViewById(R.id.battery_level)).getText().toString());
		// 57 is drawn as main_50_small for the 50 and inner_7_small for the 7.
		assertEquals(R.drawable.main_50_small, image(id, R.id.scale2_image));
		assertEquals(R.drawable.inner_7_small, image(id, R.id.scale1_image));
	}

	@Test
	public void buttonsToggleTheirSettingLogItAndShowTheToggleImage() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so pressing its button must turn it on.
		wifi.setWifiEnabled(false);
		int id = widgets.createWidget(Battery_Widget_Clear_2x2.class, R.layout.battery_disc_layout_2x2);

		press(id, R.id.button_wifi);
		assertTrue(wifi.isWifiEnabled());
		// The state-change broadcast the system would send follows the toggle, so the widget
		// redraws from the new state.
		system(WifiManager.WIFI_STATE_CHANGED_ACTION);
		press(id, R.id.button_bluetooth);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		system(BluetoothAdapter.ACTION_STATE_CHANGED);
		press(id, R.id.button_sync);
		assertTrue(ContentResolver.getMasterSyncAutomatically());

		BatteryInfoDataSource data = new BatteryInfoDataSource(app);
		data.open();
		assertEquals(0, data.getAllWifiItems().get(0).getScreenValue()); // Wi-Fi logs 0 for on
		// Bluetooth logs 1 for on, the opposite of Wi-Fi.
		assertEquals(1, data.getAllBluetoothItems().get(0).getScreenValue());
		data.close();
		// The toggle image must be the one for the three states after the presses.
		assertEquals(R.drawable.ononoffon_toggle_small, image(id, R.id.toggles_fon));
	}

	@Test
	public void resizingPicksTheLayoutAndStoresTheSize() {
		int id = widgets.createWidget(Battery_Widget_Clear_3x3.class, R.layout.battery_disc_layout_3x3);
		Bundle size = new Bundle();
		// A minimum size of 260x120 must switch the widget to the 2x4 layout and store size 5 in
		// both the preferences and the widget row.
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 260);
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 120);
		manager.updateAppWidgetOptions(id, size);

		assertEquals(R.layout.battery_disc_layout_2x4, widgets.getViewFor(id).getTag(android.R.id.widget_frame));
		assertEquals(5, prefs.getInt("widget_size", 0));
		assertEquals(5, rows().get(0).getWidgetSize());
	}

	@Test
	public void deletingDropsTheRowAndDisablingTheLastStopsUpdates() {
		int big = widgets.createWidget(Battery_Widget_Clear.class, R.layout.battery_disc_layout);
		int small = widgets.createWidget(Battery_Widget_Clear_2x2.class, R.layout.battery_disc_layout_2x2);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted so that clearing it can be checked once the last widget is
		// gone.
		notifications.notify(1, new Notification());

		remove(Battery_Widget_Clear.class, big);
		assertEquals(small, rows().get(0).getWidgetId());
		assertEquals(1, rows().size());
		// Removing one of the two widgets keeps both alarms; only removing the last one cancels
		// them, clears the notifications and resets service_started.
		assertEquals(2, alarms().size());
		remove(Battery_Widget_Clear_2x2.class, small);
		assertEquals(0, rows().size());
		assertEquals(0, alarms().size());
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(prefs.getBoolean("service_started", true));
	}

	@Test
	public void buttonsStillWorkAfterTheWidgetIsUpdated() {
		widgets.setAlwaysRecreateViewsDuringUpdate(true); // the widget shows what its last full update holds
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Each provider gets the 2x2 layout. Running ToggleSyncService forces a full update that
		// recreates the views, and the Wi-Fi button must still toggle afterwards.
		for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
			int id = widgets.createWidget(provider, R.layout.battery_disc_layout_2x2);
			press(id, R.id.button_wifi);
			Robolectric.buildService(ToggleSyncService.class).create().startCommand(0, 1);
			boolean on = wifi.isWifiEnabled();
			press(id, R.id.button_wifi);
			assertEquals(provider.getSimpleName(), !on, wifi.isWifiEnabled());
		}
	}

	@Test
	public void widgetsWorkOnADeviceWithoutBluetooth() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Sync and Wi-Fi are turned off, so with no Bluetooth adapter the press must leave the
		// all-off toggle image.
		ContentResolver.setMasterSyncAutomatically(false);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
			int id = widgets.createWidget(provider, R.layout.battery_disc_layout_2x2);
			press(id, R.id.button_bluetooth);
			assertEquals(provider.getSimpleName(), R.drawable.offoffoffoff_toggle_small, image(id, R.id.toggles_fon));
		}
	}

	@Test
	public void clearServiceKeepsTheButtonsOnLaterUpdates() {
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		int id = widgets.createWidget(Battery_Widget_Clear_2x2.class, R.layout.battery_disc_layout_2x2);
		// The service updates the widget for two battery levels; the Wi-Fi button must then still
		// toggle both ways.
		ServiceController<BatteryClearUpdateService> service = clear(id);
		battery(57);
		battery(56);
		press(id, R.id.button_wifi);
		assertTrue(wifi.isWifiEnabled());
		press(id, R.id.button_wifi);
		assertFalse(wifi.isWifiEnabled());
		// The service is destroyed so it does not keep running after the test.
		service.destroy();
	}

	@Test
	public void clearServiceStartsAgainWithoutAnIntent() {
		ServiceController<BatteryClearUpdateService> service = Robolectric.buildService(BatteryClearUpdateService.class).create();
		// A null intent with startId 2 is how the system restarts a sticky service; with no
		// battery data yet, the notification shows status_icon_0.
		service.get().onStartCommand(null, 0, 2); // as the system restarts a sticky service
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.status_icon_0, shadowOf(notifications).getNotification(10001).getSmallIcon().getResId());
		service.destroy();
	}

	@Test
	public void clearServiceSamplesTheCpuAgainOnceCreatedAnew() throws InterruptedException {
		prefs.edit().putInt("setting2", 1).commit(); // CPU statistics
		// One instance is created and destroyed, then a second is started: the new instance must
		// begin sampling again.
		clear(1).destroy();
		ServiceController<BatteryClearUpdateService> service = clear(1);
		// Earlier broadcasts are cleared, so only "CPU" broadcasts from the second instance count.
		shadowOf(app).clearBroadcastIntents();
		boolean sampled = false;
		// The loop polls for up to 50 * 100 ms = 5 s, which covers more than two periods of the
		// two-second timer.
		for (int i = 0; i < 50 && !sampled; i++) {
			Thread.sleep(100); // the timer samples every two seconds
			// The timer sends from another thread while this one sleeps, so a copy of the list is
			// iterated.
			for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) sampled |= "CPU".equals(sent.getAction());
		}
		service.destroy();
		assertTrue(sampled);
	}

	@Test
	public void clearServiceDrawsTheTogglesOnADeviceWithoutBluetooth() throws InterruptedException {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ContentResolver.setMasterSyncAutomatically(false);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		int id = widgets.createWidget(Battery_Widget_Clear_2x2.class, R.layout.battery_disc_layout_2x2);
		ServiceController<BatteryClearUpdateService> service = clear(id);
		Thread.sleep(10_100); // the toggles are drawn from ten seconds after the start
		battery(57);
		service.destroy();
		// The image is read after destroy, from the last update the widget received.
		assertEquals(R.drawable.offoffoffoff_toggle_small, image(id, R.id.toggles_fon));
	}

	/**
	 * These three providers are looped over by the tests above, each given the 2x2 layout.
	 */
	private static final List<Class<? extends AppWidgetProvider>> PROVIDERS =
			List.of(Battery_Widget_Clear.class, Battery_Widget_Clear_2x2.class, Battery_Widget_Clear_3x3.class);

	/** The clear update service, started for widget id as a 2x2. */
	private ServiceController<BatteryClearUpdateService> clear(int id) {
		// The widget id and size extras go into the start intent, as a widget start would send
		// them.
		return Robolectric.buildService(BatteryClearUpdateService.class, new Intent(app, BatteryClearUpdateService.class)
				.putExtra("appWidgetId", id).putExtra("width", 146).putExtra("hight", 146).putExtra("dens", 1)).create().startCommand(0, 1);
	}

	private void battery(int level) {
		// The broadcast is not sticky; idling delivers it to the receivers registered now.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
		idle();
	}

	private ArrayList<WidgetInfo> rows() {
		// The data source is opened and closed for each call, so every call reads the current
		// rows.
		BatteryInfoDataSource data = new BatteryInfoDataSource(app);
		data.open();
		ArrayList<WidgetInfo> rows = data.getAllWidgetItems();
		data.close();
		return rows;
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private int image(int id, int view) {
		// The resource id the drawable was created from lets tests compare it with R.drawable ids.
		return shadowOf(((ImageView) widgets.getViewFor(id).findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	private void press(int id, int button) {
		// The click fires the button's pending intent; idling lets the resulting service start and
		// broadcasts finish.
		widgets.getViewFor(id).findViewById(button).performClick();
		idle();
	}

	private void system(String action) {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	/** As Android does when the user removes the provider's last widget. */
	private void remove(Class<?> provider, int id) {
		// The deleted broadcast, then the disabled one, both addressed to the provider class.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, provider));
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
