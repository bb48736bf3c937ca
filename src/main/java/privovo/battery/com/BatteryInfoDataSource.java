/*
 * Stores and reads battery readings, per-process usage, Bluetooth, Wi-Fi and screen states, widget
 * sizes and status flags in SQLite, one table per record type. Each type follows the same path: a
 * model object's getters fill ContentValues for an insert, and a cursorTo mapper turns a row back
 * into a new model by column position. Each allColumns array must therefore list its columns in
 * the order its mapper reads them. The database field is shared by every method and is set only by
 * open(), which must run before any insert, update, delete or query.
 */
package privovo.battery.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BatteryInfoDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Built in the constructor. The database field stays null until open() asks this helper for
	 * it.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToItem reads index 0 as the id and index 5 as the time. Swapping info_charge and
	 * info_time here would feed the timestamp to setCharging.
	 */
	private String[] allColumns_info = { "_id", "info_level", "info_temp", 
			"info_volt", "info_charge", "info_time" };
	private String[] allColumns_temp = { "_id", "temp", 
			"temp_time" };
	private String[] allColumns_volt = { "_id", "volt", 
			"volt_time" };
	/**
	 * process at index 1 is read back as an int. cpu_usage, memory_usage and cpu_usage_time at
	 * indexes 4 to 6 are read back as strings by cursorToUsageItem.
	 */
	private String[] allColumns_usage = { "_id", "process", "process_name", 
			"package_name", "cpu_usage", "memory_usage", "cpu_usage_time" };
	/**
	 * The Bluetooth, Wi-Fi and screen projections share the layout id, value, time, which is why
	 * one BatteryScreen type serves all three tables.
	 */
	private String[] allColumns_bluetooth = { "_id", "value", 
			"bluetooth_time" };
	private String[] allColumns_wifi = { "_id", "value", 
			"wifi_time" };
	private String[] allColumns_screen = { "_id", "value", 
			"screen_time" };
	/**
	 * In widget_info the value column holds the widget id, not a reading; updateWidgetItem finds
	 * rows by it.
	 */
	private String[] allColumns_widget = { "_id", "value", 
			"widget_size" };
	/**
	 * A status row holds three flags side by side and has no time column.
	 */
	private String[] allColumns_status = { "_id", "wifi_status", "bluetooth_status", 
			"air_status" };

	public BatteryInfoDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * A failure to open surfaces as the SQLException declared here, since the SQLite exception
	 * raised on open is a subclass of it.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The database field keeps its old reference after this, so open() has to run again before any
	 * further call.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts the reading and then reads the new row back by the id that insert returned, so the
	 * result carries the database _id. The item's own id is never written. If the insert fails,
	 * insert returns -1, the query finds no row, and mapping the empty cursor throws.
	 */
	public BatteryInfo createInfoItem( BatteryInfo item ) {
		ContentValues values = new ContentValues();
		values.put("info_level", item.getBatteryLevel());
		values.put("info_temp", item.getBatteryTemperature());
		values.put("info_volt", item.getBatteryVoltage());
		values.put("info_charge", item.getCharging());
		values.put("info_time", item.getTime());
		long insertId = database.insert("battery_info", null, values);
		Cursor cursor = database.query("battery_info",
				allColumns_info, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryInfo newInfoItem = cursorToItem(cursor);
		cursor.close();
		return newInfoItem;
	}
	
	/**
	 * Same insert-then-reread steps as createInfoItem, for battery_temp; the returned BatteryTemp
	 * is a new object, not the argument.
	 */
	public BatteryTemp createTempItem( BatteryTemp item ) {
		ContentValues values = new ContentValues();
		values.put("temp", item.getBatteryTemperature());
		values.put("temp_time", item.getTime());
		long insertId = database.insert("battery_temp", null, values);
		Cursor cursor = database.query("battery_temp",
				allColumns_temp, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryTemp newTempItem = cursorToTempItem(cursor);
		cursor.close();
		return newTempItem;
	}
	
	public BatteryVolt createVoltItem( BatteryVolt item ) {
		ContentValues values = new ContentValues();
		values.put("volt", item.getBatteryVoltage());
		values.put("volt_time", item.getTime());
		long insertId = database.insert("battery_volt", null, values);
		Cursor cursor = database.query("battery_volt",
				allColumns_volt, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryVolt newVoltItem = cursorToVoltItem(cursor);
		cursor.close();
		return newVoltItem;
	}
	
	/**
	 * The row stored here is later found by its process column, which both update methods match
	 * on, rather than by _id.
	 */
	public BatteryUsage createUsageItem( BatteryUsage item ) {
		ContentValues values = new ContentValues();
		values.put("process", item.getPId());
		values.put("process_name", item.getProcName());
		values.put("package_name", item.getPackName());
		values.put("cpu_usage", item.getBatteryUsage());
		values.put("memory_usage", item.getMemoryUsage());
		values.put("cpu_usage_time", item.getTime());
		// The string figures are stored as given, so cursorToUsageItem returns them as the same
		// text.
		long insertId = database.insert("battery_cpu_usage", null, values);
		Cursor cursor = database.query("battery_cpu_usage",
				allColumns_usage, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryUsage newUsageItem = cursorToUsageItem(cursor);
		cursor.close();
		return newUsageItem;
	}
	
	/**
	 * Bluetooth states reuse BatteryScreen: getScreenValue supplies the stored value, and the row
	 * is mapped back by cursorToBluetoothItem.
	 */
	public BatteryScreen createBluetoothItem( BatteryScreen item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getScreenValue());
		values.put("bluetooth_time", item.getTime());
		long insertId = database.insert("bluetooth_info", null, values);
		Cursor cursor = database.query("bluetooth_info",
				allColumns_bluetooth, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryScreen newScreenItem = cursorToBluetoothItem(cursor);
		cursor.close();
		return newScreenItem;
	}
	
	public BatteryScreen createWifiItem( BatteryScreen item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getScreenValue());
		values.put("wifi_time", item.getTime());
		long insertId = database.insert("wifi_info", null, values);
		Cursor cursor = database.query("wifi_info",
				allColumns_wifi, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryScreen newScreenItem = cursorToWifiItem(cursor);
		cursor.close();
		return newScreenItem;
	}
	
	public BatteryScreen createScreenItem( BatteryScreen item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getScreenValue());
		values.put("screen_time", item.getTime());
		long insertId = database.insert("screen_info", null, values);
		Cursor cursor = database.query("screen_info",
				allColumns_screen, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		BatteryScreen newScreenItem = cursorToScreenItem(cursor);
		cursor.close();
		return newScreenItem;
	}
	
	/**
	 * getWidgetId goes into the value column, so the returned WidgetInfo carries both the row _id
	 * and the widget id.
	 */
	public WidgetInfo createWidgetItem( WidgetInfo item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getWidgetId());
		values.put("widget_size", item.getWidgetSize());
		long insertId = database.insert("widget_info", null, values);
		Cursor cursor = database.query("widget_info",
				allColumns_widget, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		WidgetInfo newWidgetItem = cursorToWidgetItem(cursor);
		cursor.close();
		return newWidgetItem;
	}

	/**
	 * Writes the same columns as createInfoItem but skips the read-back. The caller learns neither
	 * the new _id nor whether insert returned -1.
	 */
	public void insertInfoItem( BatteryInfo item ) {
		ContentValues values = new ContentValues();
		values.put("info_level", item.getBatteryLevel());
		values.put("info_temp", item.getBatteryTemperature());
		values.put("info_volt", item.getBatteryVoltage());
		values.put("info_charge", item.getCharging());
		values.put("info_time", item.getTime());
		database.insert("battery_info", null, values);
	}
	
	public void insertTempItem( BatteryTemp item ) {
		ContentValues values = new ContentValues();
		values.put("temp", item.getBatteryTemperature());
		values.put("temp_time", item.getTime());
		database.insert("battery_temp", null, values);
	}
	
	public void insertVoltItem( BatteryVolt item ) {
		ContentValues values = new ContentValues();
		values.put("volt", item.getBatteryVoltage());
		values.put("volt_time", item.getTime());
		database.insert("battery_volt", null, values);
	}
	
	public void insertUsageItem( BatteryUsage item ) {
		ContentValues values = new ContentValues();
		values.put("process", item.getPId());
		values.put("process_name", item.getProcName());
		values.put("package_name", item.getPackName());
		values.put("cpu_usage", item.getBatteryUsage());
		values.put("memory_usage", item.getMemoryUsage());
		values.put("cpu_usage_time", item.getTime());
		database.insert("battery_cpu_usage", null, values);
	}
	
	public void insertBluetoothItem( BatteryScreen item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getScreenValue());
		values.put("bluetooth_time", item.getTime());
		database.insert("bluetooth_info", null, values);
	}
	
	public void insertWifiItem( BatteryScreen item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getScreenValue());
		values.put("wifi_time", item.getTime());
		database.insert("wifi_info", null, values);
	}
	
	public void insertScreenItem( BatteryScreen item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getScreenValue());
		values.put("screen_time", item.getTime());
		database.insert("screen_info", null, values);
	}
	
	public void insertWidgetItem( WidgetInfo item ) {
		ContentValues values = new ContentValues();
		values.put("value", item.getWidgetId());
		values.put("widget_size", item.getWidgetSize());
		database.insert("widget_info", null, values);
	}
	
	/**
	 * Takes the three flags as plain ints, unlike updateStatusItem, which takes a BatteryStatus.
	 * Each call adds another row, and SQLite assigns its _id.
	 */
	public void insertStatusItem( int wifi, int bluetooth, int air ) {
		ContentValues values = new ContentValues();
		values.put("wifi_status", wifi);
		values.put("bluetooth_status", bluetooth);
		values.put("air_status", air);
		database.insert("status_info", null, values);
	}
	
	/**
	 * Sets the new figures on every row whose process equals pid. If two rows hold pid 1234, both
	 * change; if none does, nothing is inserted.
	 */
	public void updateUsageItem( int pid, String usage, String mem, String usage_time ) {
		ContentValues values = new ContentValues();
		values.put("cpu_usage", usage);
		values.put("memory_usage", mem);
		values.put("cpu_usage_time", usage_time);
		database.update("battery_cpu_usage", values, "process=" + pid, null);
	}
	
	/**
	 * Moves the app's rows from pid to new_pid and sets new usage figures in the same statement.
	 * Afterwards they can only be found under new_pid. The name keeps apart another app's row
	 * that holds the same, reused pid.
	 */
	public void updateCurrUsageItem( int pid, int new_pid, String name, String usage, String mem, String usage_time ) {
		ContentValues values = new ContentValues();
		values.put("process", new_pid);
		values.put("cpu_usage", usage);
		values.put("memory_usage", mem);
		values.put("cpu_usage_time", usage_time);
		// pid is joined into the clause as a number, while name is bound through the ? argument,
		// so a name containing quotes still matches as plain text.
		database.update("battery_cpu_usage", values, "process=" + pid + " and process_name=?", new String[] { name });
	}
	
	/**
	 * Matches rows by widget id in the value column, not by _id. An id with no row changes
	 * nothing, because update never inserts.
	 */
	public void updateWidgetItem( int wid_id, int size ) {
		ContentValues values = new ContentValues();
		values.put("widget_size", size);
		database.update("widget_info", values, "value=" + wid_id, null);
	}
	
	/**
	 * Matches by the status object's _id, as set by cursorToStatusItem when the object is read
	 * with getAllStatusItems. An id not in the table changes no rows.
	 */
	public void updateStatusItem( BatteryStatus stat ) {
		ContentValues values = new ContentValues();
		values.put("wifi_status", stat.getWifiStatus());
		values.put("bluetooth_status", stat.getBluetoothStatus());
		values.put("air_status", stat.getAirStatus());
		database.update("status_info", values, "_id=" + stat.getId(), null);
	}

	/**
	 * Deletes by the item's _id, which the mappers set from the row. An item that was only built
	 * in code keeps id 0 by default and deletes the row with that _id, if there is one.
	 */
	public void deleteInfoItem( BatteryInfo info_item) {
		long id = info_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("battery_info", "_id"
				+ " = " + id, null);
	}
	
	public void deleteTempItem( BatteryTemp temp_item) {
		long id = temp_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("battery_temp", "_id"
				+ " = " + id, null);
	}
	
	public void deleteVoltItem( BatteryVolt volt_item) {
		long id = volt_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("battery_volt", "_id"
				+ " = " + id, null);
	}
	
	public void deleteUsageItem( BatteryUsage use_item) {
		long id = use_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("battery_cpu_usage", "_id"
				+ " = " + id, null);
	}
	
	/**
	 * The three BatteryScreen deletes differ only in their table. The caller must pick the one
	 * matching the table the item was read from, because its _id refers to a row in that table
	 * only.
	 */
	public void deleteBluetoothItem( BatteryScreen scr_item ) {
		long id = scr_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("bluetooth_info", "_id"
				+ " = " + id, null);
	}
	
	public void deleteWifiItem( BatteryScreen scr_item ) {
		long id = scr_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("wifi_info", "_id"
				+ " = " + id, null);
	}
	
	public void deleteScreenItem( BatteryScreen scr_item ) {
		long id = scr_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("screen_info", "_id"
				+ " = " + id, null);
	}
	
	public void deleteWidgetItem( WidgetInfo wid_item ) {
		long id = wid_item.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("widget_info", "_id"
				+ " = " + id, null);
	}
	
	public void deleteStatusItem( BatteryStatus stat ) {
		long id = stat.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("status_info", "_id"
				+ " = " + id, null);
	}

	/**
	 * Reads every row with no filter and no ORDER BY, so the order is whatever SQLite returns. On
	 * an empty table moveToFirst returns false and isAfterLast is already true, so an empty list
	 * comes back.
	 */
	public ArrayList<BatteryInfo> getAllInfoItems() {
		ArrayList<BatteryInfo> info_items = new ArrayList<BatteryInfo>();
		Cursor cursor = database.query("battery_info",
				allColumns_info, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryInfo info_item = cursorToItem(cursor);
			info_items.add(info_item);
			cursor.moveToNext();
		}
		cursor.close();
		return info_items;
	}
	
	public ArrayList<BatteryTemp> getAllTempItems() {
		ArrayList<BatteryTemp> temp_items = new ArrayList<BatteryTemp>();
		Cursor cursor = database.query("battery_temp",
				allColumns_temp, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryTemp temp_item = cursorToTempItem(cursor);
			temp_items.add(temp_item);
			cursor.moveToNext();
		}
		cursor.close();
		return temp_items;
	}
	
	public ArrayList<BatteryVolt> getAllVoltItems() {
		ArrayList<BatteryVolt> volt_items = new ArrayList<BatteryVolt>();
		Cursor cursor = database.query("battery_volt",
				allColumns_volt, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryVolt volt_item = cursorToVoltItem(cursor);
			volt_items.add(volt_item);
			cursor.moveToNext();
		}
		cursor.close();
		return volt_items;
	}
	
	/**
	 * Each element holds the usage figures as the strings stored by the insert or the update
	 * methods.
	 */
	public ArrayList<BatteryUsage> getAllUsageItems() {
		ArrayList<BatteryUsage> use_items = new ArrayList<BatteryUsage>();
		Cursor cursor = database.query("battery_cpu_usage",
				allColumns_usage, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryUsage use_item = cursorToUsageItem(cursor);
			use_items.add(use_item);
			cursor.moveToNext();
		}
		cursor.close();
		return use_items;
	}
	
	public ArrayList<BatteryScreen> getAllBluetoothItems() {
		ArrayList<BatteryScreen> scr_items = new ArrayList<BatteryScreen>();
		Cursor cursor = database.query("bluetooth_info",
				allColumns_bluetooth, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryScreen scr_item = cursorToBluetoothItem(cursor);
			scr_items.add(scr_item);
			cursor.moveToNext();
		}
		cursor.close();
		return scr_items;
	}
	
	public ArrayList<BatteryScreen> getAllWifiItems() {
		ArrayList<BatteryScreen> scr_items = new ArrayList<BatteryScreen>();
		Cursor cursor = database.query("wifi_info",
				allColumns_wifi, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryScreen scr_item = cursorToWifiItem(cursor);
			scr_items.add(scr_item);
			cursor.moveToNext();
		}
		cursor.close();
		return scr_items;
	}
	
	public ArrayList<BatteryScreen> getAllScreenItems() {
		ArrayList<BatteryScreen> scr_items = new ArrayList<BatteryScreen>();
		Cursor cursor = database.query("screen_info",
				allColumns_screen, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryScreen scr_item = cursorToScreenItem(cursor);
			scr_items.add(scr_item);
			cursor.moveToNext();
		}
		cursor.close();
		return scr_items;
	}
	
	public ArrayList<WidgetInfo> getAllWidgetItems() {
		ArrayList<WidgetInfo> widg_items = new ArrayList<WidgetInfo>();
		Cursor cursor = database.query("widget_info",
				allColumns_widget, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WidgetInfo widg_item = cursorToWidgetItem(cursor);
			widg_items.add(widg_item);
			cursor.moveToNext();
		}
		cursor.close();
		return widg_items;
	}
	
	/**
	 * One element per status_info row, so every insertStatusItem call adds one more element here.
	 */
	public ArrayList<BatteryStatus> getAllStatusItems() {
		ArrayList<BatteryStatus> stat_items = new ArrayList<BatteryStatus>();
		Cursor cursor = database.query("status_info",
				allColumns_status, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BatteryStatus stat_item = cursorToStatusItem(cursor);
			stat_items.add(stat_item);
			cursor.moveToNext();
		}
		cursor.close();
		return stat_items;
	}

	/**
	 * Reads by position, not by name, so it is valid only on cursors queried with allColumns_info.
	 * It maps the row the cursor is on and does not move the cursor.
	 */
	private BatteryInfo cursorToItem(Cursor cursor) {
		BatteryInfo BatInfo = new BatteryInfo( );
		BatInfo.setId(cursor.getLong(0));
		BatInfo.setBatteryLevel( cursor.getInt(1));
		BatInfo.setBatteryTemperature( cursor.getInt(2) );
		BatInfo.setBatteryVoltage( cursor.getInt(3));
		BatInfo.setCharging(cursor.getInt(4));
		BatInfo.setTime(cursor.getLong(5));
		return BatInfo;
	}
	
	private BatteryTemp cursorToTempItem(Cursor cursor) {
		BatteryTemp BatTemp = new BatteryTemp( );
		BatTemp.setId(cursor.getLong(0));
		BatTemp.setBatteryTemperature( cursor.getInt(1));
		BatTemp.setTime(cursor.getLong(2));
		return BatTemp;
	}
	
	private BatteryVolt cursorToVoltItem(Cursor cursor) {
		BatteryVolt BatVolt = new BatteryVolt( );
		BatVolt.setId(cursor.getLong(0));
		BatVolt.setBatteryVoltage( cursor.getInt(1));
		BatVolt.setTime(cursor.getLong(2));
		return BatVolt;
	}
	
	/**
	 * Follows allColumns_usage: index 1 is read as an int pid, and indexes 4 to 6 are read as
	 * strings, keeping whatever text was stored.
	 */
	private BatteryUsage cursorToUsageItem(Cursor cursor) {
		BatteryUsage BatUse = new BatteryUsage( );
		BatUse.setId(cursor.getLong(0));
		BatUse.setPId(cursor.getInt(1));
		BatUse.setProcName(cursor.getString(2));
		BatUse.setPackName(cursor.getString(3));
		BatUse.setBatteryUsage(cursor.getString(4));
		BatUse.setMemoryUsage(cursor.getString(5));
		BatUse.setTime(cursor.getString(6));
		return BatUse;
	}
	
	/**
	 * The Bluetooth, Wi-Fi and screen mappers are identical because their tables share the id,
	 * value, time layout.
	 */
	private BatteryScreen cursorToBluetoothItem(Cursor cursor) {
		BatteryScreen BatScr = new BatteryScreen( );
		BatScr.setId(cursor.getLong(0));
		BatScr.setScreenValue(cursor.getInt(1));
		BatScr.setTime(cursor.getLong(2));
		return BatScr;
	}
	
	private BatteryScreen cursorToWifiItem(Cursor cursor) {
		BatteryScreen BatScr = new BatteryScreen( );
		BatScr.setId(cursor.getLong(0));
		BatScr.setScreenValue(cursor.getInt(1));
		BatScr.setTime(cursor.getLong(2));
		return BatScr;
	}
	
	private BatteryScreen cursorToScreenItem(Cursor cursor) {
		BatteryScreen BatScr = new BatteryScreen( );
		BatScr.setId(cursor.getLong(0));
		BatScr.setScreenValue(cursor.getInt(1));
		BatScr.setTime(cursor.getLong(2));
		return BatScr;
	}
	
	/**
	 * Index 1 is the widget id from the value column and index 2 the size, matching
	 * allColumns_widget.
	 */
	private WidgetInfo cursorToWidgetItem(Cursor cursor) {
		WidgetInfo BatWid = new WidgetInfo( );
		BatWid.setId(cursor.getLong(0));
		BatWid.setWidgetId(cursor.getInt(1));
		BatWid.setWidgetSize(cursor.getInt(2));
		return BatWid;
	}
	
	/**
	 * Maps the four allColumns_status positions; there is no time to read.
	 */
	private BatteryStatus cursorToStatusItem(Cursor cursor) {
		BatteryStatus Stat = new BatteryStatus( );
		Stat.setId(cursor.getLong(0));
		Stat.setWifiStatus(cursor.getInt(1));
		Stat.setBluetoothStatus(cursor.getInt(2));
		Stat.setAirStatus(cursor.getInt(3));
		return Stat;
	}
}
