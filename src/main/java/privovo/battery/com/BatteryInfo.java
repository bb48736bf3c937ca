/*
 * Holds one battery reading (level, temperature, voltage, charging flag and time) plus a database
 * row id, and can travel in a Parcel. The parcel layout is id, level, temperature, voltage, time,
 * charging. readFromParcel and writeToParcel must keep that exact order, and CREATOR rebuilds
 * objects through the Parcel constructor.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryInfo implements Parcelable {
	
	private long id;
	private int level = 0;
	private int temperature = 0;
	private int voltage = 0;
	private int charging = 0;
	private long time = 0;
	
	/**
	 * id and time stay 0 here; cursorToItem in the data source builds objects this way and then
	 * fills every field, the id included, with the setters.
	 */
	public BatteryInfo( ) {
		this.level = 0;
		this.temperature = 0;
		this.voltage = 0;
		this.charging = 0;
	}
	
	/**
	 * Takes time before charg, unlike the field order, so swapping the last two arguments compiles
	 * but mixes them up; id is not a parameter and stays 0.
	 */
	public BatteryInfo( int lev, int temp, int vol, long time, int charg ) {
		this.level = lev;
		this.temperature = temp;
		this.voltage = vol;
		this.charging = charg;
		this.time = time;
	}
	
	public BatteryInfo( Parcel in ) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public long getId() {
		return this.id;
	}
	
	public int getBatteryLevel() {
		return this.level;
	}
	public int getBatteryTemperature() {
		return this.temperature;
	}
	public int getBatteryVoltage() {
		return this.voltage;
	}
	public long getTime() {
		return this.time;
	}
	public int getCharging() {
		return this.charging;
	}
	
	public void setId( long id ) {
		this.id = id;
	}
	
	public void setBatteryLevel( int level ) {
		this.level = level;
	}
	public void setBatteryTemperature( int temperature ) {
		this.temperature = temperature;
	}
	public void setBatteryVoltage( int voltage ) {
		this.voltage = voltage;
	}
	public void setTime( long time ) {
		this.time = time;
	}
	public void setCharging( int charging ) {
		this.charging = charging;
	}
	
	public void readFromParcel(Parcel in) {
		id = in.readLong();
		level = in.readInt();
		temperature = in.readInt();
		voltage = in.readInt();
		time = in.readLong();
		charging = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeInt(level);
		out.writeInt(temperature);
		out.writeInt(voltage);
		out.writeLong(time);
		out.writeInt(charging);
	}

	public static final Parcelable.Creator<BatteryInfo> CREATOR = new Parcelable.Creator<BatteryInfo>() {
	    public BatteryInfo createFromParcel(Parcel in) {
	        return new BatteryInfo(in);
	    }

	    public BatteryInfo[] newArray(int size) {
	        return new BatteryInfo[size];
	    }
	};
}
