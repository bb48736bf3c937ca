/*
 * A Parcelable list entry that holds a title, a link, a usage figure and a list of TaskListSubItem
 * children. writeToParcel and readFromParcel handle the fields in the same order: title, link,
 * usage, then the typed child list. items stays null until addItem or readFromParcel creates it.
 */
package privovo.battery.com;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TaskListItem implements Parcelable {
	
	private String title = null;
	private String link = null;
	private float usage = 0;
	
	private ArrayList<TaskListSubItem> items;
	
	public TaskListItem(String title, String link) {
		this.title = title;
		this.link = link;
	}
	
	public TaskListItem(Parcel in) {
		readFromParcel(in);
	}
	
	public int describeContents() {
        return 0;
    }
	
	public String getTitle() { 
		return this.title;
	}
	
	public String getLink() {
		return this.link;
	}
	
	public float getUsage() {
		return this.usage;
	}
	
	/**
	 * Throws NullPointerException for an item built with the two-argument constructor before any
	 * addItem call, because items is still null.
	 */
	public int getItemsCount() { 
		return items.size();
	}
	
	public ArrayList<TaskListSubItem> getItems() {
		return this.items;
	}
	
	public TaskListSubItem getItem(int pos) {
		return this.items.get(pos);
	}
	
	public void addItem(TaskListSubItem item) {
		if (items == null)
			items = new ArrayList<TaskListSubItem>();
		items.add(item);
	}

    public static final Parcelable.Creator<TaskListItem> CREATOR = new Parcelable.Creator<TaskListItem>() {
        public TaskListItem createFromParcel(Parcel in) {
            return new TaskListItem(in);
        }

        public TaskListItem[] newArray(int size) {
            return new TaskListItem[size];
        }
    };
    
    public void setTitle(String title) {
    	this.title = title;
    }
    
    public void setLink(String link) {
    	this.link = link; 
    }
    
    public void setUsage(float usage) {
    	this.usage = usage; 
    }
    
    /**
     * Must read fields in the exact order writeToParcel writes them. Otherwise strings and the
     * float would be taken from the wrong positions.
     */
    public void readFromParcel(Parcel in) {
    	title = in.readString();
		link = in.readString();
		usage = in.readFloat();
		if (items == null)
			items = new ArrayList<TaskListSubItem>();
		// Each child is rebuilt through TaskListSubItem.CREATOR.
		in.readTypedList(items, TaskListSubItem.CREATOR);
    }
    
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(link);
		out.writeFloat(usage);
		out.writeTypedList(items);
	}


}
