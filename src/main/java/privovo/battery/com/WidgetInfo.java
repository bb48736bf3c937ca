/*
 * Holds one stored widget record (a row id, the app-widget id and a size code) and can be passed
 * through a Parcel. writeToParcel and readFromParcel use the same order, the long id and then the
 * two ints, and must stay in step. CREATOR rebuilds instances through the Parcel constructor.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetInfo implements Parcelable {
		
	private long id;
	private int widget_id = 0;
	/**
	 * Size code read by ToggleSyncService to pick a layout: 2 to 6 map to specific layouts, others
	 * to 2x2.
	 */
	private int size = 0;

	
	public WidgetInfo() {
		this.widget_id = 0;
		this.size = 0;
	}

	public WidgetInfo(int widget_id, int size) {
		this.widget_id = widget_id;
		this.size = size;
	}
	
	public WidgetInfo(Parcel in) {
		readFromParcel(in);
	}
	
	public long getId() {
		return id;
	}
	
	public int getWidgetId() {
		return this.widget_id;
	}

	public int getWidgetSize() {
		return this.size;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public void setWidgetId(int widget_id) {
		this.widget_id = widget_id;
	}

	public void setWidgetSize(int widget_size) {
		this.size = widget_size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		this.id = in.readLong();
		this.widget_id = in.readInt();
		this.size = in.readInt();
	}

	public static final Parcelable.Creator<WidgetInfo> CREATOR
            = new Parcelable.Creator<WidgetInfo>() {
        public WidgetInfo createFromParcel(Parcel in) {
            return new WidgetInfo(in);
        }

        public WidgetInfo[] newArray(int size) {
            return new WidgetInfo[size];
        }
    };


    @Override
    public void writeToParcel(Parcel out, int flags) {
            out.writeLong(this.id);
            out.writeInt(this.widget_id);
            out.writeInt(this.size);
    }
}
