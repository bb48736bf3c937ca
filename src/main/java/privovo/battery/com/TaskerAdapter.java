/*
 * Fills a list with one row per BatteryUsage entry, showing an app icon, the process name, the
 * average usage as a two-decimal percent and a progress bar scaled to the max given at
 * construction. The constructor takes one snapshot of running processes and installed
 * applications, and getView looks up icons only in those snapshots. Apps started or installed
 * later are therefore not matched until a new adapter is built.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class TaskerAdapter extends ArrayAdapter<BatteryUsage>{
  private final Activity context;
  private final List<BatteryUsage> list;
  private boolean have=true;
  private PackageManager pm;
  private List<ApplicationInfo> apps;
  /**
   * Upper bound of every row's progress bar, compared against usage times 100, so a usage shown as
   * 100.00 % fills a bar whose max is 10000.
   */
  private int max;
	private ActivityManager am; 
	private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
	DecimalFormatSymbols fs = new DecimalFormatSymbols();
	DecimalFormat ft = new DecimalFormat( );

  public TaskerAdapter(Activity context, List<BatteryUsage> list, int max_value) {
    super(context, R.layout.tasker_group, list);
    this.context = context;
    this.list = list;
    this.max=max_value;
    // Dot separator, no grouping and exactly two fraction digits, so 3.5 prints as "3.50" and
    // 1234.5 as "1234.50" whatever the device locale.
    fs.setDecimalSeparator('.');
    ft.setDecimalFormatSymbols(fs);
    ft.setGroupingUsed(false);
    ft.setMaximumFractionDigits(2);
    ft.setMinimumFractionDigits(2);
    am =  (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Taken once here, so running rows are matched by pid only against processes alive when the
    // adapter was built.
    runningProcesses =  am.getRunningAppProcesses();
    pm = context.getPackageManager();
    apps = pm.getInstalledApplications(0);
  }
  
  /**
   * Caches the row's child views so findViewById runs only when a new row is inflated, not on each
   * recycled one.
   */
  static class ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView usageView;
    public ProgressBar progrView;
    public LinearLayout graphView;
  }
 
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
     
	  
	  
	  View rowView = convertView;
    // A null convertView means no recycled row is available; otherwise the old row and its tagged
    // holder are reused.
    if (rowView == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      rowView = inflater.inflate(R.layout.tasker_group, null, true);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.iconView = (ImageView) rowView.findViewById(R.id.icon_image);
      viewHolder.nameView = (TextView) rowView.findViewById(R.id.process_name);
      viewHolder.usageView = (TextView) rowView.findViewById(R.id.usage_text);
      viewHolder.progrView = (ProgressBar) rowView.findViewById(R.id.usage_bar);
      viewHolder.graphView = (LinearLayout) rowView.findViewById(R.id.graph_layout);
      rowView.setTag(viewHolder);
    }
    
    ViewHolder holder = (ViewHolder) rowView.getTag();
    // Running entries are matched by pid against live processes. Others are matched by package
    // name against each app's process name, ignoring case. A row with no match keeps the default
    // icon.
    holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
    if (list.get(position).getRunning())
    	for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
    		// getApplicationIcon looks up by package name and throws when the process name is not
    		// one; the error is swallowed and the default icon stays.
    		try {
				if (appProcess.pid == list.get(position).getPId()) {
					holder.iconView.setImageDrawable(pm.getApplicationIcon(appProcess.processName));
				}
			} catch (Exception e) {
			}
			
    	}
    else {	
    // The loop does not stop at a match, so if several apps share the process name, the last one's
    // icon is shown.
    for (int i = 0; i < apps.size(); i++) {
    	if(list.get(position).getPackName().equalsIgnoreCase(apps.get(i).processName))
    		try {
				holder.iconView.setImageDrawable(pm.getApplicationIcon(apps.get(i).packageName));
			} catch (Exception e) {
			}
    }
    }
    Typeface tf;
    // The typeface is loaded from assets on every call, recycled rows included.
    tf = Typeface.createFromAsset(context.getAssets(), "fonts/xolonium_bold.otf");
    int col = Color.argb(255, 200, 200, 200);
    holder.nameView.setTypeface(tf);
    holder.usageView.setTypeface(tf);
    holder.nameView.setTextColor(col);
    holder.usageView.setTextColor(col);
    holder.nameView.setText(list.get(position).getProcName());
    holder.usageView.setText(ft.format(list.get(position).getAvgUsage()) + " %");
    holder.progrView.setMax(max);
    // Usage is scaled by 100 to keep two decimals as an integer: 3.5 gives progress 350 out of
    // max.
    holder.progrView.setProgress(Math.round(list.get(position).getAvgUsage()*100));
    
    rowView.setBackgroundResource(R.drawable.button_background);
    
    return rowView;
  }
}
