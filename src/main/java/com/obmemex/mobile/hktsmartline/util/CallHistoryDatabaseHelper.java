/*
 * Manages the SQLite database with one call-history table that stores each call's connection,
 * duration, start time as text, incoming flag, caller and receiver IDs and data mode.
 * SQLiteOpenHelper calls onCreate on first open to build the table and onUpgrade when the stored
 * version is lower than DATABASE_VERSION; onUpgrade drops the table and rebuilds it, so all old
 * rows are lost.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallHistoryDatabaseHelper extends SQLiteOpenHelper {
     
    private static final String DATABASE_NAME = "CallHistory";
    private static final String TABLE_NAME = "CallHistory";
    /**
     * Raising this value makes the next open run onUpgrade, which wipes the stored history.
     */
    private static final int DATABASE_VERSION = 2;
     
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
                    + " connection integer not null, duration integer not null,"
                    + " start_time text not null, incoming integer not null,"
                    + " caller_id text not null, receiver_id text not null,"
                    + " data_mode integer not null); ";
     
    public CallHistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
     
    /**
     * Lets the caller choose the file name, cursor factory and version, while onCreate and
     * onUpgrade still build the same table.
     */
    public CallHistoryDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if (!Constants.release){
	        Log.d("On-the-go", "Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
    	}
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
     
}
