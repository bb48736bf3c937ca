/*
 * Robolectric tests of per-app usage tracking: the ranked list in Battery_Tasker_Activity, the
 * usage screen opened from a row, BatteryTaskerService taking a sample, and BatteryUsageOrder.
 * store() installs a package and writes a usage row whose readings and timestamps are comma lists.
 * The list ranks apps by their average over the samples inside the period chosen on the seek bar.
 * names() idles the main looper first, because rows exist only after the list has laid out.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TaskerTest {

	private static final long MIN = 60 * 1000;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * now is fixed once per test, so every sample time is relative to it.
	 */
	private final long now = System.currentTimeMillis();

	@Test
	public void ranksStoredAppsByTheirAverageInTheWindow() {
		// Over 10 h, Mail averages (40 + 2 + 2) / 3 ≈ 14.7 and ranks above Maps at 9. Over 1 h
		// only Mail's 2 and 2 count, an average of 2, so Maps leads. Within 15 minutes there is no
		// sample, because the newest is 20 minutes old.
		store("Mail", "com.example.mail", "40,2,2", now - 540 * MIN, now - 50 * MIN, now - 20 * MIN);
		store("Maps", "com.example.maps", "9,9,9", now - 55 * MIN, now - 50 * MIN, now - 20 * MIN);
		Activity tasker = Robolectric.setupActivity(Battery_Tasker_Activity.class);
		SeekBar bar = tasker.findViewById(R.id.time_bar);
		ListView list = tasker.findViewById(R.id.process_list);
		assertEquals("[Mail, Maps]", names(list));
		assertEquals("Period: 10h", ((TextView) tasker.findViewById(R.id.text_time)).getText().toString());

		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar); // a tap: still 10 h
		assertEquals("[Mail, Maps]", names(list));
		bar.setProgress(3); // 1 h
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("[Maps, Mail]", names(list));
		bar.setProgress(0); // 15 min: no samples
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("[]", names(list));
	}

	@Test
	public void tapOpensTheUsageScreenWithThatAppsBars() {
		store("Maps", "com.example.maps", "9,7,5", now - 50 * MIN, now - 35 * MIN, now - 20 * MIN);
		Activity tasker = Robolectric.setupActivity(Battery_Tasker_Activity.class);
		ListView list = tasker.findViewById(R.id.process_list);
		// Rows are laid out first so that getChildAt(0) has a view to click.
		names(list);
		list.performItemClick(list.getChildAt(0), 0, 0);

		// The intent the click started is passed in, so the usage screen gets the same extras.
		Activity usage = Robolectric.buildActivity(Battery_Usage_Activity.class,
				shadowOf(tasker).getNextStartedActivity()).setup().get();
		assertEquals("Maps", ((TextView) usage.findViewById(R.id.process_name)).getText().toString());
		// 9, 7 and 5 average to 7, shown with two decimals.
		assertEquals("7.00%", ((TextView) usage.findViewById(R.id.usage_text)).getText().toString());
		LineGraphViewBar graph = (LineGraphViewBar) ((LinearLayout) usage.findViewById(R.id.graph_layout)).getChildAt(0);
		assertEquals(3, graph.getSeriesSize(0)); // one bar per sample
		usage.findViewById(R.id.close_button).performClick();
		assertTrue(usage.isFinishing());
	}

	@Test
	public void serviceStoresASampleOfAnAppProcessFromTop() {
		int pid = 1; // a real process on every machine, listed early by top among its idle ones
		// Only this app is reported as running, with pid 1; the service's sample must be stored
		// under that pid.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(new ActivityManager.RunningAppProcessInfo(context.getPackageName(), pid, null)));
		// AsyncTask work then runs on the calling thread, so the sample is stored before
		// startCommand returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildService(BatteryTaskerService.class).create().startCommand(0, 1);

		BatteryInfoDataSource data = new BatteryInfoDataSource(context);
		data.open();
		List<BatteryUsage> stored = data.getAllUsageItems();
		data.close();
		assertEquals(1, stored.size());
		assertEquals(pid, stored.get(0).getPId());
		// The stored name is the app's label, "Battery", not its package name.
		assertEquals("Battery", stored.get(0).getProcName());
		assertTrue(Integer.parseInt(stored.get(0).getBatteryUsage()) >= 0);
		assertTrue(Integer.parseInt(stored.get(0).getMemoryUsage()) > 0);
	}

	@Test
	public void averagesLessThanAHundredthApartStillRank() {
		// The averages 0.5 and 0.505 differ by less than 0.01, yet the order must still put the
		// higher one first.
		BatteryUsage low = new BatteryUsage(0, "Mail", "com.example.mail", "1", "1", "1");
		BatteryUsage high = new BatteryUsage(0, "Maps", "com.example.maps", "1", "1", "1");
		low.setAvgUsage(0.5f);
		high.setAvgUsage(0.505f);
		List<BatteryUsage> list = new ArrayList<BatteryUsage>(Arrays.asList(low, high));
		Collections.sort(list, new BatteryUsageOrder());
		assertEquals(high, list.get(0));
	}

	@Test
	public void aRecycledRowDropsTheIconOfTheAppBefore() {
		store("Mail", "com.example.mail", "9,9,9", now - 50 * MIN, now - 35 * MIN, now - 20 * MIN);
		// Only Mail has an icon; the daemon's process name is no installed package.
		shadowOf(context.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.RED));
		runs(77, "daemon"); // a process with no app of its own
		BatteryInfoDataSource data = new BatteryInfoDataSource(context);
		data.open();
		data.insertUsageItem(new BatteryUsage(77, "daemon", "daemon", "5,5,5", "5,5,5", (now - 50 * MIN) + "," + (now - 35 * MIN) + "," + (now - 20 * MIN)));
		data.close();
		ListView list = Robolectric.setupActivity(Battery_Tasker_Activity.class).findViewById(R.id.process_list);
		assertEquals("[Mail, daemon]", names(list));

		// Row 0's view, which holds Mail's red icon, is passed back as the convert view for row 1,
		// as a recycling list does. The daemon's row must not keep Mail's icon.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertFalse(((ImageView) row.findViewById(R.id.icon_image)).getDrawable() instanceof ColorDrawable);
	}

	@Test
	public void aReusedPidLeavesTheOldAppsHistoryAlone() {
		runs(1, context.getPackageName()); // pid 1 was Mail's, now it is this app's
		BatteryInfoDataSource data = new BatteryInfoDataSource(context);
		data.open();
		// Both rows carry pid 1: this app's row with one sample, and Mail's with a time of 1 ms
		// since the epoch.
		data.insertUsageItem(new BatteryUsage(1, "Battery", context.getPackageName(), "4", "4", Long.toString(now - 20 * MIN)));
		data.insertUsageItem(new BatteryUsage(1, "Mail", "com.example.mail", "9", "9", "1"));
		data.close();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildService(BatteryTaskerService.class).create().startCommand(0, 1);

		data.open();
		List<BatteryUsage> stored = data.getAllUsageItems();
		data.close();
		// The running app's row gains a second timestamp, while Mail's row keeps its single
		// reading of "9".
		assertEquals(2, stored.get(0).getTime().split(",").length);
		assertEquals("9", stored.get(1).getBatteryUsage());
	}

	private void runs(int pid, String process) {
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(new ActivityManager.RunningAppProcessInfo(process, pid, null)));
	}

	/**
	 * The package is installed so the package manager knows it; the same cpu list fills both usage
	 * fields of the row.
	 */
	private void store(String name, String pack, String cpu, long... times) {
		PackageInfo app = new PackageInfo();
		app.packageName = pack;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = pack;
		app.applicationInfo.processName = pack;
		shadowOf(context.getPackageManager()).installPackage(app);
		String time = "";
		for (long t : times)
			time += (time.isEmpty() ? "" : ",") + t;
		BatteryInfoDataSource data = new BatteryInfoDataSource(context);
		data.open();
		data.insertUsageItem(new BatteryUsage(0, name, pack, cpu, cpu, time));
		data.close();
	}

	/** Runs the next frame and reads the names the list's rows show. */
	private static String names(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.process_name)).getText().toString());
		return names.toString();
	}
}
