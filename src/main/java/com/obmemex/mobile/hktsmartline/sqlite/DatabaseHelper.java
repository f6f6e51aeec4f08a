/*
 * Creates and migrates the app's SQLite database "DB_IFMC" at schema version 3, and
 * FavoritesDBAdapter and PhoneNoDbHelper both open it through this helper. A fresh install goes
 * through onCreate, which builds the phone-number table and the favoriteV3 table directly. An
 * existing install goes through onUpgrade, which runs in order each step whose version is above
 * the stored one. The version-2 step reads phone numbers from the old "favorite" table and
 * resolves each one through the device contacts provider to a lookup key, contact id and display
 * name. It copies these into favoriteV2 and drops the old table, and the version-3 step only
 * creates favoriteV3.
 */
package com.obmemex.mobile.hktsmartline.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The application context rather than the caller's is kept, and onUpgrade uses it to query the
	 * contacts provider.
	 */
	private Context appContext;

	/**
	 * Uses the default cursor factory and version 3; an installed database with a lower stored
	 * version is passed to onUpgrade the first time it is opened.
	 */
	public DatabaseHelper(Context context) {
		this(context, "DB_IFMC", null, 3);
	}

	/**
	 * SQLiteOpenHelper does not open the file here; that waits for the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		appContext = context.getApplicationContext();
	}

	/**
	 * Runs only when the database file does not exist yet, and builds the final schema directly,
	 * so none of the onUpgrade steps run for a new install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuffer sb = new StringBuffer();
		sb.append(" CREATE TABLE ");
		sb.append("TBL_PHONE_NUMBER");
		sb.append(" (");
		sb.append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(" PHONE_NUMBER TEXT NOT NULL,");
		sb.append(" DESCRIPTION TEXT");
		sb.append(" )");
		
		// The SQL is printed only in non-release builds.
		if (!Constants.release) System.out.println(sb.toString());
		db.execSQL(sb.toString());
		
		// Must stay identical to the version-3 step in onUpgrade, so that new and upgraded
		// installs end up with the same favoriteV3 table; the lookup key is the only required
		// column.
		String sql = "CREATE TABLE "+FavoritesDBAdapter.Table_Favorite_V3+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " "+ FavoritesDBAdapter.Column_Contact_ID +" INTEGER,"
				+ " "+ FavoritesDBAdapter.Column_Contact_Lookup_Key +" TEXT NOT NULL,"
				+ " "+ FavoritesDBAdapter.Column_Phone_Number +" TEXT,"
				+ FavoritesDBAdapter.Column_Name +" TEXT)";
		db.execSQL(sql);

	}

	/**
	 * The steps are separate ifs, not else-ifs, so they add up: an oldVersion of 1 runs both the
	 * version-2 and the version-3 step, while an oldVersion of 2 runs only the version-3 step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (!Constants.release)
			Log.d("On-the-go", "DatabaseHelper: db " + db + " oldVersion: "
					+ oldVersion + " newVersion: " + newVersion);

		if (oldVersion < 2) { // create new table, then migrate data
			if (!Constants.release)
				Log.d("On-the-go", "DatabaseHelper: onUpgrade oldVersion = "
						+ oldVersion);

			// /////////////////////////////////////////
			// create new table, then migrate data
			// /////////////////////////////////////////
			String sql = "CREATE TABLE "+FavoritesDBAdapter.Table_Favorite+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " "+ FavoritesDBAdapter.Column_Contact_ID +" INTEGER,"
					+ " "+ FavoritesDBAdapter.Column_Contact_Lookup_Key +" TEXT NOT NULL,"
					+ " "+ FavoritesDBAdapter.Column_Name +" TEXT)";
			// The target table has to exist before the loop below inserts into it.
			db.execSQL(sql);

			// /////////////////////////////////////////
			// Version 2 is looking up with lookup key instead of phone number
			// /////////////////////////////////////////
			Cursor oldCur = db.query(
					FavoritesDBAdapter.Table_Favorite_V1, new String[] {
							"_id", "phone_number" }, null, null, null, null,
					null);
			// If the old table has no rows, moveToFirst returns false, the loop is skipped and the
			// table is simply dropped.
			if (oldCur != null && oldCur.moveToFirst()) {
				do {
					// get phone number from old favorite db
					String ph = oldCur.getString(oldCur.getColumnIndex("phone_number"));

					// get contact id and lookup key from contacts
					Uri uri = Uri
							.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
									Uri.encode(ph));

					// PhoneLookup matches contacts by number, and one number can match several
					// contacts, so the inner loop turns every match into its own favorite.
					Cursor contactCur = appContext
							.getContentResolver()
							.query(uri,
									new String[] { "_id", "lookup", "display_name" },
									null, null, null);

					// only proceed if number is found in contacts
					if (contactCur != null && contactCur.moveToFirst()) {
						do {
							String lookup = contactCur.getString(contactCur.getColumnIndex("lookup"));
							String display_name = contactCur.getString(contactCur.getColumnIndex("display_name"));
							// A lookup URI built from the key alone, with contact id 0, lets the
							// provider resolve the contact; its current _id is then read from c2.
							Uri lookupUri = Contacts.getLookupUri(0,
									lookup);
							Cursor c2 = appContext.getContentResolver()
									.query(lookupUri,
											new String[] { "_id" }, null,
											null, null);
							// If the lookup key does not resolve, this match is skipped and
							// nothing is inserted for it.
							if (c2 != null && c2.moveToFirst()) {
								// get contact id
								String contactID = c2.getString(c2
										.getColumnIndex("_id"));
								// Check if favorite exists
								Cursor favCur = db.query(
										FavoritesDBAdapter.Table_Favorite,
										new String[] { "_id", FavoritesDBAdapter.Column_Contact_ID, FavoritesDBAdapter.Column_Contact_Lookup_Key, FavoritesDBAdapter.Column_Name },
										FavoritesDBAdapter.Column_Contact_Lookup_Key+"=?",
										new String[] { lookup }, null, null,
										null);
								// Insert into table if it doesn't exist
								boolean has_favorite = favCur != null
										&& favCur.getCount() != 0;
								// Checking by lookup key removes duplicates: two old numbers that
								// belong to the same contact yield a single favoriteV2 row.
								if (favCur != null)
									favCur.close();
								// create new entry
								if (!has_favorite) {
									ContentValues val = new ContentValues();
									val.put(FavoritesDBAdapter.Column_Contact_ID, contactID);
									val.put(FavoritesDBAdapter.Column_Contact_Lookup_Key, lookup);
									val.put(FavoritesDBAdapter.Column_Name, display_name);
									db.insert(
											FavoritesDBAdapter.Table_Favorite,
											null, val);
								}
							}
							if (c2 != null)
								c2.close();
						} while (contactCur.moveToNext());
					}
					if (contactCur != null)
						contactCur.close();
				} while (oldCur.moveToNext());
			}
			if (oldCur != null)
				oldCur.close();

			// /////////////////////////////////////////
			// drop the old table as it is now migrated
			// /////////////////////////////////////////
			sql = "DROP TABLE " + FavoritesDBAdapter.Table_Favorite_V1;
			// The drop runs after the loop, so numbers that matched no contact are not carried
			// into favoriteV2.
			db.execSQL(sql);
			
		}
		// Unlike favoriteV2, this table also has a phone_number column.
		if (oldVersion < 3) {
			if (!Constants.release)
				Log.d("On-the-go", "DatabaseHelper: onUpgrade oldVersion = "
						+ oldVersion);

			// /////////////////////////////////////////
			// create new table
			// /////////////////////////////////////////
			String sql = "CREATE TABLE "+FavoritesDBAdapter.Table_Favorite_V3+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " "+ FavoritesDBAdapter.Column_Contact_ID +" INTEGER,"
					+ " "+ FavoritesDBAdapter.Column_Contact_Lookup_Key +" TEXT NOT NULL,"
					+ " "+ FavoritesDBAdapter.Column_Phone_Number +" TEXT,"
					+ FavoritesDBAdapter.Column_Name +" TEXT)";
			db.execSQL(sql);
		}
	}
}
