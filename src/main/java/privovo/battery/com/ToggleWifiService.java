/*
 * Flips Wi-Fi through WifiManager once per start, records the new state as "on" or "off" in
 * wifi_status, then stops itself so each start performs one toggle.
 */
package privovo.battery.com;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

public class ToggleWifiService extends Service {
	private String action;
	private String wifi_status = "";
	private String bluetooth_status = "";
	private String sync_status = "";
	
	@Override
	public IBinder onBind(Intent intent) {
	return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	
	      WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	      // The current state sets the direction: enabled becomes disabled, and any state reported
	      // as not enabled is switched on.
	      if (wifiManager.isWifiEnabled()) {
	    	  wifi_status = "off";
	    	  wifiManager.setWifiEnabled(false);
	      } else
	      {
	    	  wifi_status = "on";
	    	  wifiManager.setWifiEnabled(true);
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
