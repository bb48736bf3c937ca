/*
 * Carries one CPU usage reading and its time as a Parcelable, so it can be passed between Android
 * components inside a Parcel; CREATOR rebuilds it through the Parcel constructor.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryCPU implements Parcelable {
	
	private int cpu_usage = 0;
	private long time = 0;
	
	public BatteryCPU( int usage, long time ) {
		this.cpu_usage = usage;
		this.time = time;
	}
	
	public BatteryCPU( Parcel in ) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getCPU_Usage() {
		return this.cpu_usage;
	}
	public long getTime() {
		return this.time;
	}
	
	public void setCPU_Usage( int usage ) {
		this.cpu_usage = usage;
	}
	public void setTime( long time ) {
		this.time = time;
	}

	
	/**
	 * Reads the int usage, then the long time, in the same order writeToParcel writes them;
	 * changing one side alone shifts every value read after it.
	 */
	public void readFromParcel(Parcel in) {
		cpu_usage = in.readInt();
		time = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cpu_usage);
		out.writeLong(time);
	}

	public static final Parcelable.Creator<BatteryCPU> CREATOR = new Parcelable.Creator<BatteryCPU>() {
	    public BatteryCPU createFromParcel(Parcel in) {
	        return new BatteryCPU(in);
	    }

	    public BatteryCPU[] newArray(int size) {
	        return new BatteryCPU[size];
	    }
	};
}
