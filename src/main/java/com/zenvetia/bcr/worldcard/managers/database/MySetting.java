/*
 * Keeps settings as rows of the Setting table keyed by the constants below, with each value held
 * in the Name column. init seeds rows for the keys, queryData reads a value, updateData overwrites
 * one and deleteData removes one; all of them do nothing while mSQL is null.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MySetting extends DatabaseBase {

	/**
	 * The setting data type.
	 */
	public static final int GOOGLE_ACCOUNT = 100;
	public static final int SYNC_FINISH_TIME = 101;
	public static final int PP_ACCOUNT = 102;
	/**
	 * init seeds no row for DATABASE, so updateData(DATABASE, ...) changes nothing until such a
	 * row exists.
	 */
	public static final int DATABASE = 103;
	public static final int SYNC_START_TIME = 104;


	public static long init() {
    	// DISTINCT counts all NULL names as one value, so any existing row gives a count of at
    	// least 1 and seeding happens only on an empty table.
    	if (mSQL != null && queryDataCount() == 0) {
    		ContentValues values = new ContentValues();
    		values.put("DataID", GOOGLE_ACCOUNT);
    		values.put("DataType", GOOGLE_ACCOUNT);
    		mSQL.insert("Setting", null, values);
    		
    		values.clear();
    		values.put("DataID", SYNC_FINISH_TIME);
    		values.put("DataType", SYNC_FINISH_TIME);
    		mSQL.insert("Setting", null, values);
    		
    		values.clear();
    		values.put("DataID", PP_ACCOUNT);
    		values.put("DataType", PP_ACCOUNT);
    		mSQL.insert("Setting", null, values);

    		values.clear();
    		values.put("DataID", SYNC_START_TIME);
    		values.put("DataType", SYNC_START_TIME);
    		mSQL.insert("Setting", null, values);
    		
    		values.clear();
        }
        // The result is 0 whether or not rows were seeded, and insert failures are not reported.
        return 0;
    }

    public static int queryDataCount() {
        if (mSQL != null) {
            Cursor cur = mSQL.rawQuery("SELECT DISTINCT Name FROM Setting", null);
            if (cur != null) {
                int count = cur.getCount();
                cur.close();
                return count;
            }
        }
        return 0;
    }
    
    public static String queryData(int key) {  	
    	String result = "";
        if (mSQL != null) {
            Cursor cur = mSQL.rawQuery("SELECT * FROM Setting WHERE DataID=" + key, null);
            if (cur != null) {
            	if (cur.getCount() > 0) {          		
            		if (cur.moveToNext()) {
            			result = cur.getString(cur.getColumnIndex("Name"));
            		}
            	}
            	cur.close();
            }
        }
        // A row whose Name is NULL also reads as "".
        if (result == null) {
        	result = "";
        }
        return result;
    }

    public static long updateData(int key, String data) {
    	long result = 0;
        if (mSQL != null) {
            ContentValues values = new ContentValues();
            values.put("DataType", key);
            values.put("Name", data);
            result = mSQL.update("Setting", values, "DataID="+key, null);
        }
        return result;
    }

    public static long deleteData(int key) {
    	long result = 0;
        if (mSQL != null) {
        	// Deletion matches DataType, not DataID; rows written by init and updateData keep both
        	// equal to the key.
        	result = mSQL.delete("Setting", "DataType="+key, null);
        }
        return result;
    }
}
