/*
 * Runs a home-screen widget that shows one combined image for the Wi-Fi, Bluetooth, airplane-mode
 * and master-sync states, and whose buttons switch those settings. Widget broadcasts and button
 * taps arrive in onUpdate and onReceive, which read the four states, join them into a drawable
 * name and push that image. onReceive also records Wi-Fi and Bluetooth changes in a database
 * history capped at 200 items. onUpdate and onAppWidgetOptionsChanged pick a layout from a size
 * code kept in the "widget_size" preference and in per-widget database rows. The static pixel size
 * and density set along the way go as extras into the repeating alarms that setAlarm and
 * setTaskerAlarm schedule for the update and tasker services.
 */
package privovo.battery.com;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;

public class Battery_Widget_Clear extends AppWidgetProvider {

	/**
	 * Custom actions carried by the button PendingIntents from getPendingSelfIntent and matched
	 * again in onReceive. They must differ from each other and from the system actions tested
	 * there, or a tap would run the wrong branch.
	 */
	private static final String WIFI_ACTION = "wifi";
	private static final String BLUETOOTH_ACTION = "bluetooth";
	private static final String AIRPLANE_ACTION = "airplane";
	private static final String SYNC_ACTION = "gps";

	/**
	 * Pixel size and rounded density copied into every service intent built by
	 * makeControlPendingIntent. They are static, so values set by getRemoteViews or onUpdate reach
	 * later alarm intents in the same process; onUpdate always resets the size to 146 by 146.
	 */
	private static int width;
	private static int hight;
	private static int dens;

	private boolean sync_toggle = true;
	/**
	 * Each holds "on" or "off" after a refresh. They are joined in the fixed order Wi-Fi,
	 * Bluetooth, airplane, sync to name the toggles drawable.
	 */
	private String wifi_status = "";
	private String bluetooth_status = "";
	private String air_status = "";
	private String sync_status = "";
	
	/**
	 * Last drawable name applied by onUpdate. It starts as a single space, which no composed name
	 * can equal, so the first onUpdate on an instance always sets the image.
	 */
	private String togg_status = " ";

	/**
	 * Composed drawable name and its resource id. The id is 0 when no drawable has that name, and
	 * the image is then left as it was.
	 */
	private String toggles_status = null;
	private int toggles_stat_id = 0;

	private String toggles_status_light = null;
	private int toggles_stat_light_id = 0;

	/**
	 * Layout code read from the "widget_size" preference, where 6 selects the largest layout. Any
	 * value outside 1 to 6 falls back to the 2x2 layout in onUpdate and onReceive.
	 */
	private int widget_size = 1;

	Intent serviceintent;

	public static final String BROADCAST_ACTION = "DATA";
	public static final int UPDATE_RATE = (30000); // 30 sec !!!
	public static final int UPDATE_TASKER_RATE = (900000); // 15 min !!!
	
	AppWidgetManager widgetManager;
	Context cont;
	int[] mAppWidgetIds;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		// Each deleted id is checked against every stored row, and every row that matches is
		// deleted, so duplicate rows for one id all go.
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
		datasource.open();
		ArrayList<WidgetInfo> widgets = datasource.getAllWidgetItems();

		for (int widgetId : appWidgetIds) {
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i).getWidgetId() == widgetId) {
					datasource.deleteWidgetItem(widgets.get(i));
					
					
				}
			}	
		}
		datasource.close();
		// Passed on only after the database is closed, so no rows remain for ids the host has
		// dropped.
		super.onDeleted(context, appWidgetIds);
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		
		// Until a resize has been recorded the default code 6 applies, which selects the largest
		// layout.
		widget_size = prefs.getInt("widget_size", 6);
		
		RemoteViews remoteViews;
		
		
		if(widget_size == 1){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
			
		} else if(widget_size == 2){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x2);
				
		} else if(widget_size == 3){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x3);
			
		} else if(widget_size == 4){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x3);
			
		} else if(widget_size == 5){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x4);
			
		} else if(widget_size == 6){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout);
			
		} else {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
			
		}
		
		// The update below goes to every instance of this provider, not only to appWidgetIds, so
		// all instances share one layout and one toggle image.
		ComponentName watchWidget = new ComponentName(context,
				Battery_Widget_Clear.class);

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {
			wifi_status = "on";
		} else {
			wifi_status = "off";
		}

		// getDefaultAdapter returns null on a device without Bluetooth, and that case counts as
		// off.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			bluetooth_status = "on";
		} else {
			bluetooth_status = "off";
		}

		// From API 17 the airplane setting moved out of Settings.System. This code reads it only
		// below 17 and shows off on newer releases.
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

		if (ContentResolver.getMasterSyncAutomatically()) {
			sync_status = "on";
		} else {
			sync_status = "off";
		}

		// Example: Wi-Fi on, Bluetooth off, airplane off and sync on give
		// "onoffoffon_toggle_small".
		toggles_status = wifi_status + bluetooth_status + air_status
				+ sync_status + "_toggle_small";
			
		if (toggles_status != null) {
			toggles_stat_id = context.getResources().getIdentifier(
					toggles_status, "drawable", context.getPackageName());
		}
		
		// Setting the image is skipped when the name equals the last one this instance applied.
		if(!toggles_status.equalsIgnoreCase(togg_status)){
			
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			
			togg_status = toggles_status;
			
		}

		Intent configIntent = new Intent(context.getApplicationContext(),
				Battery_Info_Activity.class);

		// Request code 0 and flags 0 mean that later calls with an equal intent reuse the same
		// PendingIntent.
		PendingIntent configPendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, configIntent, 0);

		// A tap on the background opens Battery_Info_Activity. The four buttons broadcast their
		// actions back to this provider, where onReceive handles them.
		remoteViews.setOnClickPendingIntent(R.id.back, configPendingIntent);
		
		remoteViews.setOnClickPendingIntent(R.id.button_wifi,
				getPendingSelfIntent(context, WIFI_ACTION));

		remoteViews.setOnClickPendingIntent(R.id.button_bluetooth,
				getPendingSelfIntent(context, BLUETOOTH_ACTION));

		remoteViews.setOnClickPendingIntent(R.id.button_air,
				getPendingSelfIntent(context, AIRPLANE_ACTION));

		remoteViews.setOnClickPendingIntent(R.id.button_sync,
				getPendingSelfIntent(context, SYNC_ACTION));

        // A full update replaces whatever the host was showing, so the click handlers have to be
        // attached to this RemoteViews before this call.
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
			
			// Example: density 1.5 rounds to 2 and 0.75 rounds to 1. These values and the 146 by
			// 146 size become extras of the alarm intent that setAlarm builds below, so they must
			// be assigned before that call.
			float scale = context.getResources().getDisplayMetrics().density;
			dens = Math.round(scale);
			width = 146;
			hight = 146;

			BatteryInfoDataSource datasource = new BatteryInfoDataSource(
					context);
			datasource.open();
			ArrayList<WidgetInfo> widgets = datasource.getAllWidgetItems();

			
			// A row with layout code 6 is inserted only for ids not already stored, so repeated
			// updates never duplicate rows.
			for (int widgetId : appWidgetIds) {
				 boolean have = false ;
				for (int i = 0; i < widgets.size(); i++) {
					if(widgets.get(i).getWidgetId() == widgetId){
						have = true;
					}
				}	
				if(!have){
					datasource.insertWidgetItem(new WidgetInfo(widgetId, 6));
				}
			}

			datasource.close();


		// Setting a repeating alarm with a PendingIntent equal to an existing one replaces that
		// alarm. Each onUpdate therefore restarts the 30-second and 15-minute schedules from now
		// instead of adding more alarms.
		setAlarm(context, appWidgetIds, UPDATE_RATE);

		setTaskerAlarm(context, UPDATE_TASKER_RATE);
		
		// Both flags are read back or reset in onDisabled. The flag widget_3x4 is the one this
		// provider owns.
		prefs.edit().putBoolean("service_started", true).commit();
		prefs.edit().putBoolean("widget_3x4", true).commit();

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The base class routes the standard widget broadcasts (update, delete, enable, disable,
		// options) to the matching callbacks, so those run before the branches below.
		super.onReceive(context, intent);
		SharedPreferences prefs = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		widget_size = prefs.getInt("widget_size", 6);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		
		// A fresh RemoteViews that only ever gets the toggle image. The partial update at the end
		// applies just that image and keeps the click handlers already on the host.
		RemoteViews remoteViews;
		
		
		if(widget_size == 1){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
			
		} else if(widget_size == 2){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x2);
				
		} else if(widget_size == 3){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x3);
			
		} else if(widget_size == 4){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x3);
			
		} else if(widget_size == 5){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x4);
			
		} else if(widget_size == 6){
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout);
			
		} else {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);
			
		}
		ComponentName watchWidget = new ComponentName(context,
				Battery_Widget_Clear.class);
		
		
		BatteryInfoDataSource datasource;
        ArrayList<BatteryScreen> screen;
        
		// A Bluetooth state change refreshes all four states and also appends to the Bluetooth
		// history.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
			} else {
				wifi_status = "off";
			}

			
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
				
				// History rule: value 1 means on. An item is added only when the list is empty or
				// its last value differs, so repeated broadcasts for the same state add nothing.
				datasource = new BatteryInfoDataSource(context);
	            datasource.open();
	            screen = datasource.getAllBluetoothItems();
	            
	        	if(screen.size() == 0){
	        		screen.add(datasource.createBluetoothItem(new BatteryScreen(1, System.currentTimeMillis())));
	        		datasource.close();
	        		
	        	} else{
					if(screen.get(screen.size()-1).getScreenValue() != 1){
						// The history is capped at 200 items. At 200, the first item returned is
						// deleted from the database and the list before the new item is added, so
						// the count stays at 200.
						if(screen.size() < 200){
							screen.add(datasource.createBluetoothItem(new BatteryScreen(1, System.currentTimeMillis())));
							datasource.close();
							
						} else{
							datasource.deleteBluetoothItem(screen.get(0));
							screen.remove(0);
							screen.add(datasource.createBluetoothItem(new BatteryScreen(1, System.currentTimeMillis())));
							datasource.close();
							
						}
					} else {
						datasource.close();
					}
	            }
				
			} else {
				bluetooth_status = "off";
				
				// Same rule as above, with value 0 for off.
				datasource = new BatteryInfoDataSource(context);
	            datasource.open();
	            screen = datasource.getAllBluetoothItems();
	            
	        	if(screen.size() == 0){
	        		screen.add(datasource.createBluetoothItem(new BatteryScreen(0, System.currentTimeMillis())));
	        		datasource.close();
	        		
	        	} else {
					if(screen.get(screen.size()-1).getScreenValue() != 0){
						if(screen.size() < 200){
							screen.add(datasource.createBluetoothItem(new BatteryScreen(0, System.currentTimeMillis())));
							datasource.close();
							
						} else{
							datasource.deleteBluetoothItem(screen.get(0));
							screen.remove(0);
							screen.add(datasource.createBluetoothItem(new BatteryScreen(0, System.currentTimeMillis())));
							datasource.close();
							
						}
					} else {
						datasource.close();
					}
	            }
			}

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

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			// This local id hides the field. Because it starts at 0, a missing drawable leaves the
			// image unchanged.
			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			
			togg_status = toggles_status;
				
		}

		// The Wi-Fi history uses the opposite coding to Bluetooth: 0 while enabled and 1 while
		// disabled. It has the same last-value check and the same 200-item cap.
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
				
				datasource = new BatteryInfoDataSource(context);
	            datasource.open();
	            screen = datasource.getAllWifiItems();

	        	if(screen.size() == 0){
	        		screen.add(datasource.createWifiItem(new BatteryScreen(0, System.currentTimeMillis())));
	        		datasource.close();
	        		
	        	} else {
					if(screen.get(screen.size()-1).getScreenValue() != 0){
						if(screen.size() < 200){
							screen.add(datasource.createWifiItem(new BatteryScreen(0, System.currentTimeMillis())));
							datasource.close();
							
						} else{
							datasource.deleteWifiItem(screen.get(0));
							screen.remove(0);
							screen.add(datasource.createWifiItem(new BatteryScreen(0, System.currentTimeMillis())));
							datasource.close();
							
						}
					} else {
						datasource.close();
					}
	            }
			} else{
				wifi_status = "off";
				
				datasource = new BatteryInfoDataSource(context);
	            datasource.open();
	            screen = datasource.getAllWifiItems();
	            
	        	if(screen.size() == 0){
	        		screen.add(datasource.createWifiItem(new BatteryScreen(1, System.currentTimeMillis())));
	        		datasource.close();
	        		
	        	} else{
					if(screen.get(screen.size()-1).getScreenValue() != 1){
						if(screen.size() < 200){
							screen.add(datasource.createWifiItem(new BatteryScreen(1, System.currentTimeMillis())));
							datasource.close();
							
						} else{
							datasource.deleteWifiItem(screen.get(0));
							screen.remove(0);
							screen.add(datasource.createWifiItem(new BatteryScreen(1, System.currentTimeMillis())));
							datasource.close();
							
						}
					} else {
						datasource.close();
					}
	            }
			}

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
			} else {
				bluetooth_status = "off";
			}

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

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
		
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			togg_status = toggles_status;
				
		}

		// An airplane-mode change only redraws the image; no history is written.
		if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
			} else {
				wifi_status = "off";
			}

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
			} else {
				bluetooth_status = "off";
			}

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

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			togg_status = toggles_status;
				
		}

		// Wi-Fi button: flips the radio and shows the requested state at once instead of reading
		// it back, because setWifiEnabled returns before the radio has finished switching.
		if (WIFI_ACTION.equals(intent.getAction())) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {

				wifi_status = "off";

				wifiManager.setWifiEnabled(false);

			} else {
				wifi_status = "on";
				wifiManager.setWifiEnabled(true);

			}

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
			} else {
				bluetooth_status = "off";
			}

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

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			togg_status = toggles_status;

		}

		if (BLUETOOTH_ACTION.equals(intent.getAction())) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
			} else {
				wifi_status = "off";
			}

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// With no adapter nothing can be switched and the button shows off. Otherwise the
			// requested state is shown, as for Wi-Fi.
			if (mBluetoothAdapter == null) {
				bluetooth_status = "off";
			} else if (mBluetoothAdapter.isEnabled()) {

				bluetooth_status = "off";

				mBluetoothAdapter.disable();

			} else {
				bluetooth_status = "on";
				mBluetoothAdapter.enable();

			}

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

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			togg_status = toggles_status;

		}

		// Airplane button: below API 17 it writes the flipped setting and broadcasts
		// ACTION_AIRPLANE_MODE_CHANGED so listeners reload. From 17 on it changes nothing and
		// shows off.
		if (AIRPLANE_ACTION.equals(intent.getAction())) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
			} else {
				wifi_status = "off";
			}

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
			} else {
				bluetooth_status = "off";
			}

			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;

				if (!isEnabled) {
					air_status = "on";
					// isEnabled is false in this branch, so the ternary writes 1 and the "state"
					// extra carries true.
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0
									: 1);

					// Post an intent to reload
					Intent air_intent = new Intent(
							Intent.ACTION_AIRPLANE_MODE_CHANGED);
					air_intent.putExtra("state", !isEnabled);
					context.sendBroadcast(air_intent);

				} else {
					air_status = "off";
					// isEnabled is true here, so 0 is written and the extra carries false.
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0
									: 1);

					// Post an intent to reload
					Intent air_intent = new Intent(
							Intent.ACTION_AIRPLANE_MODE_CHANGED);
					air_intent.putExtra("state", !isEnabled);
					context.sendBroadcast(air_intent);

				}
			} else {
				air_status = "off";
			}

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "on";
			} else {
				sync_status = "off";
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			togg_status = toggles_status;

		}

		// Sync button: flips master auto-sync and shows the new value.
		if (SYNC_ACTION.equals(intent.getAction())) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifi_status = "on";
			} else {
				wifi_status = "off";
			}

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				bluetooth_status = "on";
			} else {
				bluetooth_status = "off";
			}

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

			if (ContentResolver.getMasterSyncAutomatically()) {
				sync_status = "off";
				ContentResolver.setMasterSyncAutomatically(false);
			} else {
				sync_status = "on";
				ContentResolver.setMasterSyncAutomatically(true);
			}

			int toggles_stat_id = 0;
			toggles_status = wifi_status + bluetooth_status + air_status
					+ sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(
						toggles_status, "drawable", context.getPackageName());
			}
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				
			}
			togg_status = toggles_status;

		}
		
		// only the views set above change: a full update would drop the click handlers and images
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), remoteViews);
		} else {
			appWidgetManager.updateAppWidget(watchWidget, remoteViews);
		}
			
		
	}

	/**
	 * Builds a broadcast back to this provider with the given action. The action takes part in
	 * intent matching, so each action gets its own PendingIntent even though all of them use
	 * request code 0.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);

	}

	/**
	 * Called when the last instance of this provider is removed. It always clears widget_3x4, but
	 * tears down alarms, the service and notifications only when the widget_3x3 and widget_2x2
	 * flags in the same preferences are also false.
	 */
	public void onDisabled(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);

		prefs.edit().putBoolean("widget_3x4", false).commit();
		if (!prefs.getBoolean("widget_3x3", false)
				&& !prefs.getBoolean("widget_2x2", false)) {
			// A negative rate makes setTaskerAlarm cancel the alarm instead of scheduling one.
			setTaskerAlarm(context, -1);

			// Rebuilds the "full" control intent with the same component, action and data URI that
			// makeControlPendingIntent produces. Extras are ignored when PendingIntents are
			// matched, so this cancels the alarm set by setAlarm.
			Intent active = new Intent(context, BatteryUpdateService.class);
			active.setAction("full");
			Uri data = Uri.withAppendedPath(
					Uri.parse("discbattery://widget/id/#full12344234"),
					String.valueOf(12344234));
			active.setData(data);
			PendingIntent newPending = PendingIntent.getService(context, 0,
					active, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarms = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarms.cancel(newPending);

			// Set back to false, the value onUpdate had set to true.
			prefs.edit().putBoolean("service_started", false).commit();
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
			context.stopService(new Intent(context, BatteryUpdateService.class));

			CharSequence text = "SHUTDOWN ";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
		super.onDisabled(context);
	}

	/**
	 * Schedules a repeating ELAPSED_REALTIME alarm that starts the update service with the "full"
	 * command, or cancels it when the rate is negative. The first run is due at once, and this
	 * alarm type does not wake a sleeping device.
	 */
	public static void setAlarm(Context context, int[] appWidgetIds,
			int updateRate) {
		PendingIntent newPending = makeControlPendingIntent(context, "full",
				appWidgetIds);

		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (updateRate >= 0)
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), updateRate, newPending);
		else
			alarms.cancel(newPending);
	}

	public static PendingIntent makeControlPendingIntent(Context context,
			String command, int[] appWidgetIds) {
		// The widget ids and the current static size values travel as extras. FLAG_UPDATE_CURRENT
		// copies these extras into an existing matching PendingIntent, so the service sees the
		// latest size.
		Intent active = new Intent(context, BatteryUpdateService.class);
		active.setAction(command);
		active.putExtra("appWidgetIds", appWidgetIds);
		active.putExtra("width", width);
		active.putExtra("hight", hight);
		active.putExtra("dens", dens);

		// The data URI includes the command, so different commands give distinct PendingIntents
		// even with the same request code.
		Uri data = Uri.withAppendedPath(
				Uri.parse("discbattery://widget/id/#" + command + "12344234"),
				String.valueOf(12344234));
		active.setData(data);

		return (PendingIntent.getService(context, 0, active,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Works like setAlarm, but starts BatteryTaskerService through makeTaskerPendingIntent; a
	 * negative rate cancels.
	 */
	public static void setTaskerAlarm(Context context, int updateRate) {
		PendingIntent newTaskerPending = makeTaskerPendingIntent(context,
				"full");

		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (updateRate >= 0)
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), updateRate, newTaskerPending);
		else
			alarms.cancel(newTaskerPending);
	}

	public static PendingIntent makeTaskerPendingIntent(Context context,
			String command) {
		// There is no data URI and there are no extras, so matching depends only on the component
		// and the action.
		Intent active = new Intent(context, BatteryTaskerService.class);
		active.setAction(command);

		return (PendingIntent.getService(context, 0, active,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi over 160 is the pixels-per-dp factor. Example: at 320 dpi the factor is 2, so
		// 100 px becomes 50 dp; at 160 dpi one pixel is one dp.
		float dp = px / (metrics.densityDpi / 160f);

		return dp;
	}

	@SuppressLint("NewApi")
	@Override
	public void onEnabled(Context context) {

	}

	@SuppressWarnings("unused")
	private boolean canToggleGPS(Context context) {
		PackageManager pacman = context.getPackageManager();
		PackageInfo pacInfo = null;

		try {
			pacInfo = pacman.getPackageInfo("com.android.settings",
					PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return false; // package not found
		}

		if (pacInfo != null) {
			for (ActivityInfo actInfo : pacInfo.receivers) {
				// test if recevier is exported. if so, we can toggle GPS.
				if (actInfo.name
						.equals("com.android.settings.widget.SettingsAppWidgetProvider")
						&& actInfo.exported) {
					return true;
				}
			}
		}

		return false; // default fail
	}

	/**
	 * After a resize this picks a layout from the new minimum size, stores it, attaches the same
	 * click handlers as onUpdate, and fully updates only this one widget.
	 */
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);

		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
		// The minimum sizes are in dp. A missing key yields 0, which maps to one cell and so to
		// the fallback 2x2 layout.
		int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		RemoteViews rviews = getRemoteViews(context, appWidgetId, minWidth, minHeight);

		
		Intent configIntent = new Intent(context.getApplicationContext(),
				Battery_Info_Activity.class);

		PendingIntent configPendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, configIntent, 0);

		// The full update at the end replaces the host's views, so every click handler must be set
		// again here.
		rviews.setOnClickPendingIntent(R.id.back, configPendingIntent);
		
		rviews.setOnClickPendingIntent(R.id.button_wifi,
				getPendingSelfIntent(context, WIFI_ACTION));

		rviews.setOnClickPendingIntent(R.id.button_bluetooth,
				getPendingSelfIntent(context, BLUETOOTH_ACTION));

		rviews.setOnClickPendingIntent(R.id.button_air,
				getPendingSelfIntent(context, AIRPLANE_ACTION));

		rviews.setOnClickPendingIntent(R.id.button_sync,
				getPendingSelfIntent(context, SYNC_ACTION));

		// Only this widget id is updated, unlike onUpdate, which redraws every instance.
		appWidgetManager.updateAppWidget(appWidgetId, rviews);

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	/**
	 * Maps the cell grid to a layout, a size code and a pixel size. Every branch writes the code
	 * to the shared "widget_size" preference and to this widget's database row, then closes the
	 * data source. Example: minWidth 200 and minHeight 120 give 3 columns and 2 rows, which
	 * selects code 3, the 2x3 layout and 220 by 146 pixels.
	 */
	private RemoteViews getRemoteViews(Context context, int widget_id, int minWidth, int minHeight) {
		// First find out rows and columns based on the size provided.
		SharedPreferences prefs = context.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(
				context);
		datasource.open();
		
		// Height gives the rows and width gives the columns, so the branches below read as columns
		// by rows.
		int rows = getCellsForSize(minHeight);
        int columns = getCellsForSize(minWidth);

		// Get new RemoteViews
		RemoteViews views;

		if (columns == 4 && rows == 3) {
			width = 294;
			hight = 220;
			widget_size = 6;

			prefs.edit().putInt("widget_size", 6).commit();
			datasource.updateWidgetItem(widget_id, 6);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout);

		} else if (columns == 4 && rows == 4) {
			// A 4 by 4 grid reuses the 4 by 3 layout and code 6 and only sets a taller pixel
			// height.
			width = 294;
			hight = 294;
			widget_size = 6;

			prefs.edit().putInt("widget_size", 6).commit();
			datasource.updateWidgetItem(widget_id, 6);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout);

		} else if (columns == 4 && rows == 2) {
			width = 294;
			hight = 146;
			widget_size = 5;

			prefs.edit().putInt("widget_size", 5).commit();
			datasource.updateWidgetItem(widget_id, 5);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x4);

		} else if (columns == 3 && rows == 3) {
			width = 220;
			hight = 220;
			widget_size = 4;

			prefs.edit().putInt("widget_size", 4).commit();
			datasource.updateWidgetItem(widget_id, 4);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x3);
		} else if (columns == 3 && rows == 4) {
			// A 3 by 4 grid also uses code 4 and the 3x3 layout, with height 294.
			width = 220;
			hight = 294;
			widget_size = 4;

			prefs.edit().putInt("widget_size", 4).commit();
			datasource.updateWidgetItem(widget_id, 4);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x3);


		} else if (columns == 3 && rows == 2) {
			width = 220;
			hight = 146;
			widget_size = 3;

			prefs.edit().putInt("widget_size", 3).commit();
			datasource.updateWidgetItem(widget_id, 3);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x3);


		}else if (columns == 2 && rows == 4) {
			// A grid 2 wide and 4 tall uses code 1 and the 2x2 layout, with height 294.
			width = 146;
			hight = 294;
			widget_size = 1;

			prefs.edit().putInt("widget_size", 1).commit();
			datasource.updateWidgetItem(widget_id, 1);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);

		} else if (columns == 2 && rows == 3) {
			width = 146;
			hight = 220;
			widget_size = 2;

			prefs.edit().putInt("widget_size", 2).commit();
			datasource.updateWidgetItem(widget_id, 2);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_3x2);

		} else if (columns == 2 && rows == 2) {
			width = 146;
			hight = 146;
			widget_size = 1;

			prefs.edit().putInt("widget_size", 1).commit();
			datasource.updateWidgetItem(widget_id, 1);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);

		} else {
			// Any grid not listed above, such as one cell wide or more than 4, falls back to code
			// 1 and the 2x2 layout at 146 by 146.
			width = 146;
			hight = 146;
			widget_size = 1;

			prefs.edit().putInt("widget_size", 1).commit();
			datasource.updateWidgetItem(widget_id, 1);
			datasource.close();

			views = new RemoteViews(context.getPackageName(),
					R.layout.battery_disc_layout_2x2);

		}
		return views;
	}

	private int getCellsForSize(int size) {
        // Converts a dp length to cells: 250 or more gives 4, 180 to 249 gives 3, 110 to 179 gives
        // 2, and anything smaller, 0 included, gives 1. Results never exceed 4.
        return size >= 250 ? 4 : size >= 180 ? 3 : size >= 110 ? 2 : 1;
    }
}
