/*
 * Flips the system airplane-mode setting once per start, then stops itself. Below API 17 it reads
 * AIRPLANE_MODE_ON, writes the opposite value and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the
 * new state; on 17 and above it changes nothing.
 */
package privovo.battery.com;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

public class ToggleAirService extends Service {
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
		
	    if (Build.VERSION.SDK_INT < 17) { 
	        // версия меньше
	      boolean isEnabled = Settings.System.getInt(this.getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		
			if (!isEnabled) {
		        Settings.System.putInt(this.getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
		                !isEnabled ? 1 : 0); 
		    	Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		        // The extra carries the new state, so it is true when the mode was off and is now
		        // on.
		        air_intent.putExtra("state", !isEnabled);
		        this.getApplicationContext().sendBroadcast(air_intent);
			} else {
			
		        Settings.System.putInt(this.getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
		                isEnabled ? 0 : 1);
		        Intent air_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		        air_intent.putExtra("state", !isEnabled);
		        this.getApplicationContext().sendBroadcast(air_intent);
			}
	    
	    }		
			
			// Reached on both API paths, so the service lives only for this one toggle.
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
