/*
 * Holds one voltage reading, its time and a row id, and can be packed into and rebuilt from a
 * Parcel through CREATOR. Parcel reads and writes must use the same field order.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one battery voltage reading (mV) with its timestamp and a row id.
 */
public class BatteryVolt implements Parcelable { 
	
	private int voltage = 0;
	private long time = 0;
	/**
	 * Neither constructor sets the id, so it stays 0 until setId or readFromParcel.
	 */
	private long id;
	
	public BatteryVolt() {
		voltage = 0;
		time = 0;
	}
	
	public BatteryVolt(int volt, long time) {
		this.voltage = volt;
		this.time = time;
	}

	// Constructor for reading the contents from a parcel
	public BatteryVolt(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * 0 means no file descriptors are packed.
	 */
	public int describeContents() {
		return 0;
	}
	
	//****************************************************************************
	// GETTERS
	//****************************************************************************
	
    public long getId() {
    	return this.id;
    }
    
	public int getBatteryVoltage() {
    	return this.voltage;
    }
    
	public long getTime() {
    	return this.time;
    }
	
    //****************************************************************************
	// SETTERS
	//****************************************************************************
	
    public void setId( long id )  {
    	this.id = id;
    }
    
	public void setBatteryVoltage( int newValue )  {
    	this.voltage = newValue;
    }
    
	public void setTime( long newTime )  {
    	this.time = newTime;
    }
	
    //****************************************************************************
	// CONVERTERS
	//****************************************************************************
	
    public void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel writes (long id, int voltage, long time); a change to
        // either method must change both.
        id = in.readLong();
    	voltage = in.readInt();
    	time = in.readLong();
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(id);
    	out.writeInt(voltage);
    	out.writeLong(time);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<BatteryVolt> CREATOR = new Parcelable.Creator<BatteryVolt>() {
	    public BatteryVolt createFromParcel(Parcel in) {
		    return new BatteryVolt(in);
	    }
	
	    public BatteryVolt[] newArray(int size) {
		    return new BatteryVolt[size];
	    }   
    };

}
