/*
 * Runs as a long-lived Android service that follows the battery, keeps a bounded history of level,
 * temperature and voltage, and redraws a home-screen widget and an ongoing notification from it.
 * onCreate loads the stored history, opens /proc/stat and registers receivers for battery changes,
 * screen on/off, widget resize and four toggle actions. Each battery broadcast goes through
 * updateInfo and update_data, which store samples and derive charge and discharge rates; countdown
 * and countdown_short turn those rates into the time fields that battery_update renders. Each
 * onStart re-reads the preferences, rebuilds the notification, switches Wi-Fi, Bluetooth and
 * airplane mode by level and time window, starts or stops a CPU timer, and rebroadcasts every
 * statistic under "DATA". Everything is shared through instance fields, which the timer thread, a
 * background shell task and the main-thread receivers all read and write.
 */
package privovo.battery.com;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import privovo.battery.com.util.IabHelper;
import privovo.battery.com.util.IabResult;
import privovo.battery.com.util.Inventory;
import privovo.battery.com.util.Purchase;

/**
 * Holds the widget id (999 until a start intent supplies one), the current battery readings, the
 * sample lists mirrored in the database, and change-tracking markers that let later widget
 * refreshes send only the views that changed.
 */
public class BatteryClearUpdateService extends Service 
{   int appWidgetId=999;
    /**
     * Set and cleared by the screen receivers; battery_update is only called while it is true, so
     * the widget is not redrawn with the screen off.
     */
    private boolean screenOn=true;
    /**
     * Taken from the start intent extras; battery_update replaces width and hight with the resize
     * values when those are non-zero.
     */
    private int width, hight, dens;
    AppWidgetManager appWidgetManager;
    Context context;
    private PendingIntent pendingIntent;
    private NotificationCompat.Builder mNotifyBuilder;
	private NotificationManager mNotificationManager;	
	private RemoteViews rviews;
	private SharedPreferences prefs;
	private BatteryInfoDataSource datasource;
	boolean under20=false;
    BroadcastReceiver batteryReceiver;
    BroadcastReceiver screenonReceiver;
    BroadcastReceiver screenoffReceiver;
    BroadcastReceiver resizeReceiver;
	/**
	 * Defaults in use until the first battery broadcast arrives; temperature is in tenths of a
	 * degree Celsius and voltage in millivolts, which is why the display code divides by 10 and
	 * 1000.
	 */
	int battery_level=0;
	int battery_health=1;
	int battery_temperature=30;
	/**
	 * Holds the "plugged" extra: any value above 0 counts as charging, 0 as unplugged, and -1 when
	 * the extra is missing.
	 */
	int battery_charging;
	int battery_voltage=245;
	private int new_width=0, new_hight=0; 
	private Bitmap fillBMP;
    private BitmapShader fillBMPshader;
    private Bitmap bm_scale, bm_scale_2;
    private Bitmap scale_bitmap, scale_bitmap2;
    private Bitmap level_bitmap;
    private Matrix scale_matrix= new Matrix();
    private Path scale_path, force_path;
    private Paint fillPaint, fillTextPaint;
    private BitmapShader fillTextshader, fillTimeshader;
    private Bitmap current_graph;
    private float scale_angle;
    String battery_tehnology;
    private SensorManager sensorManager = null;
    boolean accelerometerAvailable = false;
	boolean isEnabled=false;
	IabHelper billingHelper;
	Sensor accelerometer = null;
	private String up_info, main_info, down_info;
	/**
	 * Starts at a value no plugged state takes, so the first updateInfo call always treats the
	 * plug state as changed.
	 */
	private int previus_status=10;
	/**
	 * unpluged_time marks the last switch to unplugged; time_to_end is a remaining time in
	 * milliseconds written by speed_update.
	 */
	private long unpluged_time=0, time_to_end=0;
	/**
	 * Rolling windows for speed_update: up to 3 charge speeds and up to 10 discharge speeds, each
	 * averaged on every update.
	 */
	private ArrayList<Float> charge_speeds= new ArrayList<Float>();
	private ArrayList<Float> uncharge_speeds= new ArrayList<Float>();
	/**
	 * Time of the last per-process sample; onCreate seeds it from the newest stored usage
	 * timestamp, and tasker compares against it.
	 */
	private long cpu_stat_time=0; 
	/**
	 * All rates are percent per millisecond, computed as 1 divided by the milliseconds taken per
	 * percent.
	 */
	private float average_charge_speed=0, average_uncharge_speed=0, uncharge_speed_from_last_charge=0, charge_speed_from_begin_charge=0;
	private long time_from_last_charge=0;
	private int delta_level_from_last_charge=0;
	private float average_uncharge_speed_near_last=0, average_charge_speed_near_last=0;
	private long time_near_uncharge=0;
	private int delta_level_near_uncharge=0;
	/**
	 * State kept between speed_update calls: a reference point (priveus_*) and the most recent
	 * level change (current_*).
	 */
	private float priveus_level=0, current_level=0;
	private float current_speed_uncharge, priveus_speed_uncharge;
	private float level_diff;
	private long current_time, priveus_time;
	/**
	 * Remainder-style breakdown from countdown: days, hours within the day, minutes within the
	 * hour.
	 */
	private long days=0, hours=0, minutes=0, seconds;
	/**
	 * Whole-unit totals from countdown_short, used to build the compact time_short label.
	 */
	private long days_short=0, hours_short=0, minutes_short=0;
	private String time_short="";
	private long screen_on_time, screen_off_time, screen_time, bluetooth_on_time, bluetooth_off_time, bluetooth_time, wifi_on_time, wifi_off_time, wifi_time, bluetooth_current_time, wifi_current_time;
	private int cpu_usage_stat, show_graph_status_bar;
	/**
	 * Static, so a single CPU timer exists per process; onStart creates it only while it is null.
	 */
	static Timer timer=null;
	/**
	 * Previous /proc/stat totals. Both cpu_usage and current_cpu_usage read and overwrite them, so
	 * each path measures its delta from whichever path sampled last.
	 */
	private long lastTotal, lastIdle;
	private int usage;
	private int SDK_INT;
	private long restart_time;
	/**
	 * In-memory copies of the stored tables. Data is capped at 200 entries, Temps and Volts at
	 * 150, CpuUsage at 50 and CurrentCpuUsage at 300; the oldest entry goes first.
	 */
	private ArrayList<BatteryInfo>Data=new ArrayList<BatteryInfo>();
	private ArrayList<BatteryTemp>Temps=new ArrayList<BatteryTemp>();
	private ArrayList<BatteryVolt>Volts=new ArrayList<BatteryVolt>();
	private ArrayList<BatteryUsage>Usage=new ArrayList<BatteryUsage>();
	private ArrayList<BatteryCPU>CpuUsage=new ArrayList<BatteryCPU>();
	private ArrayList<BatteryCPU>CurrentCpuUsage=new ArrayList<BatteryCPU>();
	/**
	 * Automation switches from preferences; 1 turns a rule on. The *1 rules use middle_level, the
	 * *2 rules use low_level, and the *_shedule rules use the time window.
	 */
	private int wifi1, wifi2, wifi_shedule, bluetooth1, bluetooth2, bluetooth_shedule, air1, air2, air_shedule;
	private int middle_level=50, low_level=20;
	private int alarm_set=0;
	/**
	 * Set to 1 only after this service switched the radio off, so the restore branches switch a
	 * radio back on only if the service itself turned it off.
	 */
	private int wifi_status_before=0;
	private int bluetooth_status_before=0;
	private int air_status_before=0;
	private PendingIntent wifi_pendingIntent;
	private PendingIntent bluetooth_pendingIntent;
	private PendingIntent air_pendingIntent;
	private PendingIntent sync_pendingIntent;
	private Notification notification;
	/**
	 * True while the current local time is inside the configured time1..time2 window; recomputed
	 * on every onStart.
	 */
	private boolean in_time=false;
	/**
	 * Window ends in half-hour steps from midnight.
	 */
	private int time1, time2;
	private int style, back_transp, scale_tr, toggle_fon_transp;
	private int status_type=1;
	private int show_shadow=0, shadow_trans=255, text_trans=255;
	private int show_time, show_temp, show_status_bar;
	private long curr_time=0;
	private String wifi_status="", bluetooth_status="", air_status="", sync_status="";
	private String toggles_status=null;
	private boolean wifi_on=false;
	private boolean wifi_off;
	private boolean bluetooth_on=false;
	/**
	 * Last image index sent for each widget layer; 1000 matches no index, so the next refresh
	 * sends all of them.
	 */
	private int scale1_status=1000, scale2_status=1000, shadow_status=1000;
	/**
	 * Last toggle drawable name sent to the widget; a single space never matches a real name.
	 */
	private String togg_status=" ", togg_light_status=" ";
	private int toggles_color, scale_color, text_color;
	/**
	 * Cleared while GetShell runs and set again in its onPostExecute, so only one shell sample
	 * runs at a time.
	 */
	private boolean run_shell=true, version=false;
	private long tasker_time=0;
	private String toggle_clicked=" ";
	/**
	 * Layout resource of the last full widget update; a different layout forces a full update with
	 * click handlers.
	 */
	private int current_layout=0;
	/**
	 * True until the first battery broadcast has been handled.
	 */
	private boolean running=true;
	/**
	 * Intent action strings: DATA and CPU carry statistics out, resize and the toggle_* actions
	 * are received by this service.
	 */
	public static final String FULL = "full";
	public static final String MINI = "mini";
	public static final String UPDATE = "update";
	public static final String BROADCAST_ACTION = "DATA";
	public static final String CPU_BROADCAST_ACTION = "CPU"; 
	public static final String RESIZE_ACTION = "resize";
	public static final String TOGGLE_WIFI_ACTION = "toggle_wifi";
	public static final String TOGGLE_BLUETOOTH_ACTION = "toggle_bluetooth";
	public static final String TOGGLE_AIR_ACTION = "toggle_air";
	public static final String TOGGLE_SYNC_ACTION = "toggle_sync";
	DecimalFormatSymbols fs = new DecimalFormatSymbols();
	DecimalFormat ft = new DecimalFormat();
	ComponentName widget_1x1, widget_2x1;
	RemoteViews views_1x1, views_2x1;
	

	/**
	 * Runs on every startService call, including a sticky restart with a null intent. Preferences
	 * are read again each time, so setting changes take effect on the next start.
	 */
	@Override
	public void onStart(Intent intent, int startId) 
	{   
			// the intent is null when the system restarts the sticky service
			if(intent!=null)
			{
				// Extras are read only when an intent is present; after a restart the fields keep
				// their defaults until the widget starts the service again.
				appWidgetId = intent.getExtras().getInt("appWidgetId");
				width = intent.getExtras().getInt("width");
				hight = intent.getExtras().getInt("hight");
				dens = intent.getExtras().getInt("dens");
			}
			// Default thresholds are 50 and 10 here; the field initialiser's 20 for low_level is
			// replaced at this point.
			prefs = this.getSharedPreferences(
				      "privovo.battery.com", Context.MODE_PRIVATE);
			middle_level = prefs.getInt("level1", 50);
			low_level = prefs.getInt("level2", 10);
			show_status_bar=prefs.getInt("setting1", 1);
			cpu_usage_stat=prefs.getInt("setting2", 0);
			show_graph_status_bar=prefs.getInt("setting3", 0);
			wifi1=prefs.getInt("wifi_middle", 0);
			bluetooth1=prefs.getInt("bluetooth_middle", 0);
			air1=prefs.getInt("air_middle", 0);
			wifi2=prefs.getInt("wifi_low", 0);
			bluetooth2=prefs.getInt("bluetooth_low", 0);
			air2=prefs.getInt("air_low", 0);
			wifi_shedule=prefs.getInt("wifi_time", 0);
			bluetooth_shedule=prefs.getInt("bluetooth_time", 0);
			air_shedule=prefs.getInt("air_time", 0);
			time1=prefs.getInt("time_from", 2);
			time2=prefs.getInt("time_to", 14);
			style=prefs.getInt("widget_style", 3);
			back_transp=prefs.getInt("back_transp", 255);
			toggle_fon_transp=prefs.getInt("toggle_fon_transp", 255);
			scale_tr=prefs.getInt("scale_transp", 255);
			show_shadow=prefs.getInt("show_shadow", 1);
			shadow_trans=prefs.getInt("shadow_transp", 255);
			text_trans=prefs.getInt("text_transp", 255);
			scale_color=prefs.getInt("widget_color", 0);
			text_color=prefs.getInt("widget_text_color", 0);
			toggles_color=prefs.getInt("toggle_color", 0);
			show_temp=prefs.getInt("show_temp", 1);
			show_time=prefs.getInt("show_time", 1);
			up_info=prefs.getString("up_info", "Temp");
			main_info=prefs.getString("main_info", "Lev");
			down_info=prefs.getString("down_info", "Time");
			status_type=prefs.getInt("status_type", 1);
			// version ends true when either the premium or the trial flag is stored as true.
			version=prefs.getBoolean("premium", false);
			if(prefs.getBoolean("premium", false)==false)version=prefs.getBoolean("trial", false);
			else version=true;
			SDK_INT = android.os.Build.VERSION.SDK_INT;
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Icon names embed the level; for example level 57 while charging gives
			// "charge_status_icon_57", and status_type 2 selects the blue set when unplugged.
			String status_name;
			if(battery_charging>0)status_name="charge_status_icon_" + Integer.toString(battery_level);
			else
			{
				if(status_type==2)status_name="blue_status_icon_" + Integer.toString(battery_level);
				else status_name="status_icon_" + Integer.toString(battery_level);	
			}
			// getIdentifier returns 0 when no drawable has that name; only the pre-API-11 branch
			// falls back to a fixed icon in that case.
			int status_id = getResources().getIdentifier(status_name, "drawable", getPackageName());
			Intent notificationIntent = new Intent(getApplicationContext(), Battery_Info_Activity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
			// From API 11 on, the notification is built with Notification.Builder; above API 15 it
			// also gets Wi-Fi, Bluetooth and Sync action buttons.
			if(android.os.Build.VERSION.SDK_INT>10)
			{
				String wifi_notif;
				if(wifi_status.equalsIgnoreCase("on"))wifi_notif="notif_icons_wifi_on_small";
				else wifi_notif="notif_icons_wifi_off_small";
				String bluetooth_notif;
				if(bluetooth_status.equalsIgnoreCase("on"))bluetooth_notif="notif_icons_bluetooth_on_small";
				else bluetooth_notif="notif_icons_bluetooth_off_small";
				String sync_notif;
				if(sync_status.equalsIgnoreCase("on"))sync_notif="notif_icons_sync_on_small";
				else sync_notif="notif_icons_sync_off_small";
				// Action icons are picked from the status strings that battery_update and the
				// toggle receivers keep up to date.
				int wifi_notif_id = getResources().getIdentifier(wifi_notif, "drawable", getPackageName());
				int bluetooth_notif_id = getResources().getIdentifier(bluetooth_notif, "drawable", getPackageName());
				int sync_notif_id = getResources().getIdentifier(sync_notif, "drawable", getPackageName());
				// The action buttons reuse the pending intents that battery_update creates during
				// a full widget update.
				if(Build.VERSION.SDK_INT>15)
				{
					notification = new Notification.Builder(this)
	                    .setContentTitle("Battery Circle Information")
	                    .setContentText("Level: " + Integer.toString(battery_level) + "% Temperature: " + Float.toString(battery_temperature/10f) + " \u00b0C Voltage: " + Float.toString(battery_voltage/1000f) + " V")
			    		.setSmallIcon(status_id)
			    		.setContentIntent(pendingIntent)
			    		.addAction(wifi_notif_id, "WiFi", wifi_pendingIntent)
	                    .addAction(bluetooth_notif_id, "Bluetooth", bluetooth_pendingIntent)
	                    .addAction(sync_notif_id, "Sync", sync_pendingIntent).build();
				}
				else
				{
					if(Build.VERSION.SDK_INT>10 && Build.VERSION.SDK_INT<16)
					{
						notification = new Notification.Builder(this)
	                    .setContentTitle("Battery Circle Information")
	                    .setContentText("Level: " + Integer.toString(battery_level) + "% Temperature: " + Float.toString(battery_temperature/10f) + " \u00b0C Voltage: " + Float.toString(battery_voltage/1000f) + " V")
			    		.setSmallIcon(status_id)
			    		.setContentIntent(pendingIntent).getNotification();
					}
				}
				// Marks the notification as ongoing and not clearable by the user.
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				// Setting "setting1" to 0 removes all notifications of the app instead of posting;
				// every post reuses id 10001, so it replaces the previous one.
				if(show_status_bar==0)mNotificationManager.cancelAll();
				else mNotificationManager.notify(10001, notification);
			}
			else
			{
				// Before API 11 the deprecated constructor is used, with status_icon_100 as a
				// fallback when the level icon is not found.
				if(status_id!=0)notification= new Notification(status_id, "Battery Circle", System.currentTimeMillis());
				else notification= new Notification(R.drawable.status_icon_100, "Battery Circle", System.currentTimeMillis()); 
				if(show_status_bar==0)mNotificationManager.cancelAll();
				else
				{   
					// Uses the context field assigned in onCreate, which runs before onStart.
					notification.setLatestEventInfo(context, "Battery Circle Information", "Level: " + Integer.toString(battery_level) + "% Temperature: " + Float.toString(battery_temperature/10f) + " \u00b0C Voltage: " + Float.toString(battery_voltage/1000f) + " V", pendingIntent);
					mNotificationManager.notify(10001, notification);
				}
			}
			// The time window is evaluated only when some schedule rule is enabled; otherwise
			// in_time stays false.
			if(wifi_shedule==1||bluetooth_shedule==1||air_shedule==1)
			{
				TimeZone gmtZone = TimeZone.getTimeZone("GMT");
				int current_hours , current_minutes, time1_hours, time1_minutes, time2_hours, time2_minutes;
				current_hours=0;
				current_minutes=0;
				time1_hours=0;
				time1_minutes=0;
				time2_hours=0;
				time2_minutes=0;
				// The hour and minute are formatted as local-time strings and parsed back to ints,
				// giving the device's wall-clock time.
				Calendar calendar = Calendar.getInstance();
				DateFormat formatter_hours = new SimpleDateFormat("HH");
				DateFormat formatter_minutes = new SimpleDateFormat("mm");
				calendar.setTimeZone(gmtZone);
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.setTimeZone(TimeZone.getDefault()); 
				current_hours=Integer.parseInt(formatter_hours.format(calendar.getTime()));
				current_minutes=Integer.parseInt(formatter_minutes.format(calendar.getTime()));
				// time settings are stored in half-hour steps
				time1_hours=time1/2;
				time1_minutes=(time1%2)*30;
				time2_hours=time2/2;
				time2_minutes=(time2%2)*30;
				boolean period1=false;
				boolean period2=false;
				// time1 > time2 means the window wraps past midnight. period1 is "after the end"
				// and period2 is "before the start"; both true means the time lies in the gap, so
				// it is outside. Example: 22:00 to 07:00 at 12:00 gives both true and in_time
				// false; at 23:00 period2 is false, so in_time is true.
				if(time1>time2)
				{
					if(current_hours>=time2_hours)
					{
						if(current_hours==time2_hours)
						{
							if(current_minutes>time2_minutes)period1=true;
							else period1=false;
						}
						else period1=true;
					}
					else period1=false;
					if(current_hours<=time1_hours)
					{
						if(current_hours==time1_hours)
						{
							if(current_minutes<time1_minutes)period2=true;
							else period2=false;
						}
						else period2=true;
					}
					else period2=false;
					if(period1==true&&period2==true)in_time=false;
					else in_time=true;
				}
				else
				{
					// Non-wrapping window: inside means strictly after the start and strictly
					// before the end. Example: 01:00 to 07:00 at 03:10 is inside, while exactly
					// 01:00 is not, because the minute test uses '>'.
					if(current_hours>=time1_hours)
					{
						if(current_hours==time1_hours)
						{
							if(current_minutes>time1_minutes)period1=true;
							else period1=false;
						}
						else period1=true;
					}
					else period1=false;
					if(current_hours<=time2_hours)
					{
						if(current_hours==time2_hours)
						{
							if(current_minutes<time2_minutes)period2=true;
							else period2=false;
						}
						else period2=true;
					}
					else period2=false;
					if(period1==true&&period2==true)in_time=true;
					else in_time=false;
				}
			}
			else in_time=false;
			// Wi-Fi goes off below middle_level when wifi1 is set, or at any level during the
			// window. The flag is set only if Wi-Fi was actually on, so a user-disabled radio is
			// never turned back on.
			if((wifi1==1&&battery_level<middle_level)||(wifi_shedule==1&&in_time))
			{
				final WifiManager wifiManager = 
			         (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled())
			       {
					wifiManager.setWifiEnabled(false);
					wifi_status_before=1;
				   }
			}
			else
			{
				// The low_level rule is checked only when the middle rule or the window did not
				// apply.
				if(wifi2==1&&battery_level<low_level)
				{
					final WifiManager wifiManager = 
				         (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wifiManager.isWifiEnabled())
				       {
						wifiManager.setWifiEnabled(false);
						wifi_status_before=1;
					   }
				}
			}
			// Restores only when the level is back at or above the threshold of the rule in force
			// and no active window holds it off. Example: with middle_level 50, Wi-Fi goes off at
			// 48 and comes back on once the level reads 50.
			if((wifi1==1&&battery_level>=middle_level)&&(wifi_shedule!=1||in_time!=true))
			{
				if(wifi_status_before==1)
				{
					  final WifiManager wifiManager = 
					         (WifiManager) getSystemService(Context.WIFI_SERVICE);
					  wifiManager.setWifiEnabled(true);
					  wifi_status_before=0;
				}
			}
			else
			{
				// Covers the case where only the low rule is enabled, comparing against low_level.
				if(wifi1==0&&wifi2==1&&battery_level>=low_level&&(wifi_shedule!=1||in_time!=true))
				{
					if(wifi_status_before==1)
					{
						  final WifiManager wifiManager = 
						         (WifiManager) getSystemService(Context.WIFI_SERVICE);
						  wifiManager.setWifiEnabled(true);
						  wifi_status_before=0;
					}
					
				}
				else
				{
					// With both level rules off, Wi-Fi the service switched off for the window is
					// restored as soon as the window ends.
					if(wifi1==0&&wifi2==0&&(wifi_shedule!=1||in_time!=true))
					{
						if(wifi_status_before==1)
						{
							  final WifiManager wifiManager = 
							         (WifiManager) getSystemService(Context.WIFI_SERVICE);
							  wifiManager.setWifiEnabled(true);
							  wifi_status_before=0;
						}
					}
				}
			}
			// Bluetooth follows the same rules and restore logic as Wi-Fi.
			if((bluetooth1==1&&battery_level<middle_level)||(bluetooth_shedule==1&&in_time))
			{
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// getDefaultAdapter returns null on hardware without Bluetooth. The flag is set
				// only after a non-null adapter was disabled, so the restore branches reach
				// enable() only when an adapter exists.
				if (mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled()==true)
			       {
					mBluetoothAdapter.disable();
					bluetooth_status_before=1;
			       }

			}
			else
			{
				if(bluetooth2==1&&battery_level<low_level)
				{
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled()==true)
				       {
						mBluetoothAdapter.disable();
						bluetooth_status_before=1;
				       }
				}
			}
			if((bluetooth1==1&&battery_level>=middle_level)&&(bluetooth_shedule!=1||in_time!=true))
			{
				if(bluetooth_status_before==1)
				{
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					mBluetoothAdapter.enable();
					bluetooth_status_before=0;
				}
			}
			else
			{
				if(bluetooth1==0&&bluetooth2==1&&battery_level>=low_level&&(bluetooth_shedule!=1||in_time!=true))
				{
					if(bluetooth_status_before==1)
					{
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						mBluetoothAdapter.enable();
						bluetooth_status_before=0;
					}
				}
				else
				{
					if(bluetooth1==0&&bluetooth2==0&&(bluetooth_shedule!=1||in_time!=true))
					{
						if(bluetooth_status_before==1)
						{
							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							mBluetoothAdapter.enable();
							bluetooth_status_before=0;
						}	
					}
				}
			}
			// Airplane mode is written through Settings.System, and this whole block runs only
			// below API 17.
			if(Build.VERSION.SDK_INT<17)
			{
				// Airplane mode is only switched on while unplugged, and air_status_before==0
				// keeps the level rules from repeating the switch.
				if(battery_charging<=0)
				{
					if((air1==1&&battery_level<middle_level&&air_status_before==0)||(air_shedule==1&&in_time))
					{
						boolean isEnabled = Settings.System.getInt(getContentResolver(),
								Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
						if(isEnabled==false)
						{
							// isEnabled is false in this branch, so 1 is written, and the
							// broadcast carries state=true so listeners pick up the change.
							Settings.System.putInt(getContentResolver(),
							      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
							  // Post an intent to reload
							  Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
							  air_intent.putExtra("state", !isEnabled);
							  sendBroadcast(air_intent);
							  air_status_before=1;
						}
					}
					else
					{
						if(air2==1&&battery_level<low_level&&air_status_before==0)
						{
							boolean isEnabled = Settings.System.getInt(getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
							if(isEnabled==false)
							{
								Settings.System.putInt(getContentResolver(),
								      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
								  // Post an intent to reload
								  Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
								  air_intent.putExtra("state", !isEnabled);
								  sendBroadcast(air_intent);
								  air_status_before=1;
							}
						}
					}
				}
				if((air1==1&&battery_level>=middle_level)&&(air_shedule!=1||in_time!=true))
				{
					if(air_status_before==1)
					{
						boolean isEnabled = Settings.System.getInt(getContentResolver(),
								Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
						if(isEnabled)
						{
							Settings.System.putInt(getContentResolver(),
								      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
							  // Post an intent to reload
							  Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
							  air_intent.putExtra("state", !isEnabled);
							  sendBroadcast(air_intent);
						}
						// The flag is cleared even when airplane mode was already off, for example
						// after the user turned it off by hand.
						air_status_before=0;
					}
				}
				else
				{
					if(air1==0&&air2==1&&battery_level>=low_level&&(air_shedule!=1||in_time!=true))
					{
						if(air_status_before==1)
						{
							boolean isEnabled = Settings.System.getInt(getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
							if(isEnabled)
							{
								Settings.System.putInt(getContentResolver(),
								      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
								  // Post an intent to reload
								  Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
								  air_intent.putExtra("state", !isEnabled);
								  sendBroadcast(air_intent);
							}
							air_status_before=0;
						}
					}
					else
					{
						if(air1==0&&air2==0&&(air_shedule!=1||in_time!=true))
						{
							if(air_status_before==1)
							{
								boolean isEnabled = Settings.System.getInt(getContentResolver(),
										Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
								if(isEnabled)
								{
									Settings.System.putInt(getContentResolver(),
									      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
									  // Post an intent to reload
									  Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
									  air_intent.putExtra("state", !isEnabled);
									  sendBroadcast(air_intent);
								}
								air_status_before=0;
							}
						}
					}
				}
			}
			// The first run is aligned to the next whole second and then repeats every 2000 ms;
			// the static timer keeps a second one from starting.
			if(timer==null&&cpu_usage_stat==1) 
			{   timer= new Timer();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, 1);
				cal.set(Calendar.MILLISECOND, 0);
				curr_time=System.currentTimeMillis();
				timer.scheduleAtFixedRate(new MyTime(), cal.getTime(), 2000);
			}
			// Turning "setting2" off stops and drops the shared timer, so a later start can create
			// a new one.
			if(timer!=null&&cpu_usage_stat==0)
			{
				timer.cancel();
				timer=null;
			}
			// Sends the current statistics on every start, even without a new battery reading; the
			// extras match the ones sent by updateInfo.
			Intent myintent =new Intent(BROADCAST_ACTION);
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
			myintent.putParcelableArrayListExtra("Data", Data);
			myintent.putParcelableArrayListExtra("Temps", Temps);
			myintent.putParcelableArrayListExtra("Volts", Volts);
			myintent.putParcelableArrayListExtra("Cpu", CpuUsage);
			this.sendBroadcast(myintent);
			// Widget redraws are held back for the first 10 seconds after onCreate.
			if(System.currentTimeMillis()-restart_time>10000)
			{
				if (screenOn==true) {battery_update();}
			}
			// The shell sample is tried at most once a minute, only from 20 seconds after
			// creation, and never while a previous sample is still running.
			if(System.currentTimeMillis()-restart_time>20000&&System.currentTimeMillis()-tasker_time>60000&&run_shell==true){tasker_time=System.currentTimeMillis();tasker();}
	}

	/**
	 * Sets up shared state in order: number format, stored history, the /proc/stat handle, then
	 * the receivers, because the battery receiver can fire at once and use all of them.
	 */
	@Override
	public void onCreate() {
	    super.onCreate();
	    context=this;
	    appWidgetManager = AppWidgetManager.getInstance(context);
	    // ft always prints a '.' separator with exactly two decimals and no grouping, so 3.5
	    // becomes "3.50" in every locale.
	    fs.setDecimalSeparator('.');
		ft.setDecimalFormatSymbols(fs);
		ft.setGroupingUsed(false);
		ft.setMaximumFractionDigits(2);
		ft.setMinimumFractionDigits(2);
		// Start time for the 5, 7, 10 and 20 second delays used by onStart and battery_update.
		restart_time=System.currentTimeMillis();
		prefs = this.getSharedPreferences(
			      "privovo.battery.com", Context.MODE_PRIVATE);
		// The database is opened only for loading and closed again; the later write paths reopen
		// it.
		datasource = new BatteryInfoDataSource(this);
		datasource.open();
		ArrayList<BatteryInfo> info=datasource.getAllInfoItems();
		for(int i=0; i<info.size(); i++)
		{
			Data.add(info.get(i));
		}
		ArrayList<BatteryTemp> temp=datasource.getAllTempItems();
		for(int i=0; i<temp.size(); i++)
		{
			Temps.add(temp.get(i));
		}
		ArrayList<BatteryVolt> volt=datasource.getAllVoltItems();
		for(int i=0; i<volt.size(); i++)
		{
			Volts.add(volt.get(i));
		}
		ArrayList<BatteryUsage> use=datasource.getAllUsageItems();
		for(int i=0; i<use.size(); i++)
		{
			Usage.add(use.get(i));
		}
		datasource.close();
		// Usage times are comma-joined timestamps with the newest last; for example
		// "1000,2000,3500" contributes 3500, and the largest such value over all processes becomes
		// cpu_stat_time.
		long last_time=0;
		for(int n=0; n<Usage.size(); n++)
		{
			String[] times=convertStringToArray(Usage.get(n).getTime());
			if(times.length>0&&(Long.parseLong(times[times.length-1])>last_time))last_time=Long.parseLong(times[times.length-1]);
		}
		cpu_stat_time=last_time;
		// The file stays open for the service's lifetime; if it cannot be opened, statFile stays
		// null and both CPU samplers do nothing.
		try {
			statFile = new RandomAccessFile("/proc/stat", "r");
		} catch (FileNotFoundException e) {
			statFile = null;
			Toast.makeText(this, "Error CPU", Toast.LENGTH_SHORT).show();
			Log.e("CPU Usage", "oh, cannot open /proc/stat: " + e);
		}	
	    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
	    // at once.
	    batteryReceiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          int rawlevel = intent.getIntExtra("level", -1);
	    	          int scale = intent.getIntExtra("scale", -1);
	    	          int battery_lev = 0;
	                  // The level is scaled to a percentage only when both extras are valid; for
	                  // example raw 45 with scale 50 gives 90.
	                  if(rawlevel >= 0 && scale > 0) {
	                	  battery_lev = (rawlevel * 100) / scale;
	                  }
	                  int battery_tem= intent.getIntExtra("temperature", -1);
	                  int battery_volt= intent.getIntExtra("voltage", -1);
	                  int battery_charg= intent.getIntExtra("plugged", -1);
	                  // The first broadcast always runs updateInfo, even if the values equal the
	                  // defaults, so history and statistics are filled right away.
	                  if(running==true)
	                  {
	                	  battery_level=battery_lev;
	                	  updateInfo(intent); 
	                	  running=false;
	                  }
	                  // The widget is redrawn on every battery broadcast while the screen is on,
	                  // changed or not.
	                  if(screenOn==true)battery_update();
	                  // Compared against the fields updateInfo just wrote, so the first broadcast
	                  // does not run a second time; later ones are stored only when level,
	                  // temperature, voltage or plug state changed.
	                  if(battery_lev!=battery_level||battery_tem!=battery_temperature||battery_volt!=battery_voltage||battery_charg!=battery_charging)
	                  {
	                	  if(cpu_usage_stat==1)cpu_stat_update();
	                	  updateInfo(intent);
	                  } 
	    	};
	       };
	       IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	       registerReceiver(batteryReceiver, batteryFilter);
	   // Starts a screen-on interval and clears the CPU history, so each screen session begins a
	   // new series.
	   screenonReceiver = new BroadcastReceiver() {
		    	          	public void onReceive(Context context, Intent intent) {
		    	          	screenOn=true;
		    	          	// The interval is only started when the clock is not earlier than the
		    	          	// last unplug time.
		    	          	if(System.currentTimeMillis()>=unpluged_time)screen_on_time=System.currentTimeMillis();
		    	          	if(CpuUsage.size()>0)CpuUsage.clear();
		    	          };
		    	       };
		    	       IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		    	       this.registerReceiver(screenonReceiver, screenOnFilter);
	   // Adds the finished interval to screen_time; updateInfo resets the total when the device is
	   // unplugged.
	   screenoffReceiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          	screenOn=false;
	    	          	if(screen_on_time>0&&System.currentTimeMillis()>screen_on_time)
	    	          	{
	    	          	screen_off_time=System.currentTimeMillis();
	    	          	screen_time=screen_time+(screen_off_time-screen_on_time);
	    	          	}
	    	          	if(CpuUsage.size()>0)CpuUsage.clear();
	    	          };
	    	       };
	    	       IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    	       this.registerReceiver(screenoffReceiver, screenOffFilter);
	   // Only stores the new size; the next battery_update picks it up.
	   resizeReceiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          	new_width=intent.getIntExtra("width_size", 0);
	    	          	new_hight=intent.getIntExtra("hight_size", 0);
	    	          };
	    	       };
	    	       IntentFilter resizeFilter = new IntentFilter(RESIZE_ACTION);
	    	       this.registerReceiver(resizeReceiver, resizeFilter);
	   // Flips Wi-Fi and sets the status string straight away instead of waiting for the radio, so
	   // the widget shows the new state at once.
	   toggle_wifi_Receiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          	toggle_clicked=intent.getStringExtra("toggle_type");
	    	          	final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    	          	if(wifiManager.isWifiEnabled())
	    	          	{
	    	          		wifi_status="off";
	    	          		wifiManager.setWifiEnabled(false);
	    	          	}
	    	          	else
	    	          	{
	    	          		wifi_status="on";
	    	          		wifiManager.setWifiEnabled(true);
	    	          	}
	    	          	AppWidgetManager rappWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    	          	int toggles_stat_id=0;
	    	          	// The drawable name joins the four states, for example
	    	          	// "onoffoffon_toggle_small"; a missing drawable gives id 0 and leaves the
	    	          	// image unchanged.
	    	          	toggles_status=wifi_status+bluetooth_status+air_status+sync_status+"_toggle_small";
	    	          	if(toggles_status!=null)toggles_stat_id=getResources().getIdentifier(toggles_status, "drawable", getPackageName());
	    	          	if(toggles_stat_id!=0)rviews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
	    	          	togg_status=toggles_status;
	    	          	// Updates the RemoteViews built by the last battery_update, partially on
	    	          	// API 11 and later so click handlers set earlier are kept.
	    	          	if(SDK_INT<11)rappWidgetManager.updateAppWidget(appWidgetId, rviews);
	    	          	else rappWidgetManager.partiallyUpdateAppWidget(appWidgetId, rviews);
	    	          };
	    	       };
	    	       IntentFilter togglewifiFilter = new IntentFilter(TOGGLE_WIFI_ACTION);
	    	       this.registerReceiver(toggle_wifi_Receiver, togglewifiFilter);
	   // Flips Bluetooth and refreshes the toggle image the same way as the Wi-Fi receiver.
	   toggle_bluetooth_Receiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          	toggle_clicked=intent.getStringExtra("toggle_type");
	    	          	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    	          	// Without an adapter the status is shown as off and nothing is switched.
	    	          	if(mBluetoothAdapter==null)bluetooth_status="off";
	    	          	else if(mBluetoothAdapter.isEnabled())
	    	          	{
	    	          		bluetooth_status="off";
	    	          		mBluetoothAdapter.disable();
	    	          	}
	    	          	else
	    	          	{
	    	          		bluetooth_status="on";
	    	          		mBluetoothAdapter.enable();
	    	          	}
	    	          	AppWidgetManager rappWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    	          	int toggles_stat_id=0;
	    	          	toggles_status=wifi_status+bluetooth_status+air_status+sync_status+"_toggle_small";
	    	          	if(toggles_status!=null)toggles_stat_id=getResources().getIdentifier(toggles_status, "drawable", getPackageName());
	    	          	if(toggles_stat_id!=0)rviews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
	    	          	togg_status=toggles_status;
	    	          	if(SDK_INT<11)rappWidgetManager.updateAppWidget(appWidgetId, rviews);
	    	          	else rappWidgetManager.partiallyUpdateAppWidget(appWidgetId, rviews);
	    	          };
	    	       };
	    	       IntentFilter togglebluetoothFilter = new IntentFilter(TOGGLE_BLUETOOTH_ACTION);
	    	       this.registerReceiver(toggle_bluetooth_Receiver, togglebluetoothFilter);
	   // Flips airplane mode through Settings.System below API 17; from API 17 on it only reports
	   // "off".
	   toggle_air_Receiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          	toggle_clicked=intent.getStringExtra("toggle_type");
	    	          	if(Build.VERSION.SDK_INT<17)
	    	          	{
	    	          		boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
	    	          				Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
	    	          		if(isEnabled==false)
	    	          		{
	    	          			air_status="on";
	    	          			Settings.System.putInt(context.getContentResolver(),
	    	          			      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
	    	          			Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	    	          			air_intent.putExtra("state", !isEnabled);
	    	          			context.sendBroadcast(air_intent);
	    	          		}
	    	          		else
	    	          		{
	    	          			air_status="off";
	    	          			Settings.System.putInt(context.getContentResolver(),
	    	          			      Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
	    	          			Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	    	          			air_intent.putExtra("state", !isEnabled);
	    	          			context.sendBroadcast(air_intent);
	    	          		}
	    	          	}
	    	          	else air_status="off";
	    	          	AppWidgetManager rappWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    	          	int toggles_stat_id=0;
	    	          	toggles_status=wifi_status+bluetooth_status+air_status+sync_status+"_toggle_small";
	    	          	if(toggles_status!=null)toggles_stat_id=getResources().getIdentifier(toggles_status, "drawable", getPackageName());
	    	          	if(toggles_stat_id!=0)rviews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
	    	          	togg_status=toggles_status;
	    	          	if(SDK_INT<11)rappWidgetManager.updateAppWidget(appWidgetId, rviews);
	    	          	else rappWidgetManager.partiallyUpdateAppWidget(appWidgetId, rviews);
	    	          };
	    	       };
	    	       IntentFilter toggleairFilter = new IntentFilter(TOGGLE_AIR_ACTION);
	    	       this.registerReceiver(toggle_air_Receiver, toggleairFilter);
	   // Flips the global auto-sync switch and refreshes the toggle image.
	   toggle_sync_Receiver = new BroadcastReceiver() {
	    	          public void onReceive(Context context, Intent intent) {
	    	          	toggle_clicked=intent.getStringExtra("toggle_type");
	    	          	if(ContentResolver.getMasterSyncAutomatically())
	    	          	{
	    	          		sync_status="off";
	    	          		ContentResolver.setMasterSyncAutomatically(false);
	    	          	}
	    	          	else
	    	          	{
	    	          		sync_status="on";
	    	          		ContentResolver.setMasterSyncAutomatically(true);
	    	          	}
	    	          	AppWidgetManager rappWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    	          	int toggles_stat_id=0;
	    	          	toggles_status=wifi_status+bluetooth_status+air_status+sync_status+"_toggle_small";
	    	          	if(toggles_status!=null)toggles_stat_id=getResources().getIdentifier(toggles_status, "drawable", getPackageName());
	    	          	if(toggles_stat_id!=0)rviews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
	    	          	togg_status=toggles_status;
	    	          	if(SDK_INT<11)rappWidgetManager.updateAppWidget(appWidgetId, rviews);
	    	          	else rappWidgetManager.partiallyUpdateAppWidget(appWidgetId, rviews);
	    	          };
	    	       };
	    	       IntentFilter togglesyncFilter = new IntentFilter(TOGGLE_SYNC_ACTION);
	    	       this.registerReceiver(toggle_sync_Receiver, togglesyncFilter);
	    // Whenever the stored premium flag is false, every service creation opens the billing
	    // activity in a new task.
	    if(prefs.getBoolean("premium", false)==false)
	    {
	    	Intent dialogIntent = new Intent(getBaseContext(), Battery_Billing.class);
	    	dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	getApplication().startActivity(dialogIntent);
	    }
    		}

	/**
	 * Posts a short level-only notification under the shared id when "setting1" is 1, and
	 * otherwise clears all notifications.
	 */
	private void notification_update()
	{
		if(show_status_bar==1)
		{
		notification.setLatestEventInfo(context, "Battery Level", Integer.toString(battery_level) + "%", pendingIntent);
        mNotificationManager.notify(10001, notification);
        }
		else
		{
		mNotificationManager.cancelAll();
		}
	}
	
	/**
	 * Copies one battery broadcast into the fields, stores a sample, and broadcasts the updated
	 * statistics.
	 */
	private void updateInfo(Intent intent)
	{
		int rawlevel = intent.getIntExtra("level", -1);
	    int scale = intent.getIntExtra("scale", -1);
	    // An invalid level or scale leaves the previous level in place, while the other fields
	    // take -1 when their extra is missing.
	    if(rawlevel >= 0 && scale > 0) battery_level = (rawlevel * 100) / scale;
	    battery_health= intent.getIntExtra("health", -1);
	    battery_temperature= intent.getIntExtra("temperature", -1);
	    battery_voltage= intent.getIntExtra("voltage", -1);
	    battery_tehnology = intent.getStringExtra("technology");
	    battery_charging = intent.getIntExtra("plugged", -1);
	    // Counters reset only on a switch to unplugged, so screen, Wi-Fi and Bluetooth times
	    // measure use since the last unplug.
	    if(previus_status!=battery_charging)
	    {  
	    	if(battery_charging<=0)
    		{
    			unpluged_time=System.currentTimeMillis();
    			screen_time=0;
    			wifi_time=0;
    			wifi_current_time=0;
    			bluetooth_time=0;
    			bluetooth_current_time=0;
    			if(screenOn==true)screen_on_time=System.currentTimeMillis();
    		}
    		previus_status=battery_charging;
	    }
	    // Samples and rates must be updated before the broadcast so it carries the new values.
	    update_data();
	    Intent myintent =new Intent(BROADCAST_ACTION);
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
		myintent.putParcelableArrayListExtra("Data", Data);
		myintent.putParcelableArrayListExtra("Temps", Temps);
		myintent.putParcelableArrayListExtra("Volts", Volts);
		myintent.putParcelableArrayListExtra("Cpu", CpuUsage);
		this.sendBroadcast(myintent);
	}

	/**
	 * Adds one sample to the 50-entry CpuUsage history; the battery receiver calls it on a change
	 * while "setting2" is 1.
	 */
	public void cpu_stat_update()
	{
		cpu_usage();
	}

	/**
	 * Appends a Data sample when the level changed, derives discharge and charge rates from the
	 * latest plug change, feeds the countdowns, then records temperature and voltage changes.
	 * Samples are written to the database and to the lists together, so both hold the same
	 * entries.
	 */
	public void update_data()
	{   
		// While charging, the recent discharge rate is zeroed so the unplugged countdown does not
		// use a stale value.
		if(battery_charging>0)average_uncharge_speed_near_last=0;
		datasource.open();
		// The plug flag is stored with each sample (1 for charging), and the rate calculations
		// below depend on it.
		if(Data.size()==0)
		{
			if(battery_charging>0)Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(), 1)));
			else Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(), 0)));
			datasource.close();
		}
		else if(battery_level!=Data.get(Data.size()-1).getBatteryLevel())
		{
			if(battery_charging>0)
			{
				// At 200 entries the oldest sample is deleted from the database and the list
				// before the new one is added, so the cap holds in both.
				if(Data.size()<200)
				{
					Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(), 1)));
					datasource.close();
				}
				else
				{
					datasource.deleteInfoItem(Data.get(0));
					Data.remove(0);
					Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(), 1)));
					datasource.close();
				}
			}
			else
			{
				if(Data.size()<200)
				{
					Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(), 0)));
					datasource.close();
				}
				else
				{
					datasource.deleteInfoItem(Data.get(0));
					Data.remove(0);
					Data.add(datasource.createInfoItem(new BatteryInfo(battery_level, battery_temperature, battery_voltage, System.currentTimeMillis(), 0)));
					datasource.close();
				}
			}
		}
		// Rates are derived only when more than 3 samples exist.
		if(Data.size()>3)
		{
			int number=0;
			boolean good=false;
			// Scanning from the end with the good flag picks the newest charging sample; number
			// stays 0 when there is none.
			for(int i=Data.size()-1; i>=0; i--)
			{
				if(Data.get(i).getCharging()==1&&good==false)
				{
					number=i;
					good=true;
				}
			}
			// Discharge rate since that sample. Example: level 100 at the last charging sample, 90
			// one hour (3,600,000 ms) later gives 360,000 ms per percent, so 1/360000 percent per
			// ms.
			if(number<Data.size()-1)
			{
				float dTime=Data.get(Data.size()-1).getTime()-Data.get(number).getTime();
				time_from_last_charge=Data.get(Data.size()-1).getTime()-Data.get(number).getTime();
				delta_level_from_last_charge=Data.get(Data.size()-1).getBatteryLevel()-Data.get(number).getBatteryLevel();
				float dLevel=Data.get(number).getBatteryLevel()-Data.get(Data.size()-1).getBatteryLevel();
				if(dLevel>0)uncharge_speed_from_last_charge=1/(dTime/dLevel);
			}
			// The recent rate uses the newest sample and the one two places before it, and needs
			// more than 3 samples since the last charging one.
			if((Data.size()-1)-number>3)
			{
				average_uncharge_speed_near_last=0;
				float dTime=Data.get(Data.size()-1).getTime()-Data.get(Data.size()-3).getTime();
				time_near_uncharge=Data.get(Data.size()-1).getTime()-Data.get(Data.size()-3).getTime();
				delta_level_near_uncharge=Data.get(Data.size()-1).getBatteryLevel()-Data.get(Data.size()-3).getBatteryLevel();
				float dLevel=Data.get(Data.size()-3).getBatteryLevel()-Data.get(Data.size()-1).getBatteryLevel();
				if(dLevel>0)average_uncharge_speed_near_last=1/(dTime/dLevel);
			}
			// The recent rate wins over the since-charge rate. With 90 percent left at 1/360000
			// percent per ms, the estimate is 32,400,000 ms, integer-divided to 32400 seconds,
			// which countdown splits into 9 hours.
			if(average_uncharge_speed_near_last>0&&battery_charging<=0)
			{
				float bat_lev;
				bat_lev=battery_level;
				countdown(Math.round(bat_lev/average_uncharge_speed_near_last)/1000);
				countdown_short(Math.round(bat_lev/average_uncharge_speed_near_last)/1000);
			}
			else
			{
				if(uncharge_speed_from_last_charge>0&&battery_charging<=0)
				{
					float bat_lev;
					bat_lev=battery_level;
					countdown(Math.round(bat_lev/uncharge_speed_from_last_charge)/1000);
					countdown_short(Math.round(bat_lev/uncharge_speed_from_last_charge)/1000);
				}
			}
			
			// Same search for the newest unplugged sample, for the charge rate since charging
			// began.
			number=0;
			good=false;
			for(int i=Data.size()-1; i>=0; i--)
			{
				if(Data.get(i).getCharging()==0&&good==false)
				{
					number=i;
					good=true;
				}
			}
			if(number<Data.size()-1)
			{
				float dTime=Data.get(Data.size()-1).getTime()-Data.get(number).getTime();
				float dLevel=Data.get(Data.size()-1).getBatteryLevel()-Data.get(number).getBatteryLevel();
				if(dLevel>0)charge_speed_from_begin_charge=1/(dTime/dLevel);
			}
			// Recent charge rate, again from the newest sample and the one two places before it.
			if((Data.size()-1)-number>3)
			{
				float dTime=Data.get(Data.size()-1).getTime()-Data.get(Data.size()-3).getTime();
				float dLevel=Data.get(Data.size()-1).getBatteryLevel()-Data.get(Data.size()-3).getBatteryLevel();
				if(dLevel>0)average_charge_speed_near_last=1/(dTime/dLevel);
			}
			// The charge countdown covers the percent still missing; for example level 60 at
			// 1/60000 percent per ms gives 2,400,000 ms, or 2400 seconds (40 minutes).
			if(average_charge_speed_near_last>0&&battery_charging>0)
			{
				float bat_lev;
				bat_lev=battery_level;
				countdown(Math.round((100-bat_lev)/average_charge_speed_near_last)/1000);
				countdown_short(Math.round((100-bat_lev)/average_charge_speed_near_last)/1000);
			}
		}
		// Temperature and voltage samples are added only when the reading differs from the last
		// stored one.
		datasource.open();
		if(Temps.size()==0)
		{
			Temps.add(datasource.createTempItem(new BatteryTemp(battery_temperature, System.currentTimeMillis())));	
		}
		else if(battery_temperature!=Temps.get(Temps.size()-1).getBatteryTemperature())
		{
			// At 150 entries the oldest temperature is removed from the database and the list
			// first.
			if(Temps.size()<150)
			{
				Temps.add(datasource.createTempItem(new BatteryTemp(battery_temperature, System.currentTimeMillis())));	
			}
			else
			{
				datasource.deleteTempItem(Temps.get(0));
				Temps.remove(0);
				Temps.add(datasource.createTempItem(new BatteryTemp(battery_temperature, System.currentTimeMillis())));	
			}
		}
		// Voltage history follows the same change-only, 150-entry rule as temperature.
		if(Volts.size()==0)
		{
			Volts.add(datasource.createVoltItem(new BatteryVolt(battery_voltage, System.currentTimeMillis())));	
		}
		else if(battery_voltage!=Volts.get(Volts.size()-1).getBatteryVoltage())
		{
			if(Volts.size()<150)
			{
				Volts.add(datasource.createVoltItem(new BatteryVolt(battery_voltage, System.currentTimeMillis())));	
			}
			else
			{
				datasource.deleteVoltItem(Volts.get(0));
				Volts.remove(0);
				Volts.add(datasource.createVoltItem(new BatteryVolt(battery_voltage, System.currentTimeMillis())));	
			}
		}
		datasource.close();
	}

	/**
	 * Builds a new RemoteViews for the widget each call and sends either a full or a partial
	 * update. The *_status markers skip images that were already sent, so a partial update carries
	 * only changed views.
	 */
	private void battery_update()
	{   
		// A non-zero resize value overrides the start extras for this and all later refreshes.
		if(new_width!=0)width=new_width;
		if(new_hight!=0)hight=new_hight;
		// Only exact pixel pairs select a layout; for example width 294 with hight 146 picks the
		// 2x4 layout. Any pair not listed, including zeros after a restart without extras, keeps
		// the 2x2 default.
		int layoutId=R.layout.battery_disc_layout_2x2;
    	if(width==294&&hight==220)layoutId=R.layout.battery_disc_layout;
    	if(width==294&&hight==294)layoutId=R.layout.battery_disc_layout;
    	if(width==294&&hight==146)layoutId=R.layout.battery_disc_layout_2x4;
    	if(width==220&&hight==294)layoutId=R.layout.battery_disc_layout_3x3;
    	if(width==220&&hight==220)layoutId=R.layout.battery_disc_layout_3x3;
    	if(width==220&&hight==146)layoutId=R.layout.battery_disc_layout_2x3;
    	if(width==146&&hight==220)layoutId=R.layout.battery_disc_layout_3x2;
    	if(width==146&&hight==294)layoutId=R.layout.battery_disc_layout_2x2;
    	if(width==146&&hight==146)layoutId=R.layout.battery_disc_layout_2x2; 
    	rviews = new RemoteViews(getApplicationContext().getPackageName(), layoutId); 
    	AppWidgetManager rappWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
    	boolean isKeyguard=false;
    	// On API 17 and later the host category is read; for a keyguard widget the scale markers
    	// are not stored, so those images are sent again on every refresh.
    	if(SDK_INT>=17)
    	{
    		Bundle myOptions = rappWidgetManager.getAppWidgetOptions(appWidgetId);
    		int category = myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
    		if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD)isKeyguard=true;
    		else isKeyguard=false;
    	}
    	// a new layout takes a full update with the click handlers; later ones (API 11+) change only the views set here
    	boolean full=current_layout!=layoutId||SDK_INT<11;
    	// A full update also attaches the click intents and resets every marker, so the new layout
    	// receives all images.
    	if(full)
    	{   
    		Intent configIntent = new Intent(getApplicationContext(), Battery_Info_Activity.class);
    		PendingIntent configPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, configIntent, 0);
			rviews.setOnClickPendingIntent(R.id.back, configPendingIntent);
		    // These pending intents are also used as the notification's action buttons in onStart.
		    wifi_pendingIntent=getPendingSelfIntent(context, "wifi", "toggle_wifi");
			bluetooth_pendingIntent=getPendingSelfIntent(context, "bluetooth", "toggle_bluetooth");
			air_pendingIntent=getPendingSelfIntent(context, "air", "toggle_air");
			sync_pendingIntent=getPendingSelfIntent(context, "sync", "toggle_sync");
			rviews.setOnClickPendingIntent(R.id.button_wifi, wifi_pendingIntent);
			rviews.setOnClickPendingIntent(R.id.button_bluetooth, bluetooth_pendingIntent);
			rviews.setOnClickPendingIntent(R.id.button_air, air_pendingIntent);
			rviews.setOnClickPendingIntent(R.id.button_sync, sync_pendingIntent);
			current_layout=layoutId; 
			shadow_status=1000;
			scale1_status=1000;
			scale2_status=1000;
			togg_status=" ";
    	}
		if (rviews == null) {
	        current_layout = 0;
	    }
	    // Styles 1 to 3 pick a background; any other value leaves the layout's own image.
	    if (style==1) {rviews.setImageViewResource(R.id.back, R.drawable.widget_black_small);}
	    if (style==2) {rviews.setImageViewResource(R.id.back, R.drawable.widget_metall_small);}
	    if (style==3) {rviews.setImageViewResource(R.id.back, R.drawable.main_0_small);}
		// Alpha values from preferences run from 0 (transparent) to 255 (opaque).
		rviews.setInt(R.id.back, "setAlpha" , back_transp);
		rviews.setInt(R.id.toggles_fon, "setAlpha" , toggle_fon_transp);
		rviews.setInt(R.id.scale1_image, "setAlpha" , scale_tr);
		rviews.setInt(R.id.scale2_image, "setAlpha" , scale_tr);
		rviews.setInt(R.id.shadow_image, "setAlpha" , shadow_trans);
		// The custom colour keeps its RGB and takes text_trans as alpha; for example 0xFF00FF00
		// with text_trans 128 becomes 0x8000FF00.
		if (text_color!=0)
		{
			int col_custom = Color.argb(text_trans, Color.red(text_color), Color.green(text_color), Color.blue(text_color));
			rviews.setInt(R.id.battery_level, "setTextColor", col_custom);
			rviews.setInt(R.id.time_text, "setTextColor", col_custom);
			rviews.setInt(R.id.temperature, "setTextColor", col_custom);
		}
		else{
			int col = Color.argb(text_trans, 202, 207, 255);
			rviews.setInt(R.id.battery_level, "setTextColor", col);
			rviews.setInt(R.id.time_text, "setTextColor", col);
			rviews.setInt(R.id.temperature, "setTextColor", col);
		}
		// A stored colour of 0 means no tint, so the filter is set to 0.
		if(scale_color!=0)
		{
		rviews.setInt(R.id.scale1_image, "setColorFilter", scale_color);
		rviews.setInt(R.id.scale2_image, "setColorFilter", scale_color);
		}
		else
		{
			rviews.setInt(R.id.scale1_image, "setColorFilter", 0);
			rviews.setInt(R.id.scale2_image, "setColorFilter", 0);	
		}
		if(toggles_color!=0)rviews.setInt(R.id.toggles_fon, "setColorFilter", toggles_color);
		else rviews.setInt(R.id.toggles_fon, "setColorFilter", 0);
		// The shadow is left alone for the first 7 seconds after creation and is then chosen by
		// the tens digit; for example level 57 gives 5 and the 50 shadow, and 100 gives 10.
		if(System.currentTimeMillis()-restart_time>7000)
		{
			if(show_shadow==1)
			{   
			    if ((battery_level / 10) == 1&&shadow_status!=1){ rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_10_shadow_small); shadow_status=1; }
				else if ((battery_level / 10) == 2&&shadow_status!=2) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_20_shadow_small); shadow_status=2;}
				else if ((battery_level / 10) == 3&&shadow_status!=3) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_30_shadow_small); shadow_status=3;}
				else if ((battery_level / 10) == 4&&shadow_status!=4) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_40_shadow_small); shadow_status=4;}
				else if ((battery_level / 10) == 5&&shadow_status!=5) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_50_shadow_small); shadow_status=5;}
				else if ((battery_level / 10) == 6&&shadow_status!=6) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_60_shadow_small); shadow_status=6;}
				else if ((battery_level / 10) == 7&&shadow_status!=7) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_70_shadow_small); shadow_status=7;}
				else if ((battery_level / 10) == 8&&shadow_status!=8) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_80_shadow_small); shadow_status=8;}
				else if ((battery_level / 10) == 9&&shadow_status!=9) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_90_shadow_small); shadow_status=9;}
				else if ((battery_level / 10) == 10&&shadow_status!=10) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.main_100_shadow_small); shadow_status=10;}
				else if ((battery_level / 10) == 0&&shadow_status!=0) { rviews.setImageViewResource(R.id.shadow_image, R.drawable.button_bg); shadow_status=0;}
			}
			else 
			{ 
			    // Marker 11 records that the blank shadow was sent, so it is not resent while
			    // shadows stay off.
			    if(shadow_status!=11)
			    { 
			    rviews.setImageViewResource(R.id.shadow_image, R.drawable.button_bg); shadow_status=11;
			    }  
			}
		}
		// The main text follows main_info; "Time" shows the short label from countdown_short.
		if(main_info.equalsIgnoreCase("Lev"))rviews.setTextViewText(R.id.battery_level, Integer.toString(battery_level));
		if(main_info.equalsIgnoreCase("Temp"))rviews.setTextViewText(R.id.battery_level, Integer.toString(battery_temperature/10) + "\u00b0"); 
		// Integer division first drops the last two digits: 4187 mV gives 41, shown as "4.1V".
		if(main_info.equalsIgnoreCase("Volt"))rviews.setTextViewText(R.id.battery_level, Float.toString((float)(battery_voltage/100)/10) + "V");
		if(main_info.equalsIgnoreCase("Time"))rviews.setTextViewText(R.id.battery_level, time_short);
		if(show_time==1) 
		{   
			rviews.setViewVisibility(R.id.time_text, android.view.View.VISIBLE);
			// The lower line shows the countdown; level 100 always shows "CHARGED", and zero days
			// and hours with zero minutes leaves it blank.
			if(down_info.equalsIgnoreCase("Time"))
			{
			if(battery_level==100){rviews.setTextViewText(R.id.time_text, "CHARGED");}
			    else
			    {
				// Built from the countdown parts, so 2 hours 5 minutes reads "2h5m" and 1 day 2
				// hours 3 minutes reads "1d2h3m".
				if(days==0)
				{ 
					if(hours==0)
					{
						if(minutes!=0){rviews.setTextViewText(R.id.time_text, Long.toString(minutes) + "minutes");}
						else rviews.setTextViewText(R.id.time_text, " ");
					}
					else {rviews.setTextViewText(R.id.time_text, Long.toString(hours) + "h" + Long.toString(minutes) + "m");}
				}
				else {rviews.setTextViewText(R.id.time_text, Long.toString(days) + "d" + Long.toString(hours) + "h" + Long.toString(minutes) + "m");}
			    }
			}
		    // Float division keeps one decimal, so 315 shows as "31.5 °C".
		    if(down_info.equalsIgnoreCase("Temp"))rviews.setTextViewText(R.id.time_text, Float.toString((float)battery_temperature / 10) + " \u00b0C");
		    if(down_info.equalsIgnoreCase("Volt"))rviews.setTextViewText(R.id.time_text, Float.toString((float)battery_voltage / 1000) + " V");
		    if(down_info.equalsIgnoreCase("Lev"))rviews.setTextViewText(R.id.time_text, Integer.toString(battery_level) + "%");
		}
		else rviews.setViewVisibility(R.id.time_text, android.view.View.INVISIBLE);
		if(show_temp==1)
		{  
			rviews.setViewVisibility(R.id.temperature, android.view.View.VISIBLE);
			if(up_info.equalsIgnoreCase("Temp"))rviews.setTextViewText(R.id.temperature, Float.toString((float)battery_temperature / 10) + " \u00b0C");
			if(up_info.equalsIgnoreCase("Volt"))rviews.setTextViewText(R.id.temperature, Float.toString((float)battery_voltage / 1000) + " V");
		}
		else rviews.setViewVisibility(R.id.temperature, android.view.View.INVISIBLE);
		// From 5 seconds after creation the two scale images show the level digits. scale1 uses
		// the ones digit and scale2 the tens digit, so level 57 uses inner_7 and main_50.
		if(System.currentTimeMillis()-restart_time>5000)
		{
			if ((battery_level % 10) == 1&&scale1_status!=1){ rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_1_small); if(isKeyguard==false)scale1_status=1;}
			else if ((battery_level % 10) == 2&&scale1_status!=2) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_2_small); if(isKeyguard==false)scale1_status=2;}
			else if ((battery_level % 10) == 3&&scale1_status!=3) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_3_small);if(isKeyguard==false)scale1_status=3;}
			else if ((battery_level % 10) == 4&&scale1_status!=4) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_4_small); if(isKeyguard==false)scale1_status=4;}
			else if ((battery_level % 10) == 5&&scale1_status!=5) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_5_small); if(isKeyguard==false)scale1_status=5;}
			else if ((battery_level % 10) == 6&&scale1_status!=6) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_6_small); if(isKeyguard==false)scale1_status=6;}
			else if ((battery_level % 10) == 7&&scale1_status!=7) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_7_small); if(isKeyguard==false)scale1_status=7;}
			else if ((battery_level % 10) == 8&&scale1_status!=8) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_8_small); if(isKeyguard==false)scale1_status=8;}
			else if ((battery_level % 10) == 9&&scale1_status!=9) {rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_9_small); if(isKeyguard==false)scale1_status=9;}
			else if ((battery_level % 10) == 0&&scale1_status!=0) {
				// A ones digit of 0 shows the full inner ring for 10 and above, but the empty
				// image for level 0.
				if(battery_level>=10)rviews.setImageViewResource(R.id.scale1_image, R.drawable.inner_10_small);
				else rviews.setImageViewResource(R.id.scale1_image, R.drawable.main_0_small);
				if(isKeyguard==false)scale1_status=0;
			}
			if ((battery_level / 10) == 1&&scale2_status!=1) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_10_small); if(isKeyguard==false)scale2_status=1;}
			else if ((battery_level / 10) == 2&&scale2_status!=2) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_20_small); if(isKeyguard==false)scale2_status=2;}
			else if ((battery_level / 10) == 3&&scale2_status!=3) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_30_small); if(isKeyguard==false)scale2_status=3;}
			else if ((battery_level / 10) == 4&&scale2_status!=4) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_40_small); if(isKeyguard==false)scale2_status=4;}
			else if ((battery_level / 10) == 5&&scale2_status!=5) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_50_small); if(isKeyguard==false)scale2_status=5;}
			else if ((battery_level / 10) == 6&&scale2_status!=6) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_60_small); if(isKeyguard==false)scale2_status=6;}
			else if ((battery_level / 10) == 7&&scale2_status!=7) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_70_small); if(isKeyguard==false)scale2_status=7;}
			else if ((battery_level / 10) == 8&&scale2_status!=8) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_80_small); if(isKeyguard==false)scale2_status=8;}
			else if ((battery_level / 10) == 9&&scale2_status!=9) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_90_small); if(isKeyguard==false)scale2_status=9;}
			else if ((battery_level / 10) == 10&&scale2_status!=10) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_100_small); if(isKeyguard==false)scale2_status=10;}
			else if ((battery_level / 10) == 0&&scale2_status!=0) {rviews.setImageViewResource(R.id.scale2_image, R.drawable.main_0_small); if(isKeyguard==false)scale2_status=0;}
		}
		// Radio state tracking starts 10 seconds after creation. Each radio keeps a running
		// on-interval (current) and a total of finished intervals; the broadcast sends their sum.
		if(System.currentTimeMillis()-restart_time>10000)
		{
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled())
			{
				wifi_status="on";
				if(wifi_on==false)
				{   
					wifi_on_time=System.currentTimeMillis();
					wifi_current_time=0;
					wifi_on=true;
				}
				else wifi_current_time=System.currentTimeMillis()-wifi_on_time;
			}
			else 
			{
				wifi_status="off";
				if(wifi_on==true)
				{
					wifi_off_time=System.currentTimeMillis();
					// When the radio turns off, the finished on-interval is added to the total and
					// the running part is reset.
					wifi_time=wifi_time+(wifi_off_time-wifi_on_time);
					wifi_current_time=0;
					wifi_on=false;
				}
			}
			// A missing adapter counts as Bluetooth off.
			BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
			if(myDevice!=null&&myDevice.isEnabled())
			{
				bluetooth_status="on";
				if(bluetooth_on==false)
				{   
					bluetooth_on_time=System.currentTimeMillis();
					bluetooth_current_time=0;
					bluetooth_on=true;
				}
				else bluetooth_current_time=System.currentTimeMillis()-bluetooth_on_time;
			}
			else 
			{
				bluetooth_status="off";
				if(bluetooth_on==true)
				{
					bluetooth_off_time=System.currentTimeMillis();
					bluetooth_time=bluetooth_time+(bluetooth_off_time-bluetooth_on_time);
					bluetooth_current_time=0;
					bluetooth_on=false;
				}
			}
			// Airplane state is read only below API 17; above that it is always shown as off.
			if(Build.VERSION.SDK_INT<17)
			{
				boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0)  == 1;
				if(isEnabled==false)air_status="off";
				else air_status="on";
			}
			else air_status="off";
			if(ContentResolver.getMasterSyncAutomatically()) sync_status="on";
			else sync_status="off";
			// The combined drawable name is only resent when it differs from the last one sent.
			toggles_status=wifi_status+bluetooth_status+air_status+sync_status+"_toggle_small";
			int toggles_stat_id=0;
			if(toggles_status!=null)toggles_stat_id=getResources().getIdentifier(toggles_status, "drawable", getPackageName());
			if(toggles_status.equalsIgnoreCase(togg_status)==false)
			{
				if(toggles_stat_id!=0)rviews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				togg_status=toggles_status;
			}
		}
		// A partial update merges into the views already on the widget, which keeps the click
		// intents from the last full update.
		if(full)rappWidgetManager.updateAppWidget(appWidgetId, rviews);
		else rappWidgetManager.partiallyUpdateAppWidget(appWidgetId, rviews);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Wraps a broadcast whose action matches one of this service's toggle filters, for example
	 * "toggle_wifi". Request code and flags are 0, so the actions alone keep the four pending
	 * intents apart.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String type, String action) {
		   
		   Intent intent = new Intent(action);
		   intent.putExtra("toggle_type", type);
		   return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	private Point calculatePointOnArc(int circleCeX, int circleCeY, int circleRadius, float endAngle){
		 
		// endAngle is given in degrees, measured from the positive x axis
		   
	    Point point = new Point();
	    double Xposition = 0;
	    double Yposition = 0;

	    // With centre (147,147) and radius 147, 0 degrees gives (294,147) and 90 degrees gives
	    // (147,294), because screen y grows downward.
	    double endAngleRadian = endAngle * (Math.PI / 180.0);

	    Xposition = Math.round(circleCeX + circleRadius * Math.cos(endAngleRadian));
	    Yposition = Math.round(circleCeY + circleRadius * Math.sin(endAngleRadian));

	    point.x = (int)Xposition;
	    point.y = (int)Yposition;

	    return point;
	}
	
	/**
	 * Splits seconds into parts. Example: 93784 gives days 1, hours 26-24=2, minutes
	 * 1563-1440-120=3, seconds 4.
	 */
	public void countdown(double ttime)
	{
		days=Math.round(ttime) / (86400);
		hours=Math.round(ttime) / (3600) - (days * 24);
		minutes =Math.round(ttime) / (60)  - (days * 1440) - (hours * 60);
		seconds = Math.round(ttime) % 60;
	}
	
	/**
	 * Uses whole-unit totals to pick one compact unit: 2700 s gives "45m", 5400 s gives 90 minutes
	 * and "90m", 7200 s gives "2h", 90000 s gives "25h", 360000 s gives "4d", and 500000 s gives
	 * "5d".
	 */
	public void countdown_short(double ttime)
	{
		days_short=Math.round(ttime) / (86400);
		hours_short=Math.round(ttime) / (3600);
		minutes_short =Math.round(ttime) / (60);
		if(days_short==0)
		{
			if(hours_short==0)
			{
				time_short=Long.toString(minutes_short) + "m";
			}
			else
			{
				if(hours_short>1)time_short=Long.toString(hours_short) + "h";
				else
				{
					if(minutes_short<100) time_short=Long.toString(minutes_short) + "m";
					else 
					{
						time_short="1h";
					}
				}
			}
		}
		else {
			if(days_short>4)
			{
				time_short=Long.toString(days_short) + "d";
			}
			else
			{
				if(hours_short>1)
					{
					if(hours_short<100)time_short=Long.toString(hours_short) + "h";
					else time_short=Long.toString(days_short) + "d";
					}
				else
				{
					if(minutes_short<100) time_short=Long.toString(minutes_short) + "m";
					else 
					{
						time_short="1h";
					}
				}
			}
		}
	}
	
	/**
	 * Estimates rates from the spacing between level changes. A reference point (priveus) is reset
	 * when the latest speed departs too far from the longer-term average, and time_to_end and the
	 * countdowns are updated from the rolling averages.
	 */
	public void speed_update()
	{
		// The first call, with both levels still 0, only records the reference time and level.
		if(priveus_level==current_level&&priveus_level==0)
		{
			priveus_time=System.currentTimeMillis();
			current_time=System.currentTimeMillis();
			priveus_level=battery_level;
		}
		else
		{
			// Runs only when the level differs from both the reference and the last recorded
			// change.
			if(Math.abs(priveus_level-battery_level)>0&&Math.abs(current_level-battery_level)>0)
		{
			// Treats each change as one percent; for example 60,000 ms since the last change gives
			// 1/60000 percent per ms.
			current_speed_uncharge=(float)1/(System.currentTimeMillis()-current_time);
			current_level=battery_level;
			// Resets the reference when the latest speed is more than 4 times or less than a
			// quarter of the rate since the reference. Example: 10 levels over 600,000 ms against
			// a last step of 10,000 ms is 6 times faster, so the reference moves.
			if((current_speed_uncharge>4*Math.abs(priveus_level-current_level)/(System.currentTimeMillis()-priveus_time))||(current_speed_uncharge<(float)0.25*Math.abs(priveus_level-current_level)/(System.currentTimeMillis()-priveus_time)))
			{
				priveus_level=battery_level;
				priveus_time=System.currentTimeMillis();
			}
			current_time=System.currentTimeMillis();
			if(priveus_level!=current_level)
			{
			level_diff=Math.abs(priveus_level-current_level);
			if(battery_charging>0)
			{
				if(average_charge_speed>0)
				{
					// Dividing the missing percent by a percent-per-ms rate gives milliseconds.
					time_to_end=Math.round((100-current_level)/average_charge_speed);
				}
				else
				{
					// Without an average, the reference span is scaled; for example 40 percent
					// left after 5 percent in 300,000 ms gives 2,400,000 ms.
					time_to_end=Math.round((100-current_level)/level_diff*(current_time-priveus_time));
				}
			}
			else
			{
				if(average_uncharge_speed>0)time_to_end=Math.round(current_level/average_uncharge_speed);
				else time_to_end=Math.round(current_level/level_diff*(current_time-priveus_time));
			}
			// The countdown is only updated here while update_data has no recent charge rate, so
			// that rate takes priority.
			if(average_charge_speed_near_last==0)
			{
				countdown(time_to_end/1000);
				countdown_short(time_to_end/1000);
			}
		}	
			else 
			{
				// Reached when the reference was just reset to the current level, so the
				// single-step speed is used.
				if(battery_charging>0)
				{
					if(average_charge_speed>0)
					{
						time_to_end=Math.round((100-current_level)/average_charge_speed);
					}
					else
					time_to_end=Math.round((100-current_level)/current_speed_uncharge);
					if(average_charge_speed!=0)
					{
						// Keeps at most the 3 newest charge speeds and averages them.
						if(charge_speeds.size()<3)charge_speeds.add(current_speed_uncharge);
						else
						{
						   charge_speeds.remove(0);
						   charge_speeds.add(current_speed_uncharge);
						}
						float sum=0;
						float count=charge_speeds.size();
						for(int i=0; i<charge_speeds.size(); i++)sum=sum+charge_speeds.get(i);
						average_charge_speed=sum/count;
					}
					else 
						{
							average_charge_speed=current_speed_uncharge;
							charge_speeds.add(current_speed_uncharge);
						}
					if(average_charge_speed_near_last==0)
					{
						countdown(time_to_end/1000);
						countdown_short(time_to_end/1000);
					}
				}
				else
				{
					if(average_uncharge_speed>0)time_to_end=Math.round(current_level/average_uncharge_speed);
					time_to_end=Math.round(current_level/current_speed_uncharge);
					if(average_uncharge_speed_near_last==0)
					{
						countdown(time_to_end/1000);
						countdown_short(time_to_end/1000);
					}
				}
			}
			// Discharge speeds are averaged over at most 10 entries, and only when the plug state
			// is exactly 0.
			if(battery_charging==0)
			{
				if(average_uncharge_speed!=0)
				{
					if(uncharge_speeds.size()<10)uncharge_speeds.add(current_speed_uncharge);
					else
					{   
						uncharge_speeds.remove(0);
						uncharge_speeds.add(current_speed_uncharge);
					}
					float sum=0;
					float count=uncharge_speeds.size();
					for(int i=0; i<uncharge_speeds.size(); i++)sum=sum+uncharge_speeds.get(i);
					average_uncharge_speed=sum/count;
				}
				else
				{
					average_uncharge_speed=current_speed_uncharge;
					uncharge_speeds.add(current_speed_uncharge);
				}
			}
		}		
	}		
	}
	
	/**
	 * Timer task run every 2000 ms on the timer's thread; it samples CPU load into the 300-entry
	 * series and broadcasts it under "CPU".
	 */
	private class MyTime extends TimerTask 
	{
		@Override
		public void run() {
		// Exceptions are logged inside the task, so the shared timer keeps running.
		try
		{
			current_cpu_usage();
			Intent cpuintent =new Intent(CPU_BROADCAST_ACTION);
			cpuintent.putParcelableArrayListExtra("Cpu", CurrentCpuUsage);
			sendBroadcast(cpuintent);
		}
		catch(Exception e)
		{
			Log.e("CPU Usage Timer", "Ops: " + e);
		}
		}
	}
	
	private void tasker()
	{
		// Starts a shell sample only when more than 880000 ms have passed since the last one;
		// run_shell stays false until that task posts its result.
		if(System.currentTimeMillis()-cpu_stat_time>880000)
		{
			run_shell=false;
			new GetShell().execute("111");
		}
	}
	
	/**
	 * Joins with commas and no trailing comma: {"a","b","c"} gives "a,b,c", and an empty array
	 * gives "".
	 */
	public static String convertArrayToString(String[] array)
	  {
	    String str = "";
	    for (int i = 0;i<array.length; i++) 
	    {
	      str = str+array[i];
	      if (i<array.length-1)
		{
		  str = str+",";
		}
	    }
	    return str;
	  }

	  /**
	   * String.split drops trailing empty strings, so "1,2," gives ["1","2"].
	   */
	  public static String[] convertStringToArray(String str)
	  {
	    return str.split(",");
	  }
	  
	  /**
	   * Finds the running process with this pid and returns its application label. It returns a
	   * single space when no process matches or the lookup throws, and callers treat that space as
	   * "not found".
	   */
	  private String GetProcessName(int pid)
	    {
	        String processName = " ";
	        ActivityManager am =(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	        List < ActivityManager.RunningAppProcessInfo > l = am.getRunningAppProcesses();
	        Iterator < ActivityManager.RunningAppProcessInfo > i = l.iterator();
	        PackageManager pm = getApplicationContext().getPackageManager();
	 
	        // The loop does not stop at a match; a later process with the same pid would overwrite
	        // the name.
	        while (i.hasNext()) {
	                ActivityManager.RunningAppProcessInfo info =i.next();
	                try {
	                        if (info.pid == pid)
	                        {
	                                CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
	                                processName = c.toString().trim();
	                        }
	                }
	                catch(Exception e) {
	                };
	        }
	        return processName;
	    }
	  
	  /**
	   * Returns the process name of the matching pid, or a single space when none matches.
	   */
	  private String GetPackageName(int pid)
	    {
	        String processName = " ";
	        ActivityManager am =(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	        List < ActivityManager.RunningAppProcessInfo > l = am.getRunningAppProcesses();
	        Iterator < ActivityManager.RunningAppProcessInfo > i = l.iterator();
	        PackageManager pm = getApplicationContext().getPackageManager();
	 
	        while (i.hasNext()) 
	        {
	                ActivityManager.RunningAppProcessInfo info =i.next();
	                try 
	                {
	                        if (info.pid == pid)
	                        {
	                                // only processes with a resolvable application keep their name
	                                pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
	                                processName = info.processName;
	                        }
	                }
	                catch(Exception e) {
	                };
	        }
	        return processName;
	    } 

	/**
	 * Draws the scale image at 294x294, then clears a pie wedge from it with a zero-alpha DST_IN
	 * paint, so only the part of the 270-degree dial up to the current level stays visible.
	 */
	public void scale_update()
	{
		Bitmap bitmap = Bitmap.createBitmap(294, 294, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		PaintFlagsDrawFilter remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
		Paint mPaint = new Paint();
		mPaint.setAlpha(0);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaint.setAntiAlias(true);
		Log.v("Update bitmap", "11111111111");
		Log.v("WIDGET HIGHT", Float.toString(hight));
		Log.v("WIDGET WIDTH", Float.toString(width));
		Log.v("WIDGET DENS", Float.toString(dens));
		canvas.setDrawFilter(setfil);
		// The inverted canvas matrix, shifted by 37 px, becomes the shader's local matrix.
		canvas.getMatrix().invert(scale_matrix);
		scale_matrix.preTranslate(37, 0);
		fillBMP = Bitmap.createScaledBitmap(bm_scale, 294, 294, true);
		fillBMPshader = new BitmapShader(fillBMP, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		fillBMPshader.setLocalMatrix(scale_matrix);
		canvas.drawBitmap(fillBMP, 0, 0, null);
		Paint strokePaint = new Paint();
		strokePaint.setDither(true);
		strokePaint.setColor(Color.YELLOW);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(2);
		// 2.7 degrees per percent maps 0 to 100 onto 270 degrees.
		scale_angle=2.7f*battery_level;
		Log.v("Scale Angle", Float.toString(scale_angle));
		RectF rect_scale = new RectF(0, 0, 294, 294);
		scale_path = new Path();
		// For level 50 the angle is 135: the wedge starts at -90 degrees, at point (147,0) on the
		// top edge, and sweeps 135 degrees, so the arc covers everything past the level up to the
		// dial's end.
		Point begin = calculatePointOnArc(147, 147, 147, scale_angle-225);
		scale_path.moveTo(begin.x, begin.y);
		scale_path.arcTo(rect_scale, scale_angle-225, 270-scale_angle);
		scale_path.lineTo(147, 147);
		scale_path.lineTo(begin.x, begin.y);
		scale_path.close();
		// DST_IN with alpha 0 sets the destination alpha to 0 inside the path, which erases that
		// wedge.
		canvas.drawPath(scale_path, mPaint);
		canvas.setDrawFilter(remfil);
		RemoteViews rviews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.battery_clean_layout);
		rviews.setImageViewBitmap(R.id.wifi, bitmap);
		if(bitmap!=null)bitmap.recycle();
	}

	/**
	 * Reads the aggregate "cpu" line of /proc/stat and turns it into a usage percentage since the
	 * previous read. Synchronized because the timer thread and the receivers share lastTotal and
	 * lastIdle.
	 */
	public synchronized void cpu_usage()
	{
		if(statFile!=null)
		{
			try {
				// Rewinds so the kept-open file is read from its first line each time.
				statFile.seek(0);
				String[] parts = statFile.readLine().split("[ ]+");
				if(!"cpu".equals(parts[0]))
				{
					throw new IllegalArgumentException("unable to get cpu line");
				}
				// parts[4] is the idle field that follows "cpu", user, nice and system; total sums
				// every numeric field after the label.
				long idle = Long.parseLong(parts[4], 10);
				long total = 0;
				boolean head = true;
				for(String part : parts)
				{
					if(head)
					{
						head = false;
						continue;
					}
					total += Long.parseLong(part, 10);
				}
				long diffIdle = idle - lastIdle;
				long diffTotal = total - lastTotal;
				// Busy share of the elapsed ticks; for example a total delta of 200 with an idle
				// delta of 150 gives 25. The first read after start compares against zero and so
				// covers the time since boot.
				usage = (int)((float)(diffTotal - diffIdle) / diffTotal * 100);
				lastTotal = total;
				lastIdle = idle;
				// Appends with a 50-entry cap, dropping the oldest sample.
				if(CpuUsage.size()==0)
				{
					curr_time=System.currentTimeMillis();
					CpuUsage.add(new BatteryCPU(usage, curr_time));
				}
				else
				{
					curr_time=System.currentTimeMillis();
					if(CpuUsage.size()<50)CpuUsage.add(new BatteryCPU(usage, curr_time));
					else
					{
						CpuUsage.remove(0);
						CpuUsage.add(new BatteryCPU(usage, curr_time));
					}
				}
			} catch (IOException e) {
				Log.e("CPU Usage", "Ops: " + e);
			}
		}
	}

	/**
	 * Same computation as cpu_usage, but it keeps the 2-second series that the timer broadcasts,
	 * capped at 300 samples.
	 */
	public synchronized void current_cpu_usage()
	{
		if(statFile!=null)
		{
			try {
				statFile.seek(0);
				String cpuLine = statFile.readLine();
				String[] parts = cpuLine.split("[ ]+");
				if(!"cpu".equals(parts[0]))
				{
					throw new IllegalArgumentException("unable to get cpu line");
				}
				long idle = Long.parseLong(parts[4], 10);
				long total = 0;
				boolean head = true;
				for(String part : parts)
				{
					if(head)
					{
						head = false;
						continue;
					}
					total += Long.parseLong(part, 10);
				}
				long diffIdle = idle - lastIdle;
				long diffTotal = total - lastTotal;
				usage = (int)((float)(diffTotal - diffIdle) / diffTotal * 100);
				lastTotal = total;
				lastIdle = idle;
				if(CurrentCpuUsage.size()==0)
				{
					curr_time=System.currentTimeMillis();
					BatteryCPU item = new BatteryCPU(usage, curr_time);
					CurrentCpuUsage.add(item);
				}
				else
				{
					curr_time=System.currentTimeMillis();
					// a gap in sampling starts a new series
					if(curr_time-CurrentCpuUsage.get(CurrentCpuUsage.size()-1).getTime()>3000)CurrentCpuUsage.clear();
					BatteryCPU item = new BatteryCPU(usage, curr_time);
					// At 300 samples the oldest one is removed before the new one is added.
					if(CurrentCpuUsage.size()<300)CurrentCpuUsage.add(item);
					else
					{
						CurrentCpuUsage.remove(0);
						CurrentCpuUsage.add(item);
					}
				}
			} catch (IOException e) {
				Log.e("CPU Usage", "Ops: " + e);
			}
		}
	}

	/**
	 * Draws the level history as a 294x200 chart. The plot area runs from x 20 to 284 and y 10 to
	 * 190, with dashed grid lines at every 10 percent and 20 time columns.
	 */
	public Bitmap draw_graph()
	{
		int h=200;
		int w=294;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float graph_top=10;
		float graph_bottom=190;
		float graph_left=20;
		float graph_right=284;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		Paint text_paint = new Paint();
		text_paint.setColor(Color.WHITE);
		text_paint.setTextAlign(Paint.Align.CENTER);
		text_paint.setTextSize(10);
		text_paint.setStrokeWidth(1);
		text_paint.setStyle(Paint.Style.STROKE);
		text_paint.setAntiAlias(true);
		Paint line_paint = new Paint();
		line_paint.setColor(Color.GRAY);
		line_paint.setTextAlign(Paint.Align.CENTER);
		line_paint.setTextSize(10);
		line_paint.setStrokeWidth(0);
		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setPathEffect(new DashPathEffect(new float[] {5, 3, 2, 3}, 0));
		line_paint.setAntiAlias(true);
		Paint fill_paint = new Paint();
		fill_paint.setFilterBitmap(true);
		fill_paint.setARGB(100, 0, 0, 255);
		fill_paint.setTextAlign(Paint.Align.CENTER);
		fill_paint.setStrokeWidth(2);
		fill_paint.setDither(true);
		fill_paint.setStyle(Paint.Style.FILL);
		fill_paint.setAntiAlias(true);
		canvas.drawLine(graph_left, graph_top, graph_left, graph_bottom, paint);
		canvas.drawLine(graph_left, graph_bottom, graph_right, graph_bottom, paint);
		// 18 px per 10 percent; 264/20 is truncated to 13 px, so the last vertical line falls at x
		// 280.
		int step_y=180/10;
		int step_x=264/20;
		for(int i=0; i<11; i++)
		{
			canvas.drawText(Integer.toString(i*10), 10, graph_bottom-i*step_y, text_paint);
			if(i>0)canvas.drawLine(graph_left, graph_bottom-i*step_y, graph_right, graph_bottom-i*step_y, line_paint);
		}
		for(int j=0; j<21; j++)
		{
			if(j>0)canvas.drawLine(j*step_x+graph_left, graph_top, j*step_x+graph_left, graph_bottom, line_paint);
		}
		Path graph = new Path();
		Path fill_path = new Path();
		// Needs at least two samples. x is the time since the first sample scaled to 264 px, and y
		// is 190 minus 1.8 px per percent, so 50 percent sits at y 100.
		if(Data.size()>1)
		{
			float time_x=Data.get(Data.size()-1).getTime()-Data.get(0).getTime();
			fill_path.reset();
			fill_path.moveTo(graph_left, graph_bottom-Data.get(0).getBatteryLevel()*((graph_bottom-graph_top)/100));
			float dx;
			for(int l=1; l<Data.size(); l++)
			{
				dx=Data.get(l).getTime()-Data.get(0).getTime();
				fill_path.lineTo(graph_left+dx/time_x*(graph_right-graph_left), graph_bottom-Data.get(l).getBatteryLevel()*((graph_bottom-graph_top)/100));
			}
			float dx1=Data.get(Data.size()-1).getTime()-Data.get(0).getTime();
			// Closes the filled area down to the baseline and up the left axis, so the fill lies
			// under the curve.
			fill_path.lineTo(dx1/time_x*(graph_right-graph_left)+graph_left, graph_bottom);
			fill_path.lineTo(graph_left, graph_bottom);
			fill_path.lineTo(graph_left, graph_top);
			fill_path.close();
			canvas.drawPath(fill_path, fill_paint);
			graph.reset();
			graph.moveTo(graph_left, graph_bottom-Data.get(0).getBatteryLevel()*((graph_bottom-graph_top)/100));
			for(int k=1; k<Data.size(); k++)
			{
				dx=Data.get(k).getTime()-Data.get(0).getTime();
				graph.lineTo(graph_left+dx/time_x*(graph_right-graph_left), graph_bottom-Data.get(k).getBatteryLevel()*((graph_bottom-graph_top)/100));
			}
			canvas.drawPath(graph, paint);
		}
		return bitmap;
	}

	/**
	 * Returns a new bitmap scaled by the factor without filtering; for example 0.5 on 294x294
	 * gives 147x147.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, float scale)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	  
	/**
	 * Runs "top" once in the background and stores per-process CPU and memory figures. It inserts
	 * new rows when nothing is stored yet, and otherwise appends to each process's comma-separated
	 * series.
	 */
	private class GetShell extends AsyncTask<String, Void, ArrayList<String>>
	{
		
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> lst = new ArrayList<String>();
		    try {
		    	int count=0;
		        Runtime rt = Runtime.getRuntime();
		        String commands = "top -n 1";
		        Process proc = rt.exec(commands);
		        
		        InputStream is = proc.getInputStream();
		        InputStreamReader isr = new InputStreamReader(is);
		        BufferedReader br = new BufferedReader(isr);
		        String line = null;
		        // At most 200 lines of output are read; the process is destroyed afterwards.
		        while ((line = br.readLine()) != null && count<200) {
		        	count++;
		        	lst.add(line.trim());
		        }
		        isr.close();
		        proc.destroy();
		      } catch (Exception e) {
		        e.printStackTrace();
		      }
		    // With no stored usage, every line that resolves to a named process is inserted as a
		    // new record.
		    boolean clean=false;
		    if(Usage.size()==0)clean=true;
		    String time = Long.toString(System.currentTimeMillis());
		    datasource.open();
		    try
		    {
		    	int total_line_number = 0;
		    	// The shared database is opened once around the whole parse and closed after it.
		    	for(int g=0; g<lst.size(); g++)
		    	{
		    		total_line_number++;
		    		// a line that fails to parse is skipped, and the lines after it are still read
		    		try
		    		{
		    		String[] tab = lst.get(g).split("[ ]+");
		    		// the first lines of the top output are the header
		    		if(total_line_number>7)
		    		{
		    			if(clean==true)
		    			{
		    				BatteryUsage item = null;
		    				boolean add=false;
		    				// Column positions depend on API level: up to API 10, CPU is column 1
		    				// and memory column 5; later, columns 2 and 6.
		    				if(Build.VERSION.SDK_INT<=10)
		    				{
		    					String name = GetProcessName(Integer.parseInt(tab[0]));
		    					if(!name.equalsIgnoreCase(" "))
		    					{
		    						// The last character of each figure is cut off, so "12%"
		    						// becomes "12".
		    						item = new BatteryUsage(Integer.parseInt(tab[0]), name, GetPackageName(Integer.parseInt(tab[0])), tab[1].substring(0, tab[1].length() - 1), tab[5].substring(0, tab[5].length() - 1), time);
		    					}
		    					if(!name.equalsIgnoreCase(" "))add=true;
		    				}
		    				else
		    				{
		    					if(tab.length==10)
		    					{
		    						String name = GetProcessName(Integer.parseInt(tab[0]));
		    						if(!name.equalsIgnoreCase(" "))
		    						{
		    							item = new BatteryUsage(Integer.parseInt(tab[0]), name, GetPackageName(Integer.parseInt(tab[0])), tab[2].substring(0, tab[2].length() - 1), tab[6].substring(0, tab[6].length() - 1), time);
		    						}
		    						if(!name.equalsIgnoreCase(" "))add=true;
		    					}
		    					else
		    					{
		    						String name = GetProcessName(Integer.parseInt(tab[0]));
		    						if(!name.equalsIgnoreCase(" "))
		    						{
		    							item = new BatteryUsage(Integer.parseInt(tab[0]), name, GetPackageName(Integer.parseInt(tab[0])), tab[2].substring(0, tab[2].length() - 1), tab[6].substring(0, tab[6].length() - 1), time);
		    						}
		    						if(!name.equalsIgnoreCase(" "))add=true;
		    					}
		    				}
		    			if(add==true)
		    			{
		    				datasource.insertUsageItem(item);
		    				Usage.add(item);	
		    			}
		    			}
		    	else 
		    	{
		    		// Update mode: looks for a stored record whose process name matches this pid's
		    		// current name.
		    		int item_num=-1;
		    		String usage="";
		    		String memory="";
		    		String times="";
		    		int new_pid=-1;
		    		// The last matching record wins, and new_pid takes the pid from the current
		    		// line.
		    		for(int i=0; i<Usage.size(); i++)
		    		{
		    			if(Usage.get(i).getProcName().equalsIgnoreCase(GetProcessName(Integer.parseInt(tab[0]))))
		    			{
		    				usage=Usage.get(i).getBatteryUsage();
		    				memory=Usage.get(i).getMemoryUsage();
		    				times=Usage.get(i).getTime();
		    				item_num=i;
		    				if(Usage.get(i).getProcName().equalsIgnoreCase(GetProcessName(Integer.parseInt(tab[0]))))new_pid=Integer.parseInt(tab[0]);
		    			}
		    		}
		    		if(item_num!=-1)
		    		{
		    			String[] usages = convertStringToArray(usage);
		    			// Once a series holds 50 values, the oldest entry is dropped from all
		    			// three strings so they stay aligned; for example "1,2,3" becomes "2,3".
		    			if(usages.length>=50)
		    			{
		    				usage = usage.substring(usage.indexOf(",") + 1);
		    				memory = memory.substring(memory.indexOf(",") + 1);
		    				times = times.substring(times.indexOf(",") + 1);
		    			}
		    		}
		    		if(Build.VERSION.SDK_INT<=10)
		    		{
		    			usage=usage+","+tab[1].substring(0, tab[1].length() - 1);
		    			memory=memory+","+tab[5].substring(0, tab[5].length() - 1);
		    		}
		    		else
		    		{
		    			usage=usage+","+tab[2].substring(0, tab[2].length() - 1);
		    			memory=memory+","+tab[6].substring(0, tab[6].length() - 1);
		    		}
		    		// Every series gains one value and the shared timestamp of this run.
		    		times=times+","+time;
		    		if(item_num!=-1)
		    		{
		    			Usage.get(item_num).setBatteryUsage(usage);
		    			Usage.get(item_num).setMemoryUsage(memory);
		    			Usage.get(item_num).setTime(times);
		    			// A matched record is rewritten under the pid from the current line, so a
		    			// restarted process keeps its history.
		    			if(new_pid!=-1)
		    			{
		    				datasource.updateCurrUsageItem(Usage.get(item_num).getPId(), new_pid, Usage.get(item_num).getProcName(), usage, memory, times);
		    				Usage.get(item_num).setPId(new_pid);
		    			}
		    			else datasource.updateUsageItem(Integer.parseInt(tab[0]), usage, memory, times);
		    		}
		    		else
		    		{
		    			// A process with no stored record is inserted as a new item, if its name
		    			// resolves.
		    			BatteryUsage item = null;
		    			boolean add=false;
		    			if(Build.VERSION.SDK_INT<=10)
		    			{
		    				String name = GetProcessName(Integer.parseInt(tab[0]));
		    				if(!name.equalsIgnoreCase(" "))
		    				{
		    					item = new BatteryUsage(Integer.parseInt(tab[0]), name, GetPackageName(Integer.parseInt(tab[0])), tab[1].substring(0, tab[1].length() - 1), tab[5].substring(0, tab[5].length() - 1), time);
		    				}
		    				if(!name.equalsIgnoreCase(" "))add=true;
		    			}
		    			else
		    			{
		    				if(tab.length==10)
		    				{
		    					String name = GetProcessName(Integer.parseInt(tab[0]));
		    					if(!name.equalsIgnoreCase(" "))
		    					{
		    						item = new BatteryUsage(Integer.parseInt(tab[0]), name, GetPackageName(Integer.parseInt(tab[0])), tab[2].substring(0, tab[2].length() - 1), tab[6].substring(0, tab[6].length() - 1), time);
		    					}
		    					if(!name.equalsIgnoreCase(" "))add=true;
		    				}
		    				else
		    				{
		    					String name = GetProcessName(Integer.parseInt(tab[0]));
		    					if(!name.equalsIgnoreCase(" "))
		    					{
		    						item = new BatteryUsage(Integer.parseInt(tab[0]), name, GetPackageName(Integer.parseInt(tab[0])), tab[2].substring(0, tab[2].length() - 1), tab[6].substring(0, tab[6].length() - 1), time);
		    					}
		    					if(!name.equalsIgnoreCase(" "))add=true;
		    				}
		    			}
		    			if(add==true)
		    			{
		    				datasource.insertUsageItem(item);
		    				Usage.add(item);	
		    			}
		    		}
		    				    	}
		    		
		    	}
		    		}
		    		catch(Exception e)
		    		{
		    			Log.e("Process Manager","Unable to read top line: "+lst.get(g));
		    		}
		    	}	
		    }
		    catch(Exception e)
		    {
		    	e.fillInStackTrace();
		        Log.e("Process Manager","Unable to execute top command");
		    }
		    datasource.close();
		    return lst;
		}
		
		/**
		 * Runs on the main thread after the sample: it records the time and allows tasker to start
		 * the next run.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> output) {
			cpu_stat_time=System.currentTimeMillis();
			run_shell=true;
		}
	}
	
	/**
	 * Releases any wake lock still held, then takes a new partial wake lock in the static field,
	 * so at most one is held through this field.
	 */
	public static void aquireWakelock(Context ctx) {

		 PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		 releaseWakelock();
		 saveWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,WAKELOCK);
		 saveWakelock.acquire();
	}
	
	/**
	 * Releases only a lock that exists and is held, so repeated calls do nothing.
	 */
	public static void releaseWakelock()
	{
		 if (saveWakelock != null && saveWakelock.isHeld())
		 {
			 saveWakelock.release();
		 }
	}
	
	/**
	 * Undoes everything onCreate and onStart set up: all eight receivers, the notification, the
	 * shared timer, the /proc/stat handle and the billing helper.
	 */
	@Override
	public void onDestroy() {   
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(screenonReceiver);
		unregisterReceiver(screenoffReceiver);
		unregisterReceiver(resizeReceiver);
		unregisterReceiver(toggle_wifi_Receiver);
		unregisterReceiver(toggle_bluetooth_Receiver);
		unregisterReceiver(toggle_air_Receiver);
		unregisterReceiver(toggle_sync_Receiver);
	    // With the notification enabled only its id is cancelled; otherwise all of the app's
	    // notifications are cleared.
	    if(show_status_bar==1)mNotificationManager.cancel(10001);
	    else mNotificationManager.cancelAll();
	    if(timer!=null){timer.cancel();timer=null;}
	    try {
			if(statFile!=null)statFile.close();
		} catch (IOException e) {
		}
	    if(billingHelper != null) billingHelper.dispose();
	    billingHelper = null;
	    super.onDestroy();
	}
	
	  /**
	   * Tag for the partial wake lock.
	   */
	  static final String WAKELOCK ="WAKELOCK_WHILE_SAVING";
	  /**
	   * Static, so a wake lock taken by one call can be released by any later call.
	   */
	  private static PowerManager.WakeLock saveWakelock ;
	  BroadcastReceiver toggle_wifi_Receiver;
	  BroadcastReceiver toggle_bluetooth_Receiver;
	  BroadcastReceiver toggle_air_Receiver;
	  BroadcastReceiver toggle_sync_Receiver;
	  private RandomAccessFile statFile; 

	  /**
	   * Writes the purchase state from an inventory query into preferences. onStart reads the
	   * "premium" and "trial" keys to set version, and onCreate checks "premium" to decide whether
	   * to show the billing activity.
	   */
	  IabHelper.QueryInventoryFinishedListener billingGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				// A failed query returns at once and leaves the stored flags as they were.
				if(result.isFailure())return;
				Purchase premiumPurchase = inventory.getPurchase("battery.premium");
				boolean mIsPremium = (premiumPurchase != null);
				if(mIsPremium)
				{
					prefs.edit().putBoolean("premium", true).commit();
					prefs.edit().putBoolean("lite", false).commit();
				}
				else prefs.edit().putBoolean("premium", false).commit();
				// The subscription result is written after the premium result, so its branch sets
				// "premium" last.
				Purchase trialPurchase = inventory.getPurchase("battery.subscription");
				boolean mSubscribedToTrial = (trialPurchase != null);
				if(mSubscribedToTrial)
				{
					prefs.edit().putBoolean("premium", true).commit();
					prefs.edit().putBoolean("trial", true).commit();
					prefs.edit().putBoolean("lite", false).commit();
				}
				else 
				{
					prefs.edit().putBoolean("trial", false).commit();
					prefs.edit().putBoolean("premium", false).commit();
				}
				// "lite" is set to true only when neither product was found.
				if(mIsPremium==false&&mSubscribedToTrial==false)
				{
					prefs.edit().putBoolean("lite", true).commit();
					prefs.edit().putBoolean("premium", false).commit();
				}
			}
		};

}
