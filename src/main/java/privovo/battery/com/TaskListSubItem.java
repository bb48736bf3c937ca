/*
 * A Parcelable pair of title and value strings, used as children of TaskListItem. CREATOR rebuilds
 * an instance through the Parcel constructor, which reads the fields back in the order
 * writeToParcel wrote them.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskListSubItem implements Parcelable {
	
	private String title = null;
	private String value = null;
	 
	public TaskListSubItem(String title, String value) {
		this.title = title;
		this.value = value;
	}
	
	public TaskListSubItem(Parcel in) {
		readFromParcel(in);
	}
	
	public int describeContents() {
        return 0;
    }
	
	public String getTitle() {
		return this.title;
	}
	
	public String getValue() {
		return this.value;
	}
	
    /**
     * Required by Parcelable. TaskListItem passes this creator to readTypedList to rebuild its
     * children.
     */
    public static final Parcelable.Creator<TaskListSubItem> CREATOR = new Parcelable.Creator<TaskListSubItem>() {
        public TaskListSubItem createFromParcel(Parcel in) {
            return new TaskListSubItem(in);
        }

        public TaskListSubItem[] newArray(int size) {
            return new TaskListSubItem[size];
        }
    };
    
    public void setTitle(String title) {
    	this.title = title;
    }
    
    public void setValue(String value) {
    	this.value = value;
    }
    
    /**
     * Must mirror writeToParcel. Swapping these two reads would swap title and value on the
     * receiving side.
     */
    public void readFromParcel(Parcel in) {
    	title = in.readString();
		value = in.readString();
	}
    
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(value);
	}


}
