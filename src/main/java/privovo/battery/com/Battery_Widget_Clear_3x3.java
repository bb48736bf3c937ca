/*
 * Draws a battery widget with four quick toggles (Wi-Fi, Bluetooth, airplane mode, master sync)
 * and keeps the toggle strip image in line with the device state. onUpdate and onReceive pick a
 * layout from the shared "widget_size" preference, build a drawable name from four on/off strings
 * and set it on R.id.toggles_fon. The toggle buttons send broadcasts back to this class, and
 * onReceive flips the matching setting. System state broadcasts for Wi-Fi and Bluetooth also
 * append their new state to a history kept in BatteryInfoDataSource, capped at 200 rows. onUpdate
 * schedules repeating alarms for BatteryUpdateService and BatteryTaskerService, and onDisabled
 * cancels them when the other widget flags in the preferences are also false.
 */
package privovo.battery.com;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The framework creates a fresh receiver instance for each broadcast, so instance fields here only
 * live for one callback. Anything that must last between calls is kept in SharedPreferences, in
 * the data source, or in the static fields.
 */
public class Battery_Widget_Clear_3x3 extends AppWidgetProvider {
	
	Context cont;
	AppWidgetManager widgetManager;
	Intent serviceintent;
	
	
	/**
	 * Repeat interval in milliseconds for the BatteryUpdateService alarm: 30000 ms is 30 seconds.
	 */
	public static final int UPDATE_RATE = 30000;
	/**
	 * Repeat interval in milliseconds for the BatteryTaskerService alarm: 900000 ms is 15 minutes.
	 */
	public static final int UPDATE_TASKER_RATE = 900000;
	/**
	 * Static so the values set by onUpdate or getRemoteViews are still there when
	 * makeControlPendingIntent copies them into the service intent as "width", "hight" and "dens".
	 */
	private static int width;
	private static int hight;
	private static int dens;
	int[] mAppWidgetIds;
	/**
	 * Intent actions for the four toggle buttons. getPendingSelfIntent sets them on broadcasts to
	 * this class and onReceive compares against them. The "gps" value of SYNC_ACTION drives the
	 * master sync toggle.
	 */
	private static final String WIFI_ACTION  = "wifi";
	private static final String BLUETOOTH_ACTION  = "bluetooth";
	private static final String AIRPLANE_ACTION  = "airplane";
	private static final String SYNC_ACTION  = "gps";
	private boolean sync_toggle = true;
	private String wifi_status = "";
	private String bluetooth_status = "";
	private String air_status = "";
	private String sync_status = "";
	/**
	 * Starts as a single space, which no composed toggle name can equal, so the first comparison
	 * in onUpdate always sets the image.
	 */
	private String togg_status = " ";
	/**
	 * Drawable name such as "onoffoffon_toggle_small", paired with its resource id. The id stays 0
	 * when no drawable has that name.
	 */
	private String toggles_status = null;
	private int toggles_stat_id = 0;
	private String toggles_status_light = null;
	private int toggles_stat_light_id = 0;
	
	
	/**
	 * Layout code 1 to 6, read from the "widget_size" preference at the start of onUpdate and
	 * onReceive and written by getRemoteViews.
	 */
	private int widget_size = 1;
	

	/**
	 * Removes every data source row whose widget id is among the deleted ids. Duplicate rows for
	 * one id are all removed, because the inner loop does not stop at the first match.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
		datasource.open();
		
		ArrayList<WidgetInfo> widgets = datasource.getAllWidgetItems();
		
		for (int id : appWidgetIds) {
			for (int j=0; j<widgets.size(); j++) {
				
				// Only the database row is deleted, not the element of the in-memory list, so the
				// indices of the inner loop stay valid while it runs.
				if (widgets.get(j).getWidgetId()==id) {
					datasource.deleteWidgetItem(widgets.get(j));
				}				
			}
		}	
		
		datasource.close();
		
		super.onDeleted(context, appWidgetIds);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		 		
			 // With no stored size the default is 4, which selects the 3x3 layout.
			 SharedPreferences prefs = context.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
			 widget_size = prefs.getInt("widget_size", 4);
			 
			 RemoteViews remoteViews = null;
			 
			 // Mapping from layout code to layout: 1 gives 2x2, 2 gives 3x2, 3 gives 2x3, 4 gives
			 // 3x3, 5 gives 2x4 and 6 gives battery_disc_layout. Any other value falls back to
			 // 2x2. The same table is repeated in onReceive, so both must change together.
			 if (widget_size == 1) {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2); 
			 }
			 else if (widget_size == 2) {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x2); 
			 }
			 else if (widget_size == 3) {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x3); 
			 }
			 else if (widget_size == 4) {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x3); 
			 }
			 else if (widget_size == 5) {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x4); 
			 }
			 else if (widget_size == 6) {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout); 
			 }
			 else {
				 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2); 
			 }
			 
			 
			 
			 // Updating through the ComponentName rather than appWidgetIds pushes the same views
			 // to every placed instance of this provider.
			 ComponentName watchWidget = new ComponentName(context, Battery_Widget_Clear_3x3.class);
			 		 
			 WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			 
			 if (wifi.isWifiEnabled()) {
		    		wifi_status = "on";
		      }
		      else {
		    	  wifi_status = "off";
		      }
			 
		      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			  // A device without Bluetooth returns a null adapter, which is reported as "off".
			  if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
		            bluetooth_status = "on";
		       } else {
		    	   bluetooth_status = "off";
		       }
			  
			  // Airplane mode is read from Settings.System only below API 17. From API 17 on, the
			  // status is always "off" here and in every branch of onReceive.
			  if (android.os.Build.VERSION.SDK_INT < 17) {
				 boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
					        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
					 
				 if (!isEnabled) {
				    	air_status = "off";
				    }
				 else {
					 air_status = "on";
				 }
			 }
			 else {
				 air_status = "off";
			 }
			
			 if (ContentResolver.getMasterSyncAutomatically()) {
				  sync_status = "on";
				 }
				else {
					sync_status = "off";
				}
			
			// Order is Wi-Fi, Bluetooth, airplane, sync. For example, Wi-Fi on, Bluetooth off,
			// airplane off and sync on give "onoffoffon_toggle_small", so sixteen drawable names
			// are possible.
			toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
			
			if (toggles_status != null) {
				toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
			}
			 
		 
			// Skips setting the image when the composed name matches the last one, compared
			// without regard to case.
			if (!toggles_status.equalsIgnoreCase(togg_status)) {
				
				// getIdentifier returns 0 for a missing drawable; the image is then left as the
				// layout defines it.
				if (toggles_stat_id != 0) {
					remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				}
			 
				togg_status = toggles_status;
			}
			 
			 
			 //Activity start intent sended
			 Intent configIntent = new Intent(context.getApplicationContext(), Battery_Info_Activity.class);  
			 // Request code 0 with no flags, so the same PendingIntent for this activity is reused
			 // across updates.
			 PendingIntent configPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, configIntent, 0);
			 remoteViews.setOnClickPendingIntent(R.id.back, configPendingIntent);
			 
			 
			 
			 //Other Button Intents sends
	    	  remoteViews.setOnClickPendingIntent(R.id.button_wifi, getPendingSelfIntent(context, WIFI_ACTION));
	    	  // Each button gets its own PendingIntent because the actions differ, and the action
	    	  // is part of PendingIntent matching.
	    	  remoteViews.setOnClickPendingIntent(R.id.button_bluetooth, getPendingSelfIntent(context, BLUETOOTH_ACTION));
	    	  remoteViews.setOnClickPendingIntent(R.id.button_air, getPendingSelfIntent(context, AIRPLANE_ACTION));
	    	  remoteViews.setOnClickPendingIntent(R.id.button_sync, getPendingSelfIntent(context, SYNC_ACTION));
				 
			 // A full update replaces the whole view, so every click handler must be set on
			 // remoteViews before this call.
			 appWidgetManager.updateAppWidget(watchWidget, remoteViews);
			  
						 
			 //Width and hight getting
			 width = 146;
			 // Sizes for the 2x2 case. They reset whatever getRemoteViews stored earlier in this
			 // process and are what setAlarm below puts into the service intent. The density is
			 // rounded, so 1.5 becomes 2 and 2.75 becomes 3.
			 hight = 146;
			 dens = Math.round((context.getResources().getDisplayMetrics().density));
			
			 //insert widget_info to sqlite
			 BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
			 // Inserts a row with size 4 for each updated id that has no row yet. Existing rows,
			 // and any size getRemoteViews stored in them, are left alone.
			 datasource.open();
			 
			 ArrayList<WidgetInfo> widgets = datasource.getAllWidgetItems();
			 
			 for (int id : appWidgetIds) {
				 boolean have = false ;
				 for (int j=0; j<widgets.size(); j++) {
					 
					 if (widgets.get(j).getWidgetId()==id) {
						 have = true;
					 }				
				 }
			
				if (!have) {
					datasource.insertWidgetItem(new WidgetInfo(id, 4));
				}					
			}			
			 
			 datasource.close();
			 
			
			 
			 
			 // Must run after width, hight and dens are set, because makeControlPendingIntent
			 // reads them when it builds the intent.
			 setAlarm(context, appWidgetIds, UPDATE_RATE);
	         
	         setTaskerAlarm(context, UPDATE_TASKER_RATE);
	         
	         // commit() writes synchronously, so the flags are stored before the receiver returns.
	         prefs.edit().putBoolean("service_started", true).commit();
	         // onDisabled clears this flag, and the 2x2 and 3x4 flags are checked there before the
	         // alarms and service are stopped.
	         prefs.edit().putBoolean("widget_3x3", true).commit();
				
	       
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * super.onReceive dispatches widget broadcasts such as updates and deletions to the callbacks
	 * above. The code below still runs for them and ends with an update built from a fresh layout.
	 * Each action block recomputes all four status strings, because the fields start empty in
	 * every new instance.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	     super.onReceive(context, intent);
	     
	     SharedPreferences prefs = context.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
	     // Same default and layout table as in onUpdate, so both paths draw the same layout for a
	     // given stored size.
	     widget_size = prefs.getInt("widget_size", 4);
	     
	     AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

	     
	     RemoteViews remoteViews = null;
		 
		 if (widget_size == 1) {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2); 
		 }
		 else if (widget_size == 2) {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x2); 
		 }
		 else if (widget_size == 3) {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x3); 
		 }
		 else if (widget_size == 4) {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x3); 
		 }
		 else if (widget_size == 5) {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x4); 
		 }
		 else if (widget_size == 6) {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout); 
		 }
		 else {
			 remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2); 
		 }
	      
	     // Used both to list every placed instance for the partial update and for the full update
	     // below API 11.
	     ComponentName widget = new ComponentName(context, Battery_Widget_Clear_3x3.class);
	     
	     //BLUETOOTH STATE
	     if (android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {        	 
		     
        	//BLUETOOTH
		    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		      
		      // Bluetooth state changes also refresh Wi-Fi, so the composed drawable name always
		      // reflects all four settings.
		      if (wifi.isWifiEnabled()) {
		    		wifi_status = "on";
		      }
		      else {
		    	  wifi_status = "off";
		      }
		    
		      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		      if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
		          bluetooth_status = "on";
		          
		          // Bluetooth history: an enabled adapter is recorded with value 1 and a disabled
		          // or missing one with value 0, each stamped with the current time in
		          // milliseconds.
		          BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
		     	 datasource.open();
		          
		         	 ArrayList<BatteryScreen> screen = datasource.getAllBluetoothItems();
		         
		         	 // The first event is always recorded. After that, a row is added only when
		         	 // the last element of the list holds a different value, so repeated
		         	 // broadcasts of the same state add nothing.
		         	 if (screen.size() == 0) {
		             	//DEFAULT IF EMPTY
		     			   screen.add(datasource.createBluetoothItem(new BatteryScreen(1, System.currentTimeMillis())));
		     			   datasource.close();
		     		 		 
		             }
		             else {       	   	 	 
		           	 if (screen.get(screen.size() - 1).getScreenValue() != 1) {
		           		 // Below 200 rows the new one is appended. At 200 or more, the first
		           		 // element of the list is deleted first. For example, 200 rows become 199,
		           		 // then 200 again after the add.
		           		 if (screen.size() < 200) {
		           			screen.add(datasource.createBluetoothItem(new BatteryScreen(1, System.currentTimeMillis())));
		           			datasource.close(); 
		           		 }
		           		 else {
		           			 datasource.deleteBluetoothItem(screen.get(0));
		           			 screen.remove(0);
		           			 screen.add(datasource.createBluetoothItem(new BatteryScreen(1, System.currentTimeMillis())));
		           			 datasource.close(); 
		           		 }                   		 
		           	 } else {
		           	 	datasource.close();
		           	 }
		            }
		       } 
		       else {
		    	   bluetooth_status = "off";
		    	   // Same logic as the enabled branch, recording value 0 instead of 1.
		    	   BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
			  	   datasource.open();
			  	        
			  	   ArrayList<BatteryScreen> screen = datasource.getAllBluetoothItems();
			  	        
			  	   if (screen.size() == 0) {
			  	     	//DEFAULT IF EMPTY
			  	   			   screen.add(datasource.createBluetoothItem(new BatteryScreen(0, System.currentTimeMillis())));
			  	   			   datasource.close();
			  	   	 		 
			  	     }
			  	     else {       	   	 	 
			  	    	if (screen.get(screen.size() - 1).getScreenValue() != 0) {
			  	   		 	if (screen.size() < 200) {
			  	   		 		screen.add(datasource.createBluetoothItem(new BatteryScreen(0, System.currentTimeMillis())));
			  	   		 		datasource.close(); 
			  	   		 	}
			  	   		 	else {
			  	   		 		datasource.deleteBluetoothItem(screen.get(0));
			  	   		 		screen.remove(0);
			  	   		 		screen.add(datasource.createBluetoothItem(new BatteryScreen(0, System.currentTimeMillis())));
			  	   		 		datasource.close(); 
			  	   		 	}                   		 
			  	   	 	} else {
			  	   	 		datasource.close();
			  	   	 	}
			  	    	}   	   
		       }
		      
		      if (android.os.Build.VERSION.SDK_INT < 17) {
			      boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
				        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				
		    	  if (!isEnabled) {
			    	air_status = "off";
			    	
				  }
			    else {
					air_status = "on";
				}
		       }
		       else {
			    	air_status = "off";
			    }
			      
			  if (ContentResolver.getMasterSyncAutomatically()) {
				  sync_status = "on";
			  }
			  else {
				  sync_status = "off";
			  }	
			      

			   // This local shadows the field of the same name, and the image is set whenever a
			   // drawable is found, without the togg_status comparison used in onUpdate.
			   int toggles_stat_id = 0;
			   toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
			  
			   if (toggles_status != null) {
				   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
			   }   
			   
			   
			   
			   if (toggles_stat_id != 0) {
				   remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
			   }
			      
			   
			   togg_status = toggles_status;
			      
		     } 
	     
	   
	     // Wi-Fi state change: the status strings are rebuilt and the transition is logged in the
	     // Wi-Fi history.
	     if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {        	 
			     
	     //WIFI
	   		     
	     WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	      
	     if (wifi.isWifiEnabled()) {
	    		wifi_status = "on";
	    		// Wi-Fi history uses the opposite values from Bluetooth: enabled is recorded as 0
	    		// and disabled as 1. The rules for empty lists, repeats and the 200-row cap are
	    		// the same.
	    		BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
	    		 datasource.open();
	         
	        	 ArrayList<BatteryScreen> screen = datasource.getAllWifiItems();
	         
	        	 if (screen.size() == 0) {
	            	//DEFAULT IF EMPTY
	    			   screen.add(datasource.createWifiItem(new BatteryScreen(0, System.currentTimeMillis())));
	    			   datasource.close();
	    		 		 
	            }
	            else {       	   	 	 
	          	 if (screen.get(screen.size() - 1).getScreenValue() != 0) {
	          		 if (screen.size() < 200) {
	          			screen.add(datasource.createWifiItem(new BatteryScreen(0, System.currentTimeMillis())));
	          			datasource.close(); 
	          		 }
	          		 else {
	          			datasource.deleteWifiItem(screen.get(0));
	          			screen.remove(0);
	          			screen.add(datasource.createWifiItem(new BatteryScreen(0, System.currentTimeMillis())));
	          			datasource.close(); 
	          		 }                   		 
	          	 } else {
	          	 	datasource.close();
	          	 }
	           }
	      }
	      else {
	    	  wifi_status = "off";
	    	  
	    	  // The disabled branch records value 1 under the same rules.
	    	  BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
  			  datasource.open();
  	         
  			  ArrayList<BatteryScreen> screen = datasource.getAllWifiItems();
  	         
  			  if (screen.size() == 0) {
  	             	//DEFAULT IF EMPTY
  	     			   screen.add(datasource.createWifiItem(new BatteryScreen(1, System.currentTimeMillis())));
  	     			   datasource.close();
  	     		 		 
  	             }
  	             else {       	   	 	 
  	           	 if (screen.get(screen.size() - 1).getScreenValue() != 1) {
  	           		 if (screen.size() < 200) {
  	           			screen.add(datasource.createWifiItem(new BatteryScreen(1, System.currentTimeMillis())));
  	           			datasource.close(); 
  	           		 }
  	           		 else {
  	           			 datasource.deleteWifiItem(screen.get(0));
  	           			 screen.remove(0);
  	           			 screen.add(datasource.createWifiItem(new BatteryScreen(1, System.currentTimeMillis())));
  	           			 datasource.close(); 
  	           		 }                   		 
  	           	 } else {
  	           	 	datasource.close();
  	           	 }
  	            }
	      }
	      
	     BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	     if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
	            bluetooth_status = "on";
	     } else {
	    	   bluetooth_status = "off";
	    }
	     
	     if (android.os.Build.VERSION.SDK_INT < 17) {
		     
	    	  boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
		        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		 
	    	  if (!isEnabled) {
		    	air_status = "off";
		    }
		    else {
				air_status = "on";
			} 
	     } 
	     else {
	    	 air_status = "off";
	    }
	     
	     if (ContentResolver.getMasterSyncAutomatically()) {
			  sync_status = "on";
		 }
		 else {
			 sync_status = "off";
		 }	
		   
	   int toggles_stat_id = 0;
		 toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
	  
	   
	 	 
	   if (toggles_status != null) {
	   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
	   }   
	   if (toggles_stat_id != 0) {
	   remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
	   }
	   
	   
	   togg_status = toggles_status; 
	     
	     }
	     
	     
	     // Airplane mode change: nothing is logged, only the toggle image is refreshed from the
	     // current state of all four settings.
	     if (android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {        	 
	 		     
		     //AIRPLANE MODE

		     
		    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		      
		    if (wifi.isWifiEnabled()) {
		    		wifi_status = "on";
		      }
		      else {
		    	  wifi_status = "off";
		      }
		    
		      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		      if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
		            bluetooth_status = "on";
		      } else {
		    	   bluetooth_status = "off";
		       }
		     

				  if (android.os.Build.VERSION.SDK_INT < 17) {
				 
					  boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
						        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
					 
					  if (!isEnabled) {
					    	air_status = "off";
					  }
					  else {
							air_status = "on";
					  } 
				  } 
				  else {
				    	 air_status = "off";
				 }
				     
				
				 
				 if (ContentResolver.getMasterSyncAutomatically()) {
					  sync_status = "on";
				 }
				 else {
					 sync_status = "off";
				 }	
				      
			    
				 int toggles_stat_id = 0;
				 toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
				
				if (toggles_status != null) {
				   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
				}   
				
				
				if (toggles_stat_id != 0) {
					remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				}
				togg_status = toggles_status;
				     
			     } 

	     
	     //WIFI CHANGE
	     if (WIFI_ACTION.equals(intent.getAction())) {
	    	 
	    	 // The status is taken from the requested state rather than read back, because
	    	 // setWifiEnabled returns before the radio finishes switching. The later
	    	 // WIFI_STATE_CHANGED broadcast refreshes the image and logs the change.
	    	 WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		      
		       if (wifi.isWifiEnabled()) {
		    	   
		              wifi_status = "off";
		              wifi.setWifiEnabled(false);
		            	              
		       } else {
		    	 
		             wifi_status = "on";
		             wifi.setWifiEnabled(true); 
		            	
		       }
		       
		       
		       BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		       if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
		            bluetooth_status = "on";
		       } else {
		    	    bluetooth_status = "off";
		       }
		       
			   if (android.os.Build.VERSION.SDK_INT < 17) {
				   
				     boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
					        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
					  
					  if (!isEnabled) {
					    	air_status = "off";
					  }
					  else {
							air_status = "on";
					  } 
			  } 
			  else {
			    	 air_status = "off";
			 }
			     
				 
				
				 
				 if (ContentResolver.getMasterSyncAutomatically()) {
					  sync_status = "on";
				 }
				 else {
					 sync_status = "off";
				 }	
				      
			    
				 int toggles_stat_id = 0;
				 toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
				
				if (toggles_status != null) {
				   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
				}   
				
				
				if (toggles_stat_id != 0) {
					remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				}
				togg_status = toggles_status;
	     }
	     
	     //BLUETOOTH CHANGE		   
	     if (BLUETOOTH_ACTION.equals(intent.getAction())) {
	    	 // Bluetooth button: Wi-Fi is only read here, while the Bluetooth adapter is flipped
	    	 // below.
	    	 WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		      
		      if (wifi.isWifiEnabled()) {
		    		wifi_status = "on";
		      }
		      else {
		    	    wifi_status = "off";
		      }
		    
		      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		      // Without an adapter nothing is toggled and the strip shows "off". enable() and
		      // disable() also return before the switch completes, so the requested state is
		      // displayed.
		      if (mBluetoothAdapter == null) {
		      	bluetooth_status = "off";
		      } else if (mBluetoothAdapter.isEnabled()) {
		   	       	
		            	bluetooth_status = "off";
		            	mBluetoothAdapter.disable();
		        	
		      }  else {
		  	        
		 	
		             	bluetooth_status = "on";	                        
		             	
		             	mBluetoothAdapter.enable();
		             
		       }
		      
		      if (android.os.Build.VERSION.SDK_INT < 17) {
			   
			    boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
				        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				  
				  if (!isEnabled) {
				    	air_status = "off";
				  }
				  else {
						air_status = "on";
				  } 
		      } 
		      else {
		    	 air_status = "off";
		      }
			     
				 
				
				 
				 if (ContentResolver.getMasterSyncAutomatically()) {
					  sync_status = "on";
				 }
				 else {
					 sync_status = "off";
				 }	
				      
			    
				 int toggles_stat_id = 0;
				 toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
				
				if (toggles_status != null) {
				   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
				}   
				
				
				if (toggles_stat_id != 0) {
					remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				}
				togg_status = toggles_status;
		      
	     }
	        	        
	    //AIRPLANE CHANGE				            
	    if (AIRPLANE_ACTION.equals(intent.getAction())) {
	    		// Airplane button: Wi-Fi and Bluetooth are only read for the image.
	    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			    
			       if (wifi.isWifiEnabled()) {
			    		wifi_status = "on";
			       }
			      else {
			    		wifi_status = "off";
			       }
			    
			       BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			       if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			           	bluetooth_status = "on";
			       } 
			       else {  
			        	bluetooth_status = "off";
			       }
			       
					 
					
			        // The toggle only happens below API 17. It writes the inverted value of
			        // AIRPLANE_MODE_ON and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new
			        // state as "state". For example, if isEnabled is false, 1 is written, "state"
			        // is true and the strip shows "on". From API 17 on, nothing changes and the
			        // strip shows "off".
			        if (android.os.Build.VERSION.SDK_INT < 17) {
			  			  boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
			  				        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			  			  
			  			  if (!isEnabled) {
			  				    	air_status = "on";
			  				    	Settings.System.putInt(
			            	        context.getContentResolver(),
			            	        Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
			  				    	// Post an intent to reload
			  				        Intent intent2 = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			  				        intent2.putExtra("state", !isEnabled);
			  				        context.sendBroadcast(intent2);
			  				 }
			  			  else {
			  					air_status = "off";
			  					Settings.System.putInt(
			            	        context.getContentResolver(),
			            	        Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
			  					// Post an intent to reload
			  			        Intent intent2 = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			  			        intent2.putExtra("state", !isEnabled);
			  			        context.sendBroadcast(intent2);
			  			  } 
			  		} 
			  		else {
			  		    	 air_status = "off";
			  		}
			     
			     
				 if (ContentResolver.getMasterSyncAutomatically()) {
					  sync_status = "on";
				 }
				 else {
					 sync_status = "off";
				 }	
			   
				 int toggles_stat_id = 0;
				 toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
				
				if (toggles_status != null) {
				   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
				}   
				
				
				if (toggles_stat_id != 0) {
					remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
				}
				togg_status = toggles_status;
	     }
	        	
	    //SYNC CHANGE				            
        if (SYNC_ACTION.equals(intent.getAction())) {
        	// Sync button: the other three settings are only read.
        	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    
		       if (wifi.isWifiEnabled()) {
		    		wifi_status = "on";
		       }
		      else {
		    		wifi_status = "off";
		       }
		    
		       BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		       if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
		           	bluetooth_status = "on";
		       } 
		       else {  
		        	bluetooth_status = "off";
		       }
		       
				 
				
		        if (android.os.Build.VERSION.SDK_INT < 17) {
		  			  boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
		  				        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		  			  
		  			  if (!isEnabled) {
		  				    	air_status = "off";
		  				 }
		  			  else {
		  					air_status = "on";
		  			  } 
		  		} 
		  		else {
		  		    	 air_status = "off";
		  		}
		     
				
				// Flips the global automatic sync setting and shows the new value directly.
				if (ContentResolver.getMasterSyncAutomatically()) {
	    			ContentResolver.setMasterSyncAutomatically(false);
	    			sync_status = "off";
	    		}
	    		else {
	    			ContentResolver.setMasterSyncAutomatically(true);
	    			sync_status = "on";
	    		}
	   
			 int toggles_stat_id = 0;
			 toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
			
			if (toggles_status != null) {
			   toggles_stat_id = context.getResources().getIdentifier(toggles_status, "drawable", context.getPackageName());
			}   
			
			
			if (toggles_stat_id != 0) {
				remoteViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
			}
			togg_status = toggles_status;
		       	
	}				       
	        

	     
	     
	     // only the views set above change: a full update would drop the click handlers and images
	     if (android.os.Build.VERSION.SDK_INT >= 11) {
	    	 // Every placed instance gets the same partial update, since the ids come from the
	    	 // ComponentName rather than from the intent.
	    	 appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(widget), remoteViews);
	     }
	     else {
	    	 appWidgetManager.updateAppWidget(widget, remoteViews);
	     }
	     
	    		
	}
	
	/**
	 * Builds an explicit broadcast to this receiver's runtime class that carries only the given
	 * action. With request code 0 and no flags, each action maps to one reusable PendingIntent.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	
	@Override
	public void onDisabled(Context context) {
		 // Stop updates only when no other battery widget is still placed
		SharedPreferences prefs = context.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
		// This widget's flag is cleared first, so only the flags of the other two widgets decide
		// whether shared updates stop.
		prefs.edit().putBoolean("widget_3x3", false).commit();
		
		if (prefs.getBoolean("widget_2x2", false) == false && prefs.getBoolean("widget_3x4", false) == false) {
		
			 // A negative rate makes setTaskerAlarm cancel the tasker alarm instead of scheduling
			 // it.
			 setTaskerAlarm(context, -1);
		
		     // Extras take no part in PendingIntent matching, so this intent cancels the alarm set
		     // by setAlarm even though it carries no widget ids or sizes.
		     Intent serviceintent = new Intent(context, BatteryUpdateService.class); 
	
		     serviceintent.setAction("full");
		     
		     //Same data as in makeControlPendingIntent, so the scheduled pending intent is matched
		     Uri data = Uri.withAppendedPath(Uri.parse("discbattery://widget/id/#"+ "full" + "12344234"),
		    		 String.valueOf(12344234));		        
		     // Data, action and component must all equal those built by makeControlPendingIntent
		     // for "full", or the alarm would stay scheduled.
		     serviceintent.setData(data);		        
		     
		     PendingIntent newPending = PendingIntent.getService(context, 0, serviceintent, PendingIntent.FLAG_UPDATE_CURRENT);     
		  
		     AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 
		     alarms.cancel(newPending);
		 
		     // Reset so that the next onUpdate sets the flag again once updates are rescheduled.
		     prefs.edit().putBoolean("service_started", false).commit();
		     
		     NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		     // Removes every notification posted by this app, not only those from
		     // BatteryUpdateService.
		     mNotificationManager.cancelAll();
		 		        
		     
		     //Try to stop service
			  context.stopService(new Intent(context, BatteryUpdateService.class));
			  // The toast is shown only when all three widget flags are false and the shutdown
			  // above has run.
			  CharSequence text = "SHUTDOWN ";
			  int duration = Toast.LENGTH_LONG;

			  Toast toast = Toast.makeText(context, text, duration);
			  toast.show();
		 }
		 
		 super.onDisabled(context);
	}
	
	
	@Override
	public void onEnabled(Context context) {
	}
	
	/**
	 * A rate of 0 or more schedules a repeat that fires once right away and then every updateRate
	 * milliseconds of elapsed time. ELAPSED_REALTIME alarms do not wake a sleeping device. A
	 * negative rate cancels the alarm.
	 */
	public static void setAlarm(Context context, int[] appWidgetIds, int updateRate) {
		
		//Schedule periodic updates of sens data
        PendingIntent newPending = makeControlPendingIntent(context, "full", appWidgetIds);
        // FLAG_UPDATE_CURRENT in makeControlPendingIntent means a second call replaces the extras
        // of the already scheduled intent rather than adding a second alarm.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
		
		if (updateRate >= 0){
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, newPending);
		}
		else{
			alarms.cancel(newPending);
		}
	}
	
	 // Service intent that carries the widget ids and size for an update
    public static PendingIntent makeControlPendingIntent(Context context, String command, int[] appWidgetIds) {
        // The service receives the widget ids together with the current static width, hight and
        // dens. For example, after a 4x2 resize in this process it gets 294 by 146 until onUpdate
        // resets them to 146 by 146.
        Intent serviceintent = new Intent(context, BatteryUpdateService.class); 

        serviceintent.setAction(command);
        
        // Extras are copied at call time; later changes to the static size fields reach the
        // service only on the next call.
        serviceintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        
        serviceintent.putExtra("width", width);
        serviceintent.putExtra("hight", hight);
        serviceintent.putExtra("dens", dens);
        
        //Data unique per command keeps the pending intents of different commands apart
        Uri data = Uri.withAppendedPath(Uri.parse("discbattery://widget/id/#"+ command + "12344234"),
        		 String.valueOf(12344234));		        
        // The command is embedded in the data string, so "full" and any other command yield
        // distinct PendingIntents even though the request code is always 0.
        serviceintent.setData(data);		        
	        
        return PendingIntent.getService(context, 0, serviceintent, PendingIntent.FLAG_UPDATE_CURRENT);        
       
    }
    
    /**
     * Same pattern as setAlarm for BatteryTaskerService: a non-negative rate schedules a repeat
     * that fires right away, and a negative rate cancels.
     */
    public static void setTaskerAlarm(Context context, int updateRate) {
		
		//Schedule periodic tasker checks
        PendingIntent newTaskerPending = makeTaskerPendingIntent(context, "full");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
		
		if (updateRate >= 0){
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, newTaskerPending);
		}
		else{
			alarms.cancel(newTaskerPending);
		}
	}
	
	 // Service intent for the tasker service
    public static PendingIntent makeTaskerPendingIntent(Context context, String command) {
        // Carries only the command as its action, with no data or extras, so there is a single
        // tasker PendingIntent per command.
        Intent serviceintent = new Intent(context, BatteryTaskerService.class); 

        serviceintent.setAction(command);
	       
        return PendingIntent.getService(context, 0, serviceintent, PendingIntent.FLAG_UPDATE_CURRENT);        
       
    }
	
	/**
	 * Divides pixels by densityDpi / 160. For example, 300 px at 480 dpi gives 300 / 3 = 100 dp,
	 * and at 160 dpi pixels and dp are equal.
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	/**
	 * Returns true only when the "com.android.settings" package has an exported receiver with the
	 * given class name. A missing package returns false.
	 */
	private boolean canToggleGPS(Context context) {
	    PackageManager pacman = context.getPackageManager();
	    PackageInfo pacInfo = null;

	    try {
	        pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);

	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }

	    if (pacInfo != null) {
	        for (ActivityInfo actInfo : pacInfo.receivers) {
	            // Test if receiver is exported. if so, we can toggle GPS.
	            if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
	                return true;
	            }
	        }
	    }

	    return false; //default
	}
	
	
	/**
	 * The minimum sizes from the options bundle are in dp. A missing key reads as 0, which
	 * getCellsForSize turns into 1 cell, so getRemoteViews falls back to the 2x2 layout.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager,
		         appWidgetId, newOptions);
		// Get the new minimum widget size
	    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
	    
	    // Width decides the columns and height the rows in getRemoteViews.
	    int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		
	    final RemoteViews rviews = getRemoteViews(context, appWidgetId, minWidth, minHeight);
	    
	    //Activity start intent sended
		 Intent configIntent = new Intent(context.getApplicationContext(), Battery_Info_Activity.class);  
		 // A fresh layout has no click handlers, so the activity launch and the four toggle
		 // broadcasts must be wired again before the full update.
		 PendingIntent configPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, configIntent, 0);
		 rviews.setOnClickPendingIntent(R.id.back, configPendingIntent);
		 
		 
		 
		 //Other Button Intents sends
		  rviews.setOnClickPendingIntent(R.id.button_wifi, getPendingSelfIntent(context, WIFI_ACTION));
		  rviews.setOnClickPendingIntent(R.id.button_bluetooth, getPendingSelfIntent(context, BLUETOOTH_ACTION));
		  rviews.setOnClickPendingIntent(R.id.button_air, getPendingSelfIntent(context, AIRPLANE_ACTION));
		  rviews.setOnClickPendingIntent(R.id.button_sync, getPendingSelfIntent(context, SYNC_ACTION));
			 
	    
	    

	    // Notify the AppWidgetManager that you made updates
	    appWidgetManager.updateAppWidget(appWidgetId, rviews);

	    // Only the resized instance is updated here. The widget_size preference written by
	    // getRemoteViews still changes the layout that later onUpdate and onReceive calls draw for
	    // all instances.
	    super.onAppWidgetOptionsChanged(context, appWidgetManager,
	         appWidgetId, newOptions);
	}
	
	/**
	 * Maps the cell grid to stored pixel sizes and a layout code, saves the code both to the
	 * shared preference and to this widget's row, and returns the matching layout. For example,
	 * minWidth 250 and minHeight 180 give 4 columns and 3 rows, so 294 by 220 and code 6. The data
	 * source is opened here and closed in every branch.
	 */
	private RemoteViews getRemoteViews(Context context,int widget_id, int minWidth, int minHeight) 
	{

		SharedPreferences prefs = context.getSharedPreferences("privovo.battery.com", Context.MODE_PRIVATE);
	    
		
		
		BatteryInfoDataSource datasource = new BatteryInfoDataSource(context);
		datasource.open();
		
	    // First find out rows and columns based on width provided.
	    int rows = getCellsForSize(minHeight);
	    // Grid pairs that share a layout are 4x3 and 4x4 (code 6), 3x3 and 3x4 (code 4), and 2x2
	    // and 2x4 (code 1). They keep different stored heights, such as 220 against 294.
	    int columns = getCellsForSize(minWidth);
		
	    // Set up the RemoteViews object to use a RemoteViews layout.
	    RemoteViews views = null;
	    
	    // Each branch stores the code in the preference before the row, and both use commit() so
	    // the value is on disk when this method returns.
	    if (columns == 4 && rows == 3) {
	    	width = 294;
	 	 	hight = 220;
	 	 	widget_size = 6;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 6);
	 	 	datasource.close();

	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout);
	    }
	    else if (columns == 4 && rows == 4) {
	    	width = 294;
	 	 	hight = 294;
	 	 	widget_size = 6;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 6);
	 	 	datasource.close();

	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout);
	    } 
	    else if (columns == 4 && rows == 2) {
	    	width = 294;
	 	 	hight = 146;
	 	 	widget_size = 5;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 5);
	 	 	datasource.close();
	 	 
	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x4);
	    } 
	    else if (columns == 3 && rows == 3) {
	    	width = 220;
	 	 	hight = 220;
	 	 	widget_size = 4;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 4);
	 	 	datasource.close();
	 	 	
	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x3);
	    }
	    else if (columns == 3 && rows == 4) {
	    	width = 220;
	 	 	hight = 294;
	 	 	widget_size = 4;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 4);
	 	 	datasource.close();

	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x3);
	    } 
	    else if (columns == 3 && rows == 2) {
	    	width = 220;
	 	 	hight = 146;
	 	 	widget_size = 3;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 3);
	 	 	datasource.close();
	 	 	
	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x3);
	    } 
	    else if (columns == 2 && rows == 4) {
	    	width = 146;
	 	 	hight = 294;
	 	 	widget_size = 1;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 1);
	 	 	datasource.close();

	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2);
	    } 
	    else if (columns == 2 && rows == 3) {
	    	// Two columns by three rows store code 2 and use the 3x2 layout, while three columns
	    	// by two rows below store code 3 and use the 2x3 layout.
	    	width = 146;
	 	 	hight = 220;
	 	 	widget_size = 2;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 2);
	 	 	datasource.close();

	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_3x2);
	    } 
	    else if (columns == 2 && rows == 2) {
	    	width = 146;
	 	 	hight = 146;
	 	 	widget_size = 1;
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 1);
	 	 	datasource.close();
	 	 	
	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2);
	    } 
	    else {
	 	 	width = 146;
	 	 	hight = 146;
	 	 	// Any grid not listed above, including single-cell sizes, falls back to the 2x2
	 	 	// values.
	 	 	widget_size = 1; //default for 2x2
	 	 	prefs.edit().putInt("widget_size", widget_size).commit();
	 	 	datasource.updateWidgetItem(widget_id, 1);
	 	 	datasource.close();
	 	 	
	 	 	views = new RemoteViews(context.getPackageName(), R.layout.battery_disc_layout_2x2);
	    }

	    return views;
	}

	//Returns number of cells needed for given size of the widget.
	private int getCellsForSize(int size) {
	    // The starting 2 is always overwritten. Thresholds are in dp: 250 or more gives 4, 180 to
	    // 249 gives 3, 110 to 179 gives 2, and anything lower, including 0, gives 1. For example,
	    // 200 gives 3 and 109 gives 1.
	    int n = 2;
	    if (size >=250) {
	        // Approx 4 cells
	        n = 4;
	    }
	    else if (size >=180) {
	        // Approx 3 cells
	        n = 3;
	    }
	    else if (size >=110) {
	        // Approx 2 cells
	        n = 2;
	    }
	    else {
	        n = 1;
	    }
	    return n;
	}
	
	
}
