/*
 * Shows the battery's current level, temperature, voltage and health next to graphs of level,
 * temperature and voltage history, and links to the app's other screens. onCreate loads stored
 * history from BatteryInfoDataSource, derives recent charge and discharge rates from it, draws the
 * graphs through update_graph and registers two receivers. After that, the system battery
 * broadcast drives updateInfo, which refreshes only the text readouts. The app's "DATA" broadcast
 * drives updateUI, which replaces the history lists and rate fields and redraws everything.
 * onCreate also rechecks in-app purchases at intervals, stores the results in shared preferences
 * that gate the purchase tile and the periodic info dialog, and schedules the background services
 * once.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import privovo.battery.com.GraphView.GraphViewData;
import privovo.battery.com.GraphView.GraphViewSeries;
import privovo.battery.com.GraphViewTemp.GraphViewTempData;
import privovo.battery.com.GraphViewTemp.GraphViewTempSeries;
import privovo.battery.com.util.IabHelper;
import privovo.battery.com.util.IabResult;
import privovo.battery.com.util.Inventory;
import privovo.battery.com.util.Purchase;

public class Battery_Info_Activity extends Activity {

	/**
	 * Latest readings: level in percent, health as a BatteryManager health code, temperature in
	 * tenths of a degree Celsius and voltage in millivolts, as the display code divides them by 10
	 * and 1000.
	 */
	private int battery_level;
	private int battery_health;
	private int battery_temperature;
	private int battery_voltage;

	/**
	 * Charging flag of the newest stored sample, or the "Status" extra of the last data broadcast;
	 * update_graph reads any value above zero as charging when it picks rates.
	 */
	private int status;

	/**
	 * Rates in battery percent per unit of sample time, each computed as level change divided by
	 * elapsed time. charge_speed and uncharge_speed come only from the data broadcast; the others
	 * are also computed by onCreate from stored history.
	 */
	private float charge_speed;
	private float uncharge_speed;
	private float uncharge_speed_from_charge;
	private float uncharge_speed_near;
	private float charge_speed_from_begin_charge;
	private float average_charge_speed_near_last;
	/**
	 * Premium flag taken from the data broadcast; it picks the badge in updateUI and the help text
	 * in the version dialog, and stays false until the first broadcast arrives.
	 */
	private boolean version = false;
	/**
	 * History lists, loaded from the database in onCreate and replaced as a whole by the lists
	 * carried in each data broadcast.
	 */
	private ArrayList<BatteryInfo> Data = new ArrayList<BatteryInfo>();
	private ArrayList<BatteryTemp> Temps = new ArrayList<BatteryTemp>();
	private ArrayList<BatteryVolt> Volts = new ArrayList<BatteryVolt>();
	private ArrayList<BatteryCPU> Cpu = new ArrayList<BatteryCPU>();

	private TextView level;
	private TextView temp;
	private TextView volt;
	private TextView health;
	private TextView level_text;
	private TextView temp_text;
	private TextView volt_text;
	private TextView health_text;
	private TextView header_text;
	private TextView cust_text;
	private TextView set_text;
	private TextView stat_text;
	private TextView purch_text;
	private TextView task_text;
	private TextView text_vers;
	private LineGraphView level_graph;

	private LineGraphViewTemp voltage_graph;
	private LineGraphViewTemp temp_graph;
	private LineGraphViewTemp cpu_graph;
	private LinearLayout custom_layout;
	private LinearLayout stat_layout;
	private LinearLayout cpu_layout;
	private LinearLayout graph_layout;
	private LinearLayout tempgraph_layout;
	private LinearLayout voltgraph_layout;
	private LinearLayout setting_layout;
	private LinearLayout purchase_layout;
	private LinearLayout task_layout;

	private ImageView version_image;

	private ImageView rate;

	private Context cont;

	private BatteryInfoDataSource datasource;

	/**
	 * Timestamp from System.currentTimeMillis of the last time the periodic info window passed,
	 * read from preferences and compared near the end of onCreate.
	 */
	private long prev_info_time = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.battery_info);

		// Stored before any graph is built because the layer type checks below and
		// registerDataReceiver read it.
		SDK_INT = android.os.Build.VERSION.SDK_INT;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int wwidth = displaymetrics.widthPixels;

		level = (TextView) findViewById(R.id.level);
		temp = (TextView) findViewById(R.id.temp);
		volt = (TextView) findViewById(R.id.voltage);
		health = (TextView) findViewById(R.id.health);
		level_text = (TextView) findViewById(R.id.level_text);
		temp_text = (TextView) findViewById(R.id.temperature);
		volt_text = (TextView) findViewById(R.id.volt_text);
		health_text = (TextView) findViewById(R.id.health_text);
		graph_layout = (LinearLayout) findViewById(R.id.graph_layout);
		tempgraph_layout = (LinearLayout) findViewById(R.id.temp_graph);
		voltgraph_layout = (LinearLayout) findViewById(R.id.voltage_graph);
		cpu_layout = (LinearLayout) findViewById(R.id.cpu_layout);

		custom_layout = (LinearLayout) findViewById(R.id.custom_layout);
		stat_layout = (LinearLayout) findViewById(R.id.stat_layout);
		setting_layout = (LinearLayout) findViewById(R.id.setting_layout);
		purchase_layout = (LinearLayout) findViewById(R.id.purchase_layout);
		task_layout = (LinearLayout) findViewById(R.id.task_layout);

		header_text = (TextView) findViewById(R.id.info_header);

		version_image = (ImageView) findViewById(R.id.version_image);
		rate = (ImageView) findViewById(R.id.rate_star);

		cust_text = (TextView) findViewById(R.id.custom_text);
		set_text = (TextView) findViewById(R.id.settings_text);
		stat_text = (TextView) findViewById(R.id.stat_text);
		purch_text = (TextView) findViewById(R.id.purchase_text);
		task_text = (TextView) findViewById(R.id.task_text);
		text_vers = (TextView) findViewById(R.id.text_version);

		cont = this;

		prefs = getSharedPreferences("privovo.battery.com", MODE_PRIVATE);

		prev_info_time = prefs.getLong("info_massege_time", 0);

		int text_size = 10;

		// Later checks override earlier ones, so the last matching rule wins. Example: a 1080 by
		// 1920 portrait screen passes the second rule and gets 20; a 1920 by 1080 landscape screen
		// passes the third rule for 16 and then the fourth for 20.
		if (height > 1100 && wwidth > 700) {
			text_size = 16;
		}

		if (height > 1800 && wwidth > 900) {
			text_size = 20;
		}

		if (height > 700 && wwidth > 1200) {
			text_size = 16;
		}

		if (height > 1000 && wwidth > 1900) {
			text_size = 20;
		}

		level_graph = new LineGraphView(this, getResources().getString(
				R.string.info_levels_graph), text_size);

		level_graph.setScalable(true);
		level_graph.setScrollable(true);
		level_graph.setPadding(10, 10, 10, 10);
		level_graph.setDrawBackground(true);
		// The level axis is pinned to 0 to 100 percent instead of following the data.
		level_graph.setManualYAxis(true);
		level_graph.setManualYAxisBounds(100, 0);

		graph_layout.addView(level_graph);
		// The software layer is set only from API level 12 on; older devices keep the default
		// layer.
		if (SDK_INT >= 12) {
			level_graph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/xolonium_bold.otf");

		level_text.setTypeface(tf);
		temp_text.setTypeface(tf);
		volt_text.setTypeface(tf);
		health_text.setTypeface(tf);

		level.setTypeface(tf);
		temp.setTypeface(tf);
		volt.setTypeface(tf);
		health.setTypeface(tf);

		header_text.setTypeface(tf);
		cust_text.setTypeface(tf);
		set_text.setTypeface(tf);
		stat_text.setTypeface(tf);
		purch_text.setTypeface(tf);
		task_text.setTypeface(tf);

		int col = Color.argb(255, 200, 200, 200);

		level_text.setTextColor(col);
		temp_text.setTextColor(col);
		volt_text.setTextColor(col);
		health_text.setTextColor(col);

		level.setTextColor(col);
		temp.setTextColor(col);
		volt.setTextColor(col);
		health.setTextColor(col);

		header_text.setTextColor(col);
		cust_text.setTextColor(col);
		set_text.setTextColor(col);
		stat_text.setTextColor(col);
		task_text.setTextColor(col);

		int colp = Color.argb(255, 20, 226, 34);
		purch_text.setTextColor(colp);

		header_text.setText(R.string.info_header);
		level_text.setText(R.string.info_level);
		temp_text.setText(R.string.info_temp);
		volt_text.setText(R.string.info_voltage);
		health_text.setText(R.string.info_health);

		cust_text.setText(R.string.info_custom);
		set_text.setText(R.string.info_settings);
		stat_text.setText(R.string.info_stat);
		purch_text.setText(R.string.info_purchase);
		task_text.setText(R.string.tasker_title);

		temp_graph = new LineGraphViewTemp(this, getResources().getString(
				R.string.info_temp_graph), text_size);

		temp_graph.setScalable(true);
		temp_graph.setScrollable(true);
		temp_graph.setPadding(10, 10, 10, 10);
		temp_graph.setDrawBackground(true);

		tempgraph_layout.addView(temp_graph);

		if (SDK_INT >= 12) {
			temp_graph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		voltage_graph = new LineGraphViewTemp(this, getResources().getString(
				R.string.info_volt_graph), text_size);

		voltage_graph.setScalable(true);
		voltage_graph.setScrollable(true);
		voltage_graph.setPadding(10, 10, 10, 10);
		voltage_graph.setDrawBackground(true);

		voltgraph_layout.addView(voltage_graph);

		if (SDK_INT >= 12) {
			voltage_graph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The CPU graph uses a fixed label and text size 10, is neither scalable nor scrollable,
		// and is pinned to 0 to 100 percent.
		cpu_graph = new LineGraphViewTemp(this, "CPU usage, %", 10);

		cpu_graph.setPadding(10, 10, 10, 10);

		cpu_graph.setDrawBackground(true);
		cpu_graph.setManualYAxis(true);
		cpu_graph.setManualYAxisBounds(100, 0);

		cpu_layout.addView(cpu_graph);

		// Premium users never see the purchase tile; this reads the flag stored by an earlier
		// inventory query, so a new result shows only on a later onCreate.
		if (prefs.getBoolean("premium", false)) {
			purchase_layout.setVisibility(View.GONE);
		}

		datasource = new BatteryInfoDataSource(this);
		// The database stays open only for the three bulk reads below; the rows are copied into
		// the fields, which outlive the connection.
		datasource.open();

		ArrayList<BatteryInfo> info = datasource.getAllInfoItems();

		for (int i = 0; i < info.size(); i++) {

			Data.add(info.get(i));

		}

		ArrayList<BatteryTemp> temp = datasource.getAllTempItems();

		for (int i = 0; i < temp.size(); i++) {
			Temps.add(temp.get(i));
		}

		ArrayList<BatteryVolt> volt = datasource.getAllVoltItems();

		for (int i = 0; i < volt.size(); i++) {
			Volts.add(volt.get(i));
		}

		datasource.close();

		// With empty history, status keeps its default of 0, meaning not charging.
		if (Data.size() > 0) {
			status = Data.get(Data.size() - 1).getCharging();
		}

		int first_charge = 0;
		int last_off = 0;
		int first_off = 0;
		int last_on = 0;

		// Rates are derived only when more than three samples exist; with fewer, the fields stay
		// zero until a data broadcast supplies values.
		if (Data.size() > 3) {

			// The loop walks from newest to oldest, and the flag makes it keep the first hit, so
			// last_on ends as the index of the most recent charging sample. If no sample is
			// charging it stays 0.
			for (int i = Data.size() - 1; i >= 0; i--) {

				if (Data.get(i).getCharging() == 1 && first_charge == 0) {
					last_on = i;
					first_charge = 1;
				}
			}

			// Discharge rate since the last charging sample is the level drop over elapsed time.
			// Example: sample 90 at level 100 and time 1000, newest sample 99 at level 80 and time
			// 5000, gives 20 / 4000 = 0.005 percent per time unit. A level that did not fall
			// leaves the field unchanged.
			if (last_on < Data.size() - 1) {
				float time = Data.get(Data.size() - 1).getTime()
						- Data.get(last_on).getTime();

				float level = Data.get(last_on).getBatteryLevel()
						- Data.get(Data.size() - 1).getBatteryLevel();

				if (level > 0) {
					uncharge_speed_from_charge = (1 / (time / level));
				}
			}

			// With more than three samples after the last charge, the near rate uses the newest
			// sample and the one two places before it. The reset to 0 makes a level that did not
			// fall give 0 rather than an old value.
			if (Data.size() - 1 - last_on > 3) {

				uncharge_speed_near = 0;

				float time = Data.get(Data.size() - 1).getTime()
						- Data.get(Data.size() - 3).getTime();

				float level = Data.get(Data.size() - 3).getBatteryLevel()
						- Data.get(Data.size() - 1).getBatteryLevel();

				if (level > 0) {
					uncharge_speed_near = (1 / (time / level));
				}
			}

			first_off = 0;
			last_off = 0;

			// Same scan for the most recent non-charging sample; last_off becomes 0 when every
			// sample is charging.
			for (int i = Data.size() - 1; i >= 0; i--) {

				if (Data.get(i).getCharging() == 0 && first_off == 0) {
					last_off = i;
					first_off = 1;
				}
			}

			// Charge rate since charging began is the level rise from the last unplugged sample to
			// the newest over elapsed time. Only a positive rise is stored.
			if (last_off < Data.size() - 1) {
				float time = Data.get(Data.size() - 1).getTime()
						- Data.get(last_off).getTime();

				float level = Data.get(Data.size() - 1).getBatteryLevel()
						- Data.get(last_off).getBatteryLevel();

				if (level > 0) {
					charge_speed_from_begin_charge = (1 / (time / level));
				}
			}

			// Near charge rate over the same window of three samples as the near discharge rate;
			// unlike that one, it is not reset first.
			if (Data.size() - 1 - last_off > 3) {

				float time = Data.get(Data.size() - 1).getTime()
						- Data.get(Data.size() - 3).getTime();

				float level = Data.get(Data.size() - 1).getBatteryLevel()
						- Data.get(Data.size() - 3).getBatteryLevel();

				if (level > 0) {
					average_charge_speed_near_last = (1 / (time / level));
				}
			}
		}

		// First draw comes from stored history, before any broadcast arrives.
		update_graph(Data);

		registerDataReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state to updateInfo right away.
		registerReceiver(batteryBroadcastReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Each tile opens its screen with an explicit intent, and no result is read back.
		task_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(),
						Battery_Tasker_Activity.class);
				startActivity(data);

			}

		});

		custom_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent(getApplicationContext(),
						Battery_Edit_Activity.class);
				startActivity(data);
			}

		});

		stat_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(),
						Battery_Statistic_Activity.class);
				startActivity(data);

			}

		});

		setting_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(),
						Battery_Settings_Activity.class);
				startActivity(data);
			}

		});

		purchase_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(),
						Battery_Billing.class);
				startActivity(data);
			}

		});

		version_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help dialog text depends on version, which is false until the first data
				// broadcast, so it shows the lite text before then.
				final Dialog dialog = new Dialog(cont);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.battery_help);

				Typeface tf = Typeface.createFromAsset(cont.getAssets(),
						"fonts/xolonium_bold.otf");

				TextView text = (TextView) dialog.findViewById(R.id.help_text);
				text.setTypeface(tf);

				int col = Color.argb(255, 200, 200, 200);

				text.setTextColor(col);

				if (version) {
					text.setText(R.string.info_help_premium);
				} else {
					text.setText(R.string.info_help_lite);
				}

				Button dialogButton = (Button) dialog
						.findViewById(R.id.button1);
				dialogButton.setTypeface(tf);

				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}

		});

		rate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The rated flag is written before the store page is opened, so the AppRater
				// prompt further down stops even when no app handles the market: URI and the
				// exception is dropped.
				prefs.edit().putBoolean("rated", true).commit();

				try {
					cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		// Base 64 public key
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);

		// prev_time is written only by the inventory listener when a premium or subscription
		// purchase is found. A user who owns neither is therefore queried again on every launch
		// once the window has passed and the device is online.
		long prev_time = prefs.getLong("prev_time", 0);

		// re-check purchases after 100 to 120 hours
		long time_target = 360000000 + Math.round(72000000 * Math.random());

		// A new random window is drawn on each launch. When offline, no query is made and nothing
		// is recorded, so the next launch checks again.
		if ((System.currentTimeMillis() - prev_time) > time_target) {

			if (isOnline()) {

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {

						// A failed setup is shown through complain and skips the inventory query,
						// so the stored premium and trial flags keep their old values.
						if (!result.isSuccess()) {
							complain("Problem setting up in-app billing: "
									+ result);
							return;
						}

						// The result of this query arrives in mGotInventoryListener, which
						// rewrites the premium and trial flags.
						mHelper.queryInventoryAsync(mGotInventoryListener);

					}
				});
			}
		}

		// The first-launch flag is cleared before the billing screen opens, so it opens only once.
		// The rating prompt is skipped on that launch.
		if (prefs.getBoolean("is_first_launch", true)) {
			prefs.edit().putBoolean("is_first_launch", false).commit();

			Intent bill = new Intent(getApplicationContext(),
					Battery_Billing.class);

			startActivity(bill);
		} else {
			if (!prefs.getBoolean("rated", false)) {
				AppRater.app_launched(this);
			}
		}

		// The alarms are scheduled only while service_started is unset, and the flag is written
		// after both are set up.
		if (!prefs.getBoolean("service_started", false)) {

			Intent active = new Intent(cont, BatteryUpdateService.class);

			active.setAction("full");

			Uri data = Uri.withAppendedPath(
					Uri.parse("discbattery://widget/id/#"
							+ "full" + 12344234), String.valueOf(12344234));
			// PendingIntent matching compares action, data and component, so this data URI gives
			// the update service alarm its own identity under FLAG_UPDATE_CURRENT.
			active.setData(data);

			PendingIntent newPending = PendingIntent.getService(cont, 0,
					active, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarms = (AlarmManager) cont
					.getSystemService(Context.ALARM_SERVICE);

			// The update service repeats every 30000 ms, which is 30 seconds, starting now.
			// ELAPSED_REALTIME alarms do not wake the device; alarms that fall while it sleeps go
			// off when it wakes.
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), 30000, newPending);

			Intent active_task = new Intent(cont, BatteryTaskerService.class);

			active_task.setAction("full");

			// This intent targets a different service, so it yields a separate PendingIntent even
			// though it shares request code 0 and the action with the one above.
			PendingIntent newTaskerPending = PendingIntent.getService(cont, 0,
					active_task, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarms_task = (AlarmManager) cont
					.getSystemService(Context.ALARM_SERVICE);

			alarms_task.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, newTaskerPending);

			prefs.edit().putBoolean("service_started", true).commit();

		}

		// The custom tile is shown only when at least one widget size flag is set.
		if (!prefs.getBoolean("widget_3x3", false)
				&& !prefs.getBoolean("widget_3x4", false)
				&& !prefs.getBoolean("widget_2x2", false)) {

			custom_layout.setVisibility(View.GONE);
		}

		// 120000000 ms is about 33.3 hours. The timestamp is recorded whenever the window passes,
		// even for premium or trial users who see no dialog, so the next check always waits a full
		// window.
		if (System.currentTimeMillis() - prev_info_time > 120000000) {

			prefs.edit()
					.putLong("info_massege_time", System.currentTimeMillis())
					.commit();

			if (!prefs.getBoolean("premium", false)
					&& !prefs.getBoolean("trial", false)) {

				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.battery_help);

				Typeface tff = Typeface.createFromAsset(getAssets(),
						"fonts/xolonium_bold.otf");

				TextView text = (TextView) dialog.findViewById(R.id.help_text);
				text.setTypeface(tff);

				int colr = Color.argb(255, 200, 200, 200);

				text.setTextColor(colr);

				text.setText(R.string.settings_massege);

				Button dialogButton = (Button) dialog
						.findViewById(R.id.button1);
				dialogButton.setTypeface(tff);

				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}

		}

	}

	/**
	 * Assigned in onCreate and read later by the click listeners and the inventory listener.
	 */
	private SharedPreferences prefs;

	/**
	 * Created in onCreate; the setup callback uses it to start the inventory query.
	 */
	IabHelper mHelper;

	/**
	 * Adds the "Error: " prefix and shows the message through alert.
	 */
	void complain(String message) {
		alert("Error: " + message);
	}

	/**
	 * Shows any message in the same help layout and font as the other dialogs; its one button only
	 * dismisses.
	 */
	void alert(String message) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.battery_help);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/xolonium_bold.otf");

		TextView text = (TextView) dialog.findViewById(R.id.help_text);
		text.setTypeface(tf);

		int col = Color.argb(255, 200, 200, 200);

		text.setTextColor(col);

		text.setText(message);

		Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		dialogButton.setTypeface(tf);

		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				// On failure the stored premium, trial and prev_time values are left untouched.
				complain("Failed to query inventory: " + result);
				return;
			}

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase("battery.premium");

			boolean mIsPremium;

			if (premiumPurchase != null) {
				mIsPremium = true;
			} else {
				mIsPremium = false;
			}

			if (mIsPremium) {

				// prev_time is refreshed only when a purchase is found, which pushes the next
				// inventory query out by the random window.
				prefs.edit().putBoolean("premium", true).commit();

				prefs.edit().putLong("prev_time", System.currentTimeMillis())
						.commit();

			} else {
				prefs.edit().putBoolean("premium", false).commit();

			}

			Purchase trialPurchase = inventory
					.getPurchase("battery.subscription");

			boolean mSubscribedToTrial;

			if (trialPurchase != null) {
				mSubscribedToTrial = true;
			} else {
				mSubscribedToTrial = false;
			}

			if (mSubscribedToTrial) {

				prefs.edit().putBoolean("trial", true).commit();

				prefs.edit().putLong("prev_time", System.currentTimeMillis())
						.commit();

			} else {
				prefs.edit().putBoolean("trial", false).commit();

			}
		}
	};

	/**
	 * Receives the app's "DATA" broadcast with history lists and rates.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			updateUI(intent);

		}
	};

	/**
	 * Receives the system battery broadcast for the live readouts.
	 */
	private BroadcastReceiver batteryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			updateInfo(intent);

		}
	};

	@Override
	public void onPause() {
		// Both receivers are removed here and registered again in onResume, so readouts and graphs
		// change only while the screen is in front.
		super.onPause();

		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(batteryBroadcastReceiver);
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();

		registerDataReceiver();
		registerReceiver(batteryBroadcastReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

	}

	private void registerDataReceiver() {
		IntentFilter filter = new IntentFilter("DATA");
		// From API level 33 a receiver for a non-system broadcast must state its export setting;
		// RECEIVER_NOT_EXPORTED stops other apps from delivering "DATA" to it.
		if (SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}

	private void updateInfo(Intent intent) {

		int rawlevel = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);

		// The level is scaled to percent with integer division, for example 45 * 100 / 50 = 90.
		// Invalid extras keep the previous level.
		if (rawlevel >= 0 && scale > 0) {
			battery_level = (rawlevel * 100) / scale;
		}

		// Missing extras read as -1 and show as -0.1 °C and -0.001 V.
		battery_health = intent.getIntExtra("health", -1);
		battery_temperature = intent.getIntExtra("temperature", -1);
		battery_voltage = intent.getIntExtra("voltage", -1);

		level.setText(Integer.toString(battery_level) + "%");
		// Tenths of a degree become degrees, so 312 shows as 31.2 °C; millivolts become volts, so
		// 4123 shows as 4.123 V.
		temp.setText(Float.toString(battery_temperature / 10.0F)
				+ " °C");
		volt.setText(Float.toString(battery_voltage / 1000.0F) + " V");

		// Only these five health codes are mapped; any other code leaves the previous text in
		// place.
		if (battery_health == BatteryManager.BATTERY_HEALTH_DEAD) {
			health.setText("DEAD");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_GOOD) {
			health.setText("GOOD");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			health.setText("OVER VOLTAGE");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			health.setText("OVERHEAT");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
			health.setText("UNKNOWN");
		}

	}

	private void updateUI(Intent intent) {

		ArrayList<BatteryInfo> newData = intent
				.getParcelableArrayListExtra("Data");
		ArrayList<BatteryTemp> newTemps = intent
				.getParcelableArrayListExtra("Temps");
		ArrayList<BatteryVolt> newVolts = intent
				.getParcelableArrayListExtra("Volts");

		// All three lists are needed; if one is missing, the whole broadcast is ignored, including
		// its scalar values.
		if (newData == null || newTemps == null || newVolts == null) {
			return;
		}

		// A missing level reads as 50, unlike the other readings, which default to -1.
		battery_level = intent.getIntExtra("Level", 50);
		battery_health = intent.getIntExtra("Health", -1);
		battery_temperature = intent.getIntExtra("Temp", -1);
		battery_voltage = intent.getIntExtra("Voltage", -1);
		charge_speed = intent.getFloatExtra("ChargeSpeed", 0);
		uncharge_speed = intent.getFloatExtra("UnChargeSpeed", 0);
		uncharge_speed_from_charge = intent.getFloatExtra(
				"LastChargeUnChargeSpeed", 0);
		uncharge_speed_near = intent.getFloatExtra("NearUnChargeSpeed", 0);
		charge_speed_from_begin_charge = intent.getFloatExtra(
				"ChargeSpeedFromBegin", 0);
		average_charge_speed_near_last = intent.getFloatExtra(
				"ChargeSpeedNear", 0);
		version = intent.getBooleanExtra("Version", false);
		status = intent.getIntExtra("Status", 0);

		// The lists are replaced by reference with the broadcast's lists, so the rows loaded from
		// the database in onCreate are dropped.
		Data = newData;

		Temps = newTemps;

		Volts = newVolts;

		update_graph(Data);

		level.setText(Integer.toString(battery_level) + "%");
		temp.setText(Float.toString(battery_temperature / 10.0F)
				+ " °C");
		volt.setText(Float.toString(battery_voltage / 1000.0F) + " V");

		if (battery_health == BatteryManager.BATTERY_HEALTH_DEAD) {
			health.setText("DEAD");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_GOOD) {
			health.setText("GOOD");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			health.setText("OVER VOLTAGE");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			health.setText("OVERHEAT");
		}
		if (battery_health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
			health.setText("UNKNOWN");
		}

		// The badge text, colour and image follow the broadcast's premium flag on every update.
		if (version) {
			text_vers.setText("PREMIUM");
			text_vers.setTextColor(Color.GREEN);
			version_image.setImageResource(R.drawable.premium_version);
		} else {
			text_vers.setText("LITE");
			text_vers.setTextColor(Color.RED);
			version_image.setImageResource(R.drawable.lite_version);
		}

	}

	/**
	 * The level series comes from the argument, while the temperature and voltage series read the
	 * Temps and Volts fields. A viewport is recomputed only when the sample count differs from the
	 * graph's current first series, so an unchanged count keeps the current viewport. Then every
	 * graph's series is replaced.
	 */
	public void update_graph(ArrayList<BatteryInfo> values) {

		if (level_graph.getSeriesSize(0) != values.size()) {

			if (values.size() > 50) {
				// With more than 70 samples, a level below 50 and discharging at a known rate, the
				// window starts at the 50th-newest sample and extends by the projected time to
				// empty. Example: span 5000, level 40, rate 0.01 gives 5000 + 40 / 0.01 = 9000.
				if (values.size() > 70
						&& values.get(values.size() - 1).getBatteryLevel() < 50
						&& values.get(values.size() - 1).getCharging() == 0
						&& uncharge_speed_near > 0) {

					double last_level = values.get(values.size() - 1)
							.getBatteryLevel();

					level_graph.setViewPort(values.get(values.size() - 50)
							.getTime(), values.get(values.size() - 1).getTime()
							- values.get(values.size() - 50).getTime()
							+ (last_level / uncharge_speed_near));

				} else if (values.size() > 70
						&& values.get(values.size() - 1).getBatteryLevel() < 50
						&& values.get(values.size() - 1).getCharging() == 1
						&& charge_speed > 0) {

					// When charging, the window extends by the projected time to full instead. For
					// example, level 30 at a rate of 0.02 adds 70 / 0.02 = 3500.
					double last_level = 100 - values.get(values.size() - 1)
							.getBatteryLevel();

					level_graph.setViewPort(values.get(values.size() - 50)
							.getTime(), values.get(values.size() - 1).getTime()
							- values.get(values.size() - 50).getTime()
							+ (last_level / charge_speed));

				} else {
					// Otherwise the window covers the span of the last 50 samples times 1.5, which
					// leaves empty room on the right.
					level_graph.setViewPort(
							values.get(values.size() - 50).getTime(),
							(values.get(values.size() - 1).getTime() - values
									.get(values.size() - 50).getTime()) * 1.5F);
				}
			} else if (values.size() > 2) {
				// With 3 to 50 samples the whole history is shown, again stretched by 1.5; with
				// two or fewer, the viewport is left as it was.
				level_graph.setViewPort(values.get(0).getTime(),
						(values.get(values.size() - 1).getTime() - values.get(0)
								.getTime()) * 1.5F);
			}

		}

		// Temperature and voltage windows cover exactly the last 50 samples or the whole list,
		// with no projection.
		if (temp_graph.getSeriesSize(0) != Temps.size()) {

			if (Temps.size() > 50) {
				temp_graph.setViewPort(
						Temps.get(Temps.size() - 50).getTime(),
						Temps.get(Temps.size() - 1).getTime()
								- Temps.get(Temps.size() - 50).getTime());
			} else if (Temps.size() > 2) {
				temp_graph.setViewPort(Temps.get(0).getTime(),
						Temps.get(Temps.size() - 1).getTime()
								- Temps.get(0).getTime());
			}

		}

		if (voltage_graph.getSeriesSize(0) != Volts.size()) {

			if (Volts.size() > 50) {
				voltage_graph.setViewPort(
						Volts.get(Volts.size() - 50).getTime(),
						Volts.get(Volts.size() - 1).getTime()
								- Volts.get(Volts.size() - 50).getTime());
			} else if (Volts.size() > 2) {
				voltage_graph.setViewPort(Volts.get(0).getTime(),
						Volts.get(Volts.size() - 1).getTime()
								- Volts.get(0).getTime());
			}

		}

		GraphViewData[] data = new GraphViewData[values.size()];
		GraphViewTempData[] temps = new GraphViewTempData[Temps.size()];
		GraphViewTempData[] volts = new GraphViewTempData[Volts.size()];
		// Seeds for the range search: max starts at 0 and min at 100, so the first reading between
		// them replaces both. Values are compared after conversion to degrees and volts.
		double max_temp = 0;
		double min_temp = 100;
		double max_volt = 0;
		double min_volt = 100;

		for (int i = 0; i < values.size(); i++) {
			data[i] = new GraphViewData(values.get(i).getTime(), values.get(i)
					.getBatteryLevel(), values.get(i).getCharging());
		}

		for (int i = 0; i < Temps.size(); i++) {

			double temp = Temps.get(i).getBatteryTemperature();

			if (temp / 10.0 > max_temp) {
				max_temp = temp / 10.0;
			}
			if (temp / 10.0 < min_temp) {
				min_temp = temp / 10.0;
			}

			// The y value is in degrees, so 312 becomes 31.2.
			temps[i] = new GraphViewTempData(Temps.get(i).getTime(), temp / 10.0, 0);

		}

		for (int i = 0; i < Volts.size(); i++) {

			double volt_v = Volts.get(i).getBatteryVoltage();

			if (volt_v / 1000.0 > max_volt) {
				max_volt = volt_v / 1000.0;
			}
			if (volt_v / 1000.0 < min_volt) {
				min_volt = volt_v / 1000.0;
			}

			volts[i] = new GraphViewTempData(Volts.get(i).getTime(), volt_v
					/ 1000.0, 0);

		}

		// The level series is replaced, not appended, which keeps a single series at index 0 for
		// getSeriesSize(0) to read on the next call.
		if (level_graph.getSeriesCount() > 0) {
			level_graph.removeSeries(0);
		}

		level_graph.addSeries(new GraphViewSeries(data));

		// Picks the rate pair the level graph draws with. Both near rates win when charging with a
		// known near charge rate, or when both are positive. Otherwise, a near discharge rate
		// pairs with the broadcast charge_speed, then comes the discharge rate since the last
		// charge, and the broadcast pair last. Example: status 0, near discharge 0.004 and near
		// charge 0 select (charge_speed, 0.004).
		if (status > 0 && average_charge_speed_near_last > 0) {
			level_graph.setChargeSpeed(average_charge_speed_near_last,
					uncharge_speed_near);
		} else if (uncharge_speed_near > 0 && average_charge_speed_near_last > 0) {
			level_graph.setChargeSpeed(average_charge_speed_near_last,
					uncharge_speed_near);
		} else if (uncharge_speed_near > 0
				&& average_charge_speed_near_last == 0) {
			level_graph.setChargeSpeed(charge_speed, uncharge_speed_near);
		} else if (uncharge_speed_from_charge > 0) {
			level_graph.setChargeSpeed(charge_speed, uncharge_speed_from_charge);
		} else {
			level_graph.setChargeSpeed(charge_speed, uncharge_speed);
		}

		// Bounds are set only when the readings vary, with a 3 degree margin, so a range of 25.0
		// to 38.0 gives 41.0 and 22.0. A single reading or equal readings leave the bounds as
		// before.
		if (max_temp > min_temp) {

			temp_graph.setManualYAxis(true);
			temp_graph.setManualYAxisBounds(max_temp + 3, min_temp - 3);

		}
		
		if (temp_graph.getSeriesCount() > 0) {

			temp_graph.removeSeries(0);
		}	

		temp_graph.addSeries(new GraphViewTempSeries(temps));
		
		// Voltage bounds get a 0.2 V margin, so a range of 3.7 to 4.2 gives about 4.4 and 3.5.
		if (max_volt > min_volt) {

			voltage_graph.setManualYAxis(true);
			voltage_graph
					.setManualYAxisBounds(max_volt + 0.2F, min_volt - 0.2F);

		}
		
		if (voltage_graph.getSeriesCount() > 0) {

			voltage_graph.removeSeries(0);
		}

		voltage_graph.addSeries(new GraphViewTempSeries(volts));
	}

	private void updateCPU(Intent intent) {

		// The CPU list comes from the "Cpu" extra, and the viewport runs from its first sample's
		// time to its last.
		Cpu = intent.getParcelableArrayListExtra("Cpu");

		cpu_graph.setViewPort(Cpu.get(0).getTime(),
				Cpu.get(Cpu.size() - 1).getTime() - Cpu.get(0).getTime());

		GraphViewTempData[] cpus = new GraphViewTempData[Cpu.size()];

		for (int i = 0; i < Cpu.size(); i++) {

			cpus[i] = new GraphViewTempData(Cpu.get(i).getTime(), Cpu.get(i)
					.getCPU_Usage(), 0);

		}

		if (cpu_graph.getSeriesCount() > 0) {
			cpu_graph.removeSeries(0);
		}

		cpu_graph.addSeries(new GraphViewTempSeries(cpus));
		// Forces the CPU graph to redraw with the new series.
		cpu_graph.invalidate();

	}

	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network gives null here, and isOnline then returns false.
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if (nInfo != null && nInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set in onCreate and read by the layer type checks and registerDataReceiver.
	 */
	private int SDK_INT;

	// application package name
	private static final String APP_PNAME = "privovo.battery.com";

}
