/*
 * Creates and opens the app's SQLite database, with one phonebook table of name and number text
 * pairs keyed by an autoincrementing row id. onCreate builds that table only when the database
 * file does not yet exist.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME			= "doctorphone_db";
	public static final int    DATABASE_VERSION		= 1;
	
	public static final String PHONEBOOK_TABLE_NAME		= "phonebook";
	public static final String PHONEBOOK_COLUMN_NAME	= "name";
	public static final String PHONEBOOK_COLUMN_NUMBER	= "number";
	/**
	 * Android's CursorAdapter classes expect a key column named "_id", so this name lets phonebook
	 * cursors feed them directly.
	 */
	public static final String PHONEBOOK_COLUMN_ID		= "_id";
	
	
	public MySQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(	"CREATE TABLE " + PHONEBOOK_TABLE_NAME +
				   " (" +
				   PHONEBOOK_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   PHONEBOOK_COLUMN_NAME + " TEXT, " +
				   PHONEBOOK_COLUMN_NUMBER + " TEXT" +
				   ")"
				   );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
