package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Call history data base Util.
 */
public class CallHistoryUtil
{
    
    /** The Constant KEY_ROWID. */
    public static final String KEY_ROWID = "_id";
    
    /** The Constant KEY_CONNECTION. */
    public static final String KEY_CONNECTION = "connection";
    
    /** The Constant KEY_DURATION. */
    public static final String KEY_DURATION = "duration";
    
    /** The Constant KEY_START_TIME. */
    public static final String KEY_START_TIME = "start_time";

    /** The Constant KEY_INCOMING. */
    public static final String KEY_INCOMING = "incoming";

    /** The Constant KEY_RECEIVER_ID. */
    public static final String KEY_RECEIVER_ID = "receiver_id";
    
    /** The Constant KEY_CALLER_ID. */
    public static final String KEY_CALLER_ID = "caller_id";
    
    /** The Constant KEY_DATA_MODE. */
    public static final String KEY_DATA_MODE = "data_mode";    
    
    /** The Constant DATABASE_TABLE. */
    private static final String DATABASE_TABLE = "CallHistory";

    /** The context. */
    private Context context;
    
    /** The database. */
    private SQLiteDatabase database;
    
    /** The db helper. */
    private CallHistoryDatabaseHelper dbHelper;

    /**
     * Constructor - takes the context to allow the database to be opened/created.
     *
     * @param ctx the ctx
     */
    public CallHistoryUtil(Context ctx) 
    {
        // Only the context is stored here. No database exists until open() is called, and every
        // method except createCallHistory reads the database field without checking it for null.
        this.context = ctx;
    }

    /**
     * Open the call history database. If it cannot be opened, try to create a new instance of
     * the database. If it cannot be created, throw an exception to signal the failure.
     *
     * @return this (self reference, allowing this to be chained in an initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public CallHistoryUtil open() throws SQLException 
    {
        // The helper is kept in a field so that close() can release the database obtained from it
        // on the next line.
        dbHelper = new CallHistoryDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }    

    /**
     * Create a new call history record.
     *
     * @param connection the connection
     * @param duration the duration
     * @param startTime the start time
     * @param incoming the incoming
     * @param callerID the caller id
     * @param receiverID the receiver id
     * @return rowId, -1 if the insert failed, or 0 if the database is not open
     */
    public long createCallHistory(int connection, String duration, String startTime, 
    		boolean incoming, String callerID, String receiverID) 
    {
    	// The values are built before the null check, so the data connection status is read even
    	// when nothing is inserted.
    	ContentValues initialValues = createContentValues(connection, duration, startTime, incoming, callerID, receiverID);
    	
        if (database != null)
        {
        	
        	// Logging happens only in non-release builds. The message includes the numbers of both
        	// parties.
        	if (Constants.release == false) Log.d("On-the-go", "database.insert " +
        			 "Call Log: " + 
        			 "Connection " + connection +
        			 " Duration: " + duration +
     				 " SartTime " + startTime +
     				 " incoming " + incoming +
     				 " callerid " + callerID +
     				 " receiverId " + receiverID);
        	
        	// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        	return database.insert(DATABASE_TABLE, null, initialValues);
        }
        else
        {
        	if (Constants.release == false) Log.d("On-the-go", "Database is null");
        }
        
        // 0 is returned only when open() has not set the database. Callers have to treat it
        // separately from -1.
        return 0;
    }

    /**
     * Delete the call history record with the given rowId.
     *
     * @param rowId the row id
     * @return true, if successful
     */
    public boolean deleteCallHistory(long rowId) 
    {
        // The result is true only if a row with this id existed and was removed.
        return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Delete all call history records.
     * 
     * @return true, if successful
     */
    public boolean deleteAllCallHistory()
    {
    	// A null where clause removes every row. An already empty table therefore gives false.
    	return database.delete(DATABASE_TABLE, null, null) > 0;
    }

    /**
     * Return a Cursor over the list of all callHistory in the database.
     *
     * @return Cursor over all callHistory
     */
    public Cursor fetchAllCallHistory() 
    {
        // No order is given, so rows come back in whatever order SQLite returns them.
        return database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION,
        	KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE
        },  null, null, null, null, null);
    }
    

    /**
     * Return a Cursor over the list of latest callHistory in the database.
     *
     * @param phoneNo the phone no
     * @param limit the limit
     * @return Cursor over latest callHistory
     */
    public Cursor fetchLastestCallHistoryByNumber(int limit, String phoneNo){
        // The number is bound twice, so a row matches when it is either the receiver or the
        // caller. The limit is appended to the ORDER BY text; a limit of 10 gives "start_time desc
        // LIMIT 10".
        return database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, 
        					  "receiver_id = ? or caller_id" + " =?", new String[]{phoneNo, phoneNo}, null, null, 
        					  KEY_START_TIME + " desc " + " LIMIT " + limit );
    }
    
    /**
     * Return a Cursor over the list of latest callHistory in the database.
     *
     * @param limit the limit
     * @return Cursor over latest callHistory
     */
    public Cursor fetchLastestCallHistory(int limit)
    {
        // This uses the same newest-first ordering and limit, across every number and connection
        // type.
        return database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, 
        		null, null, null, null, KEY_START_TIME + " desc " + " LIMIT " + limit );
    }
    
    /**
     * Return a Cursor over the list of latest callHistory in the database by
     * connection type.
     * 
     * @return Cursor over latest callHistory
     */
    public Cursor fetchLastestCallHistory(int connectionType, int limit)
    {
        Cursor c;
        
        // connection type 1006 also includes records of type 1008
        if (connectionType==1006){
        	c = database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, 
        		KEY_CONNECTION + "=" + connectionType + " OR "+KEY_CONNECTION + "=" + 1008, null, null, null, KEY_START_TIME + " desc " + " LIMIT " + limit );	
        }else{

        // Any other type matches only itself; for example 1007 gives "connection=1007".
        c = database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, 
        		KEY_CONNECTION + "=" + connectionType, null, null, null, KEY_START_TIME + " desc " + " LIMIT " + limit );
        }
        
        return c;
    }

    
    /**
     * Return a Cursor over the list of latest callHistory in the database by
     * call direction (outgoing or incoming) 
     * @param callDirection - 1005 for incoming, anything else for outgoing
     * @param limit - num of latest call history
     * @return
     */
    public Cursor fetchLastestCallHistoryByDirection(int callDirection, int limit)
    {
    	
        Cursor c;
        
        // Only 1005 selects incoming rows. Every other value, including 0, selects rows with
        // incoming = 0. createCallHistory stores incoming as 1 or 0, which these filters match.
        if (callDirection==1005){
        	c = database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, 
        		KEY_INCOMING + "=1", null, null, null, KEY_START_TIME + " desc " + " LIMIT " + limit );	
        }else{

        	c = database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, 
            		KEY_INCOMING + "=0", null, null, null, KEY_START_TIME + " desc " + " LIMIT " + limit );
        }
        
        return c;
    }

    
    /**
     * Return a Cursor positioned at the call history record that matches the given rowId
     *
     * @param rowId the row id
     * @return Cursor positioned to matching record, if found
     * @throws SQLException if the record could not be found/retrieved
     */
    public Cursor fetchCallHistory(long rowId) throws SQLException 
    {

        // The match is on the row id, so the distinct query yields at most one row.
        Cursor mCursor =
        database.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
        	KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE}, KEY_ROWID + "=" + rowId, null,
        	null, null, null, null);
        if (mCursor != null) 
        {
            // If no row matched, moveToFirst returns false and an empty cursor is returned. No
            // exception is raised for that case here.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    
    /**
     * Close.
     */
    public void close()
    {
    	// This requires an earlier open(), since dbHelper is set only there.
    	dbHelper.close();
    }
    

    /**
     * Create the content values.
     *
     * @param connection the connection
     * @param duration the duration
     * @param startTime the start time
     * @param incoming the incoming
     * @param callerID the caller id
     * @param receiverID the receiver id
     * @return the content values
     */
    private ContentValues createContentValues(int connection, String duration, String startTime, 
    		boolean incoming, String callerID, String receiverID) 
    {
    	ContentValues values = new ContentValues();
        values.put(KEY_CONNECTION, connection);
        values.put(KEY_DURATION, duration);
        values.put(KEY_START_TIME, startTime);
        // SQLite stores the Boolean as 1 or 0, and the getHistory methods read it back as an int
        // greater than 0.
        values.put(KEY_INCOMING, incoming);
        values.put(KEY_CALLER_ID, callerID);
        values.put(KEY_RECEIVER_ID, receiverID);
        
        // data connection status 1 is stored as data mode 2002, otherwise 2001
	    if (AppUtil.getDataConnectionStatus(context) == 1){
	    	values.put(KEY_DATA_MODE, 2002);
	    }
	    else{
	    	values.put(KEY_DATA_MODE, 2001);
	    }
        
        return values;
    }
    
    /**
     * Return a arraylist over the list of latest callHistory in the database by
     * phone no
     * @param phoneNo - receiver or caller id
     * @param limit - num of latest call history
     * @return
     */
    public ArrayList<CallHistory> getHistoryByNumber(int limit, String phoneNo){
    	
    	ArrayList<CallHistory> list = new ArrayList<CallHistory>();
    	
        Cursor c = fetchLastestCallHistoryByNumber(limit, phoneNo);
        
        // The empty list is returned, never null. The check is needed because the do-while below
        // reads the first row unconditionally.
        if (c.getCount() == 0){
        	c.close();
        	return list;
        }
        
        c.moveToFirst();
        
        do{
        	int row = c.getInt(c.getColumnIndex(KEY_ROWID));
        	int connection = c.getInt(c.getColumnIndex(KEY_CONNECTION));
        	// Duration is stored from a String but read as an int; a stored "45" reads back as 45.
        	int duration = c.getInt(c.getColumnIndex(KEY_DURATION));
        	boolean incoming = c.getInt(c.getColumnIndex(KEY_INCOMING)) > 0;
        	// Start time is read as epoch milliseconds. The startTime string given to
        	// createCallHistory must therefore hold milliseconds; "1000" gives one second after
        	// the epoch.
        	Date startTime = new Date(c.getLong(c.getColumnIndex(KEY_START_TIME)));
        	String phoneNumber = c.getString(c.getColumnIndex(KEY_RECEIVER_ID));
        	String callerID = c.getString(c.getColumnIndex(KEY_CALLER_ID));
        	int dataMode = c.getInt(c.getColumnIndex(KEY_DATA_MODE));
        	
        	// The constructor takes callerID before the receiver number, which is the reverse of
        	// the order the columns are read above.
        	list.add(new CallHistory(row, connection, duration, startTime, incoming, callerID, phoneNumber, dataMode));
        	
        }while(c.moveToNext());
    	
    	c.close();
    	return list;
    }
    
    /**
     * Maps rows the same way as getHistoryByNumber, over all numbers.
     */
    public ArrayList<CallHistory> getHistory(int limit){
    	
    	ArrayList<CallHistory> list = new ArrayList<CallHistory>();
    	
        Cursor c = fetchLastestCallHistory(limit);
        
        if (c.getCount() == 0){
        	c.close();
        	return list;
        }
        
        c.moveToFirst();
        
        do{
        	int row = c.getInt(c.getColumnIndex(KEY_ROWID));
        	int connection = c.getInt(c.getColumnIndex(KEY_CONNECTION));
        	int duration = c.getInt(c.getColumnIndex(KEY_DURATION));
        	boolean incoming = c.getInt(c.getColumnIndex(KEY_INCOMING)) > 0;
        	Date startTime = new Date(c.getLong(c.getColumnIndex(KEY_START_TIME)));
        	String phoneNumber = c.getString(c.getColumnIndex(KEY_RECEIVER_ID));
        	String callerID = c.getString(c.getColumnIndex(KEY_CALLER_ID));        	
        	int dataMode = c.getInt(c.getColumnIndex(KEY_DATA_MODE));
        	list.add(new CallHistory(row, connection, duration, startTime, incoming, callerID, phoneNumber, dataMode));
        	
        }while(c.moveToNext());
    	
    	c.close();
    	return list;
    }
    
    
    /**
     * Maps rows the same way as getHistoryByNumber, filtered by connection type, where 1006 also
     * includes 1008.
     */
    public ArrayList<CallHistory> getHistory(int connectionType, int limit){
    	
    	ArrayList<CallHistory> list = new ArrayList<CallHistory>();
    	
        Cursor c = fetchLastestCallHistory(connectionType, limit);
        
        if (c.getCount() == 0){
        	c.close();
        	return list;
        }
        
        c.moveToFirst();
        
        do{
        	int row = c.getInt(c.getColumnIndex(KEY_ROWID));
        	int connection = c.getInt(c.getColumnIndex(KEY_CONNECTION));
        	int duration = c.getInt(c.getColumnIndex(KEY_DURATION));
        	boolean incoming = c.getInt(c.getColumnIndex(KEY_INCOMING)) > 0;
        	Date startTime = new Date(c.getLong(c.getColumnIndex(KEY_START_TIME)));
        	String phoneNumber = c.getString(c.getColumnIndex(KEY_RECEIVER_ID));
        	String callerID = c.getString(c.getColumnIndex(KEY_CALLER_ID));        	
        	int dataMode = c.getInt(c.getColumnIndex(KEY_DATA_MODE));
        	list.add(new CallHistory(row, connection, duration, startTime, incoming, callerID, phoneNumber, dataMode));
        	
        }while(c.moveToNext());
    	
    	c.close();
    	return list;
    }
    
    
    /**
     * Maps rows the same way as getHistoryByNumber, filtered by direction, where only 1005 means
     * incoming.
     */
    public ArrayList<CallHistory> getHistoryByDirection(int callDirection, int limit){
    	
    	ArrayList<CallHistory> list = new ArrayList<CallHistory>();
    	
        Cursor c = fetchLastestCallHistoryByDirection(callDirection, limit);
        
        if (c.getCount() == 0){
        	c.close();
        	return list;
        }
        
        c.moveToFirst();
        
        do{
        	int row = c.getInt(c.getColumnIndex(KEY_ROWID));
        	int connection = c.getInt(c.getColumnIndex(KEY_CONNECTION));
        	int duration = c.getInt(c.getColumnIndex(KEY_DURATION));
        	boolean incoming = c.getInt(c.getColumnIndex(KEY_INCOMING)) > 0;
        	Date startTime = new Date(c.getLong(c.getColumnIndex(KEY_START_TIME)));
        	String phoneNumber = c.getString(c.getColumnIndex(KEY_RECEIVER_ID));
        	String callerID = c.getString(c.getColumnIndex(KEY_CALLER_ID));         	
        	int dataMode = c.getInt(c.getColumnIndex(KEY_DATA_MODE));
        	list.add(new CallHistory(row, connection, duration, startTime, incoming, callerID, phoneNumber, dataMode));
        	
        }while(c.moveToNext());
    	
    	c.close();
    	return list;
    }
    
    
    /**
     * Dumps every row to the debug log. The query still runs in release builds even though nothing
     * is logged.
     */
    public void print(){
		
		Cursor c = fetchAllCallHistory();
		
		if (c.getCount() == 0){
			c.close();
			return;
		}
		
		c.moveToFirst();
		
		do{
			Date startTime = new Date(c.getLong(c.getColumnIndex(KEY_START_TIME)));
			
			if (Constants.release == false) Log.d("On-the-go", "row = " + c.getString(c.getColumnIndex(KEY_ROWID)));
			if (Constants.release == false) Log.d("On-the-go", c.getString(c.getColumnIndex(KEY_CONNECTION)) );
			if (Constants.release == false) Log.d("On-the-go", c.getInt(c.getColumnIndex(KEY_DURATION)) + "");
			if (Constants.release == false) Log.d("On-the-go", startTime.toGMTString());
			if (Constants.release == false) Log.d("On-the-go", c.getString(c.getColumnIndex(KEY_RECEIVER_ID)));
			
		}while(c.moveToNext());
		
		c.close();
	}
}
