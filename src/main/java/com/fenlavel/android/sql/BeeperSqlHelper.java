/*
 * Creates one table of beep rows in Beeper.db when the database is first opened, and rebuilds it
 * when DATABASE_VERSION rises above the stored version.
 */
package com.fenlavel.android.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlavel.android.sql.BeepsContract.Entry;

/**
 * Opens the local database that holds the received beeps.
 */
public class BeeperSqlHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Beeper.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * _ID is the local integer key; the ID column holds text, and both dates are stored as
	 * integers.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + " ("
			+ Entry._ID + " INTEGER PRIMARY KEY,"
			+ Entry.COLUMN_NAME_ID + " TEXT,"
			+ Entry.COLUMN_NAME_TYPE + " INTEGER,"
			+ Entry.COLUMN_NAME_CONTENT + " TEXT,"
			+ Entry.COLUMN_NAME_CREATEDDATE + " INTEGER,"
			+ Entry.COLUMN_NAME_SEENDATE + " INTEGER,"
			+ Entry.COLUMN_NAME_SENDERAVATARURI + " TEXT,"
			+ Entry.COLUMN_NAME_ISSEEN + " INTEGER,"
			+ Entry.COLUMN_NAME_BYID + " TEXT)";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

	public BeeperSqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with all its rows before creating it again, so stored beeps
		// are lost.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
}
