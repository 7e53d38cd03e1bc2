/*
 * Creates the SQLite schema for the app's local store: card records (WCCard) with their fields
 * (WCCardField), groups, batch records with per-field rectangles, settings, favorites and a
 * mapping table. SQLiteOpenHelper calls onCreate only when the file has no stored schema version,
 * so all tables are built in one pass. onUpgrade only logs the versions, so raising
 * DATABASE_VERSION leaves existing tables untouched. Three table definitions are public constants;
 * the rest are written inline in onCreate.
 */
package com.zenvetia.bcr.worldcard.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DBHelper";
    /**
     * File name handed to SQLiteOpenHelper; changing it makes the helper open a different file, so
     * data in the old one would no longer be read.
     */
    public static final String DATABASE_NAME = "worldcard_sf.sqlite";         // 資料庫名稱
    /**
     * Compared with the version stored in the file; a higher value makes SQLiteOpenHelper call
     * onUpgrade, which here changes nothing.
     */
    public static final int DATABASE_VERSION = 1;  // 資料庫版本 

    // Database creation sql statement
	public static final String CREATE_SETTING_TABLE = "CREATE TABLE Setting (DataID INTEGER UNIQUE PRIMARY KEY," +
	                                                                                  "DataType INTEGER," +
	                                                                                  "Name TEXT," +
	                                                                                  "Value INTEGER," +
	                                                                                  "EXT1 TEXT," +
	                                                                                  "EXT2 TEXT" +
	                                                                                  ");";

	/**
	 * No key or UNIQUE constraint, so the same CardID can be inserted more than once; callers must
	 * avoid duplicates themselves.
	 */
	public static final String CREATE_FAVORITES_TABLE = "CREATE TABLE Favorites (CardID TEXT," +
	                                                                                       "FavoritesOrder INTEGER," +
	                                                                                       "PrefAction INTEGER," +
	                                                                                       "Ext1 TEXT," +
	                                                                                       "Ext2 TEXT" +
	                                                                                       ");";

    /**
     * Like Favorites, this table has no key, and all four columns are TEXT.
     */
    public static final String CREATE_MAPPING_TABLE = "CREATE TABLE Mapping_Table (CardID TEXT," +
                                                                                             "GoogleId TEXT," +
                                                                                             "TargetGoogle TEXT," +
                                                                                             "RawId TEXT" +
                                                                                             ");";

    public DBHelper(Context context)
    {
        // A null cursor factory makes queries return the default SQLite cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers all statements, so a failure skips the rest. The exception is logged and
        // rethrown, so SQLiteOpenHelper rolls back the tables made so far and records no version.
        // onCreate then runs again on the next open of that file.
        try {
            // RecordID is an INTEGER PRIMARY KEY, so SQLite fills it in when an insert omits it.
            // CardID is the column shared with WCCardField, the batch tables, Favorites and
            // Mapping_Table, but no foreign key ties them, so deletes must be done in each table.
            db.execSQL("CREATE TABLE WCCard (RecordID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,GroupID INTEGER,DisplayName TEXT,FirstName TEXT,LastName TEXT,DisplayCompany TEXT,DisplayAddress TEXT," +
                    "DisplayGPS TEXT,FirstNameSectionTitle TEXT,LastNameSectionTitle TEXT,CompanySectionTitle TEXT,CreateTime TEXT,ModifiedTime TEXT,RecognizedTime TEXT,FrontRecogLang INTEGER," +
                    "RearRecogLang INTEGER,LastAction INTEGER,LastActionTime TEXT,DisplayJobTitle TEXT,RawContactID TEXT,Reserved1 TEXT,Reserved2 TEXT);");
            // No primary key here: a card's fields are found by CardID and FieldID, which
            // idx_WCCardField indexes.
            db.execSQL("CREATE TABLE WCCardField (CardID TEXT,FieldID INTEGER,FieldSource INTEGER,FieldType INTEGER,FieldSubtype INTEGER,FieldOrder INTEGER,MainField BOOLEAN ,FieldValue TEXT,Data1 TEXT," +
                    "Data2 TEXT,Data3 TEXT,Data4 TEXT,Data5 TEXT,Data6 TEXT,Data7 TEXT,Data8 TEXT,Data9 TEXT,Data10 TEXT,Data11 TEXT,Data12 TEXT,Data13 TEXT,ValueType INTEGER,data_sync1 TEXT," +
                    "data_sync2 TEXT,data_sync3 TEXT,data_sync4 TEXT);");

            // GroupName is UNIQUE, so inserting a second group with the same name fails with a
            // constraint error.
            db.execSQL("CREATE TABLE WCGroup (GroupID INTEGER UNIQUE PRIMARY KEY,GroupName TEXT UNIQUE,GroupNameExt TEXT,GroupOrder INTEGER);");

            // CardID is the leftmost index column, so lookups by CardID alone can use this index
            // as well as lookups by both columns.
            db.execSQL("CREATE INDEX idx_WCCard ON WCCard(CardID, GroupID);");
            db.execSQL("CREATE INDEX idx_WCCardField ON WCCardField(CardID, FieldID);");

            db.execSQL("CREATE TABLE WCCard_Batch (RecordID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,Status INTEGER,Angle INTEGER, ZoomSize INTEGER,Language INTEGER,ImageProcess INTEGER,GroupID INTEGER,Data1 TEXT,Data2 TEXT,Data3 TEXT);");

            // Unlike WCCardField, FieldID is the primary key here, so each field ID can appear
            // only once across all cards.
            db.execSQL("CREATE TABLE WCCardField_Batch (FieldID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,data_sync1 TEXT,Left INTEGER,Top INTEGER,Right INTEGER,Bottom INTEGER,Data1 TEXT,Data2 TEXT,Data3 TEXT);");
            
            db.execSQL(CREATE_SETTING_TABLE);
            db.execSQL(CREATE_FAVORITES_TABLE);

            db.execSQL(CREATE_MAPPING_TABLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "Exception: " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }
    /**
     * Only logs; SQLiteOpenHelper still records newVersion afterwards, so an older file keeps its
     * old tables and this method will not run again for that version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(TAG, String.format("onUpgrade [%d] [%d] [%s]", oldVersion, newVersion, db));
    }
}
