/*
 * Wraps the favoriteV3 table, where each row holds a contact id, lookup key, display name and an
 * optional phone number. open() builds a DatabaseHelper and a writable handle that every instance
 * method uses, so it has to be called before them, and close() afterwards. fetchAllData first
 * calls updateFavData, which checks each row against the contacts provider. Rows get updated ids
 * and names, and a row is deleted when its contact is gone or has no phone number. The rows are
 * then returned sorted by name. deleteAllData is static and opens its own connection, so it needs
 * no open().
 */
package com.obmemex.mobile.hktsmartline.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class FavoritesDBAdapter {
	static final String debug_tag = "Favorites";

	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mSQLiteDatabase;
	private Context mContext;

	public static final String Column_ID = "_id";
	public static final String Fav_Flag = "common.save favorite";
	/**
	 * Of the three table names, only favoriteV3 is read or written by this class; DatabaseHelper
	 * uses the other two during migration.
	 */
	public static final String Table_Favorite = "favoriteV2";
	public static final String Table_Favorite_V1 = "favorite";
	public static final String Table_Favorite_V3 = "favoriteV3";
	public static final String Column_Contact_ID = "fav_id";
	public static final String Column_Contact_Lookup_Key = "fav_lookup_key";
	public static final String Column_Name = "name";
	public static final String Column_Phone_Number = "phone_number";
	public static final String Column_Phone_Type = "phone_type";

	public FavoritesDBAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Each call makes a new helper; the first getWritableDatabase can run onCreate or onUpgrade,
	 * and it throws if the database cannot be opened.
	 */
	public void open() throws SQLException {
		if (!Constants.release)
			Log.d(debug_tag, "call open in FavoritesDBAdapter");
		mDatabaseHelper = new DatabaseHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper also closes the database it handed out.
	 */
	public void close() {
		mDatabaseHelper.close();
		mSQLiteDatabase.close();
	}

	/**
	 * This overload stores no phone number. fetchAllData, deleteData, fetchByLookupKey and
	 * updateFavData read the same table, favoriteV3.
	 */
	public long insertData(long id, String lookupKey, String name) {
		ContentValues values = new ContentValues();
		values.put(Column_Contact_ID, id);
		values.put(Column_Contact_Lookup_Key, lookupKey);
		values.put(Column_Name, name);
		// insertOrThrow returns the new _id and throws SQLException on failure, for example a null
		// lookupKey breaking the NOT NULL rule.
		return mSQLiteDatabase.insertOrThrow(Table_Favorite_V3, null, values);
	}
	
	public long insertData(long id, String lookupKey, String name, String phone) {
		ContentValues values = new ContentValues();
		values.put(Column_Contact_ID, id);
		values.put(Column_Contact_Lookup_Key, lookupKey);
		values.put(Column_Name, name);
		values.put(Column_Phone_Number, phone);
		return mSQLiteDatabase.insertOrThrow(Table_Favorite_V3, null, values);
	}

	/**
	 * The sync runs first so the cursor reflects current contacts; the caller owns the returned
	 * cursor and must close it.
	 */
	public Cursor fetchAllData(Context context) {
		updateFavData(context);
		return mSQLiteDatabase.query(Table_Favorite_V3, new String[] { Column_ID,
				Column_Contact_ID, Column_Contact_Lookup_Key, Column_Name, Column_Phone_Number },
				null, null, null, null, Column_Name);
	}

	public boolean deleteData(long rowId) {
		// rowId is a long, so concatenating it into the clause cannot alter the SQL; an unknown id
		// deletes nothing and returns false.
		return mSQLiteDatabase.delete(Table_Favorite_V3, Column_ID + "=" + rowId, null) > 0;
	}

	/**
	 * Uses its own helper and handle, so it works without an open adapter and clears every
	 * favorite.
	 */
	public static void deleteAllData(Context context) {
		DatabaseHelper db = new DatabaseHelper(context);
		SQLiteDatabase database = db.getWritableDatabase();
		database.delete(Table_Favorite_V3, null, null);
		database.close();
	}

	/**
	 * Every stored row is resolved through the contacts provider; changed ids and names are
	 * written back, keyed by lookup key, and unresolvable rows are deleted.
	 */
	public void updateFavData(Context context) {
		Cursor cur = mSQLiteDatabase.query(Table_Favorite_V3, new String[] {
				Column_ID, Column_Contact_ID, Column_Contact_Lookup_Key, Column_Name, Column_Phone_Number },
				null, null, null, null, null);
		
		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				long contact_id = cur.getLong(cur.getColumnIndex(Column_Contact_ID));
				String lookup_key = cur.getString(cur.getColumnIndex(Column_Contact_Lookup_Key));
				String displayName = cur.getString(cur.getColumnIndex(Column_Name));

				// The URI carries both the stored id and the lookup key; the provider can still
				// find the contact through the key when the id is stale, which is why new_id can
				// differ.
				Cursor c = context.getContentResolver().query(
						ContactsContract.Contacts.getLookupUri(contact_id, lookup_key),
						new String[]{ Contacts._ID, Contacts.DISPLAY_NAME },
						Contacts.HAS_PHONE_NUMBER + "=?",
						new String[] { "1" }, // only find contacts with phone
						null);

				if (c.moveToFirst()) {
					long new_id = c.getLong(c.getColumnIndex(Contacts._ID));
					String new_name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
					// if id has changed, update
					if (new_id != contact_id) {
						ContentValues values = new ContentValues();
						values.put(Column_Contact_ID, new_id);
						mSQLiteDatabase.update(Table_Favorite_V3,
								values,
								Column_Contact_Lookup_Key + "=?",
								new String[] { lookup_key });
					}
					// if name has changed, update
					if (!new_name.equals(displayName)) {
						ContentValues values = new ContentValues();
						values.put(Column_Name, new_name);
						mSQLiteDatabase.update(Table_Favorite_V3,
								values,
								Column_Contact_Lookup_Key + "=?",
								new String[] { lookup_key });
					}
				} else { 
					// cannot find the contact, remove from favorites
					try {
						mSQLiteDatabase.delete(Table_Favorite_V3,
								Column_Contact_Lookup_Key + "=?",
								new String[] { lookup_key });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				c.close();
				// The loop stops when isAfterLast turns true after the last row.
				cur.moveToNext();
			}
		}
		cur.close();
	}
	
	/**
	 * Reads the table without resyncing, and its projection leaves out the phone number; a missing
	 * key gives an empty cursor, which the caller closes.
	 */
	public Cursor fetchByLookupKey(String lookupKey) {
		return mSQLiteDatabase.query(Table_Favorite_V3, new String[] {
				Column_ID, Column_Contact_ID, Column_Contact_Lookup_Key, Column_Name },
				Column_Contact_Lookup_Key + "=?", new String[]{ lookupKey }, 
				null, null, null);
	}

}
