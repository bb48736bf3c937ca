/*
 * Starts with a toggle of Bluetooth: enabled turns it off, anything else turns it on, and the
 * service then stops itself.
 */
package privovo.battery.com;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;

/**
 * Flips Bluetooth on or off once per start and then stops itself.
 */
public class ToggleBluetoothService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
	// Not bindable; it works only through start calls.
	return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	
	      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	      // A device with no adapter toggles nothing but still stops.
	      if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
	    	  mBluetoothAdapter.disable();
	      } else if (mBluetoothAdapter != null)
	      {
	    	  mBluetoothAdapter.enable();
	      }
				
				stopSelf();
	}

}
