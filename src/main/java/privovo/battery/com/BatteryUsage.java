/*
 * Holds one process's sampled history: the CPU, memory and time fields are comma-separated strings
 * whose entries line up one per sample, next to the PID, app label and process name used to match
 * top output. It travels as a Parcelable, writing and reading its fields in one fixed order. It
 * also carries an icon, a running flag and an average usage, the last of which BatteryUsageOrder
 * sorts on in descending order.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryUsage implements Parcelable { 
	
	/**
	 * Grows by one entry per sample in BatteryTaskerService and is trimmed from the front once it
	 * holds 50.
	 */
	private String cpu_usage = "";
	private String memory_usage = "";
	private String time = "";
	/**
	 * Defaults to a single space, the same marker the service's name lookups return when nothing
	 * is found.
	 */
	private String pack_name = " "; 
	/**
	 * Has no default, so it stays null after the empty or two-argument constructor.
	 */
	private String proc_name;
	private int pid;
	private long id;
	
	private int icon = 0;
	private float average_usage = 0;
	private boolean running = false;
	
	public BatteryUsage() {
		cpu_usage = "";
		time = "";
	}
	
	/**
	 * The service passes the process name as pack; use and mem are single sample values and time a
	 * single timestamp, starting each history with one entry.
	 */
	public BatteryUsage( int pid, String name, String pack, String use, String mem, String time ) {
		this.pid = pid;
		this.proc_name = name;
        this.pack_name = pack;
		this.cpu_usage = use;
        this.memory_usage = mem;
		this.time = time;
	}
	
	/**
	 * Leaves proc_name null and pid 0.
	 */
	public BatteryUsage(String use, String time ) {
        this.cpu_usage = use;
		this.time = time;
	}

	// Constructor for reading the contents from a parcel
	public BatteryUsage(Parcel in) {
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
    
    public int getPId() {
    	return this.pid;
    }
    
    public String getProcName() {
    	return this.proc_name;
    }
    
    public String getPackName() {
    	return this.pack_name;
    }
    
	public String getBatteryUsage() {
    	return this.cpu_usage;
    }
	
	public String getMemoryUsage() {
    	return this.memory_usage;
    }
    
	public String getTime() {
    	return this.time;
    }
	
	public int getIcon() {
    	return this.icon;
    }
	
	public float getAvgUsage() {
    	return this.average_usage;
    }
	
	public boolean getRunning() {
    	return this.running;
    }
	
	
    //****************************************************************************
	// SETTERS
	//****************************************************************************
	
    public void setId( long id )  {
    	this.id = id;
    }
    
    public void setPId( int pid )  {
    	this.pid = pid;
    }
    
    public void setProcName( String newValue )  {
    	this.proc_name = newValue;
    }
    
    public void setPackName( String newValue )  {
    	this.pack_name = newValue;
    }
    
    public void setBatteryUsage( String newValue )  {
    	this.cpu_usage = newValue;
    }
    
	public void setMemoryUsage( String newValue )  {
    	this.memory_usage = newValue;
    }
    
	public void setTime( String newValue )  {
    	this.time = newValue;
    }
	
	public void setIcon( int id )  {
    	this.icon = id;
    }
	
	public void setAvgUsage( float avg )  {
    	this.average_usage = avg;
    }
	
	public void setRunning( boolean run )  {
    	this.running = run;
    }
	
	
    //****************************************************************************
	// CONVERTERS
	//****************************************************************************
	
    public void readFromParcel(Parcel in) {
    	// Must read in the order writeToParcel writes: long, int, five strings, int, float, int.
    	id = in.readLong();
    	pid = in.readInt();
    	proc_name = in.readString();
    	pack_name = in.readString();
    	cpu_usage = in.readString();
    	memory_usage = in.readString();
    	time = in.readString();
    	icon = in.readInt();
    	average_usage = in.readFloat();
    	// running travels as an int, 1 for true and 0 for false; any non-zero value reads back as
    	// true.
    	running = in.readInt()!=0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong( id );
    	out.writeInt( pid );
    	out.writeString( proc_name );
    	out.writeString( pack_name );
    	out.writeString( cpu_usage );
    	out.writeString( memory_usage );
    	out.writeString( time );
    	out.writeInt( icon );
    	out.writeFloat( average_usage );
    	out.writeInt( running ? 1 : 0 );
    }

	// Parcelable classes must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<BatteryUsage> CREATOR = new Parcelable.Creator<BatteryUsage>() {
	    public BatteryUsage createFromParcel(Parcel in) {
		    return new BatteryUsage(in);
	    }
	
	    public BatteryUsage[] newArray(int size) {
		    return new BatteryUsage[size];
	    }   
    };
}
