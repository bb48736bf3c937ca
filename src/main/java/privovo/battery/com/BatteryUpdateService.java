/*
 * Runs as a short-lived service that takes one battery reading, stores it, acts on it and then
 * stops. onCreate loads the stored history into memory lists and registers a receiver for the
 * sticky ACTION_BATTERY_CHANGED broadcast, and onStart reloads the user's settings and builds the
 * click intents. On its first delivery the receiver stores the reading, derives charge and drain
 * rates and a time-left estimate (updateInfo, update_data, countdown), broadcasts them, and
 * switches radios by level and schedule (energy_saving). It then redraws every stored widget,
 * refreshes or cancels the ongoing notification, and calls stopSelf. The memory lists and the
 * status row stay in step with the database because each change is written to both.
 */
package privovo.battery.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * All state lives in instance fields shared by the callbacks below. A new instance starts from the
 * field defaults and reloads its history from the database in onCreate, so nothing carries over
 * between starts except what was stored.
 */
public class BatteryUpdateService extends Service {
	
    /**
     * Returning null means clients cannot bind. They start the service instead and read its
     * results from the DATA broadcast sent in updateInfo.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
      }
	
	   /**
	    * The system calls this after onCreate, so datasource already exists when screen_update
	    * opens it. The widget ids and the width, hight and dens values come from whoever started
	    * the service. Bundle.getInt returns 0 for a missing key.
	    */
	   @Override
	   public void onStart(Intent intent,int startId)
	    {
		   	appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		   	width = intent.getExtras().getInt("width");
		   	hight = intent.getExtras().getInt("hight");	
		   	dens = intent.getExtras().getInt("dens");
			// Preferences are read again on every start, so settings changed elsewhere take effect
			// with the next battery pass.
			prefs = getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
	        
	        // Thresholds are in percent. The middle rules act below middle_level and the low rules
	        // below low_level. The preference default of 10 replaces the field's initial value of
	        // 20.
	        middle_level = prefs.getInt("level1", 50);
	        low_level = prefs.getInt("level2", 10);
	        show_status_bar = prefs.getInt("setting1", 1);
	        
	        // Each flag turns a rule on when it is 1. The _middle flags react to middle_level, the
	        // _low flags to low_level, and the _time flags to the schedule window computed in
	        // energy_saving.
	        wifi1 = prefs.getInt("wifi_middle", 0);
	        bluetooth1 = prefs.getInt("bluetooth_middle", 0);
	        air1 = prefs.getInt("air_middle", 0);
	        
	        wifi2 = prefs.getInt("wifi_low", 0);
	        bluetooth2 = prefs.getInt("bluetooth_low", 0);
	        air2 = prefs.getInt("air_low", 0);
	        
	        wifi_shedule = prefs.getInt("wifi_time", 0);
	        bluetooth_shedule = prefs.getInt("bluetooth_time", 0);
	        air_shedule = prefs.getInt("air_time", 0);
	        
	        // These are the schedule start and end. With the defaults 2 and 14, energy_saving gets
	        // a window from 01:00 to 07:00.
	        time1 = prefs.getInt("time_from", 2);
	        time2 = prefs.getInt("time_to", 14);
	        
	        style = prefs.getInt("widget_style", 3);
	        // Alpha values from 0 to 255, where 255 is fully opaque. battery_update passes them to
	        // setAlpha and Color.argb unchanged.
	        back_transp = prefs.getInt("back_transp", 255);
	        toggle_fon_transp = prefs.getInt("toggle_fon_transp", 255);
	        scale_tr = prefs.getInt("scale_transp", 255);
	        show_shadow = prefs.getInt("show_shadow", 1);
	        shadow_trans = prefs.getInt("shadow_transp", 255);
	        text_trans = prefs.getInt("text_transp", 255);
	        // A color of 0 means no custom color. battery_update then uses the default text color
	        // and passes 0 as the ring filter, and any other value is applied as chosen.
	        scale_color = prefs.getInt("widget_color", 0);
	        text_color = prefs.getInt("widget_text_color", 0);
	        toggles_color = prefs.getInt("toggle_color", 0);
	        
	        show_temp = prefs.getInt("show_temp", 1);
	        show_time = prefs.getInt("show_time", 1);
	        
	        // These keys choose what the widget's top, middle and bottom texts show: Lev, Temp,
	        // Volt or Time. battery_update compares them ignoring case, and a key with no match
	        // leaves that text as the layout sets it.
	        up_info = prefs.getString("up_info", "Temp");
	        main_info = prefs.getString("main_info", "Lev");
	        down_info = prefs.getString("down_info", "Time");
	        // A value of 2 selects the blue status-bar icon set while unplugged. Any other value
	        // selects the default set, and while charging the charge set is used whatever this
	        // value is.
	        status_type = prefs.getInt("status_type", 1);
	        
	        // The result is true when either the premium or the trial flag is set. In the shown
	        // code it is only forwarded as the Version extra of the DATA broadcast.
	        version = prefs.getBoolean("premium", false);
	        if(!prefs.getBoolean("premium", false))
	        	version = prefs.getBoolean("trial", false);
	        
	        // Cached so battery_update can decide whether to read the host category, which exists
	        // only from API 17.
	        SDK_INT = Build.VERSION.SDK_INT;
	       
	        // Intent opened from the status notification and the widget background
	        Intent notificationIntent = new Intent(getApplicationContext(), Battery_Info_Activity.class);
	        // NEW_TASK is required because the activity is launched from outside any activity,
	        // through the notification or the widget background.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // All five pending intents use request code 0. They still stay separate because each
	        // Intent names a different component.
	        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
	        
	        // Intent for the Wi-Fi toggle
	        Intent wifiIntent = new Intent(getApplicationContext(), ToggleWifiService.class);
	        // The notification's WiFi action and the widget's Wi-Fi button both use this pending
	        // intent. They start ToggleWifiService directly.
	        wifi_pendingIntent = PendingIntent.getService(getApplicationContext(), 0, wifiIntent, 0);
	        
	        // Intent for the Bluetooth toggle
	        Intent bluetoothIntent = new Intent(getApplicationContext(), ToggleBluetoothService.class);
	        bluetooth_pendingIntent = PendingIntent.getService(getApplicationContext(), 0, bluetoothIntent, 0);
	        
	        // Intent for the sync toggle
	        Intent syncIntent = new Intent(getApplicationContext(), ToggleSyncService.class);
	        sync_pendingIntent = PendingIntent.getService(getApplicationContext(), 0, syncIntent, 0);
	        
	        // Intent for the airplane mode toggle
	        Intent airIntent = new Intent(getApplicationContext(), ToggleAirService.class);
	        air_pendingIntent = PendingIntent.getService(getApplicationContext(), 0, airIntent, 0);
	        
	        // The battery receiver registered in onCreate handles the rest, energy saving
	        // included, once the level is known.
	        screen_update();
	        
	    }
	   
	   	/**
	   	 * Set to this in onCreate. battery_update uses it for the airplane-mode read on the lock
	   	 * screen.
	   	 */
	   	Context context;
		/**
		 * Registered in onCreate and unregistered in onDestroy. This matters because the service
		 * stops itself after each pass and a new instance registers a new receiver.
		 */
		BroadcastReceiver batteryReceiver;
		AppWidgetManager appWidgetManager;
	    private RemoteViews rviews;
	    int[] appWidgetIds;
	    private int width, hight;
		boolean under20 = false;
		/**
		 * A percentage derived as level * 100 / scale. It stays 0 in a new instance until a valid
		 * reading arrives.
		 */
		int   battery_level = 0;
		int   battery_health = 1;
		/**
		 * Tenths of a degree Celsius and millivolts, as the battery broadcast reports them.
		 * updateInfo sets them to -1 when the extra is missing.
		 */
		int   battery_temperature = 30;
		int   battery_voltage = 245;
		String battery_tehnology;
		private int new_width = 0,new_hight = 0;
		private int   previus_status = 10;
		private    long  unpluged_time = 0;
		private    long  time_to_end = 0;
		private    float  average_charge_speed = 0;
		private    float  average_uncharge_speed = 0;
		/**
		 * update_data computes these rates as level difference over time difference, in percent
		 * per millisecond. A rate keeps its earlier value when the latest difference is not
		 * positive.
		 */
		private    float  uncharge_speed_from_last_charge = 0;
		private    float  charge_speed_from_begin_charge = 0;
	    /**
	     * Milliseconds from the most recent charging row to the newest row, or up to now when that
	     * charging row is itself the newest.
	     */
	    private    long  time_from_last_charge = 0;
	    /**
	     * The newest level minus the level at the charging row, so it is negative while the
	     * battery drains.
	     */
	    private    int   delta_level_from_last_charge = 0;
	    private    float  average_uncharge_speed_near_last = 0;
	    private    float  average_charge_speed_near_last = 0;
	    private    long  time_near_uncharge = 0;
	    private    int   delta_level_near_uncharge = 0;
	    private    float  priveus_level = 0;
	    private    float  current_level = 0;
	    /**
	     * countdown fills these with whole days and the leftover hours and minutes of the current
	     * estimate. battery_update prints them in the bottom text.
	     */
	    private    long   days = 0;
	    private    long   hours = 0;
	    private    long   minutes = 0;
	    private    long   seconds;
	    /**
	     * countdown_short fills these with totals rather than remainders. They are used only to
	     * build time_short.
	     */
	    private    long   days_short = 0;
	    private    long   hours_short = 0;
	    private    long   minutes_short = 0;
	    /**
	     * A compact label such as 90m, 5h or 5d, shown in the middle text when main_info is Time.
	     * It stays empty until an estimate has been made.
	     */
	    private    String time_short = "";
	    private int   middle_level = 50, low_level = 20;
	    private int wifi1, bluetooth1, air1;
	    private int wifi2, bluetooth2, air2;
	    private int wifi_shedule, bluetooth_shedule, air_shedule;
	    private int time1, time2;
	    private int back_transp, toggle_fon_transp, scale_tr;
	    private int scale_color, toggles_color, text_color, show_temp, show_time, status_type;
		private SharedPreferences prefs;
		private PendingIntent pendingIntent;
		private PendingIntent wifi_pendingIntent;
		private PendingIntent bluetooth_pendingIntent;
		private PendingIntent sync_pendingIntent;
		private PendingIntent air_pendingIntent;
		/**
		 * An in-memory copy of the stored level history. New readings go to the end, and
		 * update_data writes each change to this list and to the database. Index 0 is the row
		 * deleted first once the history reaches 200 rows.
		 */
		private    ArrayList<BatteryInfo> Data = new ArrayList<BatteryInfo>();
	    private BatteryInfoDataSource datasource;
	    /**
	     * The temperature and voltage histories, each kept in step with the database and capped at
	     * 150 rows.
	     */
	    private ArrayList<BatteryTemp> Temps = new ArrayList<BatteryTemp>();
		private ArrayList<BatteryVolt> Volts = new ArrayList<BatteryVolt>();
		/**
		 * A single persisted row of flags. energy_saving sets a flag to 1 when it switches that
		 * radio off and to 0 when it switches it back on, so only radios it turned off are turned
		 * on again.
		 */
		private BatteryStatus Status;
	    /**
	     * The widgets known to the app, each with its id and size code. Every receiver pass
	     * redraws each of them.
	     */
	    private ArrayList<WidgetInfo> Widgets = new ArrayList<WidgetInfo>();
	    private ArrayList<BatteryCPU> CpuUsage = new ArrayList<BatteryCPU>();
	    private String up_info, main_info, down_info;
	    private int style, show_status_bar, show_shadow = 0, shadow_trans = 255, text_trans = 255;
	    /**
	     * Set to on or off from live state just before use. On the lock screen they are joined
	     * into a drawable name.
	     */
	    private String wifi_status = "", bluetooth_status = "", air_status = "", sync_status = "";
	    private String toggles_status = null;
	    private Notification notification;
	    /**
	     * The plugged extra: 0 on battery, a positive plug type while connected, and -1 if absent.
	     * The code tests > 0 for charging.
	     */
	    int battery_charging;
	    private NotificationManager mNotificationManager;
	    private NotificationCompat.Builder mNotifyBuilder;
	    private long wifi_current_time = 0;
		private boolean wifi_on = false;
		private long bluetooth_current_time = 0;
		private boolean bluetooth_on = false;
		private int scale1_status = 1000, scale2_status = 1000, shadow_status = 1000;
		private String togg_status = " ", togg_light_status = " ", toggle_clicked = " ";
		private long restart_time, screen_time, tasker_time = 0,  bluetooth_time, wifi_time, screen_off_time, screen_on_time, bluetooth_on_time, bluetooth_off_time, wifi_on_time, wifi_off_time;
		private boolean wifi_off;
		private boolean version = false;
		private int current_layout = 0;
		/**
		 * Cleared after the first broadcast. Storing, rate computation and radio switching
		 * therefore happen at most once per instance, even if more battery broadcasts arrive
		 * before the service is stopped.
		 */
		private boolean running = true;
		/**
		 * onCreate configures these to print exactly two decimals with a dot and no grouping.
		 */
		DecimalFormatSymbols fs  = new DecimalFormatSymbols();
		DecimalFormat ft = new DecimalFormat();
		/**
		 * widget_size keeps the last matched size between battery_update calls.
		 */
		private int dens, widget_size = 0, SDK_INT;
		private long priveus_time, current_time, cpu_stat_time = 0;
		private float priveus_speed_uncharge, current_speed_uncharge, level_diff;
		/**
		 * True while the clock is inside the schedule window. energy_saving recomputes it on each
		 * run and sets it false when no schedule flag is on.
		 */
		private boolean run_shell = true, in_time = false;
		static final String WAKELOCK = "WAKELOCK_WHILE_SAVING";
		private static PowerManager.WakeLock saveWakelock;
	    
	   /**
	    * The action of the statistics broadcast that updateInfo sends after each pass.
	    */
	   public static final String BROADCAST_ACTION = "DATA";
	   public static final String CPU_BROADCAST_ACTION = "CPU";
	   public static final String RESIZE_ACTION = "resize";
	   public static final String TOGGLE_WIFI_ACTION = "toggle_wifi";
	   public static final String TOGGLE_BLUETOOTH_ACTION = "toggle_bluetooth";
	   public static final String TOGGLE_SYNC_ACTION = "toggle_sync";
	   public static final String TOGGLE_AIR_ACTION = "toggle_air";
	   public static final String MINI = "mini";
	   public static final String FULL = "full";
	   public static final String UPDATE = "update";
	   
	   	/**
	   	 * History is loaded before the receiver is registered. ACTION_BATTERY_CHANGED is sticky,
	   	 * so its current value can be delivered as soon as registration happens, and the handlers
	   	 * need the lists filled by then.
	   	 */
	   	@Override
	    public void onCreate() {
	        super.onCreate();
	        
	        context = this;
	        appWidgetManager = AppWidgetManager.getInstance(context);
	        
	        // With a dot separator, no grouping and exactly two fraction digits, 1234.5 formats as
	        // 1234.50 in any locale.
	        fs.setDecimalSeparator('.');
	        ft.setDecimalFormatSymbols(fs);
	        ft.setGroupingUsed(false);
	        ft.setMaximumFractionDigits(2);
	        ft.setMinimumFractionDigits(2);
	        restart_time = System.currentTimeMillis();
	        
	        // The same preference file that onStart reads.
	        prefs = getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
	        datasource = new BatteryInfoDataSource(this);
	        // Opened for this batch of reads and closed at the end of the batch.
	        datasource.open();
	        
	        // Copies every stored info row into Data. Temps, Volts and Widgets are filled the same
	        // way below.
	        ArrayList<BatteryInfo> info = datasource.getAllInfoItems();
	        for(int i = 0; i < info.size(); i++)
	        {
	        	Data.add(info.get(i));
	        }
	        
	        ArrayList<BatteryTemp> temp = datasource.getAllTempItems();
	        for(int i = 0; i < temp.size(); i++)
	        {
	        	Temps.add(temp.get(i));
	        }
	        
	        ArrayList<BatteryVolt> volt = datasource.getAllVoltItems();
	        for(int i = 0; i < volt.size(); i++)
	        {
	        	Volts.add(volt.get(i));
	        }
	        
	        ArrayList<WidgetInfo> widg = datasource.getAllWidgetItems();
	        for(int i = 0; i < widg.size(); i++)
	        {
	        	Widgets.add(widg.get(i));
	        }
	        
	        ArrayList<BatteryStatus> stat = datasource.getAllStatusItems();
	        // Ensures there is one status row. On an empty table a zeroed row is inserted and read
	        // back, so Status is an object loaded from the table that updateStatusItem can later
	        // write to.
	        if(stat.size() == 0)
	        {
	        	datasource.insertStatusItem(0,0,0);
	        	Status = datasource.getAllStatusItems().get(0);
	        }
	        else Status = stat.get(0);
	        
	        datasource.close();
	        
	        
	        // Each delivery recomputes the level. Only the first delivery runs the storing and
	        // energy-saving pass. Every delivery then redraws the widgets and the notification and
	        // asks the service to stop.
	        batteryReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	            	
	            	int rawlevel = intent.getIntExtra("level", -1);
      		        int scale = intent.getIntExtra("scale", -1);
      		        int battery_lev = 0;
      		        // Missing extras read as -1, and a scale of 0 would divide by zero, so in
      		        // those cases the level stays 0. Otherwise, for example, a level of 45 on a
      		        // scale of 50 gives 90 percent.
      		        if(rawlevel >= 0 && scale > 0) {
      		        	battery_lev = (rawlevel * 100) / scale;
      		        }
      		        int battery_temp = intent.getIntExtra("temperature", -1);
      		        int battery_volt = intent.getIntExtra("voltage", -1);
      		        int plugged = intent.getIntExtra("plugged", -1);  
      		        
      				if(running) 
      				{
      					
      					// Set before updateInfo so energy_saving, which runs next, sees the new
      					// level even when updateInfo finds the reading invalid.
      					battery_level = battery_lev;
      					updateInfo(intent);
      					energy_saving();
      					running = false;
      				}
      				
      				// The loop walks the stored Widgets list, not the ids passed in the start
      				// intent.
      				for(int i = 0; i < Widgets.size(); i++)
          			{
          				battery_update(Widgets.get(i).getWidgetId());
          			}
      				notification_update();
      				// Ends the service after one pass, and onDestroy then unregisters this
      				// receiver. A later start creates a new instance, which repeats onCreate and
      				// reloads everything from the database.
      				stopSelf();
	            }
	        };
	 
	        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	        registerReceiver(batteryReceiver, batteryFilter);
	    }
	   
	
	    
	    @Override
	    public void onDestroy() {
	        // This must match the registerReceiver call in onCreate. Otherwise the system reports
	        // a leaked receiver once the service is destroyed.
	        unregisterReceiver(batteryReceiver);
	        
	        super.onDestroy();
	    }

	    /**
	     * Builds the status-bar notification from the current level, temperature and voltage, then
	     * posts it or cancels it according to show_status_bar. It branches on API level because
	     * Notification.Builder needs API 11 and notification actions need API 16.
	     */
	    private void notification_update()
	    {
	    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        String status_name = "";
	        // The icon name carries the level. For example, charging at 57 percent looks up
	        // charge_status_icon_57.
	        if(battery_charging > 0) status_name = "charge_status_icon_"+Integer.toString(battery_level);
            else
            	 if(status_type == 2) status_name = "blue_status_icon_"+Integer.toString(battery_level);
            	 else status_name = "status_icon_"+Integer.toString(battery_level);
	        
	        // getIdentifier returns 0 when no drawable has that name. Only the oldest-API branch
	        // below replaces 0 with a fallback icon.
	        int status_id = getResources().getIdentifier(status_name, "drawable", getPackageName());

			if(Build.VERSION.SDK_INT > 10)
	        {
				// Sync, Bluetooth and Wi-Fi states are read at posting time so the action icons
				// match the current state.
				if(ContentResolver.getMasterSyncAutomatically())  sync_status = "on";
		        else sync_status = "off";
		        
	        	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
	            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) bluetooth_status = "on";
	            else bluetooth_status = "off";
	            
	            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            if (wifiManager.isWifiEnabled()) wifi_status = "on";
				else wifi_status = "off";		
				
				String wifi_notif = "";
				// The on or off variant of each action icon is chosen by name and resolved to an
				// id below.
				if(wifi_status.equalsIgnoreCase("on")) wifi_notif = "notif_icons_wifi_on_small";
				else wifi_notif = "notif_icons_wifi_off_small";
				String bluetooth_notif = "";
				if(bluetooth_status.equalsIgnoreCase("on")) bluetooth_notif = "notif_icons_bluetooth_on_small";
				else bluetooth_notif = "notif_icons_bluetooth_off_small";
				String sync_notif = "";
				if(sync_status.equalsIgnoreCase("on")) sync_notif = "notif_icons_sync_on_small";
				else sync_notif = "notif_icons_sync_off_small";
				
				int wifi_notif_id = getResources().getIdentifier(wifi_notif, "drawable", getPackageName());
				int bluetooth_notif_id = getResources().getIdentifier(bluetooth_notif, "drawable", getPackageName());
				int sync_notif_id = getResources().getIdentifier(sync_notif, "drawable", getPackageName());
	            
				if(Build.VERSION.SDK_INT > 15)
		        {
					// Temperature is in tenths of a degree and voltage in millivolts, so 312 and
					// 4123 show as 31.2 °C and 4.123 V. The three actions reuse the toggle pending
					// intents from onStart.
					notification = new Notification.Builder(this)
				        .setContentTitle("Battery Circle Information")
				        .setContentText("Level: "+Integer.toString(battery_level)+"% Temperature: "+Float.toString(battery_temperature/10f)
				        			+" \u00B0C Voltage: "+Float.toString(battery_voltage/1000f)+" V")
				        .setSmallIcon(status_id)
				        .setContentIntent(pendingIntent)
				        .addAction(wifi_notif_id,"WiFi", wifi_pendingIntent)
				        .addAction(bluetooth_notif_id,"Bluetooth", bluetooth_pendingIntent)
				        .addAction(sync_notif_id,"Sync", sync_pendingIntent)
				        .build();
		        }
				else if(Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 16){
					// getNotification is the call used before API 16 introduced build(). This
					// branch posts without action buttons.
					notification = new Notification.Builder(this)
			        .setContentTitle("Battery Circle Information")
			        .setContentText("Level: "+Integer.toString(battery_level)+"% Temperature: "+Float.toString(battery_temperature/10f)
		        			+" \u00B0C Voltage: "+Float.toString(battery_voltage/1000f)+" V")
			        .setSmallIcon(status_id)
			        .setContentIntent(pendingIntent)
			        .getNotification();
				}				
				
				// Ongoing plus no-clear keeps the notification from being swiped away or removed
				// by clear-all.
				notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		        // cancelAll removes every notification this app posted, not only id 10001.
		        if(show_status_bar == 0) mNotificationManager.cancelAll();
		        else 
		        {
		        	// A fixed id makes each call replace the earlier notification instead of
		        	// adding another one.
		        	mNotificationManager.notify(10001, notification);
		        }
	        }
	        else
	        {
	        	// The path for API 10 and below uses the old constructor and setLatestEventInfo. A
	        	// missing level icon falls back to status_icon_100.
	        	if(status_id!=0) notification = new Notification(status_id, "Battery Circle", System.currentTimeMillis());
		        else
		        	notification = new Notification(R.drawable.status_icon_100, "Battery Circle", System.currentTimeMillis());
		        
	            if(show_status_bar == 0) mNotificationManager.cancelAll();
	            else 
	            {
	            	notification.setLatestEventInfo(this,"Battery Circle Information",
	            			"Level: "+Integer.toString(battery_level)+"% Temperature: "+Float.toString(battery_temperature/10f)
            			+" \u00B0C Voltage: "+Float.toString(battery_voltage/1000f)+" V", pendingIntent);
	                mNotificationManager.notify(10001, notification);
	            }   
	        }
	    }
	    
	    /**
	     * Decides whether to switch Wi-Fi, Bluetooth and (below API 17) airplane mode off or back
	     * on, from battery_level, the two thresholds and the schedule window. A radio is switched
	     * off only if it is on, and Status then marks it with 1. It is switched back on only while
	     * its flag is still 1, so a radio the user turned off is left alone.
	     */
	    private void energy_saving()
	    {
	    	//WI-FI and BLUETOOTH ENERGY SAVING STARTS
		    
			if(wifi_shedule == 1 || bluetooth_shedule == 1 || air_shedule == 1)
			{
				// The calendar is set to the current instant and then moved to the default zone.
				// The instant does not depend on the zone, so the formatters read local hours and
				// minutes from it.
				TimeZone gmtZone = TimeZone.getTimeZone("GMT");
				
				// "HH" gives hours 0 to 23. Both formatters use the device's default time zone,
				// so the numbers are local wall-clock time.
				DateFormat formatter_hours = new SimpleDateFormat("HH"); 
				DateFormat formatter_minutes = new SimpleDateFormat("mm"); 
				
				Calendar calendar= Calendar.getInstance();
				calendar.setTimeZone(gmtZone);
				calendar.setTimeInMillis(System.currentTimeMillis());
				
				gmtZone = TimeZone.getDefault();
				calendar.setTimeZone(gmtZone);
				
				// For example, at 23:40 local time current_hours is 23 and current_minutes is 40.
				int current_hours = (Integer.parseInt(formatter_hours.format(calendar.getTime())));
				int current_minutes = (Integer.parseInt(formatter_minutes.format(calendar.getTime())));
				
				// schedule settings are stored in half-hour steps
				int time1_hours = time1/2;
				int time1_minutes = (time1%2)*30;
				int time2_hours = time2/2;
				int time2_minutes = (time2%2)*30;
				boolean period1 = false, period2 = false;
				
				// A start later than the end means the window wraps past midnight. The code then
				// tests the span between end and start and inverts the result. With 44 to 14
				// (22:00 to 07:00), at 12:00 both tests pass and in_time is false. At 23:00 the
				// second test fails and in_time is true, and at 22:00 exactly it is also true.
				if(time1 > time2)
				{
					if(current_hours >= time2_hours) {if(current_hours == time2_hours){ if(current_minutes > time2_minutes)period1 = true;} else period1 = true;}
					if(current_hours <= time1_hours) {if(current_hours == time1_hours){ if(current_minutes < time1_minutes)period2 = true;} else period2 = true;}
					if(period1 && period2) in_time = false;
					else in_time = true;
				}
				else
				{
					// In a plain window the time must be strictly after the start and strictly
					// before the end. With 2 to 14 (01:00 to 07:00), 03:15 is inside but 01:00 and
					// 07:00 are not. Equal start and end give an empty window.
					if(current_hours >= time1_hours) {if(current_hours == time1_hours){ if(current_minutes > time1_minutes)period1 = true;} else period1 = true;}
					if(current_hours <= time2_hours) {if(current_hours == time2_hours){ if(current_minutes < time2_minutes)period2 = true;} else period2 = true;}
					if(period1 && period2) in_time = true;
					else in_time = false;
				}
			}
			else in_time = false;
	    	
        	// The middle rule or the schedule switches Wi-Fi off, and the low rule is checked only
        	// when neither applies. For example, with middle 50, low 10 and wifi1 set, Wi-Fi goes
        	// off at 40 percent.
        	if((wifi1 == 1 && battery_level < middle_level) || (wifi_shedule == 1 && in_time))
        	{   
	            	WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	            	// Only a radio found enabled is switched off and marked, so a flag of 1
	            	// records a switch-off made by this code.
	            	if (wifiManager.isWifiEnabled()) 
	            	{
	                	wifiManager.setWifiEnabled(false);
	                	Status.setWifiStatus(1);
	            	}
	        	
        	}
        	else
        	{
        		if(wifi2 == 1 && battery_level < low_level)
	        	{
	         		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	            	if (wifiManager.isWifiEnabled()) 
	            	{
	            		wifiManager.setWifiEnabled(false);
	            		Status.setWifiStatus(1);
	            	}	
	        	}
        	}
        	// These restore cases cover a level back at or above the threshold of whichever level
        	// rule is set, or no level rule at all, while the schedule does not apply. Continuing
        	// the example, at 55 percent outside the window Wi-Fi is switched on again.
        	if(wifi1 == 1 && battery_level >= middle_level && (wifi_shedule != 1 || !in_time))           	
        	{
        		if(Status.getWifiStatus() == 1)
        		{
        			WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
                	wifiManager.setWifiEnabled(true);
                	Status.setWifiStatus(0);
        		}
        	}
        	else 
        	{
        		// With only the low rule set, Wi-Fi comes back once the level reaches low_level,
        		// which is 10 with the default.
        		if(wifi1 == 0 && wifi2 == 1 && battery_level >= low_level && (wifi_shedule != 1 || !in_time))
        		{
        			if(Status.getWifiStatus() == 1)
        			{
        				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        	        	wifiManager.setWifiEnabled(true);
        	        	Status.setWifiStatus(0);
        			}
        		}
        		else 
        		{
        			// With both level rules cleared, a radio still marked 1 is restored as soon as
        			// the schedule no longer applies.
        			if(wifi1 == 0 && wifi2 == 0 && (wifi_shedule != 1 || !in_time))
        			{
        				if(Status.getWifiStatus() == 1)
        				{
        					WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        	            	wifiManager.setWifiEnabled(true);
        	            	Status.setWifiStatus(0);
        				}
        			}
        		}
        	}
        	
        	// Bluetooth follows the same rules as Wi-Fi with its own flags. getDefaultAdapter
        	// returns null on devices without Bluetooth, which is why the off paths check for
        	// null.
        	if((bluetooth1 == 1 && battery_level < middle_level) || (bluetooth_shedule == 1 && in_time))
        	{
	        	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	        	if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) 
	        	{
	                mBluetoothAdapter.disable();
	                Status.setBluetoothStatus(1);
	        	}   
        	}
        	else
        	{
        		if(bluetooth2 == 1 && battery_level < low_level)
	        	{
	        		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	        		if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
	        		{
	        			mBluetoothAdapter.disable();
	        			Status.setBluetoothStatus(1);
	        		}   
	        	}
        	}
        	if(bluetooth1 == 1 && battery_level >= middle_level && (bluetooth_shedule != 1 || !in_time))
        	{
        		if(Status.getBluetoothStatus() == 1)
        		{
        			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	                mBluetoothAdapter.enable();
	                Status.setBluetoothStatus(0);
        		}
        	}
        	else
        	{
        		if(bluetooth1 == 0 && bluetooth2 == 1 && battery_level >= low_level && (bluetooth_shedule != 1 || !in_time))
        		{
        			if(Status.getBluetoothStatus() == 1)
        			{
        				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
            			mBluetoothAdapter.enable();
            			Status.setBluetoothStatus(0);
            		}
        		}
        		else
        		{
        			if(bluetooth1 == 0 && bluetooth2 == 0 && (bluetooth_shedule != 1 || !in_time))
        			{
        				if(Status.getBluetoothStatus() == 1)
        				{
        					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
                			mBluetoothAdapter.enable();
                			Status.setBluetoothStatus(0);
                		}
        			}
        		}
       		}
            	
            	
        	//WI-FI and BLUETOOTH ENERGY SAVING ENDS
        	
        	//AIRPLANE MODE ENERGY SAVING STARTS
        	
        	if(Build.VERSION.SDK_INT < 17)
        	{	
        	// Airplane mode is handled only below API 17, because from API 17 the setting lives in
        	// Settings.Global and apps cannot write it. It is switched on only while unplugged.
        	// The level rule also requires the air flag to be 0, but the schedule rule does not.
        	if((battery_charging <= 0) && ((air1 == 1 && battery_level < middle_level && Status.getAirStatus() == 0) || (air_shedule == 1 && in_time)))
        	{	
        		// A value of 1 means airplane mode is on, and a missing value reads as 0. The mode
        		// and the flag change only when the mode is actually off.
        		boolean isEnabled = Settings.System.getInt(getContentResolver(), 
        				Settings.System.AIRPLANE_MODE_ON, 0) == 1? true : false;
        		
		        	if(!isEnabled)
		        	{
		        		// isEnabled is false here, so the ternary writes 1.
		        		Settings.System.putInt(getContentResolver(), 
		            	    Settings.System.AIRPLANE_MODE_ON, isEnabled? 0 : 1);
		
		        	    // After writing the setting, ACTION_AIRPLANE_MODE_CHANGED is sent with the
		        	    // new value in the state extra so that listeners act on the change.
		        	    Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		        	    air_intent.putExtra("state", !isEnabled);
		        	    sendBroadcast(air_intent);
		        	    Status.setAirStatus(1);
		        	}	
        	}
        	else
        	{	
        		// The low rule applies only when neither the middle rule nor the schedule matched
        		// above, and under the same conditions: unplugged and the flag still 0.
        		if(battery_charging <= 0 && air2 == 1 && battery_level < low_level && Status.getAirStatus() == 0) 
        		{
        			boolean isEnabled = Settings.System.getInt(getContentResolver(), 
        				Settings.System.AIRPLANE_MODE_ON, 0) == 1? true : false;
		        		if(!isEnabled)
		        		{
		        			Settings.System.putInt(getContentResolver(), 
		    					Settings.System.AIRPLANE_MODE_ON, isEnabled? 0 : 1);
		
		        			Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		        			air_intent.putExtra("state", !isEnabled);
		        			sendBroadcast(air_intent);
		        			Status.setAirStatus(1);
		        		}
        			
        		}
        	}
        	// The restore cases mirror those for Wi-Fi. Here the air flag is reset to 0 even when
        	// airplane mode was already off, so a flag left by a mode the user turned off is
        	// cleared too.
        	if(air1 == 1 && battery_level >= middle_level && (air_shedule != 1 || !in_time))
        	{
        		if(Status.getAirStatus() == 1) 
        		{
        			boolean isEnabled = Settings.System.getInt(getContentResolver(), 
        					Settings.System.AIRPLANE_MODE_ON, 0) == 1? true : false;
		        		if(isEnabled)
		        		{
		        			Settings.System.putInt(getContentResolver(), 
		        					Settings.System.AIRPLANE_MODE_ON, isEnabled? 0 : 1);
			
		                	Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		                	air_intent.putExtra("state", !isEnabled);
		                	sendBroadcast(air_intent);
		        		}	
        				Status.setAirStatus(0);
        		}	
        	}
        	else
        	{  
        		if(air1 == 0 && air2 == 1 && battery_level >= low_level && (air_shedule != 1 || !in_time))
        		{
        			if(Status.getAirStatus() == 1) 
        			{
		        		boolean isEnabled = Settings.System.getInt(getContentResolver(), 
		        					Settings.System.AIRPLANE_MODE_ON, 0) == 1? true : false;
		        		if(isEnabled)
		        		{
		        			Settings.System.putInt(getContentResolver(), 
		        					Settings.System.AIRPLANE_MODE_ON, isEnabled? 0 : 1);
			
		                	Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		                	air_intent.putExtra("state", !isEnabled);
		                	sendBroadcast(air_intent);
		        		}
        				Status.setAirStatus(0);
        			}	
        		}
        		else
        		{
        			if(air1 == 0 && air2 == 0 && (air_shedule != 1 || !in_time))
        			{
        				if(Status.getAirStatus() == 1) 
            			{
    		        		boolean isEnabled = Settings.System.getInt(getContentResolver(), 
    		        					Settings.System.AIRPLANE_MODE_ON, 0) == 1? true : false;
    		        		if(isEnabled)
    		        		{
    		        			Settings.System.putInt(getContentResolver(), 
    		        					Settings.System.AIRPLANE_MODE_ON, isEnabled? 0 : 1);
    			
    		                	Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    		                	air_intent.putExtra("state", !isEnabled);
    		                	sendBroadcast(air_intent);
    		        		}
            				Status.setAirStatus(0);
            			}	
		            }
        		}
        	}
        	}
        	//AIRPLANE MODE ENERGY SAVING ENDS
	    	
	        // Saved on every run: a radio switched back on after the last rule was cleared must be
	        // noted too, or the next run would switch it on again.
	        datasource.open();
	        datasource.updateStatusItem(Status);
	        datasource.close();
	    }
	    
	    /**
	     * Copies the battery extras into fields, updates the history and rates through
	     * update_data, then publishes all values, including the history lists, in one DATA
	     * broadcast.
	     */
	    private void updateInfo(Intent intent)
	    {
	    	int rawlevel = intent.getIntExtra("level", -1);
	        int scale = intent.getIntExtra("scale", -1);
	        // Only a valid reading replaces battery_level. The receiver has already stored the
	        // same value just before.
	        if(rawlevel >= 0 && scale > 0) {
	        	battery_level = (rawlevel * 100) / scale;
	        }
	        battery_health = intent.getIntExtra("health", -1);
	        // Missing extras become -1, and the fields keep that value until the next reading.
	        battery_temperature = intent.getIntExtra("temperature", -1);
	        battery_voltage = intent.getIntExtra("voltage", -1);
	        battery_tehnology = intent.getStringExtra("technology");
	        // The charging test used everywhere below is battery_charging > 0.
	        battery_charging = intent.getIntExtra("plugged", -1);
            
	        // This must run before the broadcast is built, because it fills the rate, time and
	        // countdown fields that are sent.
	        update_data();
	    	
	    	Intent myintent = new Intent(BROADCAST_ACTION);
	        // add data
	        myintent.putExtra("Level", battery_level);
	        myintent.putExtra("Health", battery_health);
	        myintent.putExtra("Temp", battery_temperature);
	        myintent.putExtra("Voltage", battery_voltage);
	        myintent.putExtra("ChargeSpeed", average_charge_speed);
	        myintent.putExtra("UnChargeSpeed", average_uncharge_speed);
	        myintent.putExtra("LastChargeUnChargeSpeed", uncharge_speed_from_last_charge);
	        myintent.putExtra("NearUnChargeSpeed", average_uncharge_speed_near_last);
	        myintent.putExtra("ChargeSpeedFromBegin", charge_speed_from_begin_charge);
	        myintent.putExtra("ChargeSpeedNear", average_charge_speed_near_last);
	        myintent.putExtra("TimeFromLastCharge", time_from_last_charge);
	        myintent.putExtra("TimeFromNearUncharge", time_near_uncharge);
	        myintent.putExtra("DeltaLevelFromLastCharge", delta_level_from_last_charge);
	        myintent.putExtra("DeltaLevelFromNearUncharge", delta_level_near_uncharge);
	        myintent.putExtra("TimeToEnd", time_to_end);
	        myintent.putExtra("Status", battery_charging);
	        myintent.putExtra("UnplugedTime", unpluged_time);
	        myintent.putExtra("ScreenTime", screen_time);
	    	myintent.putExtra("WiFiTime", wifi_time+wifi_current_time);
	    	myintent.putExtra("BluetoothTime", bluetooth_time+bluetooth_current_time);
	    	myintent.putExtra("Version", version);
	        
	        // The lists travel as parcelable array lists, so their element classes must implement
	        // Parcelable.
	        myintent.putParcelableArrayListExtra("Data", Data);
	        myintent.putParcelableArrayListExtra("Temps", Temps);
	        myintent.putParcelableArrayListExtra("Volts", Volts);
	        myintent.putParcelableArrayListExtra("Cpu", CpuUsage);
	        
	        sendBroadcast(myintent);
	    }
	    
	    /**
	     * Adds the new reading to the level, temperature and voltage histories when it differs
	     * from the newest stored value. It then derives drain and charge rates from the level
	     * history, in percent per millisecond, and turns them into a remaining time through
	     * countdown and countdown_short.
	     */
	    public void update_data()
	    {
	    	//update battery charge/level data info and battery temperature info
	    	
	    	if(battery_charging > 0) average_uncharge_speed_near_last = 0;
	    	
 	        datasource.open();
	        
	        // On the first reading, the charging column stores 1 when plugged and 0 otherwise, and
	        // later rows do the same.
	        if(Data.size()==0) 
	        {
	        	if(battery_charging > 0)  Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(),1)));
	      		  else Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(),0)));
	        	
	        	datasource.close();	
	        }
	          else
	          {
	  	        // A row is added only when the level differs from the newest row, so repeated
	  	        // broadcasts at the same level add nothing and each timestamp marks a level
	  	        // change.
	  	        if(battery_level != Data.get(Data.size()-1).getBatteryLevel())
	  	        {
	  	        	if(battery_charging > 0)
	  	        	{
	  	        		// At 200 rows the oldest is deleted from both the database and the list
	  	        		// before the new row is added, which keeps the history at 200.
	  	        		if(Data.size() < 200) 
		  	        	{
	  	        			Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(),1)));
	  	        			datasource.close();	
	  	        		}	
		  	        	else
		  	        	{
		  	        		datasource.deleteInfoItem(Data.get(0));
		       		    	Data.remove(0);
		       		    	Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(),1)));
		       		    	datasource.close();
		  	        	}
	  	        	}
	  	        	else
	  	        	{
	  	        		if(Data.size() < 200) 
		  	        	{
	  	        			Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(),0)));
	  	        			datasource.close();	
	  	        		}	
		  	        	else
		  	        	{
		  	        		datasource.deleteInfoItem(Data.get(0));
		       		    	Data.remove(0);
		       		    	Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(),0)));
		       		    	datasource.close();
		  	        	}
	  	        	}
	  	         }
	            }
	        
	    	
	        
	        int good = 0, number = 0;
	        float dTime, dLevel;
	        // Rates are computed only when there are at least four rows.
	        if(Data.size() > 3)
	        {	
	      	   // The backward scan keeps its first match, which is the highest index taken while
	      	   // charging. If no row was taken while charging, number stays 0 and the first row in
	      	   // the list serves as the reference.
	      	   for(int i = Data.size()-1; i >= 0; i--)
	      	   {
	      		    if(Data.get(i).getCharging() == 1 && good == 0)
	      		    {
	      		    	number = i;
	      		    	good = 1;
	      		    }	
	      	   }
	      	   // Drain since the last charging row. For example, with that row at 90 percent and
	      	   // the newest at 80 one hour later, dLevel is 10 and dTime is 3,600,000 ms, giving
	      	   // about 2.78e-6 percent per ms.
	      	   if(number<Data.size()-1)
	      	   {	   
	      		   dTime = Data.get(Data.size()-1).getTime() - Data.get(number).getTime();
	      		   time_from_last_charge = Data.get(Data.size()-1).getTime() - Data.get(number).getTime();
	      		   delta_level_from_last_charge = Data.get(Data.size()-1).getBatteryLevel() - Data.get(number).getBatteryLevel();
	      		   dLevel = Data.get(number).getBatteryLevel() - Data.get(Data.size()-1).getBatteryLevel();
	      		   if(dLevel > 0)uncharge_speed_from_last_charge = 1/(dTime / dLevel);
	      	   }
	      	   
	      	 	// With more than three rows after the charging row, the short-term rate uses rows
	      	 	// size-3 and size-1, the last two level changes. For example, 70 to 68 over 20
	      	 	// minutes gives 2 / 1,200,000.
	      	 	if((Data.size()-1) - number > 3)
			   {
			 		   average_uncharge_speed_near_last = 0;
			 		   dTime = Data.get(Data.size()-1).getTime() - Data.get(Data.size()-3).getTime();
			 		   time_near_uncharge = Data.get(Data.size()-1).getTime() - Data.get(Data.size()-3).getTime();
			 		   delta_level_near_uncharge = Data.get(Data.size()-1).getBatteryLevel() - Data.get(Data.size()-3).getBatteryLevel();
			 		   dLevel = Data.get(Data.size()-3).getBatteryLevel() - Data.get(Data.size()-1).getBatteryLevel();
			 		   if(dLevel > 0)average_uncharge_speed_near_last = 1/(dTime / dLevel);
			   }
	      	   
	      	  // When the newest row is itself the charging row, the time since charge is measured
	      	  // up to now instead.
	      	  if(number == Data.size()-1 && battery_charging <= 0) time_from_last_charge = System.currentTimeMillis() - Data.get(Data.size()-1).getTime();
	      	  
	      	  // Time left is the level divided by the rate, in ms, and /1000 turns it into
	      	  // seconds. For example, 80 percent at 2.78e-6 gives 28,800 s, which is 8 h.
	      	  // Math.round of a float saturates at Integer.MAX_VALUE, so estimates top out near
	      	  // 24.8 days. The short-term rate takes priority.
	      	  if(average_uncharge_speed_near_last > 0 && battery_charging <= 0) 
	      	  {
	      		  countdown(Math.round(battery_level/(average_uncharge_speed_near_last))/1000);
	      		  countdown_short(Math.round(battery_level/(average_uncharge_speed_near_last))/1000);
	      	  }
	      	  else
	      	  if(uncharge_speed_from_last_charge > 0 && battery_charging <= 0) 
	      	  {
	      		  countdown(Math.round(battery_level/(uncharge_speed_from_last_charge))/1000);
	      		  countdown_short(Math.round(battery_level/(uncharge_speed_from_last_charge))/1000);
	      	  }
	      	  
	      	  // The same scan, this time for the latest row taken on battery, which marks the
	      	  // start of the current charge.
	      	  good = 0; number = 0;
		      for(int i = Data.size()-1; i >= 0; i--)
		      {
		   		    if(Data.get(i).getCharging() == 0 && good == 0)
		   		    {
		   		    	number = i;
		   		    	good = 1;
		   		    }	
		      }
		      // The charge rate since that row, as level gained over elapsed time. A gain that is
		      // not positive keeps the old rate.
		      if(number<Data.size()-1)
			  {	   
		   		   dTime = Data.get(Data.size()-1).getTime() - Data.get(number).getTime();
		   		   dLevel = Data.get(Data.size()-1).getBatteryLevel() - Data.get(number).getBatteryLevel();
		   		   if(dLevel > 0)charge_speed_from_begin_charge = 1/(dTime / dLevel);
			  }
			  
			  
			  // The short-term charge rate over the last two level changes, used once more than
			  // three rows follow the last row taken on battery.
			  if((Data.size()-1) - number > 3)
			  {
		 		   dTime = Data.get(Data.size()-1).getTime() - Data.get(Data.size()-3).getTime();
		 		   dLevel = Data.get(Data.size()-1).getBatteryLevel() - Data.get(Data.size()-3).getBatteryLevel();
		 		   if(dLevel > 0)average_charge_speed_near_last = 1/(dTime / dLevel);
			   }
			  
			  // Time to full uses the missing percentage. At 60 percent and 20 percent per hour,
			  // 40 / (20 / 3,600,000) gives 7,200,000 ms, or 7200 s, which the widget shows as
			  // 2h0m.
			  if(average_charge_speed_near_last > 0 && battery_charging > 0) 
		      {
				  countdown(Math.round((100f-battery_level)/(average_charge_speed_near_last))/1000);
				  countdown_short(Math.round((100f-battery_level)/(average_charge_speed_near_last))/1000);
		      }	  
	        }    	
	    	
	    	
	      //update battery temperature data info 
	    	datasource.open();
	        
	    	if(Temps.size()==0) 
	        {
	      		Temps.add(datasource.createTempItem(new BatteryTemp(battery_temperature, System.currentTimeMillis())));
	        }
	        else
	        {
	        	// Temperature rows are stored only when the value changes, capped at 150 with the
	        	// first row in the list dropped first. Voltage is handled the same way below.
	        	if(battery_temperature != Temps.get(Temps.size()-1).getBatteryTemperature()) 
		        {
		        	if(Temps.size() < 150) Temps.add(datasource.createTempItem(new BatteryTemp(battery_temperature, System.currentTimeMillis())));
		       	     else
		       	     {
		       	    	 datasource.deleteTempItem(Temps.get(0));
		       		     Temps.remove(0);
		       		     Temps.add(datasource.createTempItem(new BatteryTemp(battery_temperature, System.currentTimeMillis())));
		       	     }         
		         }
	        }
	        
	        
	    	//update battery voltage data info
	    	if(Volts.size()==0) 
	        {
	      		  Volts.add(datasource.createVoltItem(new BatteryVolt(battery_voltage, System.currentTimeMillis())));
	        }  
	        else
	        {
	        	if(battery_voltage != Volts.get(Volts.size()-1).getBatteryVoltage()) 
		        {
		        	if(Volts.size() < 150) Volts.add(datasource.createVoltItem(new BatteryVolt(battery_voltage, System.currentTimeMillis())));
		       	     else
		       	     {
		       	    	datasource.deleteVoltItem(Volts.get(0));
		       		    Volts.remove(0);
		       		 	Volts.add(datasource.createVoltItem(new BatteryVolt(battery_voltage, System.currentTimeMillis())));
		       	     }         
		         }
	        }
	        
	       datasource.close();
	    }
	  
	    /**
	     * Renders one widget into a fresh RemoteViews and pushes it with updateAppWidget. The
	     * views start from the bare layout on each call, so anything not set here shows the
	     * layout's default.
	     */
	    private void battery_update(int id)
	    {
	    	if(new_width != 0) width = new_width;
	    	if(new_hight != 0) hight = new_hight;
	    	
	    	Log.v("Widget", Integer.toString(id));
	    	// If id is not in Widgets, widget_size keeps the size of the widget drawn before.
	    	for (int i=0; i<Widgets.size(); i++)
	    	{
	    		if(id == Widgets.get(i).getWidgetId()) widget_size = Widgets.get(i).getWidgetSize();
	    	}
	    	
	    	// Size codes 2 to 6 choose their own layouts. Any other code, including 0 and 1, gets
	    	// the 2x2 layout.
	    	int layoutId = R.layout.battery_disc_layout_2x2;
	    	if(widget_size == 2) layoutId = R.layout.battery_disc_layout_3x2;
	    	if(widget_size == 3) layoutId = R.layout.battery_disc_layout_2x3;
	    	if(widget_size == 4) layoutId = R.layout.battery_disc_layout_3x3;
	    	if(widget_size == 5) layoutId = R.layout.battery_disc_layout_2x4;
	    	if(widget_size == 6) layoutId = R.layout.battery_disc_layout;
	    	
	            RemoteViews rviews = new RemoteViews(getApplicationContext().getPackageName(), layoutId);
		        AppWidgetManager rappWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		        
		        boolean isKeyguard = false;
		        // Lock-screen widgets exist from API 17. From then on, the host category option
		        // tells whether this widget is on the keyguard.
		        if(SDK_INT >= 17)
		        {
		        	Bundle myOptions = rappWidgetManager.getAppWidgetOptions(id);
		        
		        	int category = myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
		        	if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) isKeyguard = true;
		        	else isKeyguard = false; 
		        }
	        	
		        // Every widget gets the pending intents built in onStart. The background opens the
		        // info activity, and the four buttons start the toggle services.
		        rviews.setOnClickPendingIntent(R.id.back, pendingIntent);
		        rviews.setOnClickPendingIntent(R.id.button_wifi, wifi_pendingIntent);
		        rviews.setOnClickPendingIntent(R.id.button_bluetooth, bluetooth_pendingIntent);
		        rviews.setOnClickPendingIntent(R.id.button_sync, sync_pendingIntent);
		        rviews.setOnClickPendingIntent(R.id.button_air, air_pendingIntent);
		        

		    // Style codes 1 to 3 replace the background image. Any other code keeps the layout's
		    // background.
		    if(style == 1) rviews.setImageViewResource(R.id.back, R.drawable.widget_black_small);
			if(style == 2) rviews.setImageViewResource(R.id.back, R.drawable.widget_metall_small); 
			if(style == 3) rviews.setImageViewResource(R.id.back, R.drawable.main_0_small);
			rviews.setInt(R.id.back, "setAlpha", back_transp);
			rviews.setInt(R.id.toggles_fon, "setAlpha", toggle_fon_transp);
			rviews.setInt(R.id.scale1_image, "setAlpha", scale_tr);
			rviews.setInt(R.id.scale2_image, "setAlpha", scale_tr);
			rviews.setInt(R.id.shadow_image, "setAlpha", shadow_trans);
			
			if(text_color != 0)
			{
				// Keeps the custom color's red, green and blue and replaces its alpha with
				// text_trans. For example, pure red with text_trans 128 becomes half-transparent
				// red.
				int col_custom = Color.argb(text_trans, Color.red(text_color), Color.green(text_color), Color.blue(text_color));
				rviews.setInt(R.id.battery_level, "setTextColor", col_custom);
				rviews.setInt(R.id.time_text, "setTextColor", col_custom);
				rviews.setInt(R.id.temperature, "setTextColor", col_custom);
			}
			else
			{
				int col = Color.argb(text_trans, 202, 207, 255);
				rviews.setInt(R.id.battery_level, "setTextColor", col);
				rviews.setInt(R.id.time_text, "setTextColor", col);
				rviews.setInt(R.id.temperature, "setTextColor", col);
			}
			if(scale_color != 0) 
			{
				rviews.setInt(R.id.scale1_image, "setColorFilter", scale_color);
				rviews.setInt(R.id.scale2_image, "setColorFilter", scale_color);
			}
			else 
			{
				rviews.setInt(R.id.scale1_image, "setColorFilter", 0);
				rviews.setInt(R.id.scale2_image, "setColorFilter", 0);
			}
			if(toggles_color != 0) 
			{
				rviews.setInt(R.id.toggles_fon, "setColorFilter", toggles_color);
			}
			else rviews.setInt(R.id.toggles_fon, "setColorFilter", 0);
			
			if(show_shadow == 1)
			{
				// The shadow follows the tens digit. For example, 57 gives 5 and
				// main_50_shadow_small, 100 gives 10, and 0 to 9 get the plain button_bg.
				if((battery_level / 10 == 1) && (shadow_status != 1)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_10_shadow_small);
				else if((battery_level / 10 == 2) && (shadow_status != 2)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_20_shadow_small);
				else if((battery_level / 10 == 3) && (shadow_status != 3)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_30_shadow_small);
				else if((battery_level / 10 == 4) && (shadow_status != 4)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_40_shadow_small);
				else if((battery_level / 10 == 5) && (shadow_status != 5)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_50_shadow_small);
				else if((battery_level / 10 == 6) && (shadow_status != 6)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_60_shadow_small);
				else if((battery_level / 10 == 7) && (shadow_status != 7)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_70_shadow_small);
				else if((battery_level / 10 == 8) && (shadow_status != 8)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_80_shadow_small);
				else if((battery_level / 10 == 9) && (shadow_status != 9)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_90_shadow_small);
				else if((battery_level / 10 == 10) && (shadow_status != 10)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_100_shadow_small);
				else if((battery_level / 10 == 0) && (shadow_status != 0)) rviews.setImageViewResource(R.id.shadow_image, R.drawable.button_bg);
			}
			else
			{
				if(shadow_status != 11) rviews.setImageViewResource(R.id.shadow_image, R.drawable.button_bg);
			}
			
			if(main_info.equalsIgnoreCase("Lev")) 
			{
			  rviews.setTextViewText(R.id.battery_level, Integer.toString(battery_level));
			}
			if(main_info.equalsIgnoreCase("Temp")) 
			{
			  // Integer division shows whole degrees, so 312 becomes 31°.
			  rviews.setTextViewText(R.id.battery_level, Integer.toString(battery_temperature/10)+"\u00B0");
			}
			if(main_info.equalsIgnoreCase("Volt")) 
			{
			  // The voltage is divided by 100 in integer math before /10f, so 4123 mV shows as
			  // 4.1V, truncated rather than rounded.
			  rviews.setTextViewText(R.id.battery_level, Float.toString(battery_voltage/100/10f)+"V");
			}
			if(main_info.equalsIgnoreCase("Time")) 
			{
			  rviews.setTextViewText(R.id.battery_level, time_short);
			}
			
			if(show_time==1) 
			{
				rviews.setViewVisibility(R.id.time_text, View.VISIBLE);
				if(down_info.equalsIgnoreCase("Time")) 
				{
					// At 100 percent, CHARGED replaces the estimate. Otherwise the countdown
					// fields are shown. With no estimate in this instance they stay 0 and a blank
					// is shown.
					if(battery_level == 100)
					{
						rviews.setTextViewText(R.id.time_text, "CHARGED");
					}
					else
					{
						if(days == 0)
						{
							if(hours == 0)
							{
								// The output looks like 45minutes, 2h5m or 1d3h0m.
								if(minutes != 0) rviews.setTextViewText(R.id.time_text, Long.toString(minutes)+"minutes");
								else rviews.setTextViewText(R.id.time_text, " ");
							}
							else rviews.setTextViewText(R.id.time_text, Long.toString(hours)+"h"+Long.toString(minutes)+"m");
						}
						else
							rviews.setTextViewText(R.id.time_text, Long.toString(days)+"d"+Long.toString(hours)+"h"+Long.toString(minutes)+"m");
					}
				}
				if(down_info.equalsIgnoreCase("Temp")) 
				{
				  rviews.setTextViewText(R.id.time_text, Float.toString(battery_temperature/10f)+" \u00B0C");
				}
				if(down_info.equalsIgnoreCase("Volt")) 
				{
				  rviews.setTextViewText(R.id.time_text, Float.toString(battery_voltage/1000f)+" V");
				}
				if(down_info.equalsIgnoreCase("Lev")) 
				{
				  rviews.setTextViewText(R.id.time_text, Integer.toString(battery_level)+"%");
				}
			}
			else rviews.setViewVisibility(R.id.time_text, View.INVISIBLE);
			
			if(show_temp==1) 
			{
				// Only the Temp and Volt keys fill the top line. Any other key leaves its layout
				// text visible.
				rviews.setViewVisibility(R.id.temperature, View.VISIBLE);
				if(up_info.equalsIgnoreCase("Temp")) 
				{
				  rviews.setTextViewText(R.id.temperature, Float.toString(battery_temperature/10f)+" \u00B0C");
				}
				if(up_info.equalsIgnoreCase("Volt")) 
				{
				  rviews.setTextViewText(R.id.temperature, Float.toString(battery_voltage/1000f)+" V");
				}
			}
			else rviews.setViewVisibility(R.id.temperature, View.INVISIBLE);
			
			// The inner ring shows the units digit, so 57 gives inner_7_small. A units digit of 0
			// shows the full inner_10 ring from 10 percent up and main_0 at 0 percent.
			if((battery_level % 10 == 1) && (scale1_status != 1)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_1_small);
			else if((battery_level % 10 == 2) && (scale1_status != 2)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_2_small);
			else if((battery_level % 10 == 3) && (scale1_status != 3)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_3_small);
			else if((battery_level % 10 == 4) && (scale1_status != 4)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_4_small);
			else if((battery_level % 10 == 5) && (scale1_status != 5)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_5_small);
			else if((battery_level % 10 == 6) && (scale1_status != 6)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_6_small);
			else if((battery_level % 10 == 7) && (scale1_status != 7)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_7_small);
			else if((battery_level % 10 == 8) && (scale1_status != 8)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_8_small);
			else if((battery_level % 10 == 9) && (scale1_status != 9)) rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_9_small);
			else if((battery_level % 10 == 0) && (scale1_status != 0))
		    {
				if(battery_level >= 10)rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_10_small);
			    else rviews.setImageViewResource(R.id.scale1_image, R.drawable.main_0_small);
		    }
			
			// The outer ring shows the tens digit, so 57 gives main_50_small. Together the two
			// rings draw the exact level.
			if((battery_level / 10 == 1) && (scale2_status != 1)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_10_small);
			else if((battery_level / 10 == 2) && (scale2_status != 2)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_20_small);
			else if((battery_level / 10 == 3) && (scale2_status != 3)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_30_small);
			else if((battery_level / 10 == 4) && (scale2_status != 4)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_40_small);
			else if((battery_level / 10 == 5) && (scale2_status != 5)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_50_small);
			else if((battery_level / 10 == 6) && (scale2_status != 6)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_60_small);
			else if((battery_level / 10 == 7) && (scale2_status != 7)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_70_small);
			else if((battery_level / 10 == 8) && (scale2_status != 8)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_80_small);
			else if((battery_level / 10 == 9) && (scale2_status != 9)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_90_small);
			else if((battery_level / 10 == 10) && (scale2_status != 10)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_100_small);
			else if((battery_level / 10 == 0) && (scale2_status != 0)) rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_0_small);
			
			// On the lock screen, the toggle background is one drawable named after all four
			// states in the order Wi-Fi, Bluetooth, airplane, sync. For example, Wi-Fi on,
			// Bluetooth off, airplane off and sync on gives onoffoffon_toggle_small.
			if(isKeyguard)
		    {
		     	if(ContentResolver.getMasterSyncAutomatically())  sync_status = "on";
		        else sync_status = "off";
		        
		    	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
		        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) bluetooth_status = "on";
		        else bluetooth_status = "off";
		        
		        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		        if (wifiManager.isWifiEnabled()) wifi_status = "on";
				else wifi_status = "off";
				
				
				 // Airplane mode is read from Settings.System only below API 17. From API 17 the
				 // name always uses off.
				 if(Build.VERSION.SDK_INT < 17)
				 {
					  boolean isEnabled = Settings.System.getInt(context.getContentResolver(), 
			        	        Settings.System.AIRPLANE_MODE_ON, 0) == 1? true : false;
			        	   
			        	if(!isEnabled) air_status = "off";
			        	else air_status = "on";
				 }
				 else air_status = "off";
					
				 
				 toggles_status = wifi_status+bluetooth_status+air_status+sync_status+"_toggle_small";
		        	
		        	
		     	int toggles_stat_id = 0;
		     	if(toggles_status != null) toggles_stat_id = getApplicationContext().getResources().getIdentifier(toggles_status, "drawable", getApplicationContext().getPackageName());
	        	// A name with no matching drawable gives id 0 and leaves the layout's background.
	        	if(toggles_stat_id != 0) rviews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
		     }
			
			// Replaces the widget's whole view with this RemoteViews.
			rappWidgetManager.updateAppWidget(id, rviews);
	    }
	   
	    /**
	     * Records a screen-on (1) or screen-off (0) row with the current time when the state
	     * differs from the newest stored row. The history is capped at 200 rows, with the first
	     * row in the list deleted first. The list is local and serves only for that comparison and
	     * trimming.
	     */
	    private void screen_update()
	    {
	        //update screen data info 
	    	final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        boolean isScreenOn = pm.isScreenOn();
	        
	        if(isScreenOn)
	        {
	        	datasource.open();
	        	ArrayList<BatteryScreen> screen = datasource.getAllScreenItems();
		        if(screen.size()==0) 
		        {
		        	screen.add(datasource.createScreenItem(new BatteryScreen(1, System.currentTimeMillis())));
		        	datasource.close();
		        }  
		        else
		        {
		        	// Nothing is written while the state matches the newest row, so rows mark only
		        	// changes between starts.
		        	if(screen.get(screen.size()-1).getScreenValue() != 1)
			        {
				        if(screen.size() < 200) 
				        {
				        	screen.add(datasource.createScreenItem(new BatteryScreen(1, System.currentTimeMillis())));
				        	datasource.close();
				        }
				        else
				        {
				        	datasource.deleteScreenItem(screen.get(0));
				        	screen.remove(0);
				        	screen.add(datasource.createScreenItem(new BatteryScreen(1, System.currentTimeMillis())));
					        datasource.close();
				        }
			        }
		        }
	        }
	        else
	        {
	        	datasource.open();
	        	ArrayList<BatteryScreen> screen = datasource.getAllScreenItems();
		        if(screen.size()==0) 
		        {
		        	screen.add(datasource.createScreenItem(new BatteryScreen(0, System.currentTimeMillis())));
		        	datasource.close();
		        }  
		        else
		        {
			        if(screen.get(screen.size()-1).getScreenValue() != 0)
			        {
				        if(screen.size() < 200) 
				        {
				        	screen.add(datasource.createScreenItem(new BatteryScreen(0, System.currentTimeMillis())));
				        	datasource.close();
				        }
				        else
				        {
				        	datasource.deleteScreenItem(screen.get(0));
				        	screen.remove(0);
				        	screen.add(datasource.createScreenItem(new BatteryScreen(0, System.currentTimeMillis())));
					        datasource.close();
				        }
			        }
		        }
	        }
	    }
	    
	    /**
	     * Wraps a broadcast for the given action. Because the request code is 0 and the Intent
	     * holds only the action, calls with the same action return the same PendingIntent.
	     */
	    protected PendingIntent getPendingSelfIntent(Context context, String action) {
	        
	        Intent intent = new Intent(action);
	        return PendingIntent.getBroadcast(context, 0, intent, 0);
	    }
	    
	    /**
	     * Splits a total in seconds into whole days plus leftover hours, minutes and seconds. For
	     * example, 93,784 s gives days 1, hours 26 - 24 = 2, minutes 1563 - 1440 - 120 = 3 and
	     * seconds 4.
	     */
	    public void countdown(double ttime)
	    {
	    	
	    	days = Math.round(ttime)/86400;
	    	hours = (Math.round(ttime)/3600)-days*24;
	    	minutes = (Math.round(ttime)/60)- days*24*60-hours*60;
	    	seconds = Math.round(ttime)%60;
	
	    }
	    
	    /**
	     * Unlike countdown, this keeps the total in each unit and picks a single-unit label,
	     * preferring numbers under 100.
	     */
	    public void countdown_short(double ttime)
	    {
	    	days_short = Math.round(ttime)/86400;
	    	hours_short = (Math.round(ttime)/3600);
	    	minutes_short = (Math.round(ttime)/60);
	    	
	    	// Under a day: less than an hour shows minutes. Exactly one hour shows minutes up to
	    	// 99 (5400 s gives 90m) and 1h for 100 to 119 minutes. From 2 hours it shows whole
	    	// hours.
	    	if(days_short == 0)
	    	{
	    		if(hours_short != 0)
	    		{
	    			if(hours_short > 1) time_short = Long.toString(hours_short)+"h";
	    			else
	    			{
	    				if(minutes_short < 100) time_short = Long.toString(minutes_short)+"m";
	    				else time_short = "1h";
	    			}
	    		}
	    		else time_short = Long.toString(minutes_short)+"m";
	    	}
	    	else
	    	{
	    		// A day or more: from 5 days it shows days. For 1 to 4 days it shows total hours
	    		// while under 100 (180,000 s gives 50h) and days otherwise (400,000 s gives 4d).
	    		if(days_short > 4) time_short = Long.toString(days_short)+"d";
	    		else
	    		if(hours_short > 1)
	    		{
	    			if(hours_short < 100) time_short = Long.toString(hours_short)+"h";
	    			else time_short = Long.toString(days_short)+"d";
	    		}
	    		else
	    		{
	    			if(minutes_short < 100) time_short = Long.toString(minutes_short)+"m";
	    			else time_short = "1h";
	    		}
	    	}
	    }

}
