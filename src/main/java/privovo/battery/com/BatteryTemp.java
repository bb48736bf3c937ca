package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one battery temperature reading with its timestamp and a row id.
 */
public class BatteryTemp implements Parcelable { 
	
	private int temperature = 0;
	private long time = 0;
	/**
	 * Neither constructor sets id, so it stays 0 until setId is called.
	 */
	private long id;
	
	public BatteryTemp() {
		temperature = 0;
		time = 0;
	}
	
	/**
	 * The temperature is stored as an int, so callers must pass it already scaled to an integer.
	 */
	public BatteryTemp(int temp, long time) {
        this.temperature = temp;
		this.time = time;
	}

	// Constructor for reading the contents from a parcel
	public BatteryTemp(Parcel in) {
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
    
	public int getBatteryTemperature() {
    	return this.temperature;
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
    
	public void setBatteryTemperature( int newValue )  {
    	this.temperature = newValue;
    }
    
	public void setTime( long newTime )  {
    	this.time = newTime;
    }
	
    //****************************************************************************
	// CONVERTERS
	//****************************************************************************
	
    public void readFromParcel(Parcel in) {
        // Fields are read in the same order writeToParcel writes them.
        id = in.readLong();
    	temperature = in.readInt();
    	time = in.readLong();
    }
    
    /**
     * The order here must match readFromParcel: long id, int temperature, long time. If only one
     * side is reordered, every field after the change reads the wrong bytes.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(id);
    	out.writeInt(temperature);
    	out.writeLong(time);
    }

	// Parcelable classes must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<BatteryTemp> CREATOR = new Parcelable.Creator<BatteryTemp>() {
	    public BatteryTemp createFromParcel(Parcel in) {
		    return new BatteryTemp(in);
	    }
	
	    public BatteryTemp[] newArray(int size) {
		    return new BatteryTemp[size];
	    }   
    };

}
