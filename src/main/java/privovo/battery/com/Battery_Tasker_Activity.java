/*
 * Shows the stored per-process usage records ranked by how much each used in a recent time window,
 * and opens a detail screen for a tapped row. onCreate loads every record from
 * BatteryInfoDataSource into Usage, then makes two passes over it. The first finds max_length, the
 * largest number of samples any record has inside the window. The second sums each record's
 * in-window values and divides by max_length through SummArray, which is why the first pass must
 * finish first. Records that match a running pid or an installed process name and have a nonzero
 * result go into Usage_cut, which is sorted and shown. Releasing the slider clears the shared
 * fields and repeats both passes with the chosen window.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Battery_Tasker_Activity extends Activity {

	private BatteryInfoDataSource datasource;
	/**
	 * Every record loaded from the database, kept for the activity's life so the slider can
	 * recompute without reading the database again.
	 */
	private ArrayList<BatteryUsage> Usage = new ArrayList<BatteryUsage>();
	/**
	 * The filtered and sorted rows the list shows; an item click indexes into it directly, so it
	 * must stay in the adapter's order.
	 */
	ArrayList<BatteryUsage> Usage_cut = new ArrayList<BatteryUsage>();
	/**
	 * Snapshot taken once in onCreate; later slider recomputations still match pids against this
	 * same list.
	 */
	private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
	private PackageManager pm;
	private List<ApplicationInfo> apps;
	private ListView process_list;
	private Context cont;
	private Activity act;
	private ActivityManager am;
	private SeekBar time_bar;
	/**
	 * Scale passed to TaskerAdapter: the largest average times 100, rounded, plus one, so for an
	 * average of 7.5 it becomes 751.
	 */
	private int max_usage = 0;
	/**
	 * Largest count of in-window samples over all records; SummArray divides by it, so every
	 * record's sum shares one divisor.
	 */
	private float max_length = 0;
	private TextView text_time_text, title;
	/**
	 * Window length in 15-minute steps; 40 steps is 600 minutes, the 10 hours used by the initial
	 * passes.
	 */
	private int level_time = 40;
	private ImageView rate;
	private SharedPreferences prefs;
	private final static String APP_PNAME = "privovo.battery.com";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_tasker);

		process_list = (ListView) findViewById(R.id.process_list);
		time_bar = (SeekBar) findViewById(R.id.time_bar);
		text_time_text = (TextView) findViewById(R.id.text_time);
		title = (TextView) findViewById(R.id.statistic);
		rate = (ImageView) findViewById(R.id.rate_star);
		process_list.setDivider(null);

		prefs = getSharedPreferences(APP_PNAME, MODE_PRIVATE);

		// Progress 39 maps to (39 + 1) * 15 = 600 minutes, matching the "10h" label and the
		// 10-hour window hard-coded below.
		time_bar.setProgress(39);
		text_time_text.setText(getResources().getString(R.string.tasker_time)
				+ "10h");
		title.setText(R.string.tasker_title_text);

		Typeface externalFont = Typeface.createFromAsset(getAssets(),
				"fonts/xolonium_bold.otf");

		text_time_text.setTypeface(externalFont);
		title.setTypeface(externalFont);

		cont = this;
		act = this;
		datasource = new BatteryInfoDataSource(this);
		datasource.open();
		// The records are copied into Usage so the data source can be closed right after reading.
		ArrayList<BatteryUsage> use = datasource.getAllUsageItems();

		for (int i = 0; i < use.size(); i++) {
			Usage.add(use.get(i));
		}
		datasource.close();

		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		runningProcesses = am.getRunningAppProcesses();
		pm = getPackageManager();
		apps = pm.getInstalledApplications(0);

		for (int d = 0; d < Usage.size(); d++) {
			String[] times = convertStringToArray(Usage.get(d).getTime());
			String[] cpus = convertStringToArray(Usage.get(d).getBatteryUsage());
			int cpu_usage_count = 0;
			// Time and value lists are comma-separated and parallel; a record whose two lists
			// differ in count is skipped here and gets an average of 0 below.
			if (times.length > 0 && times.length == cpus.length) {
				for (int r = times.length - 1; r >= 0; r--) {

					// Keeps a sample only if its millisecond timestamp falls within the last 10
					// hours, 36,000,000 ms.
					if (Long.parseLong(times[r]) >= System.currentTimeMillis()
							- (10 * 60 * 60 * 1000)) {
						cpu_usage_count++;
					}

				}
				if (cpu_usage_count > max_length) {
					max_length = cpu_usage_count;
				}
			}
		}

		for (int k = 0; k < Usage.size(); k++) {
			String[] time = convertStringToArray(Usage.get(k).getTime());
			String[] cpu = convertStringToArray(Usage.get(k).getBatteryUsage());
			ArrayList<Integer> cpu_usage_time = new ArrayList<Integer>();
			if (time.length > 0 && time.length == cpu.length) {
				for (int t = time.length - 1; t >= 0; t--) {
					if (Long.parseLong(time[t]) >= System.currentTimeMillis()
							- (10 * 60 * 60 * 1000)) {
						cpu_usage_time.add(Integer.parseInt(cpu[t]));
					}
				}

				// With max_length 4 and in-window values 10 and 20, the average is 30 / 4 = 7.5,
				// even though this record has only two samples.
				float summ_usage = SummArray(cpu_usage_time);
				Usage.get(k).setAvgUsage(summ_usage);
				if (summ_usage * 100 > max_usage) {
					max_usage = Math.round((summ_usage * 100)) + 1;
				}
			} else {
				Usage.get(k).setAvgUsage(0);
			}

			// A record is kept if its pid is among the running processes or its package name
			// equals an installed app's process name, ignoring case.
			boolean have = false;

			for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
				try {
					if (info.pid == Usage.get(k).getPId()) {
						have = true;
						// Marks the record as running so the detail screen looks up its icon by
						// pid.
						Usage.get(k).setRunning(true);
					}
				} catch (Exception e) {
				}
			}
			for (int h = 0; h < apps.size(); h++) {
				if (Usage.get(k).getPackName()
						.equalsIgnoreCase(apps.get(h).processName)) {
					have = true;
				}
			}
			// Records with a zero average, including those whose lists did not line up, are left
			// out of the list.
			if (have && Usage.get(k).getAvgUsage() != 0) {
				Usage_cut.add(Usage.get(k));
			}
		}

		Collections.sort(Usage_cut, new BatteryUsageOrder());

		// The adapter is only set when some record survived the filter; otherwise the list keeps
		// no adapter.
		if (Usage_cut.size() > 0) {
			process_list.setAdapter(new TaskerAdapter(this, Usage_cut, max_usage));
		}

		process_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The whole record goes to the detail screen as the "Item" extra, which
				// Battery_Usage_Activity reads back as a Parcelable.
				BatteryUsage item = Usage_cut.get(position);
				Intent data = new Intent(cont, Battery_Usage_Activity.class);
				data.putExtra("Item", item);
				startActivity(data);

			}

		});

		time_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Converts the slider's 15-minute steps to milliseconds; 40 steps gives 36,000,000
				// ms, the same as the initial 10 hours.
				long time_period = level_time * 15 * 60 * 1000;

				// Both maxima and the shown list are reset because they are rebuilt from scratch
				// for the new window.
				Usage_cut.clear();
				max_length = 0;
				max_usage = 0;

				for (int d = 0; d < Usage.size(); d++) {
					String[] times = convertStringToArray(Usage.get(d)
							.getTime());
					String[] cpus = convertStringToArray(Usage.get(d)
							.getBatteryUsage());
					int cpu_usage_count = 0;
					if (times.length > 0 && times.length == cpus.length) {
						for (int r = times.length - 1; r >= 0; r--) {

							if (Long.parseLong(times[r]) >= System
									.currentTimeMillis() - time_period) {
								cpu_usage_count++;
							}

						}
						if (cpu_usage_count > max_length) {
							max_length = cpu_usage_count;
						}
					}
				}

				for (int k = 0; k < Usage.size(); k++) {
					String[] time = convertStringToArray(Usage.get(k).getTime());
					String[] cpu = convertStringToArray(Usage.get(k)
							.getBatteryUsage());
					ArrayList<Integer> cpu_usage_time = new ArrayList<Integer>();
					if (time.length > 0 && time.length == cpu.length) {
						for (int t = time.length - 1; t >= 0; t--) {
							if (Long.parseLong(time[t]) >= System
									.currentTimeMillis() - time_period) {
								cpu_usage_time.add(Integer.parseInt(cpu[t]));
							}
						}

						float summ_usage = SummArray(cpu_usage_time);
						Usage.get(k).setAvgUsage(summ_usage);
						if (summ_usage * 100 > max_usage) {
							max_usage = Math.round((summ_usage * 100)) + 1;
						}
					} else {
						Usage.get(k).setAvgUsage(0);
					}

					boolean have = false;

					for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
						try {
							if (info.pid == Usage.get(k).getPId()) {
								have = true;
								Usage.get(k).setRunning(true);
							}
						} catch (Exception e) {
						}
					}
					for (int h = 0; h < apps.size(); h++) {
						if (Usage.get(k).getPackName()
								.equalsIgnoreCase(apps.get(h).processName)) {
							have = true;
						}
					}
					if (have && Usage.get(k).getAvgUsage() != 0) {
						Usage_cut.add(Usage.get(k));
					}
				}

				Collections.sort(Usage_cut, new BatteryUsageOrder());

				// Unlike the initial load, a new adapter is always set here, so an empty result
				// clears the list.
				process_list.setAdapter(new TaskerAdapter(act, Usage_cut,
						max_usage));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is zero-based, so progress 5 gives 90 minutes, shown as "1h30m";
				// progress 2 gives 45 minutes and no hour part.
				int time_min = (progress + 1) * 15;
				int time_hours = time_min / 60;
				if (time_hours != 0) {
					time_min = time_min % 60;
					text_time_text.setText(getResources().getString(
							R.string.tasker_time)
							+ Integer.toString(time_hours)
							+ "h"
							+ Integer.toString(time_min) + "m");
				} else {
					text_time_text.setText(getResources().getString(
							R.string.tasker_time)
							+ Integer.toString(time_min) + "m");
				}
				// Only the label updates while dragging; the new window is applied when the touch
				// is released.
				level_time = progress + 1;
			}
		});

		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "rated" flag is stored before the store is opened, so it is set even if no
				// app can handle the link.
				prefs.edit().putBoolean("rated", true).commit();

				try {
					// ActivityNotFoundException is caught so a device without a store app just
					// ignores the tap.
					cont.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
				}
			}

		});

		// The help dialog shows on the first launch only: the flag defaults to true and is cleared
		// before the dialog opens.
		if (prefs.getBoolean("tasker_help", true)) {

			prefs.edit().putBoolean("tasker_help", false).commit();
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.battery_help);

			Typeface tff = Typeface.createFromAsset(getAssets(),
					"fonts/xolonium_bold.otf");

			TextView text = (TextView) dialog.findViewById(R.id.help_text);
			text.setTypeface(tff);
			int colr = Color.argb(255, 200, 200, 200);
			text.setTextColor(colr);

			text.setText(R.string.tasker_help);

			Button dialogButton = (Button) dialog.findViewById(R.id.button1);
			dialogButton.setText(R.string.tasker_close);
			dialogButton.setTypeface(tff);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}

	private static String[] convertStringToArray(String str) {
		return str.split(",");
	}

	/**
	 * Returns the sum of the values divided by max_length, or 0 when max_length is 0 because no
	 * record had an in-window sample.
	 */
	private float SummArray(ArrayList<Integer> arr) {
		float summ = 0;
		if (max_length != 0) {
			for (int i = 0; i < arr.size(); i++) {
				summ += arr.get(i);
			}
			summ /= max_length;
			return summ;
		} else {
			return summ;
		}
	}

}
