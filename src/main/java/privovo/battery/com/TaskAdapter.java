/*
 * Backs an expandable list in which each group is one BatteryUsage entry, shown as an icon, a
 * name, the average usage as text and a progress bar. Each group's single child shows a bar graph
 * of CPU usage over time. The constructor takes one snapshot of running processes and installed
 * apps, which getGroupView uses to find icons. It also creates one LineGraphViewBar per group,
 * indexed by groupPosition and reused each time that child is bound. A group added to the list
 * after construction has no graph, and getChildView would throw for it.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskAdapter extends BaseExpandableListAdapter {
	private Activity context;
	private ArrayList<BatteryUsage> groups;
	/**
	 * Upper bound of every progress bar. Progress is the average usage times 100, so max must be
	 * on that scale; for example, 100% corresponds to 10000.
	 */
	private int max;
	private ArrayList<LineGraphViewBar> usage_graph = new ArrayList<LineGraphViewBar>();
	private List<ApplicationInfo> apps;
	private PackageManager pm;
	private ActivityManager am;
	/**
	 * Raw list read once in the constructor, so icons reflect the processes that were running at
	 * that moment.
	 */
	private List runningProcesses;
	/**
	 * The format always shows exactly two decimals with '.' and no grouping, whatever the locale.
	 * For example, 12.5 becomes "12.50".
	 */
	DecimalFormatSymbols fs = new DecimalFormatSymbols();
	DecimalFormat ft = new DecimalFormat();

	public TaskAdapter(Activity context, ArrayList<BatteryUsage> groups, int max_value) {
		this.context = context;
		this.groups = groups;
		this.max = max_value;
		fs.setDecimalSeparator('.');
		ft.setDecimalFormatSymbols(fs);
		ft.setGroupingUsed(false);
		ft.setMaximumFractionDigits(2);
		ft.setMinimumFractionDigits(2);
		am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		runningProcesses = am.getRunningAppProcesses();
		pm = context.getPackageManager(); 
		apps = pm.getInstalledApplications(0);

		// Graph i belongs to group i. The list's size is fixed at the group count at construction
		// time.
		for (int i=0; i<groups.size(); i++)
				usage_graph.add(new LineGraphViewBar(context,"CPU Usage, %",10));

	}   

	@Override
	public boolean areAllItemsEnabled() { 
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) { 

		// With one child per group, the list only asks for child 0. That child is the battery
		// usage string.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).getProcName();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition == 0 ? groups.get(groupPosition).getBatteryUsage() : groups.get(groupPosition).getMemoryUsage(); 
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String child =  (String) getChild(groupPosition, childPosition);        
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.tasker_graph_item, null);
		}
		LinearLayout graph = (LinearLayout) convertView.findViewById(R.id.graph_layout);
		String item = (String) getGroup(groupPosition);
		if (item.equalsIgnoreCase(groups.get(groupPosition).getProcName())) { 

			 usage_graph.get(groupPosition).setScalable(true);
		 	usage_graph.get(groupPosition).setScrollable(true);
	        usage_graph.get(groupPosition).setPadding(10, 10, 10, 10);
	        usage_graph.get(groupPosition).setDrawBackground(true);
	        // A recycled row may hold another group's graph, and this graph may sit in another row.
	        graph.removeAllViews();
	        if (usage_graph.get(groupPosition).getParent() != null)
	        	((ViewGroup) usage_graph.get(groupPosition).getParent()).removeView(usage_graph.get(groupPosition));
	        graph.addView(usage_graph.get(groupPosition));
	        if(Build.VERSION.SDK_INT >= 12) 
				usage_graph.get(groupPosition).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// time and cpu are parallel comma-separated lists. The series is rebuilt only when
			// their counts match; otherwise the row keeps whatever series the graph already had.
			// Example: time "100,200,300" and cpu "5,9,2" give three bars, a viewport starting at
			// 100 with width 200, and Y bounds of 12 to 0.
			String[] time = groups.get(groupPosition).getTime().split(",");
			String[] cpu = groups.get(groupPosition).getBatteryUsage().split(",");
			if (time.length == cpu.length) {
				// With more than 20 points the viewport spans the last 21 timestamps: for 30
				// points it runs from time[9] to time[29]. With 3 to 20 points it spans the whole
				// range. With 1 or 2 points the previous viewport is kept.
				if (cpu.length > 20) {
					usage_graph.get(groupPosition).setViewPort(Long.parseLong(time[time.length-21]), Long.parseLong(time[time.length-1])-Long.parseLong(time[time.length-21]));
				} else if (cpu.length > 2) {
					usage_graph.get(groupPosition).setViewPort(Long.parseLong(time[0]), Long.parseLong(time[time.length-1])-Long.parseLong(time[0])); 
				} 
				GraphViewBar.GraphViewBarData[] usages = new GraphViewBar.GraphViewBarData[time.length];
				int max_usage = 0;
				for (int i = 0; i < time.length; i++) { 
					// An entry that is not an integer makes parseInt or parseLong throw out of
					// getChildView.
					int use = Integer.parseInt(cpu[i]);
					if (use > max_usage) {
						max_usage = use;
					}
					usages[i] = new GraphViewBar.GraphViewBarData(Long.parseLong(time[i]), use, 0);
				}  
				// The top bound is the peak plus 3, which leaves headroom above the tallest bar.
				// When every value is 0, the axis settings from an earlier bind stay in effect.
				if (max_usage > 0) { 
					usage_graph.get(groupPosition).setManualYAxis(true);   
					usage_graph.get(groupPosition).setManualYAxisBounds(max_usage+3, 0);
				}
				// Removing the old series keeps repeated expansions from stacking series, so the
				// graph holds at most one.
				if (usage_graph.get(groupPosition).getSeriesCount()> 0)
					usage_graph.get(groupPosition).removeSeries(0);
				usage_graph.get(groupPosition).addSeries(new GraphViewBar.GraphViewBarSeries(usages)); 
				
				return convertView;
			}
			
		}

		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated group row and stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder { 
		public ImageView iconView; 
		public TextView nameView;
		public TextView usageView;
		public ProgressBar progrView;
		public LinearLayout graphView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) { 

		  View rowView = convertView;
		    
		    // reuse views
		    if (rowView == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
			  rowView = inflater.inflate(R.layout.tasker_group, null, true);
		      // configure view holder
		      ViewHolder viewHolder = new ViewHolder();
		      viewHolder.iconView = (ImageView) rowView.findViewById(R.id.icon_image);
		      viewHolder.nameView = (TextView) rowView.findViewById(R.id.process_name);
		      viewHolder.usageView = (TextView) rowView.findViewById(R.id.usage_text);
		      viewHolder.progrView = (ProgressBar) rowView.findViewById(R.id.usage_bar);
		      viewHolder.graphView = (LinearLayout) rowView.findViewById(R.id.graph_layout);
		      rowView.setTag(viewHolder);
		    }
		    
		    ViewHolder holder = (ViewHolder) rowView.getTag();
		    String group = (String) getGroup(groupPosition);
		   
		    // Running processes are matched by pid against the snapshot. Others are matched by
		    // package name against each installed app's processName. Lookups that throw are
		    // ignored, leaving the default icon.
		    holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		    if ( groups.get(groupPosition).getRunning()) {
		    	Iterator i = runningProcesses.iterator();
		    	while ( i.hasNext() ) { 
		    		ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());

		    		try {
		    			// The loop does not stop at a match. It keeps scanning the whole snapshot
		    			// each time the row is bound.
		    			if (info.pid == groups.get(groupPosition).getPId()) {
		    				holder.iconView.setImageDrawable(pm.getApplicationIcon(info.processName));
		    			}
		    		} catch(Exception e) {  

		    		} 
		    	}  
		    } else {
		    	
		    	// Every installed app is checked on each bind. The last app whose processName
		    	// matches, ignoring case, sets the icon.
		    	for (int h=0; h<apps.size(); h++) {
		    		if ( groups.get(groupPosition).getPackName().equalsIgnoreCase(apps.get(h).processName) ) {
		    			try {   
		    				holder.iconView.setImageDrawable(pm.getApplicationIcon(apps.get(h).packageName));
		    			} catch (Exception e) {} 
		    		}
		    	}
		    }
		    
			// The font is loaded from assets on every bind, and createFromAsset throws if the
			// asset is missing.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/xolonium_bold.otf");    
			int col = Color.argb(255,200,200,200);
			holder.nameView.setTypeface(tf);
			holder.usageView.setTypeface(tf);
			
			holder.nameView.setTextColor(col);
			holder.usageView.setTextColor(col);
			
			holder.nameView.setText(group);
			holder.usageView.setText(ft.format(groups.get(groupPosition).getAvgUsage())+" %");
			holder.progrView.setMax(max);
			// The float average is scaled by 100 and rounded. For example, 12.5 becomes progress
			// 1250 out of max.
			holder.progrView.setProgress(Math.round(groups.get(groupPosition).getAvgUsage()*100));
			
		    return rowView;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids hold because group ids are positions and child ids are child positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
