/*
 * Defines the SQLite schema for the app's battery, usage and device-state logs and opens the
 * database file, version 4, through SQLiteOpenHelper. The column name constants are public so
 * other code can build queries and ContentValues with the same names the CREATE statements use. On
 * a fresh install onCreate builds every table at the current schema. When an older file is opened,
 * onUpgrade adds only the tables that version lacked and leaves existing tables and rows
 * untouched.
 */
package privovo.battery.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Each battery_info row is one reading: level, temperature, voltage and charge, all INTEGER,
	 * plus an INTEGER time that must not be null. Every table takes its _id from BaseColumns.
	 */
	public static final String TABLE_INFO = "battery_info";
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_LEVEL = "info_level";
	public static final String COLUMN_TEMP = "info_temp";
	public static final String COLUMN_VOLT = "info_volt";
	public static final String COLUMN_CHARGE = "info_charge";
	public static final String COLUMN_TIME = "info_time";
	
	public static final String TABLE_TEMP = "battery_temp";
	public static final String COLUMN_TEMP_ID = BaseColumns._ID;
	public static final String COLUMN_BAT_TEMP = "temp";
	public static final String COLUMN_BAT_TIME = "temp_time";
	
	public static final String TABLE_VOLT = "battery_volt";
	public static final String COLUMN_VOLT_ID = BaseColumns._ID;
	public static final String COLUMN_BAT_VOLT = "volt";
	public static final String COLUMN_VOLT_TIME = "volt_time";
	
	/**
	 * Per-process rows keep the pid as INTEGER, but CPU usage, memory usage and their time are
	 * TEXT columns, so callers store and parse them as strings.
	 */
	public static final String TABLE_BAT_USAGE = "battery_cpu_usage";
	public static final String COLUMN_USAGE_ID = BaseColumns._ID;
	public static final String COLUMN_PROC_ID = "process";
	public static final String COLUMN_PACK_NAME = "package_name";
	public static final String COLUMN_PROC_NAME = "process_name";
	public static final String COLUMN_CPU_USAGE = "cpu_usage";
	public static final String COLUMN_MEM_USAGE = "memory_usage";
	public static final String COLUMN_CPU_USAGE_TIME = "cpu_usage_time";
	
	/**
	 * The bluetooth, wifi and screen tables share one shape: _id, an INTEGER column named value,
	 * and a non-null INTEGER time. The shared name value is fine because each sits in its own
	 * table.
	 */
	public static final String TABLE_BLUETOOTH = "bluetooth_info";
	public static final String COLUMN_BLUETOOTH_ID = BaseColumns._ID;
	public static final String COLUMN_BLUETOOTH_VAL = "value";
	public static final String COLUMN_BLUETOOTH_TIME = "bluetooth_time";
	
	public static final String TABLE_WIFI = "wifi_info";
	public static final String COLUMN_WIFI_ID = BaseColumns._ID;
	public static final String COLUMN_WIFI_VAL = "value";
	public static final String COLUMN_WIFI_TIME = "wifi_time";
	
	public static final String TABLE_SCREEN = "screen_info";
	public static final String COLUMN_SCREEN_ID = BaseColumns._ID;
	public static final String COLUMN_SCREEN_VAL = "value";
	public static final String COLUMN_SCREEN_TIME = "screen_time";  
	
	/**
	 * The widget table pairs value with a non-null widget_size instead of a time.
	 */
	public static final String TABLE_WIDGET = "widget_info";
	public static final String COLUMN_WIDGET_ID = BaseColumns._ID;
	public static final String COLUMN_WIDGET_VAL = "value";
	public static final String COLUMN_WIDGET_SIZE = "widget_size";  
	
	/**
	 * Holds one INTEGER per wifi, bluetooth and air status, with no time column.
	 */
	public static final String TABLE_STATUS = "status_info";
	public static final String COLUMN_STATUS_ID = BaseColumns._ID;
	public static final String COLUMN_STATUS_WIFI = "wifi_status";
	public static final String COLUMN_STATUS_BLUETOOTH = "bluetooth_status";
	public static final String COLUMN_STATUS_AIR = "air_status";
	  
	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the stored version the
	 * next time the file is opened. A new table must be added both to onCreate and to every
	 * upgrade case that lacks it.
	 */
	private static final String DATABASE_NAME = "battery_info.db";
	private static final int DATABASE_VERSION = 4;

// Database creation sql statement
	private static final String CREATE_TABLE_INFO = "create table "
			+ TABLE_INFO + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "+COLUMN_LEVEL+" INTEGER, "+
			COLUMN_TEMP+" INTEGER, "+COLUMN_VOLT+" INTEGER, "+COLUMN_CHARGE+" INTEGER, "+COLUMN_TIME+" integer not null);";
	
	private static final String CREATE_TEMP_TABLE = "create table "
			+ TABLE_TEMP + "(" + COLUMN_TEMP_ID
			+ " integer primary key autoincrement, "+COLUMN_BAT_TEMP+" INTEGER, "+
			COLUMN_BAT_TIME+" integer not null);";
	
	private static final String CREATE_VOLT_TABLE = "create table "
			+ TABLE_VOLT + "(" + COLUMN_VOLT_ID
			+ " integer primary key autoincrement, "+COLUMN_BAT_VOLT+" INTEGER, "+
			COLUMN_VOLT_TIME+" integer not null);";
	
	private static final String CREATE_USAGE_TABLE = "create table "
			+ TABLE_BAT_USAGE + "(" + COLUMN_USAGE_ID
			+ " integer primary key autoincrement, "+COLUMN_PROC_ID+" INTEGER, "+
			COLUMN_PROC_NAME+" TEXT, "+COLUMN_CPU_USAGE+" TEXT, "+COLUMN_MEM_USAGE+" TEXT, "+
					COLUMN_CPU_USAGE_TIME+" TEXT);";
	
	/**
	 * This statement includes package_name, and it is the one that onCreate and onUpgrade run for
	 * battery_cpu_usage.
	 */
	private static final String CREATE_CPU_USAGE_TABLE = "create table "
			+ TABLE_BAT_USAGE + "(" + COLUMN_USAGE_ID
			+ " integer primary key autoincrement, "+COLUMN_PROC_ID+" INTEGER, "+
			COLUMN_PROC_NAME+" TEXT, "+COLUMN_PACK_NAME+" TEXT, "+COLUMN_CPU_USAGE+" TEXT, "+COLUMN_MEM_USAGE+" TEXT, "+
					COLUMN_CPU_USAGE_TIME+" TEXT);";
	
	private static final String CREATE_TABLE_BLUETOOTH = "create table "
			+ TABLE_BLUETOOTH + "(" + COLUMN_BLUETOOTH_ID
			+ " integer primary key autoincrement, "+COLUMN_BLUETOOTH_VAL+" INTEGER, "+
			COLUMN_BLUETOOTH_TIME+" integer not null);";
	
	private static final String CREATE_TABLE_WIFI = "create table "
			+ TABLE_WIFI + "(" + COLUMN_WIFI_ID
			+ " integer primary key autoincrement, "+COLUMN_WIFI_VAL+" INTEGER, "+
			COLUMN_WIFI_TIME+" integer not null);";

	private static final String CREATE_TABLE_SCREEN = "create table "
			+ TABLE_SCREEN + "(" + COLUMN_SCREEN_ID
			+ " integer primary key autoincrement, "+COLUMN_SCREEN_VAL+" INTEGER, "+
			COLUMN_SCREEN_TIME+" integer not null);";
	
	private static final String CREATE_TABLE_WIDGET = "create table "
			+ TABLE_WIDGET + "(" + COLUMN_WIDGET_ID
			+ " integer primary key autoincrement, "+COLUMN_WIDGET_VAL+" INTEGER, "+
			COLUMN_WIDGET_SIZE+" integer not null);";
	
	private static final String CREATE_TABLE_STATUS = "create table "
			+ TABLE_STATUS + "(" + COLUMN_STATUS_ID
			+ " integer primary key autoincrement, "+COLUMN_STATUS_WIFI+" INTEGER, "+
			COLUMN_STATUS_BLUETOOTH+" INTEGER, "+COLUMN_STATUS_AIR+" INTEGER);";
	

	/**
	 * A null cursor factory selects the default cursors. The file is opened or created only on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_INFO);
		database.execSQL(CREATE_TEMP_TABLE);
		database.execSQL(CREATE_VOLT_TABLE);
		database.execSQL(CREATE_CPU_USAGE_TABLE);
		database.execSQL(CREATE_TABLE_BLUETOOTH);
		database.execSQL(CREATE_TABLE_WIFI);
		database.execSQL(CREATE_TABLE_SCREEN);
		database.execSQL(CREATE_TABLE_WIDGET);
		database.execSQL(CREATE_TABLE_STATUS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each case creates every table that its version lacks, so each ends with a break. For
		// example, oldVersion 1 runs only the case 1 statements. SQLiteOpenHelper wraps this in a
		// transaction, so a failing execSQL rolls back and leaves the stored version unchanged.
		switch (oldVersion) {

		// Versions 1 and 2 run the same six statements. battery_info, battery_temp and
		// battery_volt already exist in those versions and are left as they are.
		case 1:
			db.execSQL(CREATE_CPU_USAGE_TABLE);
			db.execSQL(CREATE_TABLE_BLUETOOTH);
			db.execSQL(CREATE_TABLE_WIFI);
			db.execSQL(CREATE_TABLE_SCREEN);
			db.execSQL(CREATE_TABLE_WIDGET);
			db.execSQL(CREATE_TABLE_STATUS);
			break;
		case 2:
			db.execSQL(CREATE_CPU_USAGE_TABLE);
			db.execSQL(CREATE_TABLE_BLUETOOTH);
			db.execSQL(CREATE_TABLE_WIFI);
			db.execSQL(CREATE_TABLE_SCREEN);
			db.execSQL(CREATE_TABLE_WIDGET);
			db.execSQL(CREATE_TABLE_STATUS);
			break;
		// A version 3 file already has battery_cpu_usage, so only the other five tables are
		// created. An oldVersion outside 1 to 3 matches no case, and nothing runs.
		case 3:
			db.execSQL(CREATE_TABLE_BLUETOOTH);
			db.execSQL(CREATE_TABLE_WIFI);
			db.execSQL(CREATE_TABLE_SCREEN);
			db.execSQL(CREATE_TABLE_WIDGET);
			db.execSQL(CREATE_TABLE_STATUS);

			

		}

	}

}
