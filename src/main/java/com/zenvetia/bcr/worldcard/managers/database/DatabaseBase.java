/*
 * Holds one static DBHelper and SQLiteDatabase that every subclass shares, so opening or closing
 * here affects all table classes at once. openDatabase builds the helper once, runs a database
 * backup, and reopens the handle only when it is missing or closed; closeDatabase drops both so
 * the next open starts fresh. Failures in either are logged and swallowed, so callers must check
 * mSQL for null afterwards.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zenvetia.bcr.worldcard.models.database.DBHelper;
import com.zenvetia.ppbasicsupport.Utility;

public class DatabaseBase {
	protected static final String TAG = "DBManager";
	private static DBHelper mDBHelper = null;
	protected static SQLiteDatabase mSQL = null;

	public static void closeDatabase() {
		Log.d(TAG, "closeDatabase");
		try {
			if (mSQL != null) {
				mSQL.close();
				mSQL = null;
			}
			if (mDBHelper != null) {
				mDBHelper.close();
				mDBHelper = null;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(TAG, "IllegalStateException: " + e.getMessage());
		} catch (SQLiteException e) {
			e.printStackTrace();
			Log.d(TAG, "SQLiteException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		}
	}

	public static void openDatabase(Context context) {
		Log.d(TAG, "openDatabase");
		try {
			if (mDBHelper == null)

				mDBHelper = new DBHelper(context);
			// The backup runs on every call, even when the handle is already open.
			Utility.backupDatabase(context, true, mDBHelper.getDatabaseName());
			if (mSQL == null || !mSQL.isOpen()) {
				mSQL = mDBHelper.getReadableDatabase();
			}
			

		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(TAG, "IllegalStateException: " + e.getMessage());
		} catch (SQLiteException e) {
			e.printStackTrace();
			Log.d(TAG, "SQLiteException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		}
	}

	public static String getStringByColumnName(Cursor c, String columnName) {
		String result = "";
		int columnIndex = c.getColumnIndex(columnName);
		// A missing column yields "" here and 0 in getIntByColumnName rather than an exception.
		if (columnIndex >= 0) {
			result = c.getString(columnIndex);
		}
		return result;
	}

	public static int getIntByColumnName(Cursor c, String columnName) {
		int result = 0;
		int columnIndex = c.getColumnIndex(columnName);
		if (columnIndex >= 0) {
			result = c.getInt(columnIndex);
		}
		return result;
	}

}
