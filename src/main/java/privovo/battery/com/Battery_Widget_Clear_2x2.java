/*
 * Drives a home-screen battery widget that shows the on/off state of wifi, bluetooth, airplane
 * mode and auto-sync as one combined background image, and lets each button toggle its setting.
 * Each refresh reads every state, joins the four "on"/"off" words into a drawable name, and pushes
 * the matching image plus click intents through RemoteViews. Radio-change broadcasts also append
 * on/off history rows to BatteryInfoDataSource. onUpdate registers widget ids in the database and
 * starts two repeating service alarms. The static width, hight and dens fields carry the last
 * chosen pixel size into the update alarm's intent extras. The nested MyUpdateService can rebuild
 * the same view outside the provider.
 */
package privovo.battery.com;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;

public class Battery_Widget_Clear_2x2 extends AppWidgetProvider {
	// animation
	private boolean sync_toggle = true;
	/**
	 * Each of the four status strings holds "on" or "off" for one setting; they are always
	 * concatenated in the order wifi, bluetooth, air, sync to form the drawable name.
	 */
	private String wifi_status = "";
	private String bluetooth_status = "";
	private String air_status = "";
	private String sync_status = "";
	/**
	 * Last drawable name this object applied; it starts as a single space, which can never equal a
	 * name ending in "_toggle_small", so the first comparison on a fresh instance always applies
	 * the image.
	 */
	private String togg_status = " ";
	/**
	 * Name built from the four statuses, e.g. "onoffoffon_toggle_small"; toggles_stat_id is the
	 * resource id looked up for it, or 0 when no such drawable exists.
	 */
	private String toggles_status = null;
	private int toggles_stat_id = 0;
	private String toggles_status_light = null;
	private int toggles_stat_light_id = 0;
	// widget size
	private int widget_size = 1;

	/**
	 * Static so that makeControlPendingIntent, which is static, can put the last chosen size and
	 * rounded density into the update service's intent extras; they are set in onUpdate and
	 * getRemoteViews before being read.
	 */
	private static int width;
	private static int hight;
	private static int dens;

	Context cont;
	int[] mAppWidgetIds;
	AppWidgetManager widgetManager;
	Intent serviceintent;

	/**
	 * Milliseconds between repeating alarms: 30000 is 30 seconds for the update service, 900000 is
	 * 15 minutes for the tasker service.
	 */
	public static final int UPDATE_RATE = 30000;
	public static final int UPDATE_TASKER_RATE = 900000;

	/**
	 * Custom intent actions sent back to this provider by the four buttons; onReceive matches on
	 * these exact strings, so changing one requires no other edit but must keep all four distinct,
	 * because the PendingIntents share request code 0 and differ only by action.
	 */
	private static final String BLUETOOTH_ACTION = "bluetooth";
	private static final String WIFI_ACTION = "wifi";
	private static final String AIRPLANE_ACTION = "airplane";
	private static final String SYNC_ACTION = "gps";

	/**
	 * Removes database rows for widgets the user removed, comparing every deleted id against every
	 * stored row; ids with no matching row are ignored and a duplicate row for one id is deleted
	 * too.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// ---deletes a widget id as an item in the
		// database---
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
		// The data source must be opened before any query and is closed only after all deletes
		// have run.
		datasource.open();
		ArrayList<WidgetInfo> widgets = datasource.getAllWidgetItems();
		// check if deleted widget is in the widgets database and delete it
		for (int i = 0; i < appWidgetIds.length; i++) {
			for (int j = 0; j < widgets.size(); j++) {
				if (widgets.get(j).getWidgetId() == appWidgetIds[i]) {
					datasource.deleteWidgetItem(widgets.get(j));
				}

			}
		}
		datasource.close();
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Builds the views for all instances of this provider, registers new widget ids, then starts
	 * the update and tasker alarms; the size fields must be set before setAlarm because
	 * makeControlPendingIntent copies them into the intent.
	 */
	@Override
	public void
			onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		SharedPreferences preffs2 = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		// The layout comes from one shared preference, not from the widget id, so every instance
		// of this provider is drawn with the size last stored by getRemoteViews; a missing key
		// gives 1.
		widget_size = preffs2.getInt("widget_size", 1);
		
		RemoteViews remoteViews;
		// check widget size and display it 
		if (widget_size == 1) {
			// Size codes map to layouts as 1→2x2, 2→3x2, 3→2x3, 4→3x3, 5→2x4, 6→the full layout;
			// any other value falls back to 2x2.
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
		} else if (widget_size == 2) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x2);
		} else if (widget_size == 3) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x3);
		} else if (widget_size == 4) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x3);
		} else if (widget_size == 5) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x4);
		} else if (widget_size == 6) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
		}

		// Updating through the ComponentName rather than single ids pushes the same views to every
		// instance of this provider.
		ComponentName watchWidget = new ComponentName(context,
				Battery_Widget_Clear_2x2.class);

		/* experement for right setting */

		// wifi
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reads the current wifi state; the click branch in onReceive is the only place that
		// changes it.
		if (wifiManager.isWifiEnabled()) {
			wifi_status = "on";

		} else {
			wifi_status = "off";
		}

		// bluetooth
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without bluetooth, which is shown as "off".
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			bluetooth_status = "on";

		} else {
			bluetooth_status = "off";
		}

		// air
		if (android.os.Build.VERSION.SDK_INT < 17) {
			// On API levels below 17 the airplane flag is read from Settings.System, where 1 means
			// on and a missing value defaults to 0.
			boolean isEnabled = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			if (!isEnabled) {
				air_status = "off";
			} else {
				air_status = "on";
			}

		} else {
			// From API 17 on this branch always reports "off", so only the "off" variants of the
			// drawable are chosen there.
			air_status = "off";
		}

		// sync
		if (ContentResolver.getMasterSyncAutomatically()) {
			// The system-wide auto-sync switch, not sync for any single account.
			sync_status = "on";
		} else {
			sync_status = "off";
		}

		// Example: wifi on, bluetooth off, airplane off, sync on gives "onoffoffon_toggle_small",
		// which must match a drawable file name exactly.
		toggles_status = wifi_status + bluetooth_status + air_status
				+ sync_status + "_toggle_small";// small one
		if (toggles_status != null) {

			// getIdentifier looks the name up at run time and returns 0 when no drawable has that
			// name.
			toggles_stat_id = context.getResources().getIdentifier(
					toggles_status, "drawable", context.getPackageName());

		}
		// fast render
		if (!toggles_status.equalsIgnoreCase(togg_status)) {

			// With an id of 0 the image view is left without a new image rather than failing.
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			// Recording the applied name lets a later call on the same object skip setting an
			// unchanged image.
			togg_status = toggles_status;
		}
		// click listeners

		// ----mainscreen-----
		Intent configIntent = new Intent(context.getApplicationContext(),
				Battery_Info_Activity.class);
		// Tapping the widget's back view opens Battery_Info_Activity.
		PendingIntent configPendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, configIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.back, configPendingIntent);

		// Each button gets a broadcast back to this class with its own action; onReceive performs
		// the toggle.
		remoteViews.setOnClickPendingIntent(R.id.button_wifi,
				getPendingSelfIntent(context, WIFI_ACTION));
		remoteViews.setOnClickPendingIntent(R.id.button_bluetooth,
				getPendingSelfIntent(context, BLUETOOTH_ACTION));
		remoteViews.setOnClickPendingIntent(R.id.button_air,
				getPendingSelfIntent(context, AIRPLANE_ACTION));
		remoteViews.setOnClickPendingIntent(R.id.button_sync,
				getPendingSelfIntent(context, SYNC_ACTION));

		// end click listeners
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);

		/* add to the database new widget ids */
		width = 146;
		// The 2x2 pixel size is always used here, whatever size the preference holds, so the alarm
		// intent carries 146x146.
		hight = 146;
		
		float density = context.getResources().getDisplayMetrics().density;
		// Density is rounded to a whole number, e.g. 2.625 becomes 3 and 1.5 becomes 2.
		dens =  Math.round(density);
		

		boolean isWidgetIn;
		// get databse
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
		datasource.open();
		// get widgets
		ArrayList<WidgetInfo> widgets = datasource.getAllWidgetItems();
		// check if a widget is in the database and if not put it
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Reset for each incoming id so a match for one id is not carried to the next.
			isWidgetIn = false;
			for (int j = 0; j < widgets.size(); j++) {
				if (widgets.get(j).getWidgetId() == appWidgetIds[i]) {
					isWidgetIn = true;
				}
			}
			if (!isWidgetIn) {
				// New ids are stored with size code 1 (2x2); getRemoteViews later updates the code
				// when the widget is resized.
				datasource.insertWidgetItem(new WidgetInfo(appWidgetIds[i], 1));
			}
		}

		// ---closes the data source---
		datasource.close();
		
		
		// alarms
		setAlarm(context, appWidgetIds, UPDATE_RATE);// normal_update
		// setAlarm fires the update service at once and then every 30 seconds; setTaskerAlarm
		// fires the tasker service at once and then every 15 minutes, and each call replaces the
		// previous schedule.
		setTaskerAlarm(context, UPDATE_TASKER_RATE);// tasker_update

		// set already for using in tasker
		SharedPreferences preffss = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		// widget_2x2 is the flag that onDisabled clears for this widget type; service_started
		// records that the alarms are running.
		preffss.edit().putBoolean("service_started", true).commit();
		preffss.edit().putBoolean("widget_2x2", true).commit();

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Handles every broadcast to this provider: system radio changes redraw the status image and
	 * log history, and the four button actions flip their setting before redrawing; several if
	 * blocks are checked in turn, but an intent has one action, so at most one runs.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Must run first, because the base class dispatches standard widget broadcasts such as
		// updates and deletions to onUpdate and onDeleted.
		super.onReceive(context, intent);
		
		SharedPreferences preffs2 = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		// As in onUpdate, the layout depends only on the shared size preference.
		widget_size = preffs2.getInt("widget_size", 1);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		RemoteViews remoteViews;
		// check sizes to show correct mode
		if (widget_size == 1) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
		} else if (widget_size == 2) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x2);
		} else if (widget_size == 3) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x3);
		} else if (widget_size == 4) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x3);
		} else if (widget_size == 5) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x4);
		} else if (widget_size == 6) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);

		}


		ComponentName watchWidget = new ComponentName(context,
				Battery_Widget_Clear_2x2.class);
		
		// History rows written by the radio-change branches below; each list is loaded fully
		// before deciding whether to add a row.
		ArrayList<BatteryScreen> screen;
		
		BatteryInfoDataSource datasource;

		/* bluetooth change */
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			// wifi today
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";

			} else {
				wifi_status = "off";
			}

			// bluetooth for checking
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// Bluetooth history stores 1 for on and 0 for off, adding a row only when the state
			// differs from the last stored value, so repeated broadcasts with the same state add
			// nothing.
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
				///add to the database bluetooth
				datasource = new BatteryInfoDataSource(context);

				// ---opens the data source---
				datasource.open();
				// ---get next bluetooth state item with the good date---
				screen = datasource.getAllBluetoothItems();
				// ---add the new data from receiver and noig date---
				if (screen.size() == 0) {
					// An empty history always gets its first row.
					screen.add(datasource
							.createBluetoothItem(new BatteryScreen(1, System
									.currentTimeMillis())));
					// ---closes the data source---
					datasource.close();
				} else if (screen.get(screen.size() - 1).getScreenValue() != 1) {
					// The history holds at most 200 rows; below that a row is simply added.
					if (screen.size() < 200) {
						screen.add(datasource
								.createBluetoothItem(new BatteryScreen(1,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					} else {
						// At 200 rows the first row in the list is deleted from the database and
						// the list before the new one is added; e.g. 200 rows ending in 0 with
						// bluetooth now on become 199 old rows plus a new 1, still 200.
						datasource.deleteBluetoothItem(screen.get(0));
						screen.remove(0);
						screen.add(datasource
								.createBluetoothItem(new BatteryScreen(1,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					}
				} else {
					// The last stored value already matches, so the data source is only closed.
					datasource.close();
				}

			} else {
				bluetooth_status = "off";
				datasource = new BatteryInfoDataSource(context);

				// ---opens the data source---
				datasource.open();
				// ---get next bluetooth state item with the good date---
				screen = datasource.getAllBluetoothItems();
				// ---add the new data from receiver and noig date---
				if (screen.size() == 0) {
					// Same dedupe and 200-row cap as the "on" branch, writing 0.
					screen.add(datasource
							.createBluetoothItem(new BatteryScreen(0, System
									.currentTimeMillis())));
					// ---closes the data source---
					datasource.close();
				} else if (screen.get(screen.size() - 1).getScreenValue() != 0) {
					if (screen.size() < 200) {
						screen.add(datasource
								.createBluetoothItem(new BatteryScreen(0,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					} else {
						datasource.deleteBluetoothItem(screen.get(0));
						screen.remove(0);
						screen.add(datasource
								.createBluetoothItem(new BatteryScreen(0,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					}
				} else {
					datasource.close();
				}

			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "off";
				} else {
					air_status = "on";
				}

			} else {
				air_status = "off";
			}

			// sync
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			// A local id starting at 0 on each pass, so a name with no drawable leaves the image
			// untouched rather than reusing an older id.
			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			// togg_status is updated even when no drawable was found.
			togg_status = toggles_status;

		}

		/* wifi change */
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
			// wifi today
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Wifi history uses the same dedupe and 200-row cap as bluetooth, but stores 0 when
			// wifi is enabled and 1 when it is disabled; readers of this table must use that
			// mapping.
			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
				///add to the database wifi
				datasource = new BatteryInfoDataSource(context);

				// ---opens the data source---
				datasource.open();
				// ---get next wifi state item with the good date---
				screen = datasource.getAllWifiItems();
				// ---add the new data from receiver and noig date---
				if (screen.size() == 0) {
					// First row for an empty wifi history, value 0 for enabled.
					screen.add(datasource
							.createWifiItem(new BatteryScreen(0, System
									.currentTimeMillis())));
					// ---closes the data source---
					datasource.close();
				} else if (screen.get(screen.size() - 1).getScreenValue() != 0) {
					if (screen.size() < 200) {
						screen.add(datasource
								.createWifiItem(new BatteryScreen(0,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					} else {
						// At the cap the first row in the list is deleted before appending,
						// keeping the count at 200.
						datasource.deleteWifiItem(screen.get(0));
						screen.remove(0);
						screen.add(datasource
								.createWifiItem(new BatteryScreen(0,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					}
				} else {
					datasource.close();
				}

			} else {
				wifi_status = "off";
				datasource = new BatteryInfoDataSource(context);

				// ---opens the data source---
				datasource.open();
				// ---get next wifi state item with the good date---
				screen = datasource.getAllWifiItems();
				// ---add the new data from receiver and noig date---
				if (screen.size() == 0) {
					// Disabled wifi is stored as 1, added only when the last row is not already 1.
					screen.add(datasource
							.createWifiItem(new BatteryScreen(1, System
									.currentTimeMillis())));
					// ---closes the data source---
					datasource.close();
				} else if (screen.get(screen.size() - 1).getScreenValue() != 1) {
					if (screen.size() < 200) {
						screen.add(datasource
								.createWifiItem(new BatteryScreen(1,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					} else {
						datasource.deleteWifiItem(screen.get(0));
						screen.remove(0);
						screen.add(datasource
								.createWifiItem(new BatteryScreen(1,
										System.currentTimeMillis())));
						// ---closes the data source---
						datasource.close();
					}
				} else {
					datasource.close();
				}

			}

			// bluetooth for checking
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// Bluetooth is only read here; no bluetooth history is written on a wifi change.
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";

			} else {
				bluetooth_status = "off";
			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "off";
				} else {
					air_status = "on";
				}

			} else {
				air_status = "off";
			}

			// sync
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			togg_status = toggles_status;

		}

		/* airplane change */
		if ("android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
			// wifi today
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// An airplane-mode broadcast only refreshes the image from the current states; nothing
			// is logged.
			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";

			} else {
				wifi_status = "off";
			}

			// bluetooth for checking
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";

			} else {
				bluetooth_status = "off";
			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "off";
				} else {
					air_status = "on";
				}

			} else {
				air_status = "off";
			}

			// sync
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			togg_status = toggles_status;

		}

		/* wifi click action */
		if (WIFI_ACTION.equals(intent.getAction())) {
			// Wifi click: the status string is set to the requested new state immediately, before
			// the system confirms the change, so the image shows the target state.
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "off";
				// setWifiEnabled only starts the change; the state is not yet switched when this
				// returns.
				wifiManager.setWifiEnabled(false);

			} else {
				wifi_status = "on";
				wifiManager.setWifiEnabled(true);
			}

			// bluetooth
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";

			} else {
				bluetooth_status = "off";
			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "off";
				} else {
					air_status = "on";
				}

			} else {
				air_status = "off";
			}

			// sync
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			togg_status = toggles_status;

		}

		/* blutooth click action */
		if (BLUETOOTH_ACTION.equals(intent.getAction())) {
			// wifi
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";

			} else {
				wifi_status = "off";
			}

			// bluetooth for checking
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// Without an adapter the button does nothing and shows "off".
			if (mBluetoothAdapter == null) {
				bluetooth_status = "off";
			} else if (mBluetoothAdapter.isEnabled()) {
				// turn bluetooth off if it is on
				bluetooth_status = "off";
				// disable and enable start the switch; the status string already reflects the
				// requested state.
				mBluetoothAdapter.disable();

			} else {
				// turn bluetooth on if it is off
				bluetooth_status = "on";
				mBluetoothAdapter.enable();

			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "off";
				} else {
					air_status = "on";
				}

			} else {
				air_status = "off";
			}

			// sync
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			togg_status = toggles_status;

		}

		/* airplane click action */
		if (AIRPLANE_ACTION.equals(intent.getAction())) {
			// wifi
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";

			} else {
				wifi_status = "off";
			}

			// bluetooth for checking
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";

			} else {
				bluetooth_status = "off";
			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				// Below API 17 the click writes the inverted airplane flag and broadcasts the
				// airplane-mode action with the new state in the "state" extra; from API 17 on
				// nothing is toggled and "off" is shown.
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "on";
					// isEnabled is false in this branch, so the written value is 1 and the extra
					// is true.
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);

					Intent air_intent = new Intent(
							"android.intent.action.AIRPLANE_MODE");
					air_intent.putExtra("state", !isEnabled);
					context.sendBroadcast(air_intent);

				} else {
					air_status = "off";
					// isEnabled is true here, so 0 is written and the extra is false.
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);

					Intent air_intent = new Intent(
							"android.intent.action.AIRPLANE_MODE");
					air_intent.putExtra("state", !isEnabled);
					context.sendBroadcast(air_intent);

				}

			} else {
				air_status = "off";
			}

			// sync
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			togg_status = toggles_status;

		}

		/* sync click action */
		if (SYNC_ACTION.equals(intent.getAction())) {
			// wifi
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";

			} else {
				wifi_status = "off";
			}

			// bluetooth for checking
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";

			} else {
				bluetooth_status = "off";
			}

			// air
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (!isEnabled) {
					air_status = "off";
				} else {
					air_status = "on";
				}

			} else {
				air_status = "off";
			}

			// sync
			// sync click action
			if (ContentResolver.getMasterSyncAutomatically()) {
				// Sync click flips the system-wide auto-sync switch and shows the new state
				// directly.
				sync_status = "off";
				ContentResolver.setMasterSyncAutomatically(false);

			} else {
				sync_status = "on";
				ContentResolver.setMasterSyncAutomatically(true);
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";// small one
			if (toggles_status != null) {

				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());

			}
			if (toggles_stat_id != 0) {

				remoteViews.setImageViewResource(R.id.toggles_fon,
						toggles_stat_id);// changing the bg for the button
			}
			togg_status = toggles_status;

		}

		// only the views set above change: a full update would drop the click handlers and images
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// For any action not handled above the views carry no changes, so this partial update
			// alters nothing on screen.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), remoteViews);
		} else {
			// Below API 11 only a full update exists, which replaces the whole view with one that
			// holds just the changes made above.
			appWidgetManager.updateAppWidget(watchWidget, remoteViews);
		}

		/* ------------------end actions ------ */

	}

	/**
	 * Builds a broadcast PendingIntent that delivers the given action to this class; all use
	 * request code 0, so they stay distinct only because their actions differ.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		// An explicit intent directed at the current class (the "self").
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// Flags 0 means an existing matching PendingIntent is reused as is.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onEnabled(Context context) {
	}

	/**
	 * Runs when the last instance of this provider is removed; the shared alarms, notifications
	 * and service are stopped only if no 3x3 or 3x4 widget is still flagged.
	 */
	@Override
	public void onDisabled(Context context) {
		// WIDGETS
		SharedPreferences preffs1 = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		// Clear this widget type's flag before checking the others so it is not counted as still
		// present.
		preffs1.edit().putBoolean("widget_2x2", false).commit();

		// The empty branch intentionally leaves alarms running for the other widget types.
		if (preffs1.getBoolean("widget_3x3", false) || preffs1.getBoolean("widget_3x4", false)) {

		} else {

			// tasker
			setTaskerAlarm(context, -1);

			// main update alarm
			Intent active = new Intent(context, BatteryUpdateService.class);
			// Rebuilds the intent made by makeControlPendingIntent with action "full" and the same
			// data URI; PendingIntent matching ignores extras, so this matches the alarm set in
			// setAlarm and cancel can find it.
			active.setAction("full");
			Uri data = Uri.withAppendedPath(
					Uri.parse("discbattery://widget/id/" + "#full" + 12344234),
					String.valueOf(12344234));
			active.setData(data);
			PendingIntent newPending = PendingIntent.getService(context, 0,
					active, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarms = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Cancelling removes the repeating update alarm; the tasker alarm was cancelled above
			// by passing -1.
			alarms.cancel(newPending);

			preffs1.edit().putBoolean("service_started", false).commit();

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes every notification this app has posted, not only ones from this widget.
			mNotificationManager.cancelAll();

			// Stops a running update service; alarms were cancelled first so it is not started
			// again.
			context.stopService(new Intent(context, BatteryUpdateService.class));

			CharSequence text = "SHUTDOWN ";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}

		super.onDisabled(context);
	}

	/**
	 * A non-negative rate schedules a repeating alarm whose first firing is now; a negative rate
	 * cancels the matching alarm. ELAPSED_REALTIME counts time since boot and does not wake a
	 * sleeping device.
	 */
	public static void setAlarm(Context context, int[] widgetIds,
			int updateRate) {
		PendingIntent newPending = makeControlPendingIntent(context, "full",
				widgetIds);

		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// A rate of 0 still reaches setRepeating rather than cancelling.
		if (updateRate >= 0) {
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), updateRate, newPending);

		} else {
			alarms.cancel(newPending);
		}
	}

	/** generates an intent to start the update service */
	public static PendingIntent makeControlPendingIntent(Context context,
			String command, int[] widgetIds) {
		// The action doubles as the command the update service receives; the widget ids and the
		// current static size values go in as extras.
		Intent active = new Intent(context, BatteryUpdateService.class);
		active.setAction(command);
		active.putExtra("appWidgetIds", widgetIds);

		// Values are read at call time, so whatever onUpdate or getRemoteViews last stored is
		// sent.
		active.putExtra("width", width);
		active.putExtra("hight", hight);
		active.putExtra("dens", dens);

		// The data URI is built from the command, so PendingIntents for different commands are
		// distinct even though all use request code 0.
		Uri data = Uri.withAppendedPath(
				Uri.parse("discbattery://widget/id/" + "#" + command + 12344234),
				String.valueOf(12344234));
		active.setData(data);

		// FLAG_UPDATE_CURRENT keeps the existing PendingIntent but replaces its extras, so a later
		// call with new ids or sizes updates the alarm's payload.
		return PendingIntent.getService(context, 0, active,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** set schedule to send tasker notifications */
	public static void setTaskerAlarm(Context context, int updateRate) {
		// Same scheduling rules as setAlarm, for the tasker service: non-negative repeats from
		// now, negative cancels.
		PendingIntent newTaskerPending = makeTaskerPendingIntent(context,
				"full");

		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (updateRate >= 0) {
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), updateRate,
					newTaskerPending);

		} else {
			alarms.cancel(newTaskerPending);
		}
	}

	/** make pending intent for tasker sending */
	public static PendingIntent makeTaskerPendingIntent(Context context,
			String command) {
		// No data URI or extras are set, so every call with the same command yields the same
		// PendingIntent, which is what lets a call with -1 cancel it.
		Intent active = new Intent(context, BatteryTaskerService.class);
		active.setAction(command);

		return PendingIntent.getService(context, 0, active,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	
	// -----function for converting Pixels to dp -------
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi divided by 160 gives the scale factor; e.g. 300 px at 480 dpi is 300 / 3 =
		// 100 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
}
	
	

	/** Can we toggle GPS? */
	private boolean canToggleGPS(Context context) {
		// Returns true only when the settings package exists and declares an exported receiver
		// with the settings widget provider's class name; a missing package returns false.
		PackageManager pacman = context.getPackageManager();
		PackageInfo pacInfo = null;

		try {
			pacInfo = pacman.getPackageInfo("com.android.settings",
					PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return false; // package not found
		}

		if (pacInfo != null) {
			// Stops at the first matching exported receiver; no match falls through to false.
			for (ActivityInfo actInfo : pacInfo.receivers) {
				// test if receiver is exported. if so, we can toggle GPS.
				if (actInfo.name
						.equals("com.android.settings.widget.SettingsAppWidgetProvider")
						&& actInfo.exported) {
					return true;
				}
			}
		}

		return false; // default
	}

	/* (non-Javadoc)
	 * @see
	 * android.appwidget.AppWidgetProvider#onAppWidgetOptionsChanged(android
	 * .content.Context, android.appwidget.AppWidgetManager, int,
	 * android.os.Bundle) */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		// Rebuilds the view when the widget is resized, choosing the layout from the new minimum
		// size.
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);

		// Minimum width and height are read in dp from the widget's current options.
		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

		int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

		// getRemoteViews also stores the new size code in preferences and the database and sets
		// the static pixel sizes.
		RemoteViews rviews = getRemoteViews(context, appWidgetId, minWidth,
				minHeight);
		// ---mainscreen---
		Intent configIntent = new Intent(context.getApplicationContext(),
				Battery_Info_Activity.class);
		PendingIntent configPendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, configIntent, 0);
		// updateAppWidget replaces the whole view, so every click intent must be attached again
		// here.
		rviews.setOnClickPendingIntent(R.id.back, configPendingIntent);

		// wifi
		rviews.setOnClickPendingIntent(R.id.button_wifi,
				getPendingSelfIntent(context, WIFI_ACTION));
		// bluetooth
		rviews.setOnClickPendingIntent(R.id.button_bluetooth,
				getPendingSelfIntent(context, BLUETOOTH_ACTION));
		// airplane
		rviews.setOnClickPendingIntent(R.id.button_air,
				getPendingSelfIntent(context, AIRPLANE_ACTION));
		// sync
		rviews.setOnClickPendingIntent(R.id.button_sync,
				getPendingSelfIntent(context, SYNC_ACTION));

		// Only this widget id is updated; the status image is not set on this path.
		appWidgetManager.updateAppWidget(appWidgetId, rviews);

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	/**
	 * Converts dp sizes to cell counts and picks the layout, pixel size and size code; each branch
	 * saves the code both to the shared preference and to this widget's database row, then closes
	 * the data source.
	 */
	private RemoteViews getRemoteViews(Context context, int widgetId,
			int minWidth, int minHeight) {
		
		SharedPreferences preffs2 = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(
				context);// get databse

		datasource.open();
		// Example: minWidth 200 and minHeight 120 give 3 cells wide by 2 high, the 220x146 branch,
		// size code 3 and the 2x3 layout.
		int minCellHeight = getCellsForSize(minHeight);
		int minCellWidth = getCellsForSize(minWidth);

		RemoteViews views;

			// Pixel sizes step by cell count: 2 cells → 146, 3 → 220, 4 → 294.
			if (minCellWidth == 4 && minCellHeight == 3) {
				
				width = 294;
				hight = 220;

				widget_size = 6;

				// Writing the shared preference changes the layout for every instance on the next
				// onUpdate or onReceive.
				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout);
			} else if (minCellWidth == 4 && minCellHeight == 4) {
				
				width = 294;
				hight = 294;

				widget_size = 6;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout);
			} else if (minCellWidth == 4 && minCellHeight == 2) {
				
				width = 294;
				hight = 146;

				widget_size = 5;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x4);
			} else if (minCellWidth == 3 && minCellHeight == 3) {
				
				width = 220;
				hight = 220;

				widget_size = 4;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_3x3);
			} else if (minCellWidth == 3 && minCellHeight == 4) {
				
				width = 220;
				hight = 294;

				widget_size = 4;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_3x3);
			} else if (minCellWidth == 3 && minCellHeight == 2) {
				
				width = 220;
				hight = 146;

				widget_size = 3;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x3);
			} else if (minCellWidth == 2 && minCellHeight == 4) {
				
				// Two cells wide by four high is drawn with the 2x2 layout and size code 1 but
				// keeps a 146x294 pixel size.
				width = 146;
				hight = 294;

				widget_size = 1;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x2);
			} else if (minCellWidth == 2 && minCellHeight == 3) {
				
				width = 146;
				hight = 220;

				widget_size = 2;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_3x2);
			} else if (minCellWidth == 2 && minCellHeight == 2) {
				
				width = 146;
				hight = 146;

				widget_size = 1;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x2);
			} else {
				// default
				
				width = 146;
				// Any other combination, including sizes below 2 cells, falls back to 2x2 with
				// 146x146.
				hight = 146;

				widget_size = 1;

				preffs2.edit().putInt("widget_size", widget_size).commit();
				datasource.updateWidgetItem(widgetId, widget_size);
				datasource.close();
				views = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x2);
			}

		
		return views;
	}

	/**
	 * Maps a dp size to a cell count: 250 or more is 4, 180–249 is 3, 110–179 is 2, anything
	 * smaller or negative is 1; e.g. 200 gives 3 and 100 gives 1.
	 */
	private int getCellsForSize(int size) {
		int n = 1;
		if (size >= 250)
			n = 4;
		else if (size >= 180)
			n = 3;
		else if (size >= 110) n = 2;

		return n;
	}

	/**
	 * A service that rebuilds and pushes the widget view once per start, then stops itself; it
	 * reads only wifi, bluetooth and sync and always shows airplane as "off".
	 */
	public static class MyUpdateService extends Service {

		int widg_size = 1;

		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			// Expects the start intent to carry an extras bundle; a missing "size" key gives 0,
			// which falls to the 2x2 layout.
			widg_size = intent.getExtras().getInt("size");
			// Build the widget update for today
			RemoteViews remoteView = buildRemoteView(this, widg_size);
			// Push update for this widget to the home screen
			pushUpdate(remoteView);
			// The service does one update per start and then stops.
			stopSelf();
		}

		// -------build remote view-------
		public RemoteViews buildRemoteView(Context context, int size) {
			// A local starting value of a single space, so the image is set whenever its drawable
			// exists.
			String togg_status = " ";
			RemoteViews updateView;

			if (size == 1) {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x2);
			} else if (size == 2) {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_3x2);
			} else if (size == 3) {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x3);
			} else if (size == 4) {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_3x3);
			} else if (size == 5) {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x4);
			} else if (size == 6) {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout);
			} else {
				updateView = new RemoteViews(context.getPackageName(),
						R.layout.battery_disc_layout_2x2);
			}

			String wifi_status = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.isWifiEnabled() ? "on" : "off";
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			String bluetooth_status = adapter != null && adapter.isEnabled() ? "on" : "off";
			// Airplane mode is not read on this path.
			String air_status = "off";
			String sync_status;
			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			String toggles_status = wifi_status + bluetooth_status
					+ air_status + sync_status + "_toggle_small";// small one

			int toggles_stat_id = context.getResources().getIdentifier(
					toggles_status, "drawable", context.getPackageName());

			// fast render
			if (!toggles_status.equalsIgnoreCase(togg_status)) {

				// A name with no drawable leaves the image view unchanged.
				if (toggles_stat_id != 0) {

					updateView.setImageViewResource(R.id.toggles_fon,
							toggles_stat_id);// changing the bg for the button
				}
			}

			// ---mainscreen---
			Intent configIntent = new Intent(context.getApplicationContext(),
					Battery_Info_Activity.class);
			PendingIntent configPendingIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 0, configIntent, 0);
			updateView.setOnClickPendingIntent(R.id.back, configPendingIntent);

			// wifi
			Intent wifiintent = new Intent(context,
					Battery_Widget_Clear_2x2.class);
			// These intents match the ones getPendingSelfIntent builds, so the clicks reach the
			// same onReceive branches.
			wifiintent.setAction(WIFI_ACTION);

			// bluetooth
			Intent bluetoothintent = new Intent(context,
					Battery_Widget_Clear_2x2.class);
			bluetoothintent.setAction(BLUETOOTH_ACTION);

			// airplane
			Intent airintent = new Intent(context,
					Battery_Widget_Clear_2x2.class);
			airintent.setAction(AIRPLANE_ACTION);

			// sync
			Intent syncintent = new Intent(context,
					Battery_Widget_Clear_2x2.class);
			syncintent.setAction(SYNC_ACTION);

			// Request code 0 is shared; the four PendingIntents stay separate only because their
			// actions differ.
			updateView.setOnClickPendingIntent(R.id.button_wifi,
					PendingIntent.getBroadcast(context, 0, wifiintent, 0));
			updateView
					.setOnClickPendingIntent(R.id.button_bluetooth,
							PendingIntent.getBroadcast(context, 0,
									bluetoothintent, 0));
			updateView.setOnClickPendingIntent(R.id.button_air,
					PendingIntent.getBroadcast(context, 0, airintent, 0));
			updateView.setOnClickPendingIntent(R.id.button_sync,
					PendingIntent.getBroadcast(context, 0, syncintent, 0));

			return updateView;
		}

		/**
		 * Redraws when the orientation in the new configuration differs from the one in the
		 * service's resources, using the last size received in onStart.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// Get the landscape/portrait state:
			int oldOrientation = getResources().getConfiguration().orientation;

			if (newConfig.orientation != oldOrientation) {
				// Build the widget update for today
				RemoteViews remoteView = buildRemoteView(this, widg_size);
				// Push update for this widget to the home screen
				pushUpdate(remoteView);
			}
		}

		// -------bind service------

		@Override
		public IBinder onBind(Intent arg0) {
			// Binding is not supported; the service is only started.
			return null;
		}

		/**
		 * Pushes the view to every instance of the provider, replacing each whole view.
		 */
		private void pushUpdate(RemoteViews remoteView) {
			// the widget provider to update
			ComponentName myWidget = new ComponentName(this,
					Battery_Widget_Clear_2x2.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// Update the current widget instance with the newly built
			// RemoteViews
			manager.updateAppWidget(myWidget, remoteView);
		}

		// ------end bind service-----

	}

}
