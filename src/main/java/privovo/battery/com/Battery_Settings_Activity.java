/*
 * Builds a settings screen that loads flags, battery levels and a half-hour schedule from shared
 * preferences into toggles and seek bars. It then keeps three things in step as the user taps rows
 * and drags bars: the int fields, the widgets and the stored values. onCreate works in a fixed
 * order. It finds the views, hides the airplane rows on API 17 and up, styles the text, resets the
 * stored values when neither flag is set, reads the values into fields, shows them in the widgets
 * and only then attaches the listeners. The listeners share fields: the middle bar reads level2
 * and the low bar reads level1. time_set turns the two schedule steps into the label text, and a
 * reminder dialog for users without either flag appears at most once per 100 hours.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Settings screen for the battery app. Each row is a RelativeLayout whose click flips its
 * ToggleButton and writes the matching int flag (1 on, 0 off) to the "privovo.battery.com"
 * preferences. Most rows and all seek bars persist only when "premium" or "trial" is set.
 */
public class Battery_Settings_Activity extends Activity {
	
	private TextView header,setting1,setting2,setting3,setting4,setting5,setting6,setting7,setting8,setting9,
	                shedule,from_text,to_text,time_wifi_text,time_bluetooth_text,time_air_text,low_text,middle_text;
	/**
	 * Holds the activity itself, because inside the anonymous listeners below "this" would mean
	 * the listener rather than a Context.
	 */
	private Context cont;
	private ToggleButton setting_1,setting_2,setting_3,wifi_middle,bluetooth_middle,airplane_middle,wifi_low,bluetooth_low,airplane_low,
	                     wifi_time,bluetooth_time,airplane_time;
	/**
	 * In-memory copies of the stored values. Most are 1/0 flags, but set2 holds 1 or 2, level1 and
	 * level2 are percentages, and time1 and time2 count half-hour steps.
	 */
	private int set1,set2,set3,wifi1,bluetooth1,air1,wifi2,bluetooth2,air2,level1,level2,time1,time2,wifi_shedule,bluetooth_shedule,air_shedule,
	            style,SDK_INT;
	private SeekBar time_from,time_to;
	private SharedPreferences prefs;
	private SeekBar middle_level;
	private SeekBar low_level;
	private RelativeLayout setting_layout_1,setting_layout_2,setting_layout_3,wifi_middle_layout,bluetooth_middle_layout,airplane_middle_layout,
	                       wifi_low_layout,bluetooth_low_layout,airplane_low_layout,wifi_time_layout,bluetooth_time_layout,air_time_layout;
	/**
	 * Name of the preferences file that every read and write in this class goes through.
	 */
	private static final String APP_PNAME = "privovo.battery.com";
	private ImageView rate;
	private Button time_help,middle_help,low_help;
	/**
	 * Time in milliseconds of the last reminder, read from "massege_time". A default of 0 makes
	 * the 100-hour check near the end of onCreate pass on the first open.
	 */
	private long prev_time=0;
	private LinearLayout middle_layout,low_layout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise each lookup would
        // return null and the later setTypeface calls would throw.
        setContentView(R.layout.battery_settings);
        
        // The API level is read once and used only for the airplane-row check below.
        SDK_INT = android.os.Build.VERSION.SDK_INT;
        
        middle_layout = (LinearLayout)findViewById(R.id.middle_layout);
        low_layout = (LinearLayout)findViewById(R.id.low_layout);
        
        setting_layout_1 = (RelativeLayout)findViewById(R.id.show_temp_layout);
        setting_layout_2 = (RelativeLayout)findViewById(R.id.show_time_layout);
        setting_layout_3 = (RelativeLayout)findViewById(R.id.setting_layout_3);
        wifi_middle_layout = (RelativeLayout)findViewById(R.id.wifi_middle_layout); 
        bluetooth_middle_layout = (RelativeLayout)findViewById(R.id.bluetooth_middle_layout); 
        airplane_middle_layout = (RelativeLayout)findViewById(R.id.airplane_middle_layout); 
        wifi_low_layout = (RelativeLayout)findViewById(R.id.wifi_low_layout);
        bluetooth_low_layout = (RelativeLayout)findViewById(R.id.bluetooth_low_layout); 
        airplane_low_layout = (RelativeLayout)findViewById(R.id.airplane_low_layout);
        
        
        setting_1 = (ToggleButton) findViewById(R.id.show_temp_toggle);
        setting_2 = (ToggleButton) findViewById(R.id.show_time_toggle);
        setting_3 = (ToggleButton) findViewById(R.id.ToggleButton3);
        wifi_middle = (ToggleButton) findViewById(R.id.wifi_middle);
        bluetooth_middle = (ToggleButton) findViewById(R.id.bluetooth_middle);
        airplane_middle = (ToggleButton) findViewById(R.id.airplane_middle);
        wifi_low = (ToggleButton) findViewById(R.id.wifi_low);
        bluetooth_low = (ToggleButton) findViewById(R.id.bluetooth_low);
        airplane_low = (ToggleButton) findViewById(R.id.airplane_low);
        
        middle_level = (SeekBar) findViewById(R.id.middle_seek);
        low_level = (SeekBar) findViewById(R.id.low_seek);
        middle_text = (TextView)findViewById(R.id.middle_text);
        low_text = (TextView)findViewById(R.id.low_text);
        
        setting1= (TextView)findViewById(R.id.show_temp_text);
        setting2 = (TextView)findViewById(R.id.show_time_text);
        setting3 = (TextView)findViewById(R.id.setting3);
        setting4 = (TextView)findViewById(R.id.setting4);
        setting5 = (TextView)findViewById(R.id.setting5);
        setting6 = (TextView)findViewById(R.id.setting6);
        setting7 = (TextView)findViewById(R.id.setting7);
        setting8 = (TextView)findViewById(R.id.setting8);
        setting9 = (TextView)findViewById(R.id.setting9);
        
        header = (TextView)findViewById(R.id.setting);
        time_from = (SeekBar) findViewById(R.id.from_seek);
        time_to = (SeekBar) findViewById(R.id.to_seek);
        shedule = (TextView)findViewById(R.id.shedule);
        from_text = (TextView)findViewById(R.id.from_text);
        to_text = (TextView)findViewById(R.id.to_text);
        time_wifi_text = (TextView)findViewById(R.id.time_wifi_text);
        time_bluetooth_text = (TextView)findViewById(R.id.time_bluetooth_text);
        time_air_text= (TextView)findViewById(R.id.time_air_text);
        wifi_time = (ToggleButton)findViewById(R.id.wifi_time_toggle);
        bluetooth_time = (ToggleButton)findViewById(R.id.bluetooth_time_toggle);
        airplane_time = (ToggleButton)findViewById(R.id.air_time_toggle);
        wifi_time_layout = (RelativeLayout)findViewById(R.id.wifi_time_layout); 
        bluetooth_time_layout = (RelativeLayout)findViewById(R.id.bluetooth_time_layout);
        air_time_layout = (RelativeLayout)findViewById(R.id.air_time_layout);
        
        time_help = (Button)findViewById(R.id.time_help_button);
        middle_help = (Button)findViewById(R.id.middle_help_button);
        low_help = (Button)findViewById(R.id.low_help_button);
        rate = (ImageView)findViewById(R.id.rate_star);
        
        
        cont =this;
        // On API 17 and higher the three airplane rows are removed from the layout, so their
        // toggles stay unreachable even though their listeners are attached later.
        if(SDK_INT>=17)
        {
        air_time_layout.setVisibility(View.GONE);
        airplane_middle_layout.setVisibility(View.GONE);
		airplane_low_layout.setVisibility(View.GONE);
        }
        // Custom font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
        
        setting1.setTypeface(tf); 
        setting2.setTypeface(tf);
        setting3.setTypeface(tf);
        setting4.setTypeface(tf);
        setting5.setTypeface(tf);
        setting6.setTypeface(tf);
        setting7.setTypeface(tf);
        setting8.setTypeface(tf);
        setting9.setTypeface(tf);
        header.setTypeface(tf);
        middle_text.setTypeface(tf);
        low_text.setTypeface(tf);
        shedule.setTypeface(tf);
        from_text.setTypeface(tf);
        to_text.setTypeface(tf);
        time_wifi_text.setTypeface(tf);
        time_bluetooth_text.setTypeface(tf);
        time_air_text.setTypeface(tf);
        time_help.setTypeface(tf);
        middle_help.setTypeface(tf);
        low_help.setTypeface(tf);
        
        
        // Opaque light grey (alpha 255, each channel 200), shared by all labels and help buttons.
        // The locked rows are dimmed further below with a translucent grey.
        int col = Color.argb(255, 200, 200, 200);
       
        setting1.setTextColor(col); 
        setting2.setTextColor(col);
        setting3.setTextColor(col);
        setting4.setTextColor(col);
        setting5.setTextColor(col);
        setting6.setTextColor(col);
        setting7.setTextColor(col);
        setting8.setTextColor(col);
        setting9.setTextColor(col);
        header.setTextColor(col);
        middle_text.setTextColor(col);
        low_text.setTextColor(col);
        shedule.setTextColor(col);
        from_text.setTextColor(col);
        to_text.setTextColor(col);
        time_wifi_text.setTextColor(col);
        time_bluetooth_text.setTextColor(col);
        time_air_text.setTextColor(col);
        time_help.setTextColor(col);
        middle_help.setTextColor(col);
        low_help.setTextColor(col);
        
        // The middle, low and schedule labels set here are replaced further down by versions with
        // the current values appended.
        header.setText(R.string.settings_header);
        shedule.setText(R.string.settings_time_shedule);
        from_text.setText(R.string.settings_time_from);
        to_text.setText(R.string.settings_time_to);
        setting1.setText(R.string.settings_status_bar);
        setting2.setText(R.string.settings_status_bar_icon);
        time_wifi_text.setText(R.string.settings_time_wifi);
        time_bluetooth_text.setText(R.string.settings_time_bluetooth);
        time_air_text.setText(R.string.settings_time_air);
        middle_text.setText(R.string.settings_middle_level);
        setting4.setText(R.string.settings_middle_wifi);
        setting5.setText(R.string.settings_middle_bluetooth);
        setting6.setText(R.string.settings_middle_air);
        low_text.setText(R.string.settings_low_level);
        setting7.setText(R.string.settings_low_wifi);
        setting8.setText(R.string.settings_low_bluetooth);
        setting9.setText(R.string.settings_low_air);
        time_help.setText(R.string.settings_help_button);
        middle_help.setText(R.string.settings_help_button);
        low_help.setText(R.string.settings_help_button);
        
        // The same preferences object is captured by every listener, so the premium and trial
        // flags are reread on each click rather than cached.
        prefs = getSharedPreferences(APP_PNAME, MODE_PRIVATE);
        
        
        // When neither "premium" nor "trial" is true, every stored setting is overwritten with its
        // default each time the screen opens, so changes made while locked do not survive a
        // reopen. Each put is committed on its own, which means sixteen synchronous writes.
        if(prefs.getBoolean("premium", false)==false && prefs.getBoolean("trial", false)==false)
        {
        	prefs.edit().putInt("setting1",1).commit();
        	prefs.edit().putInt("status_type",1).commit();
        	prefs.edit().putInt("setting3",0).commit();
        	prefs.edit().putInt("level1",50).commit();
        	prefs.edit().putInt("level2",10).commit();
        	prefs.edit().putInt("wifi_middle",0).commit();
        	prefs.edit().putInt("bluetooth_middle",0).commit();
        	prefs.edit().putInt("air_middle",0).commit();
        	prefs.edit().putInt("wifi_low",0).commit();
        	prefs.edit().putInt("bluetooth_low",0).commit();
        	prefs.edit().putInt("air_low",0).commit();
        	prefs.edit().putInt("time_from",2).commit();
        	prefs.edit().putInt("time_to",14).commit();
        	prefs.edit().putInt("wifi_time",0).commit();
        	prefs.edit().putInt("bluetooth_time",0).commit();
        	prefs.edit().putInt("air_time",0).commit();
        	
        	
        	// Disables the nine scheduling and level toggles and dims their labels. The row
        	// layouts stay clickable, but their handlers check the flags and do nothing.
        	bluetooth_time.setEnabled(false);
        	time_bluetooth_text.setTextColor(Color.argb(200, 150, 150, 150));
    		airplane_time.setEnabled(false);
    		time_air_text.setTextColor(Color.argb(200, 150, 150, 150));
    		wifi_time.setEnabled(false);
    		time_wifi_text.setTextColor(Color.argb(200, 150, 150, 150));
    		bluetooth_middle.setEnabled(false);
    		setting4.setTextColor(Color.argb(200, 150, 150, 150));
    		airplane_middle.setEnabled(false);
    		setting5.setTextColor(Color.argb(200, 150, 150, 150));
    		wifi_middle.setEnabled(false);
    		setting6.setTextColor(Color.argb(200, 150, 150, 150));
    		bluetooth_low.setEnabled(false);
    		setting7.setTextColor(Color.argb(200, 150, 150, 150));
    		airplane_low.setEnabled(false);
    		setting8.setTextColor(Color.argb(200, 150, 150, 150));
    		wifi_low.setEnabled(false);
    		setting9.setTextColor(Color.argb(200, 150, 150, 150));
        	
        }
        
        // Each read uses the same default as the reset above, so a missing key behaves exactly
        // like a freshly reset one.
        set1 = prefs.getInt("setting1",1);
        set2 = prefs.getInt("status_type",1);
        set3 = prefs.getInt("setting3",0);
        level1 = prefs.getInt("level1", 50);
        level2 = prefs.getInt("level2", 10);
        wifi1 = prefs.getInt("wifi_middle",0);
        bluetooth1 = prefs.getInt("bluetooth_middle", 0);
        air1 = prefs.getInt("air_middle", 0);
        wifi2 = prefs.getInt("wifi_low", 0);
        bluetooth2 = prefs.getInt("bluetooth_low", 0);
        air2 = prefs.getInt("air_low", 0);
        time1 = prefs.getInt("time_from", 2);
        time2 = prefs.getInt("time_to", 14);
        wifi_shedule =prefs.getInt("wifi_time", 0);
        bluetooth_shedule =prefs.getInt("bluetooth_time", 0);
        air_shedule = prefs.getInt("air_time", 0);
        style = prefs.getInt("widget_style", 1);
        prev_time = prefs.getLong("massege_time", 0);
        
        
        if(set1==1)
        {
        	setting_1.setChecked(true);
        }
        else
        {
        	 setting_1.setChecked(false);
        }
        // status_type is inverted against the toggle: 1 means unchecked, and any other value,
        // which the row handler stores as 2, means checked.
        if(set2==1)
        {
        	setting_2.setChecked(false);
        }
        else
        {
        	 setting_2.setChecked(true);
        }
        if(set3==1)
        {
        	setting_3.setChecked(true);
        }
        else
        {
        	 setting_3.setChecked(false);
        }
        // These progress changes fire no callbacks because the seek bar listeners are attached
        // later. That is why the three labels are filled in by hand a few lines below.
        middle_level.setProgress(level1);
        low_level.setProgress(level2);
        time_from.setProgress(time1);
        time_to.setProgress(time2);
        if(wifi1==1)
        {
        	wifi_middle.setChecked(true);
        }
        else
        {
        	 wifi_middle.setChecked(false);
        }
        if(wifi2==1)
        {
        	wifi_low.setChecked(true);
        }
        else
        {
        	 wifi_low.setChecked(false);
        }
        if(bluetooth1==1)
        {
        	bluetooth_middle.setChecked(true);
        }
        else
        {
        	 bluetooth_middle.setChecked(false);
        }if(bluetooth2==1)
        {
        	bluetooth_low.setChecked(true);
        }
        else
        {
        	 bluetooth_low.setChecked(false);
        }
        if(air1==1)
        {
        	airplane_middle.setChecked(true);
        }
        else
        {
        	 airplane_middle.setChecked(false);
        }
        if(air2==1)
        {
        	airplane_low.setChecked(true);
        }
        else
        {
        	 airplane_low.setChecked(false);
        }
        if(wifi_shedule==1)
        {
        	wifi_time.setChecked(true);
        }
        else
        {
        	wifi_time.setChecked(false);
        }
        if(bluetooth_shedule==1)
        {
        	bluetooth_time.setChecked(true);
        }
        else
        {
        	bluetooth_time.setChecked(false);
        }
        if(air_shedule==1)
        {
        	airplane_time.setChecked(true);
        }
        else
        {
        	airplane_time.setChecked(false);
        }
        
        
    	// With the defaults (level1 50, level2 10, time1 2, time2 14), these labels end in "50%",
    	// "10%" and "1:00 - 7:00".
    	middle_text.setText(getString(R.string.settings_middle_level)+Integer.toString(level1)+"%");
        low_text.setText(getString(R.string.settings_low_level)+Integer.toString(level2)+"%");
        shedule.setText(getString(R.string.settings_time_shedule)+ time_set(time1,time2));
        
        
        // The click lands on the whole row, not on the toggle. The row flips the toggle itself and
        // stores 1 or 0 under "wifi_time", and it does this only when a flag is set. Without a
        // flag the click is ignored.
        wifi_time_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true )
	        	{
					if(wifi_time.isChecked())
					{
						wifi_time.setChecked(false);
						wifi_shedule = 0;
						prefs.edit().putInt("wifi_time", wifi_shedule).commit();
					}
					else 
					{
						wifi_time.setChecked(true);
						wifi_shedule = 1;
						prefs.edit().putInt("wifi_time", wifi_shedule).commit();
					}
					
					
	        	}
		
			} 
        });
        
        // Same as the Wi-Fi schedule row, writing "bluetooth_time".
        bluetooth_time_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(bluetooth_time.isChecked())
					{
						bluetooth_time.setChecked(false);
						bluetooth_shedule = 0;
						prefs.edit().putInt("bluetooth_time", bluetooth_shedule).commit();
					}
					else 
					{
						bluetooth_time.setChecked(true);
						bluetooth_shedule = 1;
						prefs.edit().putInt("bluetooth_time", bluetooth_shedule).commit();
					}
					
	        	}
				
			}
		});
        
        // Same as the Wi-Fi schedule row, writing "air_time".
        air_time_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(airplane_time.isChecked())
					{
						airplane_time.setChecked(false);
						air_shedule = 0;
						prefs.edit().putInt("air_time", air_shedule).commit();
					}
					else 
					{
						airplane_time.setChecked(true);
						air_shedule = 1;
						prefs.edit().putInt("air_time", air_shedule).commit();
					}
					
	        	}
		
			} 
        }); 
          
        // This row is not gated on either flag, so "setting1" is stored for every user.
        setting_layout_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(setting_1.isChecked())
				{
					setting_1.setChecked(false);
					set1 = 0 ;
					prefs.edit().putInt("setting1",set1).commit();
				}
				else 
				{
					setting_1.setChecked(true);
					set1 = 1 ;
					prefs.edit().putInt("setting1",set1).commit();
				}
				
			}
		});
        
        // Stores 1 when the toggle goes off and 2 when it goes on, which matches the inverted read
        // in onCreate. This row is also not gated.
        setting_layout_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(setting_2.isChecked())
				{
					setting_2.setChecked(false);
					set2 = 1 ;
					prefs.edit().putInt("status_type",set2).commit();
				}
				else 
				{
					setting_2.setChecked(true);
					set2=2;
					prefs.edit().putInt("status_type",set2).commit();
				}
				
			}
		}); 
        
        // The toggle and set3 flip for every user, but the value is stored only with a flag.
        // Without one, the user sees the change and a toast, and the next open resets "setting3"
        // to 0.
        setting_layout_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(setting_3.isChecked())
				{
					setting_3.setChecked(false);
					set3 = 0 ;
					if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
		        	{
						prefs.edit().putInt("setting3",set3).commit();
		        	}
				}
				else 
				{
					setting_3.setChecked(true);
					set3 = 1 ;
					if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
		        	{
						prefs.edit().putInt("setting3",set3).commit();
		        	}
				}
				if (prefs.getBoolean("premium", false) == false && prefs.getBoolean("trial", false) == false)
	        	{ 
					Toast.makeText(cont,cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
	        	}
				
			}
		});
        
        // Turning the middle-level switch on also turns on the low-level switch if it is off. This
        // keeps "middle on implies low on" both on screen and in storage. Turning middle off
        // leaves low as it is.
        wifi_middle_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(wifi_middle.isChecked())
					{
						wifi_middle.setChecked(false);
						wifi1 = 0 ;
						prefs.edit().putInt("wifi_middle",wifi1).commit();
					}
					else 
					{
						wifi_middle.setChecked(true);
						if(wifi_low.isChecked() == false)
						{
							wifi_low.setChecked(true);
							wifi2 = 1 ;
							prefs.edit().putInt("wifi_low",wifi2).commit();
						}
						wifi1=1;
						prefs.edit().putInt("wifi_middle",wifi1).commit();
					}
					
	        	}
				
			}
		});
        // Same coupling as the Wi-Fi middle row: enabling the Bluetooth middle switch also enables
        // the Bluetooth low switch.
        bluetooth_middle_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(bluetooth_middle.isChecked())
					{
						bluetooth_middle.setChecked(false);
						bluetooth1 = 0 ;
						prefs.edit().putInt("bluetooth_middle",bluetooth1).commit();
					}
					else 
					{
						bluetooth_middle.setChecked(true);
						if(bluetooth_low.isChecked() == false)
						{
							bluetooth_low.setChecked(true);
							bluetooth2 = 1 ;
							prefs.edit().putInt("bluetooth_low",bluetooth2).commit();
						}
						
						bluetooth1= 1;
						prefs.edit().putInt("bluetooth_middle",bluetooth1).commit();
					}
					
	        	}
				
			}
		});
        // Same coupling as the Wi-Fi middle row for the airplane pair.
        airplane_middle_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(airplane_middle.isChecked())
					{
						airplane_middle.setChecked(false);
						air1 = 0 ;
						prefs.edit().putInt("air_middle",air1).commit();
					}
					else 
					{
						airplane_middle.setChecked(true);
						if(airplane_low.isChecked() == false)
						{
							airplane_low.setChecked(true);
							air2 = 1 ;
							prefs.edit().putInt("air_low",air2).commit();
						}
						
						air1 = 1;
						prefs.edit().putInt("air_middle",air1).commit();
					}
					
	        	}
				
			}
		});
        // While the middle switch is checked, a click only reasserts low as on and stores 1 again.
        // The low switch therefore cannot be turned off until the middle one is.
        wifi_low_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(wifi_middle.isChecked())
					{
						wifi_low.setChecked(true);
						wifi2 = 1 ;
						prefs.edit().putInt("wifi_low",wifi2).commit();
					}
					else if(wifi_low.isChecked())
					{
						wifi_low.setChecked(false);
						wifi2 = 0 ;
						prefs.edit().putInt("wifi_low",wifi2).commit();
					}
					
					else 
					{
						wifi_low.setChecked(true);
						wifi2 = 1 ;
						prefs.edit().putInt("wifi_low",wifi2).commit();
					}
					
	        	}
				
			}
		});
        // Same rule as the Wi-Fi low row: the Bluetooth low switch stays on while the Bluetooth
        // middle switch is on.
        bluetooth_low_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(bluetooth_middle.isChecked())
					{
						bluetooth_low.setChecked(true);
						bluetooth2 = 1 ;
						prefs.edit().putInt("bluetooth_low",bluetooth2).commit();
					}
					else if(bluetooth_low.isChecked())
					{
						bluetooth_low.setChecked(false);
						bluetooth2 = 0 ;
						prefs.edit().putInt("bluetooth_low",bluetooth2).commit();
					}
					
					else 
					{
						bluetooth_low.setChecked(true);
						bluetooth2 = 1 ;
						prefs.edit().putInt("bluetooth_low",bluetooth2).commit();
					}
					
	        	}
				
			}
		});
        // Same rule as the Wi-Fi low row for the airplane pair.
        airplane_low_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
					if(airplane_middle.isChecked())
					{
						airplane_low.setChecked(true);
						air2 = 1 ;
						prefs.edit().putInt("air_low",air2).commit();
					}
					else if(airplane_low.isChecked())
					{
						airplane_low.setChecked(false);
						air2 = 0 ;
						prefs.edit().putInt("air_low",air2).commit();
					}
					
					else 
					{
						airplane_low.setChecked(true);
						air2 = 1 ;
						prefs.edit().putInt("air_low",air2).commit();
					}
					
	        	}
				
			}
		});
        
        middle_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	// Updates the label and level1 while dragging, and pulls the low bar down with them. The
        	// values are written once the user lets go, in onStopTrackingTouch.
        	public void onProgressChanged(SeekBar seekBar,
        			int progr, boolean fromUser) {
        			// Update TextView accordingly
        		
        			middle_text.setText(cont.getString(R.string.settings_middle_level)+Integer.toString(progr)+"%");
        			level1 = progr;
        			// The low level is kept at or below the middle level
        			if(level2 > level1) low_level.setProgress(level1);
        			
        			
        	}

        	public void onStartTrackingTouch(SeekBar seekBar) {
        			
        	}

        	public void onStopTrackingTouch(SeekBar seekBar) {
        		
        		if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
        			// Both levels are written because dragging this bar may have lowered level2.
        			// The low_level.setProgress call runs the low bar's onProgressChanged, which
        			// sets level2. For example, with level2 at 40, dragging middle to 30 moves the
        			// low bar to 30, and level2 becomes 30.
        			prefs.edit().putInt("level1", level1).putInt("level2", level2).commit();
	        	}
        	}
        	
        });
        low_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	// Runs both for user drags and when the middle listener pushes this bar down. When the
        	// value is clamped, the setProgress call below runs this method again with the clamped
        	// value, which takes the else branch and rewrites the label.
        	public void onProgressChanged(SeekBar seekBar,
        			int progr, boolean fromUser) {
        			// Update TextView accordingly
        		
        			low_text.setText(cont.getString(R.string.settings_low_level)+ Integer.toString(progr)+"%");
        			// Low level is kept below the middle level
        			if(progr > level1)
        			{
        				// With level1 at 50, dragging to 60 stores 49, and the bar and label show it. A
        				// value equal to level1 is kept as is, so level2 can equal level1.
        				level2 = level1 -1;
        				seekBar.setProgress(level2);
        			}
        			else
        			{
        				level2 = progr;
        			}
        			
        			
        	}

        	public void onStartTrackingTouch(SeekBar seekBar) {
        			
        	}

        	// Only level2 is written, since dragging this bar never changes level1.
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
        			prefs.edit().putInt("level2", level2).commit();
	        	}
        	}
        	
        });
        // Each step is half an hour, and the label pairs the new start with the current end. The
        // two time bars are independent, so the start can be later than the end, and time_set
        // prints them as given.
        time_from.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	public void onProgressChanged(SeekBar seekBar,
        			int progr, boolean fromUser) {
        			// Update TextView accordingly
        		
        			shedule.setText(cont.getString(R.string.settings_time_shedule)+time_set(progr,time2));
        			time1 = progr;
        			
        			
        	}

        	public void onStartTrackingTouch(SeekBar seekBar) {
        			
        	}

        	public void onStopTrackingTouch(SeekBar seekBar) {
        		if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
        			// The stored start changes only on release and only with a flag. Without a
        			// flag, the label and time1 move but nothing is kept.
        			prefs.edit().putInt("time_from", time1).commit();
	        	}
        			
        	}
        	
        });
        
        // Mirror of the start bar: the label pairs the current start with the new end.
        time_to.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	public void onProgressChanged(SeekBar seekBar,
        			int progr, boolean fromUser) {
        			// Update TextView accordingly
        		
        			shedule.setText(cont.getString(R.string.settings_time_shedule)+ time_set(time1,progr));
        			time2 = progr;
        			
        			
        	}

        	public void onStartTrackingTouch(SeekBar seekBar) {
        			
        	}

        	public void onStopTrackingTouch(SeekBar seekBar) {
					
        		if (prefs.getBoolean("premium", false) == true || prefs.getBoolean("trial", false) == true)
	        	{
        			// As with the start bar, the end time is stored only on release and only with
        			// a flag.
        			prefs.edit().putInt("time_to", time2).commit();
	        	}
        	}
        	
        });
        // Each click builds a new untitled Dialog from battery_help, loads the font asset again
        // and sets the schedule help text. button1 only dismisses the dialog.
        time_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(cont);
				 
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.battery_help);
		        
		        
		        // Custom font
		        Typeface tf = Typeface.createFromAsset(cont.getAssets(), "fonts/xolonium_bold.otf");
		        
		        TextView text = (TextView) dialog.findViewById(R.id.help_text);
		        text.setTypeface(tf);
		        int col = Color.argb(255, 200, 200, 200);
		        
		        text.setTextColor(col);
		        text.setText(R.string.settings_time_help);
		        
		        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		        dialogButton.setTypeface(tf);
		        // if decline button is clicked, close the custom dialog
		        dialogButton.setOnClickListener(new OnClickListener() { 

		            @Override
		            public void onClick(View v) {
		                // Close dialog
		            	dialog.dismiss();
		            }
		        });

		        dialog.show();
				
			}
		});
        
        // Same dialog as the schedule help, showing settings_middle_help.
        middle_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(cont);
				 
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.battery_help);
		        
		        
		        // Custom font
		        Typeface tf = Typeface.createFromAsset(cont.getAssets(), "fonts/xolonium_bold.otf");
		        
		        TextView text = (TextView) dialog.findViewById(R.id.help_text);
		        text.setTypeface(tf);
		        int col = Color.argb(255, 200, 200, 200);
		        
		        text.setTextColor(col);
		        text.setText(R.string.settings_middle_help);
		        
		        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		        dialogButton.setTypeface(tf);
		        // if decline button is clicked, close the custom dialog
		        dialogButton.setOnClickListener(new OnClickListener() { 

		            @Override
		            public void onClick(View v) {
		                // Close dialog
		            	dialog.dismiss();
		            }
		        });

		        dialog.show();
				
			}
		});
        
        // Same dialog as the schedule help, showing settings_low_help.
        low_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(cont);
				 
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.battery_help);
		        
		        
		        // Custom font
		        Typeface tf = Typeface.createFromAsset(cont.getAssets(), "fonts/xolonium_bold.otf");
		        
		        TextView text = (TextView) dialog.findViewById(R.id.help_text);
		        text.setTypeface(tf);
		        int col = Color.argb(255, 200, 200, 200);
		        
		        text.setTextColor(col);
		        text.setText(R.string.settings_low_help);
		        
		        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		        dialogButton.setTypeface(tf);
		        // if decline button is clicked, close the custom dialog
		        dialogButton.setOnClickListener(new OnClickListener() { 

		            @Override
		            public void onClick(View v) {
		                // Close dialog
		            	dialog.dismiss();
		            }
		        });

		        dialog.show();
				
			}
		});
        
        rate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "rated" is stored before the launch is tried, so it is set even when no app can
				// open the market URI. In that case the ActivityNotFoundException is caught and
				// nothing is shown.
				prefs.edit().putBoolean("rated", true).commit();
		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=privovo.battery.com"));
		    	try {
		    		cont.startActivity(browserIntent);
		    	} catch (ActivityNotFoundException e) {
		    	}
			}
		});
        
        // 360000000 ms is 100 hours. The timestamp is renewed whenever the interval has passed,
        // whatever the flags, but the dialog is shown only when neither flag is set. On a first
        // open prev_time is 0, so the check passes at once.
        if((System.currentTimeMillis()-prev_time)>360000000) 
        {
        	prefs.edit().putLong("massege_time", (System.currentTimeMillis())).commit();
        	if (prefs.getBoolean("premium", false) == false  && prefs.getBoolean("trial", false) == false)
        	{
        		
				 
		        // The reminder reuses the help layout and its dismiss button with settings_massege
		        // as its text. It is built with "this" because this code runs directly in
		        // onCreate.
		        final Dialog dialog = new Dialog(this);	
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.battery_help);
		        
		        
		        // Custom font
		        Typeface tff = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
		        
		        TextView text = (TextView) dialog.findViewById(R.id.help_text);
		        text.setTypeface(tff);
		        int colr = Color.argb(255, 200, 200, 200);
		        
		        text.setTextColor(colr);
		        text.setText(R.string.settings_massege);
		        
		        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		        dialogButton.setTypeface(tff);
		        // if decline button is clicked, close the custom dialog
		        dialogButton.setOnClickListener(new OnClickListener() { 

		            @Override
		            public void onClick(View v) {
		                // Close dialog
		            	dialog.dismiss();
		            }
		        });

		        dialog.show();
				
			} 
        }
	}
	/**
	 * Each unit is half an hour: the hour is t/2 and an odd t adds ":30", otherwise ":00". Hours
	 * are not zero-padded. For example, t1 3 and t2 14 give "1:30 - 7:00", and t1 0 gives a start
	 * of "0:00".
	 */
	public String time_set(int t1, int t2) {
		int time1_hours = t1/2;
		int time1_minutes =t1%2;
		String result;
		if(time1_minutes == 1)
		{
			result = Integer.toString(time1_hours)+":"+Integer.toString(30)+" - ";
		}
		else 
		{
			result = Integer.toString(time1_hours)+":"+ "00"+" - ";
		}
		int time2_hours = t2/2;
		int time2_minutes =t2%2;
		if(time2_minutes == 1)
		{
			result += Integer.toString(time2_hours)+":"+Integer.toString(30);
		}
		else 
		{
			result += Integer.toString(time2_hours)+":"+ "00";
		}
		return result;
	}

	@Override
    public void onPause() {
        super.onPause();
        
        // Asks the VM for a garbage collection on every pause. The call is only a request, and the
        // runtime may ignore it.
        System.gc();
        
    }
}
