/*
 * Static CRUD helpers for TBL_PHONE_NUMBER that map rows to PhoneNo objects. Each method lazily
 * creates one shared DatabaseHelper via setDatabaseHelper, stores a handle in the static
 * sqLiteDatabase field, runs one statement and closes the handle before returning. The write
 * methods return true when execSQL finishes without an SQLException, which is not the same as a
 * row being affected. So delete or update of an unknown id still returns true. Every call
 * overwrites the same static handle field.
 */
package com.obmemex.mobile.hktsmartline.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PhoneNoDbHelper {

	/**
	 * Created from the first context passed in and then reused by every later call.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * Reassigned by each method and closed before that method returns.
	 */
	private static SQLiteDatabase sqLiteDatabase;

	/**
	 * Insert a phone no.
	 * 
	 * @param context
	 * @param phoneNo
	 * @return true if inserted
	 */
	public static boolean insert(Context context, PhoneNo phoneNo) {
		boolean rtn = false;
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append(" INSERT INTO ");
		sb.append("TBL_PHONE_NUMBER".toUpperCase());
		// A null ID lets the AUTOINCREMENT key assign the next value; the two placeholders are
		// bound, so the values need no quoting.
		sb.append(" (ID, PHONE_NUMBER, DESCRIPTION) VALUES (null, ?, ?) ");
		if (!Constants.release)
			System.out.println(sb.toString());

		try {
			Object[] bindArgs = { phoneNo.getPhoneNumber(),
					phoneNo.getDescription() };
			// A null phone number breaks the NOT NULL rule; the resulting exception is caught and
			// the method returns false.
			sqLiteDatabase.execSQL(sb.toString(), bindArgs);
			rtn = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs whether the insert worked or failed.
			sqLiteDatabase.close();
		}
		return rtn;
	}

	/**
	 * Insert a list of phone no.
	 * 
	 * @param context
	 * @param phoneNoList
	 * @return true if all were inserted, false if the list is empty or an insert failed
	 */
	public static boolean insertList(Context context,
			ArrayList<PhoneNo> phoneNoList) {
		boolean rtn = false;
		// A null or empty list returns false without opening the database.
		if (phoneNoList != null && phoneNoList.size() > 0) {
			setDatabaseHelper(context);
			sqLiteDatabase = databaseHelper.getWritableDatabase();
			int len = phoneNoList.size();

			StringBuffer sb = new StringBuffer();
			sb.append(" INSERT INTO ");
			sb.append("TBL_PHONE_NUMBER".toUpperCase());
			sb.append(" (ID, PHONE_NUMBER, DESCRIPTION) VALUES (null, ?, ?) ");
			if (!Constants.release)
				System.out.println(sb.toString());

			// insert all rows in one transaction
			sqLiteDatabase.beginTransaction();
			// Every row goes in one transaction: if row 2 of 3 fails, setTransactionSuccessful is
			// skipped and endTransaction rolls back row 1 too, so nothing is stored and false is
			// returned.
			try {
				for (int i = 0; i < len; i++) {
					Object[] bindArgs = { phoneNoList.get(i).getPhoneNumber(), phoneNoList.get(i).getDescription() };
					sqLiteDatabase.execSQL(sb.toString(), bindArgs);
				}
				sqLiteDatabase.setTransactionSuccessful();
				rtn = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// The transaction has to end before the handle is closed.
				sqLiteDatabase.endTransaction();
				sqLiteDatabase.close();
			}
		}
		return rtn;
	}

	/**
	 * Delete a phone no. by id.
	 * 
	 * @param context
	 * @param id
	 * @return true if the statement succeeded
	 */
	public static boolean delete(Context context, int id) {
		boolean rtn = false;
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		String sqlStr = "DELETE FROM " + "TBL_PHONE_NUMBER"
				+ " WHERE ID = ? ";
		if (!Constants.release)
			System.out.println(sqlStr);

		try {
			// The int is boxed and bound as the only placeholder value.
			Object[] bindArgs = {id};
			sqLiteDatabase.execSQL(sqlStr, bindArgs);
			rtn = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
		return rtn;
	}
	
	/**
	 * Removes every row; unlike the other write methods, it catches any Exception, not only
	 * SQLException.
	 */
	public static boolean deleteAll(Context context) {

		boolean rtn = false;
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		String sqlStr = "DELETE FROM " + "TBL_PHONE_NUMBER";
		if (!Constants.release)
			System.out.println(sqlStr);

		try {
			Object[] bindArgs = {};
			sqLiteDatabase.execSQL(sqlStr, bindArgs);
			rtn = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			sqLiteDatabase.close();
		}
		return rtn;
	}

	/**
	 * Update the phone number and description of a phone no. by its id.
	 * 
	 * @param context
	 * @param phoneNo
	 * @return true if the statement succeeded
	 */
	public static boolean update(Context context, PhoneNo phoneNo) {
		boolean rtn = false;
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append(" UPDATE ");
		sb.append("TBL_PHONE_NUMBER");
		sb.append(" SET ");
		sb.append(" PHONE_NUMBER = ?, DESCRIPTION = ? WHERE ID = ? ");
		if (!Constants.release)
			System.out.println(sb.toString());

		try {
			// The id is bound last to match the WHERE placeholder; if no row has that id, nothing
			// changes and true is still returned.
			Object[] bindArgs = { phoneNo.getPhoneNumber(),
					phoneNo.getDescription(), phoneNo.getId() };
			sqLiteDatabase.execSQL(sb.toString(), bindArgs);
			rtn = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
		return rtn;
	}

	/**
	 * Query phone no. by id.
	 * 
	 * @param context
	 * @param id
	 * @return the phone no., or null if not found
	 */
	public static PhoneNo queryById(Context context, int id) {
		PhoneNo phoneNo = null;
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getReadableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ID, PHONE_NUMBER, DESCRIPTION FROM ");
		sb.append("TBL_PHONE_NUMBER");
		sb.append(" WHERE ID = ? ");
		if (!Constants.release)
			System.out.println(sb.toString());

		// rawQuery takes only string arguments, so the id is passed as its decimal text, for
		// example 7 becomes "7".
		Cursor cursor = sqLiteDatabase.rawQuery(sb.toString(), new String[] {
				"" + id });
		// ID is the primary key, so at most one row can match and only that row is read.
		if (cursor.moveToNext()) {
			phoneNo = new PhoneNo();
			phoneNo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			phoneNo.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("PHONE_NUMBER")));
			phoneNo.setDescription(cursor.getString(cursor
					.getColumnIndex("DESCRIPTION")));
		}
		// The cursor is closed before the database handle it reads from.
		cursor.close();
		sqLiteDatabase.close();
		return phoneNo;
	}

	/**
	 * Query all phone numbers.
	 * 
	 * @param context
	 * @return the list, or null if there are none
	 */
	public static List<PhoneNo> queryAll(Context context) {
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getReadableDatabase();

		List<PhoneNo> phoneNoList = new ArrayList<PhoneNo>();

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ID, PHONE_NUMBER, DESCRIPTION FROM ");
		sb.append("TBL_PHONE_NUMBER");
		if (!Constants.release)
			System.out.println(sb.toString());

		// The query has no ORDER BY, so the order of the rows is up to SQLite.
		Cursor cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
		while (cursor.moveToNext()) {
			PhoneNo phoneNo = new PhoneNo();
			phoneNo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			phoneNo.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("PHONE_NUMBER")));
			phoneNo.setDescription(cursor.getString(cursor
					.getColumnIndex("DESCRIPTION")));
			phoneNoList.add(phoneNo);
		}
		cursor.close();
		sqLiteDatabase.close();
		
		// An empty table gives null rather than an empty list, so callers must check for null.
		if (phoneNoList.size() <= 0) {
			return null;
		} else
			return phoneNoList;
	}

	/**
	 * Set DatabaseHelper.
	 * 
	 * @param context
	 */
	public static void setDatabaseHelper(Context context) {
		// The context is only used on the first call; later contexts are ignored once the helper
		// exists.
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
	}

	public static int getTotalCount(Context context) {
		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getReadableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT COUNT(*) FROM ");
		sb.append("TBL_PHONE_NUMBER");
		if (!Constants.release)
			System.out.println(sb.toString());

		Cursor cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
		int count = 0;
		// COUNT(*) always returns exactly one row, which holds 0 for an empty table.
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		sqLiteDatabase.close();
		return count;
	}
}
