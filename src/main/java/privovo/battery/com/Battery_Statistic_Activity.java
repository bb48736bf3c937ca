/*
 * Shows battery statistics on one screen: time since the charger was last removed, level change
 * and drain rate over the whole discharge and over the latest records, Bluetooth, Wi-Fi and screen
 * on-time since unplugging, and an estimate of time to full or to empty. onCreate styles the
 * views, copies the stored level and toggle histories from BatteryInfoDataSource into in-memory
 * lists once, and registers two receivers. System ACTION_BATTERY_CHANGED broadcasts run
 * updateInfo, which works the figures out itself from the level history. The app's own "DATA"
 * broadcasts run updateUI, which takes figures already worked out from intent extras. Both write
 * the same speed and time fields, so whichever ran last decides what the next refresh starts from,
 * and every duration is shown through countdown, which expects seconds.
 */
package privovo.battery.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Battery_Statistic_Activity extends Activity {

	private TextView time_from_charge;
	private TextView time_near;
	private TextView delta_level_from_charge;
	private TextView delta_level_near;
	private TextView uncharge_speed_charge;
	private TextView uncharge_speed_from_near;
	private TextView status;
	private TextView time_end;
	private TextView text_to_end;
	private LinearLayout status_layout;
	private TextView screen_on_text;
	private TextView screen_on;
	private TextView wifi_on_text;
	private TextView wifi_on;
	private TextView bluetooth_on_text;
	private TextView bluetooth_on;
	private TextView current_cpu;
	private TextView average_cpu;
	private TextView curr_cpu_text;
	private TextView average_cpu_text;
	private TextView statistic_text;
	private TextView curr_status_text;
	private TextView unpluget_text;
	private TextView delta_last_text;
	private TextView uncharge_text;
	
	private TextView near_text;
	private TextView near_delta_text;
	private TextView near_uncharge_text;
	
	/**
	 * Milliseconds from the latest charging record to the newest record, or from the newest record
	 * to now when that record is itself the charging one; updateUI overwrites it from the
	 * TimeFromLastCharge extra. Subtracting it from the current time gives the unplug moment that
	 * clips the toggle intervals.
	 */
	private long time_from_last_charge;
	private long time_near_uncharge;
	
	/**
	 * Newest level minus the reference level, so a drop of 12 points is stored and shown as -12%.
	 */
	private int delta_level_from_last_charge;
	private int delta_level_near_uncharge;
	
	/**
	 * Charging rates in level points per millisecond, 0 until computed; the time-to-full estimate
	 * prefers the near one.
	 */
	private float charge_speed_from_begin_charge;
	private float average_charge_speed_near_last;
	/**
	 * Level from the DATA broadcast; only updateUI's estimates use it, while updateInfo uses
	 * battery_level.
	 */
	private int level=0;

	/**
	 * Only updateUI sets this and uncharge_speed, so updateInfo's fallbacks use whatever the last
	 * DATA broadcast delivered, 0 before the first one.
	 */
	private float charge_speed;
	/**
	 * Discharge rates in level points per millisecond; the display inverts them into time per
	 * point.
	 */
	private float uncharge_speed_from_charge;
	private float uncharge_speed_near;
	private float uncharge_speed;
	private long time_to_end;
	/**
	 * 0 means no unplug time has been received, and the elapsed-time display then falls back to
	 * time_from_last_charge.
	 */
	private long unpluged_time = 0;
	private long screen_time = 0;
	private long wifi_time = 0;
	private long bluetooth_time = 0;
	
	/**
	 * Charger state from the DATA broadcast; any value above 0 selects the charging text and the
	 * time-to-full estimate.
	 */
	private int current_status;
	
	private ArrayList<BatteryCPU> Cpu = new ArrayList<BatteryCPU>();
	/**
	 * Level history read with the last element as the newest record; filled once in onCreate and
	 * only read afterwards.
	 */
	private ArrayList<BatteryInfo> Data = new ArrayList<BatteryInfo>();
	/**
	 * Toggle histories with the newest entry last; the duration loops pair neighbouring entries,
	 * and getScreenValue of the newest entry decides whether the latest interval is still open.
	 */
	private ArrayList<BatteryScreen> Bluetooth_Data = new ArrayList<BatteryScreen>();
	private ArrayList<BatteryScreen> Wifi_Data = new ArrayList<BatteryScreen>();
	private ArrayList<BatteryScreen> Screen_Data = new ArrayList<BatteryScreen>();
	
	DecimalFormatSymbols fs = new DecimalFormatSymbols();
	DecimalFormat ft = new DecimalFormat();
	
    private static final String APP_PNAME = "privovo.battery.com";
    
	/**
	 * Handles the app's "DATA" broadcast, whose extras carry figures already worked out.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			updateUI(intent);	
		}
	};
	
	private ImageView rate;
	private SharedPreferences prefs;
	private BatteryInfoDataSource datasource;
	private Context cont;
	
	/**
	 * Handles system battery broadcasts; because ACTION_BATTERY_CHANGED is sticky, the current
	 * battery state arrives soon after registration without waiting for a change.
	 */
	private BroadcastReceiver batteryBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			updateInfo(intent);

		}
	};
	
	
	private int battery_level;
	private int battery_health;
	private int battery_temperature;
	private int battery_voltage;
	private int battery_charging;
	
	 /**
	  * Views are looked up before they are styled and labelled, and the receivers are registered
	  * last, after the history lists they read have been filled.
	  */
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);

	 setContentView(R.layout.battery_statistic);
	 
	 // Sets ft to print a dot separator, no grouping and exactly one fraction digit, e.g. 1234.56
	 // becomes 1234.6.
	 fs.setDecimalSeparator('.');
	 ft.setDecimalFormatSymbols(fs);
	 ft.setGroupingUsed(false);
	 ft.setMaximumFractionDigits(1);
	 ft.setMinimumFractionDigits(1);
	 
	 cont = this;
	 // Same preferences file name as APP_PNAME; the rate click stores its "rated" flag here.
	 prefs = getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
	 
	 time_from_charge = (TextView) findViewById(R.id.unpluget_time);
	 time_near = (TextView) findViewById(R.id.near_time);
	 delta_level_from_charge = (TextView) findViewById(R.id.delta_level_last);
	 delta_level_near = (TextView) findViewById(R.id.near_delta_level);
	 uncharge_speed_charge = (TextView) findViewById(R.id.uncharge_speed);
	 uncharge_speed_from_near = (TextView) findViewById(R.id.near_uncharge_speed);
	 status = (TextView) findViewById(R.id.status);
	 text_to_end = (TextView) findViewById(R.id.text_to_end);
	 time_end = (TextView) findViewById(R.id.time_to_end);
	 status_layout = (LinearLayout) findViewById(R.id.status_layout);
	  current_cpu = (TextView) findViewById(R.id.curr_cpu);
	  average_cpu = (TextView) findViewById(R.id.average_cpu);
	  curr_status_text = (TextView) findViewById(R.id.curr_status_text);
	  unpluget_text = (TextView) findViewById(R.id.unpluget_text);
	  delta_last_text = (TextView) findViewById(R.id.delta_last_text);
	  uncharge_text = (TextView) findViewById(R.id.uncharge_text);
	  near_text = (TextView) findViewById(R.id.near_text);
	  near_delta_text = (TextView) findViewById(R.id.near_delta_text);
	  near_uncharge_text = (TextView) findViewById(R.id.near_uncharge_text);
	  curr_cpu_text = (TextView) findViewById(R.id.curr_cpu_text);
	  average_cpu_text = (TextView) findViewById(R.id.average_cpu_text);
	  statistic_text = (TextView) findViewById(R.id.statistic);
	  screen_on_text = (TextView) findViewById(R.id.screen_on_text);
	  screen_on = (TextView) findViewById(R.id.screen_on);
	  wifi_on_text = (TextView) findViewById(R.id.wifi_on_text);
	  wifi_on = (TextView) findViewById(R.id.wifi_on);
	  bluetooth_on_text = (TextView) findViewById(R.id.bluetooth_on_text);
	  bluetooth_on = (TextView) findViewById(R.id.bluetooth_on);
	  rate = (ImageView) findViewById(R.id.rate_star);
	  
	  Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
	  time_from_charge.setTypeface(tf);
	  time_near.setTypeface(tf);
	  delta_level_from_charge.setTypeface(tf);
	  delta_level_near.setTypeface(tf);
	  uncharge_speed_charge.setTypeface(tf);
	  uncharge_speed_from_near.setTypeface(tf);
	  status.setTypeface(tf);
	  text_to_end.setTypeface(tf);
	  time_end.setTypeface(tf);
	  current_cpu.setTypeface(tf);
	  average_cpu.setTypeface(tf);
	  curr_status_text.setTypeface(tf);
	  unpluget_text.setTypeface(tf);
	  delta_last_text.setTypeface(tf);
	  uncharge_text.setTypeface(tf);
	  near_text.setTypeface(tf);
	  near_delta_text.setTypeface(tf);
	  near_uncharge_text.setTypeface(tf);
	  curr_cpu_text.setTypeface(tf);
	  average_cpu_text.setTypeface(tf);
	  statistic_text.setTypeface(tf);
	  screen_on_text.setTypeface(tf);
	  screen_on.setTypeface(tf);
	  wifi_on_text.setTypeface(tf);
	  wifi_on.setTypeface(tf);
	  bluetooth_on_text.setTypeface(tf);
	  bluetooth_on.setTypeface(tf);
	  
	  // Opaque light grey, applied to every label and value.
	  int col=Color.argb(255, 200, 200, 200);
	  
	  time_from_charge.setTextColor(col);
	  time_near.setTextColor(col);
	  delta_level_from_charge.setTextColor(col);
	  delta_level_near.setTextColor(col);
	  uncharge_speed_charge.setTextColor(col);
	  uncharge_speed_from_near.setTextColor(col);
	  status.setTextColor(col);
	  text_to_end.setTextColor(col);
	  time_end.setTextColor(col);
	  current_cpu.setTextColor(col);
	  average_cpu.setTextColor(col);
	  curr_status_text.setTextColor(col);
	  unpluget_text.setTextColor(col);
	  delta_last_text.setTextColor(col);
	  uncharge_text.setTextColor(col);
	  near_text.setTextColor(col);
	  near_delta_text.setTextColor(col);
	  near_uncharge_text.setTextColor(col);
	  curr_cpu_text.setTextColor(col);
	  average_cpu_text.setTextColor(col);
	  statistic_text.setTextColor(col);
	  screen_on_text.setTextColor(col);
	  screen_on.setTextColor(col);
	  wifi_on_text.setTextColor(col);
	  wifi_on.setTextColor(col);
	  bluetooth_on_text.setTextColor(col);
	  bluetooth_on.setTextColor(col);
	  
	  
	  // The status starts with the charging texts until the first broadcast sets the real state.
	  statistic_text.setText(R.string.stat_header);
	  curr_status_text.setText(R.string.stat_stat_text);
	  status.setText(R.string.stat_stat_value_charg);
	  text_to_end.setText(R.string.stat_text_to_end_charge);
	  unpluget_text.setText(R.string.stat_unpluged_time);
	  delta_last_text.setText(R.string.stat_unpluged_delta);
	  uncharge_text.setText(R.string.stat_uncharge_speed);
	  screen_on_text.setText(R.string.stat_screen_on);
	  wifi_on_text.setText(R.string.stat_wifi_on);
	  bluetooth_on_text.setText(R.string.stat_bluetooth_on);
	  near_text.setText(R.string.stat_near_time);
	  near_delta_text.setText(R.string.stat_near_delta);
	  near_uncharge_text.setText(R.string.stat_near_speed);
	  
	  rate.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View c) {
		    	
		    	// The flag is committed before the store is launched, so it is kept even when no
		    	// app can handle the market link; that ActivityNotFoundException is swallowed and
		    	// the click then does nothing more.
		    	prefs.edit().putBoolean("rated", true).commit();
		    	
		        try {
		        	cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + APP_PNAME)));
		        } catch (ActivityNotFoundException e) {
		        }
		    }
		});
	  
	  datasource = new BatteryInfoDataSource(this);
	  
	  
	  
	  // Elements are appended into the field lists, so the histories stay available after
	  // datasource.close() for every later refresh.
	  datasource.open();
	  ArrayList<BatteryInfo> info = datasource.getAllInfoItems();
	  for (int i=0;i<info.size();i++) {
		  Data.add(info.get(i));
	  }
	  ArrayList<BatteryScreen> bluetooth = datasource.getAllBluetoothItems();
	  for (int i=0;i<bluetooth.size();i++) {
		  Bluetooth_Data.add(bluetooth.get(i));
	  }
	  ArrayList<BatteryScreen> wifi = datasource.getAllWifiItems();
	  for (int i=0;i<wifi.size();i++) {
		  Wifi_Data.add(wifi.get(i));
	  }
	  ArrayList<BatteryScreen> screen = datasource.getAllScreenItems();
	  for (int i=0;i<screen.size();i++) {
		  Screen_Data.add(screen.get(i));
	  }
	  datasource.close();
	  
	  // Two filters: the app-defined "DATA" action and the system battery action.
	  registerReceiver(broadcastReceiver, new IntentFilter("DATA")); 
	  registerReceiver(batteryBroadcastReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
 }
	  
	 
@Override
public void onPause(){
  super.onPause();
  // Unregistering here and registering again in onResume means broadcasts refresh the screen only
  // while it is in the foreground.
  unregisterReceiver(broadcastReceiver);
  unregisterReceiver(batteryBroadcastReceiver);
  // Only a hint to the runtime; collection is not guaranteed.
  System.gc();
}
 
@Override
public void onResume(){
  super.onResume();
  registerReceiver(broadcastReceiver, new IntentFilter("DATA"));
  registerReceiver(batteryBroadcastReceiver, new IntentFilter(
			Intent.ACTION_BATTERY_CHANGED)); 
}


/**
 * Reads the battery intent, then works out elapsed times, level deltas and rates from the Data
 * history, clips the toggle histories to the unplugged period, and writes every value view. Times
 * are in milliseconds, since they are compared with System.currentTimeMillis().
 */
private void updateInfo(Intent intent) {


	int rawlevel = intent.getIntExtra("level", -1);
	int scale = intent.getIntExtra("scale", -1);

	// The guard keeps the previous level on missing extras or a zero scale; e.g. level 45 on scale
	// 50 gives (45*100)/50 = 90.
	if (rawlevel >= 0 && scale > 0) {
		battery_level = (rawlevel * 100) / scale;
	}

	battery_health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
	battery_temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
			-1);
	battery_voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
	battery_charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	// While plugged, the near drain rate is cleared; the near-window block below can set it again
	// when more than three records follow the latest charging one.
	if (battery_charging>0)
		uncharge_speed_near=0;

	int number = 0;
	int good = 0;
	// The windowed rates need more than three records; with fewer, only the elapsed-time fallback
	// in the else branch runs.
	if (Data.size() > 3) {
		// Scans from the newest record down; the good flag keeps the first hit, so number ends as
		// the latest charging record, or 0 when there is none.
		for (int i = Data.size() - 1; i >= 0; i--) {
			if (Data.get(i).getCharging() == 1 && good == 0) {
				number = i;
				good = 1;
			}
		}
		// Skipped when the newest record is the charging one, since there is no discharge span
		// yet.
		if (number < Data.size() - 1) {
			float dTime = (Data.get(Data.size() - 1).getTime() - Data
					.get(number).getTime());
			time_from_last_charge = Data.get(Data.size() - 1).getTime() - Data.get(number).getTime();
			delta_level_from_last_charge = Data.get(Data.size() - 1).getBatteryLevel() - Data.get(number).getBatteryLevel();
			float dLevel = (Data.get(number).getBatteryLevel() - Data
					.get(Data.size() - 1).getBatteryLevel());
			// The dLevel guard prevents division by zero; e.g. a 10-point drop over 3,600,000 ms
			// gives 1/(3600000/10) ≈ 2.78e-6 points per ms.
			if (dLevel > 0)
				uncharge_speed_from_charge = 1 / (dTime / dLevel);
		}

		// The near window runs from the third-newest record to the newest, two intervals, and
		// needs more than three records after the latest charging one.
		if (Data.size() - 1 - number > 3) {
			uncharge_speed_near=0;
			float dTime = (Data.get(Data.size() - 1).getTime() - Data
					.get(Data.size() - 3).getTime());
			time_near_uncharge = Data.get(Data.size() - 1).getTime() - Data.get(Data.size() -3).getTime();
			delta_level_near_uncharge = Data.get(Data.size() - 1).getBatteryLevel() - Data.get(Data.size() -3).getBatteryLevel();
			float dLevel = (Data.get(Data.size() - 3).getBatteryLevel() - Data
					.get(Data.size() - 1).getBatteryLevel());
			if (dLevel > 0)
				uncharge_speed_near = 1 / (dTime / dLevel);
		}
		
		// The newest record is a charging one but no charger is plugged now, so elapsed time is
		// counted from that record to now.
		if ((number==Data.size()-1 )&&(battery_charging<=0)){
			time_from_last_charge = System.currentTimeMillis() - Data.get(Data.size() - 1).getTime();
		}

		// Second scan, for the latest non-charging record, mirroring the discharge rates; dLevel
		// is newest minus older because the level rises while charging.
		number = 0;
		good = 0;
		for (int i = Data.size() - 1; i >= 0; i--) {
			if (Data.get(i).getCharging() == 0 && good == 0) {
				number = i;
				good = 1;
			}
		}
		if (number < Data.size() - 1) {
			float dTime = (Data.get(Data.size() - 1).getTime() - Data
					.get(number).getTime());
			float dLevel = Data.get(Data.size() - 1).getBatteryLevel()
					- Data.get(number).getBatteryLevel();
			if (dLevel > 0)
				charge_speed_from_begin_charge = 1 / (dTime / dLevel);
		}
		if (Data.size() - 1 - number > 3) {
			float dTime = Data.get(Data.size() - 1).getTime()
					- Data.get(Data.size() - 3).getTime();
			float dLevel = Data.get(Data.size() - 1).getBatteryLevel()
					- Data.get(Data.size() - 3).getBatteryLevel();
			if (dLevel > 0)
				average_charge_speed_near_last = 1 / (dTime / dLevel);
		}

	}
	else {
		// With three or fewer records, number stays 0 when no charging record exists, so a lone
		// record's time is used; for an empty list Data.size()-1 is -1, never equal to 0, so
		// nothing is read.
		for (int i = Data.size() - 1; i >= 0; i--) {
			if (Data.get(i).getCharging() == 1 && good == 0) {
				number = i;
				good = 1;
			}
		}
		if ((number==Data.size()-1 )&&(battery_charging<=0)){
			time_from_last_charge = System.currentTimeMillis() - Data.get(Data.size() - 1).getTime();
		}
	}

	// A nonzero unplug time from the DATA broadcast takes priority over the time derived from
	// history.
	if (unpluged_time != 0)
		time_from_charge.setText(countdown((System.currentTimeMillis() - unpluged_time)/1000));
	else
		time_from_charge.setText(countdown(time_from_last_charge/1000));
	

	long bluetooth_on_time=0;
	// Estimated moment of unplugging; when time_from_last_charge is 0 this is now, so no toggle
	// lies after it and the open-interval fallback is skipped by its != 0 test.
	long unplug_time = System.currentTimeMillis() - time_from_last_charge;
	
	// With the newest value 0, entries are summed in pairs (j-1 start, j end) from the newest.
	// E.g. toggles at 100, 400, 700, 900 with unplug at 300: 900-700 = 200 plus 400-300 = 100
	// gives 300 ms; pairs ending before unplug add nothing, and with an odd count index 0 stays
	// unpaired.
	if  (Bluetooth_Data.size()>0) {
		if (Bluetooth_Data.get(Bluetooth_Data.size()-1).getScreenValue()==0){
			for (int j=Bluetooth_Data.size()-1;j>=1;j=j-2){
				if ((Bluetooth_Data.get(j).getTime()>unplug_time)){
					if (Bluetooth_Data.get(j-1).getTime()>unplug_time)
						bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-Bluetooth_Data.get(j-1).getTime());
					else
						bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-unplug_time); 
			   }
			}
		}
		else {
			// The newest interval is still open and is counted up to now; if it began before
			// unplugging, the whole unplugged span is counted.
			if ((Bluetooth_Data.get(Bluetooth_Data.size()-1).getTime()>unplug_time)){
				bluetooth_on_time=bluetooth_on_time+(System.currentTimeMillis()-Bluetooth_Data.get(Bluetooth_Data.size()-1).getTime());
			}
			else
				if (time_from_last_charge!=0)
					bluetooth_on_time=bluetooth_on_time+(System.currentTimeMillis()-unplug_time);
		    // The closed pairs begin one entry lower, because the newest entry was used for the
		    // open interval.
		    for (int j=Bluetooth_Data.size()-2;j>=1;j=j-2){
			  if ((Bluetooth_Data.get(j).getTime()>unplug_time)){
				 if (Bluetooth_Data.get(j-1).getTime()>unplug_time)
					bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-Bluetooth_Data.get(j-1).getTime());
				 else
					bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-unplug_time); 
			   }
		    }	
		}
	}
	
	long wifi_on_time=0;
	if  (Wifi_Data.size()>0) {
		
		// Wi-Fi tests for 1 where Bluetooth and the screen test for 0, so the value that closes a
		// pair is reversed for Wi-Fi entries.
		if (Wifi_Data.get(Wifi_Data.size()-1).getScreenValue()==1){
			for (int j=Wifi_Data.size()-1;j>=1;j=j-2){
				if ((Wifi_Data.get(j).getTime()>unplug_time)){
					if (Wifi_Data.get(j-1).getTime()>unplug_time)
						wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-Wifi_Data.get(j-1).getTime());
					else
						wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-unplug_time); 
			   }
			}
		}
		else {
			if ((Wifi_Data.get(Wifi_Data.size()-1).getTime()>unplug_time)){
				wifi_on_time=wifi_on_time+(System.currentTimeMillis()-Wifi_Data.get(Wifi_Data.size()-1).getTime());
			}
			else
				if (time_from_last_charge!=0)
					wifi_on_time=wifi_on_time+(System.currentTimeMillis()-unplug_time);
		    for (int j=Wifi_Data.size()-2;j>=1;j=j-2){
			  if ((Wifi_Data.get(j).getTime()>unplug_time)){
				 if (Wifi_Data.get(j-1).getTime()>unplug_time)
					 wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-Wifi_Data.get(j-1).getTime());
				 else
					 wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-unplug_time); 
			   }
		    }	
		}
	}
	
	// Same pairing and clipping as Bluetooth, with a newest value of 0 selecting the all-closed
	// branch.
	long screen_on_time=0;
	if  (Screen_Data.size()>0) {
		if (Screen_Data.get(Screen_Data.size()-1).getScreenValue()==0){
			for (int j=Screen_Data.size()-1;j>=1;j=j-2){
				if ((Screen_Data.get(j).getTime()>unplug_time)){
					if (Screen_Data.get(j-1).getTime()>unplug_time)
						screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-Screen_Data.get(j-1).getTime());
					else
						screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-unplug_time); 
			   }
			}
		}
		else {
			if ((Screen_Data.get(Screen_Data.size()-1).getTime()>unplug_time)){
				screen_on_time=screen_on_time+(System.currentTimeMillis()-Screen_Data.get(Screen_Data.size()-1).getTime());
			}
			else
				if (time_from_last_charge!=0)
					screen_on_time=screen_on_time+(System.currentTimeMillis()-unplug_time);
		    for (int j=Screen_Data.size()-2;j>=1;j=j-2){
			  if ((Screen_Data.get(j).getTime()>unplug_time)){
				 if (Screen_Data.get(j-1).getTime()>unplug_time)
					 screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-Screen_Data.get(j-1).getTime());
				 else
					 screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-unplug_time); 
			   }
		    }	
		}
	}
	
	time_near.setText(countdown(time_near_uncharge/1000));
	delta_level_from_charge.setText(Integer.toString(delta_level_from_last_charge)+"%");
	delta_level_near.setText(Integer.toString(delta_level_near_uncharge)+"%");
	// 1/speed gives milliseconds per level point and /1000 gives seconds; e.g. 2.78e-6 gives
	// 360,000 ms, shown as "6m0s". A zero rate leaves the previous text in place.
	if (uncharge_speed_from_charge!=0)
		uncharge_speed_charge.setText(countdown((1/uncharge_speed_from_charge)/1000));
	if (uncharge_speed_near!=0)
		uncharge_speed_from_near.setText(countdown((1/uncharge_speed_near)/1000));
	screen_on.setText(countdown(screen_on_time/1000));
	wifi_on.setText(countdown(wifi_on_time/1000));
	bluetooth_on.setText(countdown(bluetooth_on_time/1000));

    // Math.round on a float returns an int, so an estimate caps at Integer.MAX_VALUE ms, about
    // 24.8 days, and the following /1000 drops the fraction.
    if (battery_charging>0){
    	status.setText(R.string.stat_stat_value_charg);
    	text_to_end.setText(R.string.stat_text_to_end_charge);
    	// Points still to gain; e.g. level 60 at 1e-5 points per ms gives 40/1e-5 = 4,000,000 ms,
    	// shown as "1h6m40s".
    	float lev=100-battery_level;
    	float speed = charge_speed;
    	if (average_charge_speed_near_last!=0)
    		time_end.setText(countdown(Math.round(lev/average_charge_speed_near_last)/1000));
    	else {
    		if ((charge_speed>0)&&(battery_level>0))
    			time_end.setText(countdown(Math.round(lev/speed)/1000));
    	}
    		
    	}
    
    else
    {
    	status.setText(R.string.stat_stat_value_discharg);
    	text_to_end.setText(R.string.stat_text_to_end);
    	// Discharge estimate uses the near rate first, then the rate since the last charge, then
    	// uncharge_speed from the DATA broadcast; if all are 0, the previous text stays.
    	float lev=battery_level;
    	float speed=uncharge_speed_near;
    	if ((uncharge_speed_near>0)&&(battery_level>0))
    		time_end.setText(countdown(Math.round(lev/speed)/1000));
    	else {
    	  if ((uncharge_speed_from_charge >0)&&(battery_level>0))
    		  time_end.setText(countdown(Math.round(lev/uncharge_speed_from_charge)/1000));
  		  else {
  			if (uncharge_speed!=0)
	    	    time_end.setText(countdown(Math.round(lev/uncharge_speed)/1000));	
  		  }
    	}
    }	
	
}




/**
 * Copies figures from the DATA broadcast's extras into the shared fields, replacing what
 * updateInfo computed, then rebuilds the same views. It keeps the toggle pairing of updateInfo but
 * clips Bluetooth and Wi-Fi at the received unplug time when there is one.
 */
private void updateUI(Intent intent){
	level = intent.getIntExtra("Level",0);
	charge_speed = intent.getFloatExtra("ChargeSpeed",0);
	uncharge_speed = intent.getFloatExtra("UnChargeSpeed",0);
	uncharge_speed_from_charge = intent.getFloatExtra("LastChargeUnChargeSpeed",0);
	uncharge_speed_near = intent.getFloatExtra("NearUnChargeSpeed",0);
	charge_speed_from_begin_charge = intent.getFloatExtra("ChargeSpeedFromBegin",0);
	average_charge_speed_near_last = intent.getFloatExtra("ChargeSpeedNear",0);
	time_from_last_charge = intent.getLongExtra("TimeFromLastCharge",0);
	time_near_uncharge = intent.getLongExtra("TimeFromNearUncharge",0);
	delta_level_from_last_charge = intent.getIntExtra("DeltaLevelFromLastCharge",0);
	delta_level_near_uncharge = intent.getIntExtra("DeltaLevelFromNearUncharge",0);
	time_to_end = intent.getLongExtra("TimeToEnd",0);
	current_status = intent.getIntExtra("Status",0);
	// An epoch millisecond value. It is compared directly against toggle times below.
	unpluged_time = intent.getLongExtra("UnplugedTime",0);
	screen_time = intent.getLongExtra("ScreenTime",0);
	wifi_time = intent.getLongExtra("WiFiTime",0);
	bluetooth_time = intent.getLongExtra("BluetoothTime",0);


		// Uses the same priority as updateInfo: a received unplug time first, else the time from
		// the last charge.
		if (unpluged_time != 0)
			time_from_charge.setText(countdown((System.currentTimeMillis() - unpluged_time)/1000));
		else
			time_from_charge.setText(countdown(time_from_last_charge/1000));
		
		long bluetooth_on_time = 0;
		
		long unplug_time = System.currentTimeMillis() - time_from_last_charge;
		
		// With a received unplug time, the open interval that began before unplugging is counted
		// from unpluged_time without the time_from_last_charge test.
		if (unpluged_time!=0){
			if  (Bluetooth_Data.size()>0) {
				if (Bluetooth_Data.get(Bluetooth_Data.size()-1).getScreenValue()==0){
					for (int j=Bluetooth_Data.size()-1;j>=1;j=j-2){
						if ((Bluetooth_Data.get(j).getTime()>unpluged_time)){
							if (Bluetooth_Data.get(j-1).getTime()>unpluged_time)
								bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-Bluetooth_Data.get(j-1).getTime());
							else
								bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-unpluged_time); 
					   }
					}
				}
				else {
					if ((Bluetooth_Data.get(Bluetooth_Data.size()-1).getTime()>unpluged_time)){
						bluetooth_on_time=bluetooth_on_time+(System.currentTimeMillis()-Bluetooth_Data.get(Bluetooth_Data.size()-1).getTime());
					}
					else{
						bluetooth_on_time=bluetooth_on_time+(System.currentTimeMillis()-unpluged_time);
					}
					for (int j=Bluetooth_Data.size()-2;j>=1;j=j-2){
					  if ((Bluetooth_Data.get(j).getTime()>unpluged_time)){
						 if (Bluetooth_Data.get(j-1).getTime()>unpluged_time)
							bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-Bluetooth_Data.get(j-1).getTime());
						 else
							bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-unpluged_time); 
					   }
					}	
				}
			}
		}
		else {
		if  (Bluetooth_Data.size()>0) {
			if (Bluetooth_Data.get(Bluetooth_Data.size()-1).getScreenValue()==0){
				for (int j=Bluetooth_Data.size()-1;j>=1;j=j-2){
					if ((Bluetooth_Data.get(j).getTime()>unplug_time)){
						if (Bluetooth_Data.get(j-1).getTime()>unplug_time)
							bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-Bluetooth_Data.get(j-1).getTime());
						else
							bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-unplug_time); 
				   }
				}
			}
			else {
				if ((Bluetooth_Data.get(Bluetooth_Data.size()-1).getTime()>unplug_time)){
					bluetooth_on_time=bluetooth_on_time+(System.currentTimeMillis()-Bluetooth_Data.get(Bluetooth_Data.size()-1).getTime());
				}
				else
					if (time_from_last_charge!=0)
						bluetooth_on_time=bluetooth_on_time+(System.currentTimeMillis()-unplug_time);
			    for (int j=Bluetooth_Data.size()-2;j>=1;j=j-2){
				  if ((Bluetooth_Data.get(j).getTime()>unplug_time)){
					 if (Bluetooth_Data.get(j-1).getTime()>unplug_time)
						bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-Bluetooth_Data.get(j-1).getTime());
					 else
						bluetooth_on_time=bluetooth_on_time+(Bluetooth_Data.get(j).getTime()-unplug_time); 
				   }
			    }	
			}
		}
		}
		
		long wifi_on_time=0;

		// Same choice of cutoff as Bluetooth, keeping the reversed Wi-Fi value test.
		if (unpluged_time!=0){
			if  (Wifi_Data.size()>0) {
				
				if (Wifi_Data.get(Wifi_Data.size()-1).getScreenValue()==1){
					for (int j=Wifi_Data.size()-1;j>=1;j=j-2){
						if ((Wifi_Data.get(j).getTime()>unpluged_time)){
							if (Wifi_Data.get(j-1).getTime()>unpluged_time)
								wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-Wifi_Data.get(j-1).getTime());
							else
								wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-unpluged_time); 
					   }
					}
				}
				else {
					if ((Wifi_Data.get(Wifi_Data.size()-1).getTime()>unpluged_time)){
						wifi_on_time=wifi_on_time+(System.currentTimeMillis()-Wifi_Data.get(Wifi_Data.size()-1).getTime());
					}
					else
							wifi_on_time=wifi_on_time+(System.currentTimeMillis()-unpluged_time);
				    for (int j=Wifi_Data.size()-2;j>=1;j=j-2){
					  if ((Wifi_Data.get(j).getTime()>unpluged_time)){
						 if (Wifi_Data.get(j-1).getTime()>unpluged_time)
							 wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-Wifi_Data.get(j-1).getTime());
						 else
							 wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-unpluged_time); 
					   }
				    }	
				}
			}
		}
		else {
		if  (Wifi_Data.size()>0) {
			
			if (Wifi_Data.get(Wifi_Data.size()-1).getScreenValue()==1){
				for (int j=Wifi_Data.size()-1;j>=1;j=j-2){
					if ((Wifi_Data.get(j).getTime()>unplug_time)){
						if (Wifi_Data.get(j-1).getTime()>unplug_time)
							wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-Wifi_Data.get(j-1).getTime());
						else
							wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-unplug_time); 
				   }
				}
			}
			else {
				if ((Wifi_Data.get(Wifi_Data.size()-1).getTime()>unplug_time)){
					wifi_on_time=wifi_on_time+(System.currentTimeMillis()-Wifi_Data.get(Wifi_Data.size()-1).getTime());
				}
				else
					if (time_from_last_charge!=0)
						wifi_on_time=wifi_on_time+(System.currentTimeMillis()-unplug_time);
			    for (int j=Wifi_Data.size()-2;j>=1;j=j-2){
				  if ((Wifi_Data.get(j).getTime()>unplug_time)){
					 if (Wifi_Data.get(j-1).getTime()>unplug_time)
						 wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-Wifi_Data.get(j-1).getTime());
					 else
						 wifi_on_time=wifi_on_time+(Wifi_Data.get(j).getTime()-unplug_time); 
				   }
			    }	
			}
		}
		}
		
		// Screen time always clips at the derived unplug_time, even when unpluged_time was
		// received.
		long screen_on_time=0;
		if  (Screen_Data.size()>0) {
			if (Screen_Data.get(Screen_Data.size()-1).getScreenValue()==0){
				for (int j=Screen_Data.size()-1;j>=1;j=j-2){
					if ((Screen_Data.get(j).getTime()>unplug_time)){
						if (Screen_Data.get(j-1).getTime()>unplug_time)
							screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-Screen_Data.get(j-1).getTime());
						else
							screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-unplug_time); 
				   }
				}
			}
			else {
				if ((Screen_Data.get(Screen_Data.size()-1).getTime()>unplug_time)){
					screen_on_time=screen_on_time+(System.currentTimeMillis()-Screen_Data.get(Screen_Data.size()-1).getTime());
				}
				else
					if (time_from_last_charge!=0)
						screen_on_time=screen_on_time+(System.currentTimeMillis()-unplug_time);
			    for (int j=Screen_Data.size()-2;j>=1;j=j-2){
				  if ((Screen_Data.get(j).getTime()>unplug_time)){
					 if (Screen_Data.get(j-1).getTime()>unplug_time)
						 screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-Screen_Data.get(j-1).getTime());
					 else
						 screen_on_time=screen_on_time+(Screen_Data.get(j).getTime()-unplug_time); 
				   }
			    }	
			}
		}
		time_near.setText(countdown(time_near_uncharge/1000));
		delta_level_from_charge.setText(Integer.toString(delta_level_from_last_charge)+"%");
		delta_level_near.setText(Integer.toString(delta_level_near_uncharge)+"%");
		if (uncharge_speed_from_charge!=0)
			uncharge_speed_charge.setText(countdown((1/uncharge_speed_from_charge)/1000));
		if (uncharge_speed_near!=0)
			uncharge_speed_from_near.setText(countdown((1/uncharge_speed_near)/1000));
	    
		 // Charging state and level come from the broadcast's Status and Level extras, not from
		 // the system battery intent.
		 if (current_status>0){
		    	status.setText(R.string.stat_stat_value_charg);
		    	text_to_end.setText(R.string.stat_text_to_end_charge);
		    	float lev=100-level;
		    	float speed = charge_speed;
		    	if (average_charge_speed_near_last!=0)
		    		time_end.setText(countdown(Math.round(lev/average_charge_speed_near_last)/1000));
		    	else {
		    		if ((charge_speed>0)&&(level>0))
		    			time_end.setText(countdown(Math.round(lev/speed)/1000));
		    	}
		    		
		    	}
		    
		    else
		    {
		    	status.setText(R.string.stat_stat_value_discharg);
		    	text_to_end.setText(R.string.stat_text_to_end);
		    	float lev=level;
		    	float speed=uncharge_speed_near;
		    	if ((uncharge_speed_near>0)&&(level>0))
		    		time_end.setText(countdown(Math.round(lev/speed)/1000));
		    	else {
		    	  if ((uncharge_speed_from_charge >0)&&(level>0))
		    		  time_end.setText(countdown(Math.round(lev/uncharge_speed_from_charge)/1000));
		  		  else {
		  			if (uncharge_speed!=0)
			    	    time_end.setText(countdown(Math.round(lev/uncharge_speed)/1000));	
		  		  }
		    	}
		    }	
		
		screen_on.setText(countdown(screen_on_time/1000));
		wifi_on.setText(countdown(wifi_on_time/1000));
		bluetooth_on.setText(countdown(bluetooth_on_time/1000));
			
	
}

/**
 * Formats a count of seconds as days, hours, minutes and seconds; e.g. 90061 gives 90061/86400 = 1
 * day, 25-24 = 1 hour, 1501-1440-60 = 1 minute and 90061%60 = 1 second, "1d1h1m1s".
 */
public String countdown(double timer){
	String times="";
	long days = Math.round(timer)/86400;
	long hours = Math.round(timer)/3600 - 24 * days;
	long minutes = Math.round(timer)/60 - 1440 * days - 60 * hours;
	// Long division and % keep the sign, so a negative input gives negative parts, e.g. -30 gives
	// "0m-30s".
	long seconds = Math.round(timer)%60;
	// Leading zero units are dropped, but minutes are always shown: 45 gives "0m45s" and 3700
	// gives "1h1m40s".
	if (days==0) {
		if (hours==0) {
			times=Long.toString(minutes)+"m"+Long.toString(seconds)+"s";
		}	
		else 
			times=Long.toString(hours)+"h"+Long.toString(minutes)+"m"+Long.toString(seconds)+"s";
	}	
	else times=Long.toString(days)+"d"+Long.toString(hours)+"h"+Long.toString(minutes)+"m"+Long.toString(seconds)+"s";
	return times;	
}

}
