/*
 * Wraps a SQLite database with a single TaktRegistry table whose rows hold three HTML and three
 * CSV text columns plus a date. Callers must call open before any insert, delete or query and
 * close afterwards, because every statement uses the handle that open stores. Single-row lookups
 * return cursors already moved to their first row, with columns in table order from _id at 0 to
 * Registry_Date at 7.
 */
package com.dallerio.trial.taktiming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_HTML_SEG = "HTML_SEG_Content";
	public static final String KEY_HTML_MIN = "HTML_MIN_Content";
	public static final String KEY_HTML_MIL = "HTML_MIL_Content";
	public static final String KEY_CSV_SEG = "CSV_SEG_Content";
	public static final String KEY_CSV_MIN = "CSV_MIN_Content";
	public static final String KEY_CSV_MIL = "CSV_MIL_Content";
	public static final String KEY_DATE = "Registry_Date";

	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "TamktTiming";
	private static final String DATABASE_TABLE = "TaktRegistry";
	private static final int DATABASE_VERSION = 1;


	/**
	 * The column order here matches the projections below, which fix the indices that callers
	 * read.
	 */
	private static final String DATABASE_CREATE = 
			"create table TaktRegistry ( _id integer primary key autoincrement, "
					+ "HTML_SEG_Content varchar,"
					+"CSV_SEG_Content varchar, "
					+"HTML_MIN_Content varchar,"
					+"CSV_MIN_Content varchar,"
					+ "HTML_MIL_Content varchar,"
					+"CSV_MIL_Content varchar,"
					+"Registry_Date varchar);";

	private final Context context; 

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;



	/**
	 * Creates the table on first open; any version change drops the table and all its rows before
	 * recreating it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null,	DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, 
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}    

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	//******************** OPEN AND CLOSE

	//---opens the database---
	public DBAdapter open() throws SQLException {
		// getWritableDatabase runs DatabaseHelper.onCreate on first use; the handle is stored for
		// every later call, and returning this allows chaining.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() {
		// Closing the helper closes the handle that open stored, so open is needed again before
		// the next statement.
		DBHelper.close();
	}

	//******************** INSERT NEW Task Registry 
	//---insert a registry into the database---
	public long insertTaktRegistry(String htmlmin_Content, String csvmin_Content,String htmlseg_Content, String csvseg_Content, String htmlmil_Content, String csvmil_Content,String registry_Date) throws SQLException {
		// Arguments arrive minutes first, then SEG, then MIL, which differs from the table order;
		// each value is stored under its named key. insert returns the new row id, or -1 on
		// failure.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_HTML_SEG, htmlseg_Content);
		initialValues.put(KEY_CSV_SEG, csvseg_Content);
		initialValues.put(KEY_HTML_MIN, htmlmin_Content);
		initialValues.put(KEY_CSV_MIN, csvmin_Content);
		initialValues.put(KEY_HTML_MIL, htmlmil_Content);
		initialValues.put(KEY_CSV_MIL, csvmil_Content);
		initialValues.put(KEY_DATE, registry_Date);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}	

	//******************** DELETE Task Registry 

	//---deletes all registries---
	public boolean deleteTaktHistoryRegistry() {
		// A null WHERE clause removes every row; true means at least one row was removed.
		return db.delete(DATABASE_TABLE,null, null) > 0;
	}

	//---deletes a particular registry---
	public boolean deleteTaktRegistry(long rowId) {
		// The id is placed into the clause as text, as in _id=5; false means no row had that id.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	//******************** Retrieve ALL Task Registry 
	//---retrieves all the registries---
	public Cursor getAllTaktRegistries() {
		// A plain query over all rows in table order; the cursor is not moved, so callers start
		// with moveToFirst.
		return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_HTML_SEG,KEY_CSV_SEG,KEY_HTML_MIN,KEY_CSV_MIN,KEY_HTML_MIL,KEY_CSV_MIL,KEY_DATE}, null, null,
				null, null, null);
	}

	//---retrieves a registry by id---
	public Cursor getTaktRegistry(long rowId) throws SQLException {
		// A distinct query for one id. When no row matches, moveToFirst fails and reading a column
		// throws, so callers need the row to exist.
		Cursor mCursor =db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_HTML_SEG,KEY_CSV_SEG, KEY_HTML_MIN,KEY_CSV_MIN,KEY_HTML_MIL,KEY_CSV_MIL,KEY_DATE}, 
				KEY_ROWID + "=" + rowId, null,null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	//---retrieves a registry by date---
	public Cursor getTaskRegistrybyDate(String registry_Date) throws SQLException {
		// The date is pasted into the WHERE clause as given, so callers must pass it already
		// quoted, as in 'D'; the same no-match rule as getTaktRegistry applies.
		Cursor mCursor =db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_HTML_SEG,KEY_CSV_SEG, KEY_HTML_MIN,KEY_CSV_MIN,KEY_HTML_MIL,KEY_CSV_MIL,KEY_DATE}, 
				KEY_DATE + "=" + registry_Date, null,null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

}
