/*
 * Samples per-app CPU and memory figures from the shell's top command and keeps them as rolling
 * comma-separated histories in BatteryUsage records, mirrored between the in-memory Usage list and
 * a BatteryInfoDataSource. onCreate loads every stored record and takes the newest sample
 * timestamp across them. Each start request then calls tasker, which launches one GetShell task
 * only if more than 880 seconds have passed since that timestamp, and otherwise stops the service.
 * GetShell reads top on a background thread and matches each process row to a record by app label,
 * appending to it or inserting a new one; on completion it records the sample time, re-enables
 * sampling and stops the service.
 */
package privovo.battery.com;

import android.app.ActivityManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatteryTaskerService extends Service {
    public static final String UPDATE = "update";
    public static final String FULL = "full";
    static final String WAKELOCK = "WAKELOCK_WHILE_SAVING";
    private static PowerManager.WakeLock saveWakelock;
    int appWidgetId = 999;
    AppWidgetManager appWidgetManager;
    Context context;
    private SharedPreferences prefs;
    //****************************************************************************
	// Battery Usage Database Variables
    //****************************************************************************
    private ArrayList<BatteryUsage> Usage = new ArrayList<BatteryUsage>();
    /**
     * Opened and closed around each batch of work, in onCreate and in GetShell.doInBackground.
     */
    private BatteryInfoDataSource datasource;
	
	DecimalFormatSymbols fs = new DecimalFormatSymbols();
    DecimalFormat ft = new DecimalFormat();
    
    /**
     * Epoch milliseconds of the last top sample; seeded in onCreate from the stored histories,
     * reset in onPostExecute, and compared against in tasker.
     */
    private long cpu_stat_time = 0;
    
    /**
     * Cleared while a GetShell task is pending and set again in onPostExecute, so start requests
     * arriving in between do nothing.
     */
    private boolean run_shell = true;

	@Override
	public IBinder onBind(Intent intent) {
    	// Binding is refused; the service does its work only through start requests.
    	return null;
	}

    
    @Override
    public void onStart(Intent intent, int startId) {
    	prefs = this.getSharedPreferences(
        	      "privovo.battery.com", Context.MODE_PRIVATE);
    	
    	if (run_shell){
    		this.tasker(); 
    	}
    }
    
    @Override
    public void onCreate(){
    	super.onCreate();
    	
    	this.context = this;
    	
    	// Fixes the decimal separator to '.' whatever the locale, with no grouping and exactly two
    	// fraction digits, so 1234.5 formats as "1234.50".
    	this.fs.setDecimalSeparator('.');
	    this.ft.setDecimalFormatSymbols(this.fs);
	    this.ft.setGroupingUsed(false);
	    this.ft.setMaximumFractionDigits(2);
	    this.ft.setMinimumFractionDigits(2);

 
		// User Prefs
        prefs = this.getSharedPreferences(
      	      "privovo.battery.com", Context.MODE_PRIVATE);
    	
    	//*************************************************************************
		// Read in previous Usage stats
	    //*************************************************************************
	    datasource = new BatteryInfoDataSource(this);
	    datasource.open();
	    
	    // GetShell later matches top rows against this in-memory copy, not against the database.
	    ArrayList<BatteryUsage> use = datasource.getAllUsageItems();
	    
	    for (int i=0; i < use.size(); i++){ 
	        Usage.add(use.get(i));
	    }
	    
	    datasource.close();
	    
	    //*************************************************************************
	 	// Starting time for cpu stats
	 	//************************************************************************* 
	    long last_time = 0;
	    // Each record's time history ends with its newest sample, so the largest last entry across
	    // records is the latest sampling: for histories "100,200" and "150,300" last_time becomes
	    // 300. With no records it stays 0, so the first start always samples.
	    for ( int n = 0; n < Usage.size(); n++){
	    	String[] times = convertStringToArray(Usage.get(n).getTime());
	    	if ( times.length > 0 && Long.parseLong(times[times.length-1]) > last_time ){
	    		last_time = Long.parseLong(times[times.length-1]);
	    	}
	    }
	    
	    this.cpu_stat_time = last_time;
	    
    }
    
    @Override 
    public void onDestroy() {
        super.onDestroy();
    }
    
    
    private void tasker(){
    	
    	//-------------------------------------------------------------------------------------
        // Use Shell to execute the "top" command and find out how much % cpu each process is using 
    	//-------------------------------------------------------------------------------------
        if ((System.currentTimeMillis() - this.cpu_stat_time) > 880000L ) {
        	// 880000 ms is 880 seconds; a start request within that span of the last sample just
        	// stops the service.
        	this.run_shell = false;
        	// The argument is not read by doInBackground.
        	new GetShell().execute("111");
        } else {
        	this.stopSelf();
        }
    }
    
    //******************************************************************************************************
    // Helper
    //******************************************************************************************************
    
    private class GetShell extends AsyncTask<String, Void, ArrayList<String>> {
        
    	@Override
        protected ArrayList<String> doInBackground(String... arg) {
        	ArrayList<String> output = new ArrayList<String>();
        	
        	int count;
        	try {
        		Runtime runtime = Runtime.getRuntime();
				String cmd1 = "top -n 1";
				Process proc = runtime.exec(cmd1);
				InputStream inputstream = proc.getInputStream();
				InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
				String line = "";
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
        		
				count = 0;
				// Reading stops after 200 lines; each line is trimmed so that splitting on spaces
				// puts the PID at index 0 rather than an empty token.
				while ((line = bufferedreader.readLine()) != null && count < 200) {
					count = count + 1;
					output.add(line.trim());
				}
				
				inputstreamreader.close();
				proc.destroy();
        	} catch (Exception e) {
        		// If exec or reading throws, the trace is printed and any lines read so far are
        		// still processed below.
        		e.printStackTrace();
        	}
        	
        	//------------------------------------------------------------------------
        	// Use the log return to decide if you need to add on to battery usage db
        	//------------------------------------------------------------------------
        	boolean clean = false;
    	    // clean is fixed for the whole run: when no records existed before this sample, every
    	    // row takes the insert path with no matching.
    	    if (Usage.size() == 0){
    	    	clean = true;
    	    }
    	    
    	    int new_pid;
    	    
        	// One timestamp is shared by every row of this sample, so the histories of all
        	// processes stay aligned.
        	String time = Long.toString( System.currentTimeMillis() );

        	BatteryUsage item = null;
        	// item and add_item live outside the loop, so each row's branch sets add_item before
        	// the insert check.
        	boolean add_item = false;
        	
    	    datasource.open();
        	
			try { 
				count = 0;
				for(int g = 0; g < output.size(); g++){
					count = count + 1;
					// A line that fails to parse is skipped, and the lines after it are still read.
					try {
					String[] segs = output.get(g).split("[ ]+");
					
					// skip first 7 lines of log
					if (count > 7){
						if (!clean){
							// Check the DB to see if this process is already there
							//---------------------------------------------------------
							String usage_str = "";
							String memory_str = "";
							String usage_time_str = "";
							// item_num stays -1 when no record's label matches; the history
							// strings then stay empty and are not used.
							int item_num = -1;
							new_pid = -1;
							// An item matches by app label, as its PID may since belong to another
							// process. When several items match, the last one in the list wins.
							for(int p = 0; p < Usage.size(); p++){

								// The row's PID is resolved to an app label by GetProcessName; a
								// PID with no running app gives " ", a name that inserts here
								// never store.
								if ( Usage.get(p).getProcName().equalsIgnoreCase(GetProcessName(Integer.parseInt(segs[0])))) {
									usage_str = Usage.get(p).getBatteryUsage();
									memory_str = Usage.get(p).getMemoryUsage();
									usage_time_str = Usage.get(p).getTime();
									item_num = p;
									
									// Since process ids are not unique, check proc name in case id is recycled by another process
									if (Usage.get(p).getProcName().equalsIgnoreCase(GetProcessName(Integer.parseInt(segs[0])))) {
										// new_pid is set whenever a match is found, so a matched
										// record takes the PID that top reports now.
										new_pid = Integer.parseInt(segs[0]);
									}
								}
							}
							
							// Build the %usage array
							//----------------------------
							// see if we have 50 usage items yet
							if (item_num != -1 && convertStringToArray(usage_str).length >= 50 ){
								// Once a history holds 50 or more entries, the oldest is dropped
								// from each of the three strings before appending, so a full
								// window stays at 50: "a1,...,a50" becomes "a2,...,a50,new".
								usage_str = usage_str.substring(usage_str.indexOf(",")+1);
								memory_str = memory_str.substring(memory_str.indexOf(",")+1);
								usage_time_str = usage_time_str.substring(usage_time_str.indexOf(",")+1);
							}
							
							// see which sdk version we are in
							if (android.os.Build.VERSION.SDK_INT <= 10){
								// On SDK 10 and below CPU comes from column 1 and memory from
								// column 5, on later releases from columns 2 and 6; the last
								// character is cut off, so "12%" becomes "12".
								usage_str = usage_str + "," + segs[1].substring(0, segs[1].length()-1);
								memory_str = memory_str + "," + segs[5].substring(0, segs[5].length()-1);
							}else{
								usage_str = usage_str + "," + segs[2].substring(0, segs[2].length()-1);
								memory_str = memory_str + "," + segs[6].substring(0, segs[6].length()-1);
							}
							
							// The time history gains the shared sample time, keeping one timestamp
							// per usage entry.
							usage_time_str = usage_time_str + "," + time;
									
							
							// Update the existing item, or add a new one
							if ( item_num != -1){
								
								Usage.get(item_num).setBatteryUsage(usage_str);
								Usage.get(item_num).setMemoryUsage(memory_str);
								Usage.get(item_num).setTime(usage_time_str);
								
								// Check if the pid has changed (due to recycling) if it has
								// get a new datasource item
								if (new_pid != -1) {
									// The database row is found by the record's stored PID, which
									// is then replaced by the current one.
									datasource.updateCurrUsageItem( Usage.get(item_num).getPId(), new_pid, Usage.get(item_num).getProcName(), usage_str, memory_str, usage_time_str);
									Usage.get(item_num).setPId(new_pid);
								} else {
									// Here the row is found by the PID from this top line.
									datasource.updateUsageItem( Integer.parseInt(segs[0]), usage_str, memory_str, usage_time_str);
								}
							}
							else {
								
								// see if we need to rebuild Usage based on new log
								if( android.os.Build.VERSION.SDK_INT <= 10) {
									// Rows whose PID has no running app label are not stored;
									// GetPackageName supplies the process name kept as the package
									// name.
									String name = GetProcessName(Integer.parseInt(segs[0]));	
									if ( !name.equalsIgnoreCase(" ")){
										item = new BatteryUsage( Integer.parseInt(segs[0]), name, GetPackageName(Integer.parseInt(segs[0])), segs[1].substring(0, segs[1].length()-1), segs[5].substring(0, segs[5].length()-1), time );
									}
									if ( !name.equalsIgnoreCase(" "))
										add_item = true;
									else
										add_item = false;
								}
								else if ( segs.length == 10 ) {
									// This case and the one after it build the record the same
									// way, from columns 2 and 6.
									String name = GetProcessName(Integer.parseInt(segs[0]));	
									if ( !name.equalsIgnoreCase(" "))
										item = new BatteryUsage( Integer.parseInt(segs[0]), name, GetPackageName(Integer.parseInt(segs[0])), segs[2].substring(0, segs[2].length()-1), segs[6].substring(0, segs[6].length()-1), time );
										
									if ( !name.equalsIgnoreCase(" "))
										add_item = true;
									else
										add_item = false;
								}
								else{
									String name = GetProcessName(Integer.parseInt(segs[0]));	
									if ( !name.equalsIgnoreCase(" "))
										item = new BatteryUsage( Integer.parseInt(segs[0]), name, GetPackageName(Integer.parseInt(segs[0])), segs[2].substring(0, segs[2].length()-1), segs[6].substring(0, segs[6].length()-1), time );
										
									if ( !name.equalsIgnoreCase(" "))
										add_item = true;
									else
										add_item = false;
								}
								if(add_item){
									// The new record goes to the database and to Usage, so later
									// rows of this same sample can match it.
									datasource.insertUsageItem( item );
									Usage.add(item);
								}
							}
							//--------------------------------------------------------
						} else {
							if( android.os.Build.VERSION.SDK_INT <= 10){
								String name = GetProcessName(Integer.parseInt(segs[0]));	
								if ( !name.equalsIgnoreCase(" "))
									item = new BatteryUsage( Integer.parseInt(segs[0]), name, GetPackageName(Integer.parseInt(segs[0])), segs[1].substring(0, segs[1].length()-1), segs[5].substring(0, segs[5].length()-1), time );
								if ( !name.equalsIgnoreCase(" "))
									add_item = true;
								else
									add_item = false;
							}
							else if ( segs.length == 10 ) {
								String name = GetProcessName(Integer.parseInt(segs[0]));	
								if ( !name.equalsIgnoreCase(" "))
									item = new BatteryUsage( Integer.parseInt(segs[0]), name, GetPackageName(Integer.parseInt(segs[0])), segs[2].substring(0, segs[2].length()-1), segs[6].substring(0, segs[6].length()-1), time );
									
								if ( !name.equalsIgnoreCase(" "))
									add_item = true;
								else
									add_item = false;
							}
							else{
								String name = GetProcessName(Integer.parseInt(segs[0]));	
								if ( !name.equalsIgnoreCase(" "))
									item = new BatteryUsage( Integer.parseInt(segs[0]), name, GetPackageName(Integer.parseInt(segs[0])), segs[2].substring(0, segs[2].length()-1), segs[6].substring(0, segs[6].length()-1), time );
									
								if ( !name.equalsIgnoreCase(" "))
									add_item = true;
								else
									add_item = false;
							}
							if(add_item){
								// Usage is not consulted on this path, so two rows resolving to
								// the same label both become records.
								datasource.insertUsageItem( item );
								Usage.add(item);
							}
						}
					}
					} catch (Exception e) {
						Log.e("Process Manager", "Unable to read top line: " + output.get(g));
					}
				}
			} catch (Exception e) {
				e.fillInStackTrace();
				Log.e("Process Manager", "Unable to execute top command");
			}
        	//-------------------------------------------------------------------------------------
			datasource.close();
			
            // The returned lines reach onPostExecute, which does not use them.
            return output;
        }

        protected void onPostExecute(ArrayList<String> output) {
        	
        	// The sample time is set even if top failed or gave no rows, so the next sample still
        	// waits another 880 seconds.
        	cpu_stat_time = System.currentTimeMillis();
        	
        	run_shell = true;
        	// The service stops after each sample; another start request is needed for the next
        	// one.
        	BatteryTaskerService.this.stopSelf();
        } 
    }
    
    
    //******************************************************************************************************
    //******************************************************************************************************
    // SHELL HELPERS
    //******************************************************************************************************
    private String GetProcessName( int pid ){
    	// Returns the trimmed application label of the running process with this PID, or " " if no
    	// process matches or the lookup throws.
    	String processName = " ";
	    // The whole process list is scanned without stopping at the first PID match; a process
	    // whose application lookup throws is skipped silently.
	    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    List l = am.getRunningAppProcesses();
	    Iterator i = l.iterator();
	    PackageManager pm = getApplicationContext().getPackageManager();
	      
	    while(i.hasNext()) {
	        ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
	        try {
	            if(info.pid == pid) {
	                CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
	                // Application label
	                processName = c.toString().trim();
	            }
	        }catch(Exception e) {}
	    }
	    
	    return processName;
	}
    
 /**
  * Returns the process name of the running process with this PID only when it resolves to an
  * installed application; otherwise " ", the same fallback as GetProcessName.
  */
 private String GetPackageName( int pid ){
    	String processName = " ";
	    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    List l = am.getRunningAppProcesses();
	    Iterator i = l.iterator();
	    PackageManager pm = getApplicationContext().getPackageManager();
	      
	    while(i.hasNext()) {
	        ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
	        try {
	            if(info.pid == pid) {
	                // Throws for processes that are not installed applications
	                pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
	                processName = info.processName;
	            }
	        }catch(Exception e) {}
	    }
	    
	    return processName;
	}
    
    //******************************************************************************************************
  	//******************************************************************************************************
 // HELPER FUNCTIONS
  	public static String convertArrayToString( String[] array ){
  	    // Joins entries with commas and no trailing separator: {"1","2"} gives "1,2" and an empty
  	    // array gives "".
  	    String result = "";
  	    for (int i = 0; i < array.length; i++){
  	        result += array[i];
  	        if (i < array.length - 1){
  	            result += ",";
  	        }
  	    }
  	    return result;
  	}
  	
  	public static String[] convertStringToArray(String input){
  		  // Inverse of convertArrayToString for entries without commas; split drops trailing empty
  		  // strings, and "" gives a one-element array holding "".
  		  return input.split(",");
    }
}
