package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one screen value with its timestamp and a row id.
 */
public class BatteryScreen implements Parcelable{ 
	
	private int value = 0;
	private long time = 0;
	/**
	 * Neither constructor sets id, so it stays 0 until setId is called.
	 */
	private long id;
	
	public BatteryScreen() {
		value = 0;
		time = 0;
	}
	
	public BatteryScreen(int value, long time) {
        this.value = value;
		this.time = time;
	}

	// Constructor for reading the contents from a parcel
	public BatteryScreen(Parcel in) {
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
    
	public int getScreenValue() {
    	return this.value;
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
    
	public void setScreenValue( int newValue )  {
    	this.value = newValue;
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
    	value = in.readInt();
    	time = in.readLong();
    }
    
    /**
     * The order here must match readFromParcel: long id, int value, long time. If only one side is
     * reordered, every field after the change reads the wrong bytes.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(id);
    	out.writeInt(value);
    	out.writeLong(time);
    }

	// Parcelable classes must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<BatteryScreen> CREATOR = new Parcelable.Creator<BatteryScreen>() {
	    public BatteryScreen createFromParcel(Parcel in) {
		    return new BatteryScreen(in);
	    }
	
	    public BatteryScreen[] newArray(int size) {
		    return new BatteryScreen[size];
	    }   
    };

}
