/*
 * Flips the master auto-sync setting, then redraws the toggles image on every stored home-screen
 * widget to match the switch states. It reads Wi-Fi, Bluetooth and airplane mode, joins the four
 * on/off words into a drawable name and looks that drawable up by name. The widget list comes from
 * BatteryInfoDataSource, opened and closed around the read. Each widget gets a layout chosen by
 * its size code before a partial or full update, and the service then stops itself.
 */
package privovo.battery.com;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class ToggleSyncService extends Service {
	private String wifi_status = "";
	private String bluetooth_status = "";
	private String sync_status = "";
	private String air_status = "";
	private String toggles_status = null;
	private BatteryInfoDataSource datasource;
	private ArrayList<WidgetInfo> Widgets = new ArrayList<WidgetInfo>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
	      if (ContentResolver.getMasterSyncAutomatically()) {
	    	  // sync_status records the state after the flip, while the other three words record
	    	  // the state as read.
	    	  sync_status = "off";
	    	  ContentResolver.setMasterSyncAutomatically(false);
	      } else
	      {
	    	  sync_status = "on";
	    	  ContentResolver.setMasterSyncAutomatically(true);
	      }
	
	      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	      // the adapter is null on devices without Bluetooth
	      if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) bluetooth_status = "on";
	      else bluetooth_status = "off";
	      
	      WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	      if (wifiManager.isWifiEnabled()) wifi_status = "on";
	      else wifi_status = "off";
	      
		  if (Build.VERSION.SDK_INT < 17) { 
		        // версия меньше
		      boolean isEnabled = Settings.System.getInt(this.getApplicationContext().getContentResolver(),
		              Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			  if (!isEnabled)
				    	air_status = "off";
			  else
				  	air_status = "on";
		    } else {
		    		// On API 17 and above, airplane mode is not read and counts as off in the
		    		// drawable name.
		    		air_status = "off";
		    }
		  
			// Building new state info and set the toggles rectangle accordingly
			datasource = new BatteryInfoDataSource(this);
			datasource.open();
			ArrayList<WidgetInfo> widg = datasource.getAllWidgetItems();
			for (int i = 0; i < widg.size(); i++) Widgets.add(widg.get(i));
			datasource.close();
			// Order is Wi-Fi, Bluetooth, airplane, sync: Wi-Fi on, Bluetooth off, airplane off and
			// sync turned on give "onoffoffon_toggle_small".
			toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
			int toggles_stat_id = 0;
			// getIdentifier returns 0 when no drawable has that name, and the toggles image is
			// then left as it is.
			if (toggles_status != null) toggles_stat_id = this.getApplicationContext().getResources().getIdentifier(toggles_status, "drawable", this.getApplicationContext().getPackageName());
			for (int i = 0; i<Widgets.size(); i++) {
					int widget_size = Widgets.get(i).getWidgetSize();
					// Size codes 2 to 6 each pick a specific layout; any other code, 0 and 1
					// included, falls back to the 2x2 layout.
					int layout = R.layout.battery_disc_layout_2x2;
					if (widget_size == 2) layout = R.layout.battery_disc_layout_3x2;
					if (widget_size == 3) layout = R.layout.battery_disc_layout_2x3;
					if (widget_size == 4) layout = R.layout.battery_disc_layout_3x3;
					if (widget_size == 5) layout = R.layout.battery_disc_layout_2x4;
					if (widget_size == 6) layout = R.layout.battery_disc_layout;
					RemoteViews updateViews = new RemoteViews(this.getApplicationContext().getPackageName(), layout);		
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
					if (toggles_stat_id != 0) updateViews.setImageViewResource(R.id.toggles_fon, toggles_stat_id);
					// Instruct the widget manager to update the widget; a partial update (API 11+) keeps
					// its other views and click handlers
					if (Build.VERSION.SDK_INT >= 11) appWidgetManager.partiallyUpdateAppWidget(Widgets.get(i).getWidgetId(), updateViews);
					else appWidgetManager.updateAppWidget(Widgets.get(i).getWidgetId(), updateViews);
			}
				
				stopSelf();
		
	}

	@Override
	public void onCreate() {
	super.onCreate();
	}

	@Override
	public void onDestroy() {
	super.onDestroy();
	}

}
