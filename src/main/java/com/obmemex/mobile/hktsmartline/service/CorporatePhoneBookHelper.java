/*
 * Opens the local SQLite database that holds the corporate phone book. The book is one table with
 * name, extension and number text columns, created when the database is first opened. The column
 * constants are shared with queries in other classes, such as the caller lookup in
 * PhoneStateReceiver.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CorporatePhoneBookHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "corporatephonebook_db";
    public static final String CORPORATE_PHONEBOOK_TABLE_NAME = "corporatephonebook";
    public static final String CORPORATE_PHONEBOOK_COLUMN_ID = "_id";
    public static final String CORPORATE_PHONEBOOK_COLUMN_NAME = "name";
    public static final String CORPORATE_PHONEBOOK_COLUMN_EXTENSION = "extension";
    public static final String CORPORATE_PHONEBOOK_COLUMN_NUMBER = "number";
    public static final int DATABASE_VERSION = 1;


    public CorporatePhoneBookHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
        db.execSQL(
                "CREATE TABLE " + CORPORATE_PHONEBOOK_TABLE_NAME +
                        " (" + CORPORATE_PHONEBOOK_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        CORPORATE_PHONEBOOK_COLUMN_NAME + " TEXT, " +
                        CORPORATE_PHONEBOOK_COLUMN_EXTENSION + " TEXT, " +
                        CORPORATE_PHONEBOOK_COLUMN_NUMBER + " TEXT)"
        );
    }

    /**
     * Upgrades do nothing, so raising DATABASE_VERSION leaves the existing table and its rows
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
