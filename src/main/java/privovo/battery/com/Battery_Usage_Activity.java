/*
 * Shows one usage record passed in the "Item" extra as a bar graph of its values over time, with
 * its names, its average and its app icon. The graph's text size is picked from the screen size.
 * Its viewport covers at most the newest 21 samples. The Y axis runs from 0 to one above the
 * highest value. The icon is found through the running pid if the record is marked running, and
 * otherwise through the installed apps.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class Battery_Usage_Activity extends Activity {

	private BatteryUsage item;
	private TextView proc_name, pack_name, usage_text;
	private Button close_but;
	private LinearLayout graph_layout;
	private ImageView icon;
	private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
	private ActivityManager am;
	private PackageManager pm;
	private List<ApplicationInfo> apps;
	/**
	 * Together with ft, formats the average with exactly two decimals, a '.' separator and no
	 * grouping, so 7.5 prints as "7.50%".
	 */
	DecimalFormatSymbols fs = new DecimalFormatSymbols();
	DecimalFormat ft = new DecimalFormat();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cpu_usage);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int wwidth = displaymetrics.widthPixels;
		// Requires the launching intent to carry the record under "Item", as the tasker list sets
		// it.
		item = getIntent().getExtras().getParcelable("Item");
		fs.setDecimalSeparator('.');
		ft.setDecimalFormatSymbols(fs);
		ft.setGroupingUsed(false);
		ft.setMaximumFractionDigits(2);
		ft.setMinimumFractionDigits(2);
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		runningProcesses = am.getRunningAppProcesses();
		pm = getPackageManager();
		apps = pm.getInstalledApplications(0);
		close_but = (Button) findViewById(R.id.close_button);
		graph_layout = (LinearLayout) findViewById(R.id.graph_layout);
		proc_name = (TextView) findViewById(R.id.process_name);
		pack_name = (TextView) findViewById(R.id.pack_name);
		usage_text = (TextView) findViewById(R.id.usage_text);
		icon = (ImageView) findViewById(R.id.icon_image);

		close_but.setText(getResources().getString(R.string.tasker_close));
		// Later checks override earlier ones, so each orientation gets the same size: 1280 by 720
		// gives 16 either way, and 1920 by 1080 gives 20 either way.
		int text_size = 10;
		if(height>1100 && wwidth>700)
		{
			text_size=16;
		}
		if(height>1800 && wwidth>900)
		{
			text_size=20;
		}
		if(height>700 && wwidth>1100)
		{
			text_size=16;
		}
		if(height>900 && wwidth>1800)
		{
			text_size=20;
		}
		
		LineGraphViewBar usage_graph = new LineGraphViewBar(this, getResources()
				.getString(R.string.tasker_usage),text_size);
		usage_graph.setScalable(true);
		usage_graph.setScrollable(true);
		usage_graph.setPadding(10, 10, 10, 10);
		usage_graph.setDrawBackground(true);

		graph_layout.addView(usage_graph);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			// Draws the graph in a software layer on API 12 and above.
			usage_graph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		String[] time = item.getTime().split(",");
		String[] cpu = item.getBatteryUsage().split(",");
		// Time and value lists must pair up one-to-one; if their counts differ, no series is added
		// and the graph stays empty.
		if (time.length == cpu.length) {
			if (cpu.length > 20) {
				// With more than 20 samples the view spans the newest 21. For 30 samples it runs
				// from time[9] to time[29], with the width being the difference of the two
				// timestamps.
				usage_graph.setViewPort(
						Long.parseLong(time[time.length - 21]),
						Long.parseLong(time[time.length - 1])
								- Long.parseLong(time[time.length - 21]));
			} else if (cpu.length > 2) {
				// With 3 to 20 samples the view spans all of them; with 2 or fewer no viewport is
				// set.
				usage_graph.setViewPort(Long.parseLong(time[0]),
						Long.parseLong(time[time.length - 1])
								- Long.parseLong(time[0]));
			}
			GraphViewBar.GraphViewBarData[] usages = new GraphViewBar.GraphViewBarData[time.length];
			int max_usage = 0;
			for (int i = 0; i < time.length; i++) {
				int use = Integer.parseInt(cpu[i]);
				if (use > max_usage) {
					max_usage = use;
				}
				usages[i] = new GraphViewBar.GraphViewBarData(Long.parseLong(time[i]), use, 0);
			}

			// Fixes the Y axis to 0 through max + 1 only when some value is positive.
			if (max_usage > 0) {
				usage_graph.setManualYAxis(true);
				usage_graph.setManualYAxisBounds(max_usage + 1, 0);
			}
			// Removes any existing first series so the graph holds just this record's data.
			if (usage_graph.getSeriesCount() > 0) {
				usage_graph.removeSeries(0);
			}

			usage_graph.addSeries(new GraphViewBar.GraphViewBarSeries(usages));
		}

		Typeface externalFont = Typeface.createFromAsset(getAssets(),
				"fonts/xolonium_bold.otf");
		proc_name.setTypeface(externalFont);
		pack_name.setTypeface(externalFont);
		usage_text.setTypeface(externalFont);
		close_but.setTypeface(externalFont);

		proc_name.setText(item.getProcName());
		pack_name.setText(item.getPackName());
		usage_text.setText(ft.format(item.getAvgUsage()) + "%");
		if (item.getRunning()) {
			// Loads the icon using the running process's name as the package name. Lookup failures
			// are ignored, leaving the layout's default image.
			for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
				try {
					if (info.pid == item.getPId()) {
						icon.setImageDrawable(pm
								.getApplicationIcon(info.processName));
					}
				} catch (Exception e) {
				}
			}

		} else {
			// For a record not marked running, the icon comes from the package of the installed
			// app whose process name matches, ignoring case.
			for (int h = 0; h < apps.size(); h++) {
				if (item.getPackName().equalsIgnoreCase(apps.get(h).processName)) {
					try {
						icon.setImageDrawable(pm
								.getApplicationIcon(apps.get(h).packageName));
					} catch (Exception e) {
					}

				}
			}
		}

		close_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
