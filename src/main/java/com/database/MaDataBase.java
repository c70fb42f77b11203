/*
 * Stores and reads the app's areas, devices, online devices, accounts, sensors, domains and Wi-Fi
 * devices as tables in one SQLite file, reached through a single shared helper. Each table has a
 * select*Table method that sets the static DB_TABLE name and the matching CREATE TABLE text.
 * createTable and the insert, fetch, update and delete methods then act on whichever table was
 * selected last. Because both fields are static, that selection is shared by every MaDataBase
 * instance, so a table is selected just before use; some methods, such as fetchAreaData and the
 * online-table methods, select their own. Fetch methods hand back open Cursors for the caller to
 * read and close, and largeDataWriteBegin and largeDataWriteEnd wrap bulk writes in one
 * transaction.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.network.AreaInfo;
import com.network.CmsDevOnlineInfo;
import com.network.DeviceInfo;
import com.network.DevicePacket;
import com.network.MaAccount;
import com.network.SensorInfo;
import com.network.VideoInfo;

public class MaDataBase {

	/**
	 * Log tag built from the runtime class name, for example "smart_MaDataBase" for this class.
	 */
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	
	/**
	 * Table and column names are public so callers can find Cursor columns by name, as
	 * fetchAreaData does with KEY_AREA_NAME.
	 */
	public static String TABLE_AREA = "table_area";
	public static String KEY_AREA_NUM = "area_num";
	public static String KEY_AREA_TYPE = "area_type";
	public static String KEY_AREA_NAME = "area_name";
	public static String KEY_AREA_RESERVEDS = "area_reserveds";
	
	public static String TABLE_DEVICE = "table_device";
	/**
	 * Every table created here starts with this column as INTEGER PRIMARY KEY. deleteData,
	 * fetchDeviceWithAreaId and the account and timer lookups find single rows by it.
	 */
	public static String KEY_ID = "_id";
	public static String KEY_DEVICE_ID = "dev_id";
	public static String KEY_DEVICE_ENABLE = "device_enable";
	public static String KEY_DEVICE_TYPE = "device_type";
	public static String KEY_DEVICE_RESERVED = "device_reserved";
	public static String KEY_DEVICE_STATUS = "device_status";
	public static String KEY_DEVICE_NAME = "device_name";
	public static String KEY_DEVICE_AREA_NUM = "device_area_num";
	public static String KEY_DEVICE_RESERVEDS = "device_reserveds";
	public static String KEY_DEVICE_AREA_NAME = "device_area_name";
	
	/**
	 * Filled by the VideoInfo insert; the device-number column is also written by the
	 * three-argument DeviceInfo insert and is the key for deleteVideoData and
	 * updateDeviceData(int, int).
	 */
	public static String KEY_DEVICE_LOCAL_IP = "device_local_ip";
	public static String KEY_DEVICE_LOCAL_PORT = "device_local_port";
	public static String KEY_DEVICE_NUM = "device_num";
	
	/**
	 * Switch-on and switch-off hour and minute plus an enable flag, written by
	 * insertDeviceData(DeviceInfo, String) and updateDeviceData(DeviceInfo) and read back by
	 * fetchTimer and fetchTimerData.
	 */
	public static String KEY_DEVICE_TIME_HOUR_S = "device_time_hour_s";
	public static String KEY_DEVICE_TIME_MIN_S = "device_time_min_s";
	public static String KEY_DEVICE_TIME_HOUR_E = "device_time_hour_e";
	public static String KEY_DEVICE_TIME_MIN_E = "device_time_min_e";
	public static String KEY_DEVICE_TIME_ENABLE = "device_time_enable";
	
	public static String TABLE_ONLINE = "table_online";
	public static String KEY_DEV_USER_ID = "online_user_id";
	public static String KEY_DEV_PSW = "online_password";
	public static String KEY_DEV_USER_NAME = "online_user_name";
	public static String KEY_DEV_DEV_TYPE = "online_dev_type";
	public static String KEY_DEV_IS_ONLINE = "online_is_online";
	public static String KEY_DEV_DEV_STATUS = "online_dev_status";
	public static String KEY_DEV_AREA_NAME = "online_area_name";
	public static String KEY_DEV_AREA_INDEX = "online_area_index";
	public static String KEY_DEV_SELECT = "online_dev_select";
	
	public static String TABLE_ACCOUNT = "table_account";
	public static String KEY_USER_ACCOUNT = "user_account";
	public static String KEY_USER_ID = "user_id";
	public static String KEY_USER_PASSWORD = "user_password";
	public static String KEY_USER_REMEMBER = "user_remember";
	public static String KEY_USER_TYPE = "user_login";
	public static String KEY_USER_IP = "user_ip";
	public static String KEY_USER_PORT = "user_port";
	public static String KEY_USER_UID = "user_uid";
	
	public static String TABLE_SENSOR = "table_sensor";
	public static String KEY_SENSOR_TYPE = "sensor_type";
	public static String KEY_SENSOR_ID = "sensor_id";
	public static String KEY_SENSOR_ENABLE = "sensor_enable";
	public static String KEY_SENSOR_BUZZ = "sensor_buzz";
	public static String KEY_SENSOR_NAME = "sensor_name";
	
	public static String TABLE_DOMAIN = "table_domain";
	public static String KEY_DOMAIN_IP = "domain_ip";
	public static String KEY_DOMAIN_NAME = "domain_name";
	
	public static String TABLE_SMART_WIFI_DEVICE = "table_smart_wifi_device";
	public static String KEY_SMART_WIFI_DEVICE_MAC = "smart_wifi_device_mac";
	public static String KEY_SMART_WIFI_DEVICE_IP = "smart_wifi_device_ip";
	public static String KEY_SMART_WIFI_DEVICE_TYPE = "smart_wifi_device_type";
	public static String KEY_SMART_WIFI_DEVICE_DEF_NAME = "smart_wifi_device_def_name";
	
	
	
    /**
     * File name and schema version handed to the helper; with version fixed at 1 and empty
     * onCreate and onUpgrade, tables exist only through createTable.
     */
    private static String DB_NAME = "sql.db";
    // table the data methods work on; set by the select*Table methods
    private static String DB_TABLE = "";
    /**
     * Holds the CREATE TABLE statement that createTable runs; each select*Table method rewrites it
     * together with DB_TABLE, so the two always describe the same table.
     */
    private static String DB_CREATE_DRIVE_TABLE = "";
    private static int DB_VERSION = 1;

    private Context m_context = null;
    /**
     * Opened once in the constructor from the shared helper; every query and write in this class
     * goes through it.
     */
    private SQLiteDatabase m_sqliteDatabase = null;
    private DatabaseHelper m_databaseHelper = null;

    /**
     * Process-wide helper kept as a single instance, so all MaDataBase objects share one
     * connection to the file.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
    	
    	private static DatabaseHelper m_instance = null;
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Left empty, so a new file has no tables; each is made by a select*Table call followed by
         * createTable, typically after tabIsExist returns false.
         */
        @Override
        public void onCreate(SQLiteDatabase db) { }

        /**
         * Nothing runs on a version change, which never occurs while DB_VERSION stays 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        
		/**
		 * Closes the shared connection and drops the helper before the file goes, so the next
		 * MaDataBase opens a new file instead of writing to the deleted one.
		 */
		public boolean deleteDatabase(Context context)
		{
			close();
			synchronized (DatabaseHelper.class)
			{
				m_instance = null;
			}
			return context.deleteDatabase(DB_NAME);
		}
		
		/**
		 * Synchronized on the class, the same lock deleteDatabase takes to clear the instance, so
		 * creation and reset never interleave. Only the first caller's Context is used; later
		 * contexts are ignored until the instance is cleared.
		 */
		static synchronized DatabaseHelper getInstance(Context context) 
		{
			if (m_instance == null)
				m_instance = new DatabaseHelper(context);
			return m_instance;
		}
    }

    /**
     * Opening the writable database creates the file on first use; if the file cannot be opened,
     * the exception reaches the caller and no object is made.
     */
    public MaDataBase(Context context) {
        m_context = context;
        m_databaseHelper = DatabaseHelper.getInstance(m_context); 
        m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
    }
    
	/**
	 * Reads the file's stored schema version, which the helper sets to DB_VERSION when it opens
	 * the file.
	 */
	public int getVersion() {
		return m_sqliteDatabase.getVersion();
	}

    /**
     * Runs the statement from the last select*Table call. It has no IF NOT EXISTS, so running it
     * for a table that already exists throws SQLException; check with tabIsExist first.
     */
    public void createTable() {
        m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
    }
    
    /**
     * This removes the whole sql.db file with every table in it, not only the selected one. The
     * MaDataBase objects made before it can no longer be used; make a new one.
     */
    public boolean deleteDatabase(Context context) 
    {
        return m_databaseHelper.deleteDatabase(context);
    }

	/**
	 * Deletes by primary key from the selected table; true only when a row with that id existed
	 * and was removed.
	 */
	public boolean deleteData(long rowId) 
	{
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	} 

    /**
     * DROP TABLE without IF EXISTS, so naming a table that is not there throws SQLException to the
     * caller.
     */
    public void deleteTable(String table)
    {
        m_sqliteDatabase.execSQL("DROP TABLE "+ table);
    }

    
    /**
     * Looks the name up in sqlite_master as a bound parameter after trimming spaces, so "
     * table_area " matches table_area. Any exception is caught and reported as false, the same
     * answer as a missing table; a null name returns false at once.
     */
    public boolean tabIsExist(String tabName)
    {
        boolean result = false;
        
        if(tabName == null)
        {
           return false;
        }
        
        try
        {
            String sql  = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = m_sqliteDatabase.rawQuery(sql, new String[] { tabName.trim() });
            
            if(cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                
                if(count > 0)
                {
                    result = true;
                }
            }
            cursor.close();
            
        }
        catch (Exception e)
        {
        }    
        
        return result; 
    } 
    
    /**
     * Same lookup as tabIsExist(String) but for the table chosen by the last select*Table call.
     */
    public boolean tabIsExist()
    {
        boolean result = false;
        
        if(DB_TABLE == null)
        {
           return false;
        }
        
        try
        {
            String sql  = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = m_sqliteDatabase.rawQuery(sql, new String[] { DB_TABLE.trim() });
            
            if(cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                
                if(count > 0)
                {
                    result = true;
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }    
        
        return result; 
    }
    
 	/**
 	 * Counts every entry of type table in sqlite_master; if the query throws, the count stays 0.
 	 */
 	public int getTableCount()
    {
        int count = 0;
        
        try
        {
        	String sql = "select count(*) as c from sqlite_master where type ='table';";
            Cursor cursor = m_sqliteDatabase.rawQuery(sql, null);
            
            if(cursor.moveToNext())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
            
        }
        catch (Exception e)
        {
        }    
        
        return count; 
    } 
	
	/**
	 * Only sets the table name and its create statement; nothing is read from or written to the
	 * file here.
	 */
	public void selectAreaTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_AREA_NUM + " INTERGER,"
                + KEY_AREA_TYPE + " INTERGER,"
                + KEY_AREA_NAME + " TEXT,"
                + KEY_AREA_RESERVEDS + " TEXT)";
	}
    
    /**
     * Returns id, number, type and name for every row of the selected table; the reserved-text
     * column is not fetched. The caller closes the Cursor.
     */
    public Cursor fetchAreaAllData() 
    {
        return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_AREA_NUM, KEY_AREA_TYPE, KEY_AREA_NAME}, null, null, null, null, null);
    }
    
    /**
     * The reserved-text column is not set and stays NULL. The result is the new row id, or -1 when
     * SQLite rejects the insert.
     */
    public long insertAreaData(AreaInfo areaInfo) 
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AREA_NUM, areaInfo.getAreaNum());
        initialValues.put(KEY_AREA_TYPE, areaInfo.getAreaType());
        initialValues.put(KEY_AREA_NAME, areaInfo.getAreaName());
        return m_sqliteDatabase.insert(DB_TABLE, null, initialValues);
	}
 
    /**
     * Removes every row with this area number, not just the first, from the selected table.
     */
    public void deleteAreaData(int num) 
    {
    	String whereClause = KEY_AREA_NUM + "= " + num;
    	String[] whereArgs = null;
        m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
	}
        
	/**
	 * Switches the shared DB_TABLE to the area table as a side effect, so later calls on any
	 * instance act on the area table until another select*Table call.
	 */
	public String fetchAreaData(int num) throws SQLException 
	{
        selectAreaTable(TABLE_AREA);
        String strAreaName = null;
        Cursor cursor = m_sqliteDatabase.query(true, DB_TABLE, new String[] {KEY_AREA_NAME}, KEY_AREA_NUM + "= " + num, null, null, null, null, null);
        
        if (cursor != null) 
        {
            // If no row has this area number, the cursor is empty, and null is returned.
            // If several rows share the number, the name comes from the
            // first row.
            if (cursor.moveToFirst())
                strAreaName = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_AREA_NAME));
            cursor.close();
        }

        return strAreaName;
	} 
	
	/**
	 * Device rows come from three inserts that fill different columns; columns an insert does not
	 * set stay NULL.
	 */
	public void selectDeviceTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_DEVICE_ID + " TEXT,"
                + KEY_DEVICE_ENABLE + " INTERGER,"
                + KEY_DEVICE_TYPE + " INTERGER,"
                + KEY_DEVICE_RESERVED + " INTERGER,"
                + KEY_DEVICE_STATUS + " INTERGER,"
                + KEY_DEVICE_NAME + " TEXT,"
                + KEY_DEVICE_AREA_NUM + " INTERGER,"
                + KEY_DEVICE_RESERVEDS + " TEXT,"
                + KEY_DEVICE_AREA_NAME + " TEXT,"
                + KEY_DEVICE_LOCAL_IP + " TEXT,"
                + KEY_DEVICE_LOCAL_PORT + " INTERGER,"
                + KEY_DEVICE_NUM + " INTERGER,"
                + KEY_DEVICE_TIME_HOUR_S + " INTERGER,"
                + KEY_DEVICE_TIME_MIN_S + " INTERGER,"
                + KEY_DEVICE_TIME_HOUR_E + " INTERGER,"
                + KEY_DEVICE_TIME_MIN_E + " INTERGER,"
                + KEY_DEVICE_TIME_ENABLE + " INTERGER)";
	}
    
	/**
	 * Stores the switch fields and the five timer columns. Device number, local IP and local port
	 * are left NULL. KEY_ID is passed as the null-column hack, so a row can still be inserted if
	 * no values were set.
	 */
	public long insertDeviceData(DeviceInfo deviceInfo, String strAreaName) 
	{
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEVICE_ID, deviceInfo.getSwitchInfo().getSwitchID());
        initialValues.put(KEY_DEVICE_ENABLE, deviceInfo.getSwitchInfo().getIsEnable());
        initialValues.put(KEY_DEVICE_TYPE, deviceInfo.getSwitchInfo().getElecType());
        initialValues.put(KEY_DEVICE_RESERVED, deviceInfo.getSwitchInfo().getReserved());
        initialValues.put(KEY_DEVICE_STATUS, deviceInfo.getSwitchInfo().getStatus());
        initialValues.put(KEY_DEVICE_NAME, deviceInfo.getDeviceName());
        initialValues.put(KEY_DEVICE_AREA_NUM, deviceInfo.getAreaNum());
        initialValues.put(KEY_DEVICE_RESERVEDS, deviceInfo.getReserveds());
        initialValues.put(KEY_DEVICE_AREA_NAME, strAreaName);
        // time
        initialValues.put(KEY_DEVICE_TIME_HOUR_S, deviceInfo.getSwitchTimer().getSwitchOnHour());
        initialValues.put(KEY_DEVICE_TIME_MIN_S, deviceInfo.getSwitchTimer().getSwitchOnMinute());
        initialValues.put(KEY_DEVICE_TIME_HOUR_E, deviceInfo.getSwitchTimer().getSwitchOffHour());
        initialValues.put(KEY_DEVICE_TIME_MIN_E, deviceInfo.getSwitchTimer().getSwitchOffMinute());
        initialValues.put(KEY_DEVICE_TIME_ENABLE, deviceInfo.getSwitchTimer().getTimerEnable());
        
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
	
	/**
	 * Adds the device number but skips the timer columns, so fetchTimer reads NULL timer values
	 * for rows written this way.
	 */
	public long insertDeviceData(DeviceInfo deviceInfo, String strAreaName, int deviceNum) 
	{
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEVICE_ID, deviceInfo.getSwitchInfo().getSwitchID());
        initialValues.put(KEY_DEVICE_ENABLE, deviceInfo.getSwitchInfo().getIsEnable());
        initialValues.put(KEY_DEVICE_TYPE, deviceInfo.getSwitchInfo().getElecType());
        initialValues.put(KEY_DEVICE_RESERVED, deviceInfo.getSwitchInfo().getReserved());
        initialValues.put(KEY_DEVICE_STATUS, deviceInfo.getSwitchInfo().getStatus());
        initialValues.put(KEY_DEVICE_NAME, deviceInfo.getDeviceName());
        initialValues.put(KEY_DEVICE_AREA_NUM, deviceInfo.getAreaNum());
        initialValues.put(KEY_DEVICE_RESERVEDS, deviceInfo.getReserveds());
        initialValues.put(KEY_DEVICE_AREA_NAME, strAreaName);
        initialValues.put(KEY_DEVICE_NUM, deviceNum);
        
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
	
	/**
	 * The id is bound as a parameter. A null id turns into the text "null" through String.valueOf,
	 * so it matches only rows whose id is that text.
	 */
	public void deleteDeviceData(String strDeviceId) 
	{
    	String whereClause = KEY_DEVICE_ID + "= ?";
    	String[] whereArgs = new String[] { String.valueOf(strDeviceId) };
        m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
	}  
	
	/**
	 * Deletes every device row in the given area number.
	 */
	public void deleteDeviceData(int num) 
	{
    	String whereClause = KEY_DEVICE_AREA_NUM + "= " + num;
    	String[] whereArgs = null;
        m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
	} 
	
	/**
	 * Deletes by the device-number column, which is set by the VideoInfo insert and the
	 * three-argument DeviceInfo insert.
	 */
	public void deleteVideoData(int num) 
	{
    	String whereClause = KEY_DEVICE_NUM + "= " + num;
    	String[] whereArgs = null;
        m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
	} 
	
	/**
	 * Writes type, name, area, number and local address; device id, enable, reserved and status
	 * stay NULL, so deleteDeviceData(String) and the status updates keyed on device id never match
	 * these rows.
	 */
	public long insertDeviceData(VideoInfo videoInfo, String strAreaName) 
	{
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEVICE_TYPE, videoInfo.getDeviceType());
        initialValues.put(KEY_DEVICE_NAME, videoInfo.getDeviceName());
        initialValues.put(KEY_DEVICE_AREA_NUM, videoInfo.getAreaNum());
        initialValues.put(KEY_DEVICE_RESERVEDS, videoInfo.getReserveds());
        initialValues.put(KEY_DEVICE_NUM, videoInfo.getDeviceNum());
        initialValues.put(KEY_DEVICE_LOCAL_IP, videoInfo.getLocalIp());
        initialValues.put(KEY_DEVICE_LOCAL_PORT, videoInfo.getLocalPort());
        initialValues.put(KEY_DEVICE_AREA_NAME, strAreaName);
        
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
	
	/**
	 * Returns the thirteen listed columns of every row; the timer columns are not included, so
	 * read them through fetchTimer or fetchTimerData.
	 */
	public Cursor fetchDeviceAllData() 
	{
	    return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, 
	    		KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED, KEY_DEVICE_STATUS, KEY_DEVICE_NAME, KEY_DEVICE_AREA_NUM,
	    		KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, KEY_DEVICE_NUM, KEY_DEVICE_LOCAL_IP, KEY_DEVICE_LOCAL_PORT}, null, null, null, null, null);
	}
    
	/**
	 * Same columns as fetchDeviceAllData, limited to rows whose area-number column equals num.
	 */
	public Cursor fetchDeviceWithArea(int num) 
	{
        return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, 
	    		KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED, KEY_DEVICE_STATUS, KEY_DEVICE_NAME, KEY_DEVICE_AREA_NUM,
	    		KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, KEY_DEVICE_NUM, KEY_DEVICE_LOCAL_IP, KEY_DEVICE_LOCAL_PORT}, KEY_DEVICE_AREA_NUM + "= " + num, null, null, null, null);
	}
	
	/**
	 * Filters on the primary key _id, not on the area number, so at most one row comes back.
	 */
	public Cursor fetchDeviceWithAreaId(int num) 
	{
        return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, 
	    		KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED, KEY_DEVICE_STATUS, KEY_DEVICE_NAME, KEY_DEVICE_AREA_NUM,
	    		KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, KEY_DEVICE_NUM, KEY_DEVICE_LOCAL_IP, KEY_DEVICE_LOCAL_PORT}, KEY_ID + "= " + num, null, null, null, null);
	}

	/**
	 * Sets only the status column, on every row whose device id equals the packet's switch id;
	 * true if at least one row changed.
	 */
	public boolean updateDeviceData(DevicePacket packet) 
	{
        ContentValues args = new ContentValues();
        args.put(KEY_DEVICE_STATUS, packet.getStatus());
        return m_sqliteDatabase.update(DB_TABLE, args, KEY_DEVICE_ID + "= ?", new String[] { String.valueOf(packet.getSwitchID()) }) > 0;
	}
	
	/**
	 * Writes status and all five timer values for rows matching the switch id; rows without a
	 * device id, such as VideoInfo rows, are never updated here.
	 */
	public boolean updateDeviceData(DeviceInfo deviceInfo) 
	{
        ContentValues args = new ContentValues();
        args.put(KEY_DEVICE_STATUS, deviceInfo.getSwitchInfo().getStatus());
        args.put(KEY_DEVICE_TIME_HOUR_S, deviceInfo.getSwitchTimer().getSwitchOnHour());
        args.put(KEY_DEVICE_TIME_MIN_S, deviceInfo.getSwitchTimer().getSwitchOnMinute());
        args.put(KEY_DEVICE_TIME_HOUR_E, deviceInfo.getSwitchTimer().getSwitchOffHour());
        args.put(KEY_DEVICE_TIME_MIN_E, deviceInfo.getSwitchTimer().getSwitchOffMinute());
        args.put(KEY_DEVICE_TIME_ENABLE, deviceInfo.getSwitchTimer().getTimerEnable());

        return m_sqliteDatabase.update(DB_TABLE, args, KEY_DEVICE_ID + "= ?", new String[] { String.valueOf(deviceInfo.getSwitchInfo().getSwitchID()) }) > 0;
	}
	
	/**
	 * Matches on the device-number column, so it reaches rows written by the VideoInfo insert or
	 * the three-argument DeviceInfo insert.
	 */
	public boolean updateDeviceData(int nIndex, int status) {
        ContentValues args = new ContentValues();
        args.put(KEY_DEVICE_STATUS, status);

        return m_sqliteDatabase.update(DB_TABLE, args, KEY_DEVICE_NUM + "=" + nIndex, null) > 0;
	}
	
	/**
	 * Picks a group of device types: 0 gives types 2, 6 and 7; 1 gives 1, 5, 8, 9 and 15; 2 gives
	 * 3, 4 and 10; 3 gives 101. Any other value leaves the selection null, so every row of the
	 * table is returned.
	 */
	public Cursor fetchDeviceWithCenter(int m_nType) 
	{
		String strSelection = null;

		if (m_nType == 0)
			strSelection = KEY_DEVICE_TYPE + " = " + 2 + " OR " + KEY_DEVICE_TYPE + " = " + 6 + " OR " + KEY_DEVICE_TYPE + " = " + 7;
		else if (m_nType == 1)
			strSelection = KEY_DEVICE_TYPE + " = " + 1 + " OR " + KEY_DEVICE_TYPE + " = " + 5 + " OR " + KEY_DEVICE_TYPE + " = " + 8 + " OR " + KEY_DEVICE_TYPE + " = " + 9 + " OR " + KEY_DEVICE_TYPE + " = " + 15;
		else if (m_nType == 2)
			strSelection = KEY_DEVICE_TYPE + " = " + 3 + " OR " + KEY_DEVICE_TYPE + " = " + 4 + " OR " + KEY_DEVICE_TYPE + " = " + 10;
		else if (m_nType == 3)
			strSelection = KEY_DEVICE_TYPE + " = " + 101;
		
		// Unlike fetchDeviceAllData, the device-number column is not in this projection.
		return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, 
				KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED, KEY_DEVICE_STATUS, KEY_DEVICE_NAME, KEY_DEVICE_AREA_NUM,
				KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, KEY_DEVICE_LOCAL_IP, KEY_DEVICE_LOCAL_PORT}, 
	    		strSelection, null, null, null, null);
	}
	
	/**
	 * The select column holds the nSelect value passed to insertOnlineData and changed by
	 * updateOnliveData.
	 */
	public void selectOnlineTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_DEV_USER_ID + " TEXT,"
                + KEY_DEV_PSW + " TEXT,"
                + KEY_DEV_USER_NAME + " TEXT,"
                + KEY_DEV_DEV_TYPE + " INTERGER,"
                + KEY_DEV_IS_ONLINE + " INTERGER,"
                + KEY_DEV_DEV_STATUS + " INTERGER,"
                + KEY_DEV_AREA_NAME + " TEXT,"
                + KEY_DEV_AREA_INDEX + " INTERGER,"
                + KEY_DEV_SELECT + " INTERGER)";
	}
    
	/**
	 * Selects the online table itself before inserting, so it does not depend on an earlier
	 * select*Table call.
	 */
	public long insertOnlineData(CmsDevOnlineInfo cmsInfo, int nSelect) 
	{
        selectOnlineTable(TABLE_ONLINE);
        
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEV_USER_ID, cmsInfo.getUserId());
        initialValues.put(KEY_DEV_PSW, cmsInfo.getPassword());
        initialValues.put(KEY_DEV_USER_NAME, cmsInfo.getUserName());
        initialValues.put(KEY_DEV_DEV_TYPE, cmsInfo.getDevType());
        initialValues.put(KEY_DEV_IS_ONLINE, cmsInfo.getIsOnline());
        initialValues.put(KEY_DEV_DEV_STATUS, cmsInfo.getDevStatus());
        initialValues.put(KEY_DEV_AREA_NAME, cmsInfo.getAreaName());
        initialValues.put(KEY_DEV_AREA_INDEX, cmsInfo.getAreaIndex());
        initialValues.put(KEY_DEV_SELECT, nSelect);
        
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
 	
	/**
	 * Returns null instead of throwing when the query fails, for example when the online table has
	 * not been created yet; callers check for null before reading.
	 */
	public Cursor fetchOnlineAllData() 
	{
		Cursor cursor  = null;
		
		selectOnlineTable(TABLE_ONLINE);
		
		try
        {
			cursor = m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEV_USER_ID, KEY_DEV_PSW, KEY_DEV_USER_NAME, 
                KEY_DEV_DEV_TYPE, KEY_DEV_IS_ONLINE, KEY_DEV_DEV_STATUS, KEY_DEV_AREA_NAME, KEY_DEV_AREA_INDEX, KEY_DEV_SELECT}, null, null, null, null, null);
        }
        catch (Exception e)
        {
        }
		
        return cursor;
	}
 	
	/**
	 * Only rows whose online flag equals 1; the table is selected first, as in fetchOnlineAllData.
	 */
	public Cursor fetchDeviceOnlineAllData() 
	{
		selectOnlineTable(TABLE_ONLINE);
		
		return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEV_USER_ID, KEY_DEV_PSW, KEY_DEV_USER_NAME, 
                KEY_DEV_DEV_TYPE, KEY_DEV_IS_ONLINE, KEY_DEV_DEV_STATUS, KEY_DEV_AREA_NAME, KEY_DEV_AREA_INDEX, KEY_DEV_SELECT}, 
                KEY_DEV_IS_ONLINE + "= 1", null, null, null, null);
	}
 	
	/**
	 * Does not select the online table itself, so it queries whatever table was selected last;
	 * call an online-table method first.
	 */
	public Cursor fetchDeviceOfflineAllData() 
	{
		return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEV_USER_ID, KEY_DEV_PSW, KEY_DEV_USER_NAME, 
	            KEY_DEV_DEV_TYPE, KEY_DEV_IS_ONLINE, KEY_DEV_DEV_STATUS, KEY_DEV_AREA_NAME, KEY_DEV_AREA_INDEX, KEY_DEV_SELECT}, 
	            KEY_DEV_IS_ONLINE + "= 0", null, null, null, null);
	}
 	
	/**
	 * Rows with device status 2 that are also online; like fetchDeviceOfflineAllData, it relies on
	 * the online table already being selected.
	 */
	public Cursor fetchDeviceArmDeviceData() 
	{
		return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEV_USER_ID, KEY_DEV_PSW, KEY_DEV_USER_NAME, 
				KEY_DEV_DEV_TYPE, KEY_DEV_IS_ONLINE, KEY_DEV_DEV_STATUS, KEY_DEV_AREA_NAME, KEY_DEV_AREA_INDEX, KEY_DEV_SELECT}, 
	            KEY_DEV_DEV_STATUS + "= 2" + " AND " + KEY_DEV_IS_ONLINE + "= 1", null, null, null, null);
	}
	
	/**
	 * Rows with device status 0 that are also online, with the same reliance on the earlier
	 * selection.
	 */
	public Cursor fetchDeviceDisarmDeviceData() 
	{
		return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEV_USER_ID, KEY_DEV_PSW, KEY_DEV_USER_NAME, 
				KEY_DEV_DEV_TYPE, KEY_DEV_IS_ONLINE, KEY_DEV_DEV_STATUS, KEY_DEV_AREA_NAME, KEY_DEV_AREA_INDEX, KEY_DEV_SELECT}, 
	            KEY_DEV_DEV_STATUS + "= 0" + " AND " + KEY_DEV_IS_ONLINE + "= 1", null, null, null, null);
	}

	/**
	 * Changes only the select flag of the row with this primary key; true if that row existed.
	 */
	public boolean updateOnliveData(long nRowId, int nSelect) 
	{
		selectOnlineTable(TABLE_ONLINE);
		
        ContentValues args = new ContentValues();
        args.put(KEY_DEV_SELECT, nSelect);

        return m_sqliteDatabase.update(DB_TABLE, args, 
    			KEY_ID + "=" + nRowId, null) > 0;
	}
	
	/**
	 * Updates the device status on every row with this user id; a null id is bound as the text
	 * "null".
	 */
	public boolean updateOnliveDevStatus(String strUserId, int s32DevStatus) 
	{
		selectOnlineTable(TABLE_ONLINE);
		
        ContentValues args = new ContentValues();
        args.put(KEY_DEV_DEV_STATUS, s32DevStatus);

        return m_sqliteDatabase.update(DB_TABLE, args, KEY_DEV_USER_ID + "= ?", new String[] { String.valueOf(strUserId) }) > 0;
	}
	
	/**
	 * Any exception from the update is caught, so a failure and a missing user both return false.
	 */
	public boolean updateOnliveDataOnline(String strUserId, int s32IsOnline) {
		selectOnlineTable(TABLE_ONLINE);
		
        ContentValues args = new ContentValues();
        args.put(KEY_DEV_IS_ONLINE, s32IsOnline);

        int result = 0;
        
        try
        {
        	result = m_sqliteDatabase.update(DB_TABLE, args, KEY_DEV_USER_ID + "= ?", new String[] { String.valueOf(strUserId) });
        }
        catch (Exception e)
        {
        }    
        
        return result > 0;
	}
	
	/**
	 * The account methods are synchronized, so calls on one instance run one at a time; DB_TABLE
	 * itself is a static shared by all instances.
	 */
	public synchronized void selectAccountTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USER_ACCOUNT + " TEXT,"
                + KEY_USER_ID + " TEXT,"
                + KEY_USER_PASSWORD + " TEXT,"
                + KEY_USER_REMEMBER + " INTERGER,"
                + KEY_USER_TYPE + " INTERGER,"
                + KEY_USER_IP + " TEXT,"
                + KEY_USER_PORT + " INTERGER,"
                + KEY_USER_UID + " TEXT)";
	}
 	
	/**
	 * All nine account columns for every row of the selected table.
	 */
	public synchronized Cursor fetchAllAccountData() 
	{
	    return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID, KEY_USER_PASSWORD, KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT, KEY_USER_UID}, null, null, null, null, null);
	}
 	
	/**
	 * The Cursor comes back already moved to its first row. If no row has this id, moveToFirst
	 * fails and the Cursor is empty, so check getCount before reading.
	 */
	public synchronized Cursor fetchAccountData(long id) throws SQLException 
	{	
        Cursor mCursor = m_sqliteDatabase.query(true, DB_TABLE, new String[] {KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID, KEY_USER_PASSWORD, KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT, KEY_USER_UID}, KEY_ID
                + "= " + id, null, null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
	} 

	/**
	 * Uses the shared DB_TABLE, so the account table must already be selected.
	 */
	public boolean deleteAccountData(long id) 
	{ 
	    return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + id, null) > 0;
	}
 	
	/**
	 * Returns the new row id, -1 when SQLite rejects the insert, or 0 when the insert throws and
	 * the exception is caught.
	 */
	public synchronized long insertAccountData(MaAccount account) 
	{
		long result = 0;
    	ContentValues args = new ContentValues();
        args.put(KEY_USER_ACCOUNT, account.getAccount());
        args.put(KEY_USER_ID, account.getId());
        args.put(KEY_USER_PASSWORD, account.getPsw());
        args.put(KEY_USER_REMEMBER, account.getRemember());
        args.put(KEY_USER_TYPE, account.getType());
        args.put(KEY_USER_IP, account.getIp());
        args.put(KEY_USER_PORT, account.getPort());
        args.put(KEY_USER_UID, account.getUid());
        
        try
        {
        	result = m_sqliteDatabase.insert(DB_TABLE, KEY_ID, args);
        }
        catch (Exception e)
        {
        }
        
        return result;
	}

	/**
	 * Selects the account table named by UserDataBase.TABLE_ACCOUNT before writing. All eight
	 * account fields are overwritten on the row with this id; a missing row or an exception gives
	 * false.
	 */
	public synchronized boolean updateAccountData(long id, MaAccount account) 
	{
        selectAccountTable(UserDataBase.TABLE_ACCOUNT);
        
        int result = 0;
    	ContentValues args = new ContentValues();
        args.put(KEY_USER_ACCOUNT, account.getAccount());
        args.put(KEY_USER_ID, account.getId());
        args.put(KEY_USER_PASSWORD, account.getPsw());
        args.put(KEY_USER_REMEMBER, account.getRemember());
        args.put(KEY_USER_TYPE, account.getType());
        args.put(KEY_USER_IP, account.getIp());
        args.put(KEY_USER_PORT, account.getPort());
        args.put(KEY_USER_UID, account.getUid());
        
        try
        {
        	result =  m_sqliteDatabase.update(DB_TABLE, args, KEY_ID + "=" + id, null);
        }
        catch (Exception e)
        {
        } 
             
		return result > 0;
	}
	
	/**
	 * Matches the type groups chosen by 0 and 2 in fetchDeviceWithCenter, that is types 2, 6, 7,
	 * 3, 4 and 10.
	 */
	public Cursor fetchTimer() 
	{
		String strSelection = KEY_DEVICE_TYPE + " = " + 2 + " OR " + KEY_DEVICE_TYPE + " = " + 6 
				+ " OR " + KEY_DEVICE_TYPE + " = " + 7 + " OR " + KEY_DEVICE_TYPE + " = " + 3 
				+ " OR " + KEY_DEVICE_TYPE + " = " + 4 + " OR " + KEY_DEVICE_TYPE + " = " + 10;
		
		// Here the name column comes before status, the reverse of fetchDeviceAllData, so read
		// columns by name rather than by fixed index.
		return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, 
	    		KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED, KEY_DEVICE_NAME, KEY_DEVICE_STATUS, KEY_DEVICE_AREA_NUM,
	    		KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, 
	    		KEY_DEVICE_TIME_HOUR_S, KEY_DEVICE_TIME_MIN_S, KEY_DEVICE_TIME_HOUR_E, KEY_DEVICE_TIME_MIN_E, KEY_DEVICE_TIME_ENABLE}, 
	    		strSelection, null, null, null, null);
	}
	
	/**
	 * Single device by primary key with the timer columns, already positioned on the first row; an
	 * unknown id yields an empty Cursor.
	 */
	public Cursor fetchTimerData(long id) throws SQLException 
	{	
        Cursor mCursor = m_sqliteDatabase.query(true, DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE, 
	    		KEY_DEVICE_TYPE, KEY_DEVICE_RESERVED, KEY_DEVICE_NAME, KEY_DEVICE_STATUS, KEY_DEVICE_AREA_NUM,
	    		KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, 
	    		KEY_DEVICE_TIME_HOUR_S, KEY_DEVICE_TIME_MIN_S, KEY_DEVICE_TIME_HOUR_E, KEY_DEVICE_TIME_MIN_E, KEY_DEVICE_TIME_ENABLE}, 
	    		KEY_ID + "= " + id, null, null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
	} 
	
	/**
	 * Sensor rows are keyed by the sensor-id text for deletion.
	 */
	public void selectSensorTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SENSOR_TYPE + " INTERGER,"
                + KEY_SENSOR_ID + " TEXT,"
                + KEY_SENSOR_ENABLE + " INTERGER,"
                + KEY_SENSOR_BUZZ + " INTERGER,"
                + KEY_SENSOR_NAME + " TEXT)";
	}
    
	/**
	 * Passes null as the null-column hack, unlike the device inserts; all five sensor fields are
	 * always set, so the values are never empty.
	 */
	public long insertSensorData(SensorInfo sensorInfo) 
	{
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SENSOR_TYPE, sensorInfo.getWlsDevType());
        initialValues.put(KEY_SENSOR_ID, sensorInfo.getWlsDevID());
        initialValues.put(KEY_SENSOR_ENABLE, sensorInfo.getWlsDevEnable());
        initialValues.put(KEY_SENSOR_BUZZ, sensorInfo.getBuzzAndType());
        initialValues.put(KEY_SENSOR_NAME, sensorInfo.getWlsDevName());
        
        return m_sqliteDatabase.insert(DB_TABLE, null, initialValues);
	}
	
	public Cursor fetchSensorAllData() 
	{
	    return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_SENSOR_TYPE, KEY_SENSOR_ID,
	    		KEY_SENSOR_ENABLE, KEY_SENSOR_BUZZ, KEY_SENSOR_NAME}, null, null, null, null, null);
	}
	
	/**
	 * Removes every sensor row with this id; a null id is bound as the text "null".
	 */
	public void deleteSensorData(String strDeviceId) 
	{
    	String whereClause = KEY_SENSOR_ID + "= ?";
    	String[] whereArgs = new String[] { String.valueOf(strDeviceId) };
        m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
	}
	
	/**
	 * Domain rows pair an IP text with a name; lookups and deletes go by name.
	 */
	public void selectDomainTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_DOMAIN_IP + " TEXT,"
                + KEY_DOMAIN_NAME + " TEXT)";
	}
    
	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert. A name that is already stored
	 * gets a second row, since nothing checks for duplicates.
	 */
	public long insertDomainData(String strIp, String strName) 
	{
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DOMAIN_IP, strIp);
        initialValues.put(KEY_DOMAIN_NAME, strName);
        
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
	
	public Cursor fetchDomainAllData() 
	{
	    return m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_DOMAIN_IP, KEY_DOMAIN_NAME}, null, null, null, null, null);
	}
 	
	/**
	 * A null or empty name returns null without querying, so callers must handle null as well as
	 * an empty Cursor.
	 */
	public Cursor fetchDomainData(String strName) {
		if(strName == null || strName.equals(""))
		{
			return null;
		}
		
        return m_sqliteDatabase.query(false, DB_TABLE, new String[] {KEY_ID, KEY_DOMAIN_IP, KEY_DOMAIN_NAME},
        		KEY_DOMAIN_NAME + "=?", 
        		new String[] { strName }, null, null, null, null);
	}    
	
	/**
	 * Deletes every row with this name, so duplicates added by insertDomainData all go together.
	 */
	public void deleteDomainData(String strName) 
	{
    	String whereClause = KEY_DOMAIN_NAME + "= ?";
    	String[] whereArgs = new String[] { String.valueOf(strName) };
        m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
	} 
	
	/**
	 * Wi-Fi device rows are found, updated and deleted by their MAC text.
	 */
	public void selectSmartWifiDeviceTable(String tableName) 
	{
        DB_TABLE = tableName;
        DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SMART_WIFI_DEVICE_MAC + " TEXT,"
                + KEY_SMART_WIFI_DEVICE_IP + " TEXT,"
                + KEY_SMART_WIFI_DEVICE_TYPE + " INTEGER,"
                + KEY_SMART_WIFI_DEVICE_DEF_NAME + " TEXT)";
	}
    
	/**
	 * The result starts at -1 and is replaced by the insert's row id, so both a rejected insert
	 * and a caught exception give -1.
	 */
	public long insertSmartWifiDeviceData(String strMac, String strIp, String strName, int type) 
	{
		long l = -1;
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SMART_WIFI_DEVICE_MAC, strMac);
        initialValues.put(KEY_SMART_WIFI_DEVICE_IP, strIp);
        initialValues.put(KEY_SMART_WIFI_DEVICE_TYPE, type);
        initialValues.put(KEY_SMART_WIFI_DEVICE_DEF_NAME, strName);
        
        try
        {
        	l = m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
        }
        catch (Exception e)
        {
        }    
        
        return l;
	}
	
	/**
	 * Returns null if the query throws, for example when the table has not been created.
	 */
	public Cursor fetchSmartWifiDeviceAllData() 
	{
		Cursor cursor = null;
		
		try
        {
			cursor = m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_SMART_WIFI_DEVICE_MAC, KEY_SMART_WIFI_DEVICE_IP,
	    			KEY_SMART_WIFI_DEVICE_TYPE, KEY_SMART_WIFI_DEVICE_DEF_NAME}, null, null, null, null, null);
        }
        catch (Exception e)
        {
        }    
        
        return cursor;
	}
 	
	/**
	 * A null or empty MAC, or a query that throws, gives null rather than a Cursor.
	 */
	public Cursor fetchSmartWifiDeviceByMac(String strMac) 
	{
		Cursor cursor = null;
		
		if(strMac == null || strMac.equals(""))
		{
			return null;
		}
		
		try
        {
			cursor = m_sqliteDatabase.query(false, DB_TABLE, new String[] {KEY_ID, KEY_SMART_WIFI_DEVICE_MAC, KEY_SMART_WIFI_DEVICE_IP,
	    			KEY_SMART_WIFI_DEVICE_TYPE, KEY_SMART_WIFI_DEVICE_DEF_NAME},
	        		KEY_SMART_WIFI_DEVICE_MAC + "=?", 
	        		new String[] { strMac }, null, null, null, null);
        }
        catch (Exception e)
        {
        }    
        
        return cursor;
	}
	
	/**
	 * Null MAC or IP returns false before touching the database; otherwise true only when at least
	 * one row with that MAC was updated.
	 */
	public boolean updateSmartWifiDeviceWithIp(String strMac, String strIp)
	{
    	boolean b = false;
    	
    	if(strMac == null || strIp == null)
		{
			return false;
		}
    	
        ContentValues args = new ContentValues();
        args.put(KEY_SMART_WIFI_DEVICE_IP, strIp);
        
        int result = 0;
        
        try
        {
        	result = m_sqliteDatabase.update(DB_TABLE, args, KEY_SMART_WIFI_DEVICE_MAC + "= ?", new String[] { strMac });
        }
        catch (Exception e)
        {
        }    
        
        if(result > 0)
        {
        	b = true;
        }
        
        return b;
	}
	
	/**
	 * Same rules as updateSmartWifiDeviceWithIp, but it changes the stored default name.
	 */
	public boolean updateSmartWifiDeviceName(String strMac, String strName)
	{
    	boolean b = false;
    	
    	if(strMac == null || strName == null)
		{
			return false;
		}
    	
        ContentValues args = new ContentValues();
        args.put(KEY_SMART_WIFI_DEVICE_DEF_NAME, strName);

        int result = 0;
        
        try
        {
        	result =  m_sqliteDatabase.update(DB_TABLE, args, KEY_SMART_WIFI_DEVICE_MAC + "= ?", new String[] { strMac });
        }
        catch (Exception e)
        {
        }    
        
        if(result > 0)
        {
        	b = true;
        }
        
        return b;
	}
	
	/**
	 * A null MAC returns at once; any exception from the delete is caught, so the caller cannot
	 * tell whether a row was removed.
	 */
	public void deleteSmartWifiDevice(String strMac) 
	{
		if(strMac == null)
		{
			return;
		}
		
    	String whereClause = KEY_SMART_WIFI_DEVICE_MAC + "= ?";
    	String[] whereArgs = new String[] { strMac };
    	
    	try
    	{
			m_sqliteDatabase.delete(DB_TABLE, whereClause, whereArgs);
    	}
    	catch (Exception e)
        {
        }    
	}
	
	/**
	 * Starts a transaction on the shared connection; writes made before largeDataWriteEnd are
	 * committed together, which is much faster than one commit per insert.
	 */
	public void largeDataWriteBegin() 
	{
		m_sqliteDatabase.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful and then ends it, so every write since largeDataWriteBegin
	 * is committed; each call here must follow a largeDataWriteBegin call.
	 */
	public void largeDataWriteEnd() 
	{
		m_sqliteDatabase.setTransactionSuccessful();
		m_sqliteDatabase.endTransaction();
	}
}
