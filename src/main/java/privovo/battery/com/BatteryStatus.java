package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the wifi, bluetooth and air status ints and a row id.
 */
public class BatteryStatus implements Parcelable { 
	
	private int wifi = 0;
	private int bluetooth = 0;
	private int air = 0;
	/**
	 * No constructor sets id, so it stays 0 until setId is called.
	 */
	private long id;
	
	public BatteryStatus() {
		wifi = 0;
		bluetooth = 0;
		air = 0;
	}
	
	/**
	 * All three arguments are ints, so passing them in the wrong order compiles and silently swaps
	 * the statuses. The order is wifi, bluetooth, air.
	 */
	public BatteryStatus(int wi, int bl, int ai) {
        this.wifi = wi;
		this.bluetooth = bl;
		this.air = ai;
	}

	// Constructor for reading the contents from a parcel
	public BatteryStatus(Parcel in) {
		// Rebuild the object
		readFromParcel(in);
	}
	
	// This must be overridden by implementers, and will depend on the specific type of object being passed across the Parcel  
	public int describeContents() {
	// In most cases it is sufficient to return 0
		return 0;
	}
	
	//****************************************************************************
	// GETTERS
	//****************************************************************************
	
    public long getId() {
    	return this.id;
    }
	
    public int getWifiStatus() {
    	return this.wifi;
    }
    
    public int getBluetoothStatus() {
    	return this.bluetooth;
    }
    
    public int getAirStatus() {
    	return this.air;
    }
    
	
    //****************************************************************************
	// SETTERS
	//****************************************************************************
    public void setId( long id )  {
    	this.id = id;
    }
    
    public void setWifiStatus( int newValue )  {
    	this.wifi = newValue;
    }
    
    public void setBluetoothStatus( int newValue )  {
    	this.bluetooth = newValue;
    }
    
    public void setAirStatus( int newValue )  {
    	this.air = newValue;
    }
    
    //****************************************************************************
	// CONVERTERS
	//****************************************************************************
	
    public void readFromParcel(Parcel in) {
    	// Fields are read in the same order writeToParcel writes them.
    	id = in.readLong();
    	wifi = in.readInt();
    	bluetooth = in.readInt();
    	air = in.readInt();
    }
    
    /**
     * The order here must match readFromParcel: long id, then wifi, bluetooth and air as ints. If
     * only one side changes, the values shift into the wrong fields.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(id);
    	out.writeInt(wifi);
    	out.writeInt(bluetooth);
    	out.writeInt(air);
    }

	// Parcelable classes must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<BatteryStatus> CREATOR = new Parcelable.Creator<BatteryStatus>() {
	    public BatteryStatus createFromParcel(Parcel in) {
		    return new BatteryStatus(in);
	    }
	
	    public BatteryStatus[] newArray(int size) {
		    return new BatteryStatus[size];
	    }   
    };

}
