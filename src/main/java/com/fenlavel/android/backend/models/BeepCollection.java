/*
 * Stores beeps in the local SQLite table "beep" through BeeperSqlHelper and reads them back as
 * Beep objects. addBeep turns a Beep into a row, converting its ISO 8601 created date to epoch
 * milliseconds, and then notifies the one listener shared by every instance. getunSean and get
 * query rows newest first and rebuild Beeps, turning the stored milliseconds back into text with
 * convertDate. purge marks every unseen row as seen. Each method reaches the database through the
 * helper built in the constructor.
 */
package com.fenlavel.android.backend.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.fenlavel.android.backend.ISO8601;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.models.Beep;
import com.fenlavel.android.sql.BeeperSqlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BeepCollection
{
	/**
	 * Static, so one listener serves all instances: setting it through any instance replaces it
	 * for every other one, and while it is null no one is notified.
	 */
	private static BeepCollectionChangeListener _changeListner;
	private BeeperSqlHelper dbHelper;

	public BeepCollection()
	{
		// The helper is built from the application context, so a collection can be created without
		// an activity at hand.
		dbHelper=new BeeperSqlHelper(BeeperApplication.getAppContext());
	}
	public void setOnChangeListener(BeepCollectionChangeListener beepCollectionChangeListener)
	{
		_changeListner=beepCollectionChangeListener;
	}

	public void addBeep(Beep b)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", b.getId());
		values.put("byId", b.getById());
		values.put("content", b.getContent());

		Date createdDate=null;
		// If the created date is missing or fails to parse, the exception is swallowed and the
		// createdDate column is left out of the row, but the row is still inserted.
		try
		{
			createdDate = ISO8601.parse(b.getCreatedDate());
			values.put("createdDate", createdDate.getTime());
		}
		catch (Exception ex)
		{

		}
		// The column gets 0 only when the seen value is null; any non-null Boolean, false
		// included, stores 1.
		values.put("isSean", (b.getIsSean() ==null)?0:1);
		values.put("senderAvatarUri", b.getSenderAvatarUri());
		values.put("type", b.getType());
		db.insert(
				"beep",
				null,
				values);
		// The listener runs on the caller's thread once the insert call has returned.
		if(_changeListner!=null)
		{
			_changeListner.onAdd(b);
		}
	}

	public void Save()
	{
	}
	public void Clear()
	{
	}

	public List<Beep> getunSean()
	{
		List<Beep> _convertedList = new ArrayList<Beep>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"content",
				"type",
				"byId",
				"isSean",
				"seenDate",
				"createdDate",
				"senderAvatarUri"
		};
		// LIKE against "0" picks rows whose isSean is 0, which are rows added with a null seen
		// value that purge has not yet touched.
		String selection = "isSean LIKE ?";
		String sortOrder =
				"createdDate DESC";
		Cursor data = db.query(
				"beep",  // The table to query
				projection,                               // The columns to return
				selection,                                // The columns for the WHERE clause
				new String[]{"0"},                            // The values for the WHERE clause
				null,                                     // don't group the rows
				null,                                     // don't filter by row groups
				sortOrder                                 // The sort order
		);
		Beep item = null;
		// The first row is mapped here and moveToNext continues from it, so each row is read once;
		// an empty cursor skips both and returns an empty list.
		if (data.moveToFirst())
		{
			item = new Beep();
			// Any nonzero stored value reads back as seen.
			item.setIsSean(data.getInt(data.getColumnIndex("isSean")) == 0 ? false : true);
			try
			{
				long dateval = data.getLong(data.getColumnIndex("createdDate"));
				// The date comes back as convertDate text, not in the ISO 8601 form addBeep
				// parsed.
				String date = convertDate(dateval);
				item.setCreatedDate(date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			item.setType(data.getInt(data.getColumnIndex("type")));
			item.setSenderAvatarUri(data.getString(data.getColumnIndex("senderAvatarUri")));
			item.setId(data.getString(data.getColumnIndex("id")));
			item.setById(data.getString(data.getColumnIndex("byId")));
			item.setContent(data.getString(data.getColumnIndex("content")));
			_convertedList.add(item);
		}
		while (data.moveToNext())
		{
			item = new Beep();
			item.setIsSean(data.getInt(data.getColumnIndex("isSean")) == 0 ? false : true);
			try
			{
				long dateval = data.getLong(data.getColumnIndex("createdDate"));
				String date = convertDate(dateval);
				item.setCreatedDate(date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			item.setType(data.getInt(data.getColumnIndex("type")));
			item.setSenderAvatarUri(data.getString(data.getColumnIndex("senderAvatarUri")));
			item.setId(data.getString(data.getColumnIndex("id")));
			item.setById(data.getString(data.getColumnIndex("byId")));
			item.setContent(data.getString(data.getColumnIndex("content")));
			_convertedList.add(item);
		}
		data.close();

		return _convertedList;
	}

	//Get All Beeps received from User with (Id=Filter)
	//if Filter is null return all
	public List<Beep> get(@Nullable String filter)
	{
		List<Beep> _convertedList = new ArrayList<Beep>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

// Define a projection that specifies which columns from the database
// you will actually use after this query.
		String[] projection = {
				"id",
				"content",
				"type",
				"byId",
				"isSean",
				"seenDate",
				"createdDate",
				"senderAvatarUri"
		};

// How you want the results sorted in the resulting Cursor
		String sortOrder =
				"createdDate DESC";
		// The filter goes through LIKE, so '%' or '_' inside it act as wildcards; a null filter
		// drops the WHERE clause and every row is returned, newest first.
		Cursor data = db.query(
				"beep",  // The table to query
				projection,                               // The columns to return
				(filter != null) ? "byId LIKE ?" : null,                                // The columns for the WHERE clause
				(filter != null) ? new String[]{filter} : null,                            // The values for the WHERE clause
				null,                                     // don't group the rows
				null,                                     // don't filter by row groups
				sortOrder                                 // The sort order
		);
		Beep item = null;
		// Rows are mapped exactly as in getunSean, first row here and the rest in the loop below.
		if (data.moveToFirst())
		{
			item = new Beep();
			item.setIsSean(data.getInt(data.getColumnIndex("isSean")) == 0 ? false : true);
			try
			{
				long dateval = data.getLong(data.getColumnIndex("createdDate"));
				String date = convertDate(dateval);
				item.setCreatedDate(date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			item.setType(data.getInt(data.getColumnIndex("type")));
			item.setSenderAvatarUri(data.getString(data.getColumnIndex("senderAvatarUri")));
			item.setId(data.getString(data.getColumnIndex("id")));
			item.setById(data.getString(data.getColumnIndex("byId")));
			item.setContent(data.getString(data.getColumnIndex("content")));
			_convertedList.add(item);
		}
		while (data.moveToNext())
		{
			item = new Beep();
			item.setIsSean(data.getInt(data.getColumnIndex("isSean")) == 0 ? false : true);
			try
			{
				long dateval = data.getLong(data.getColumnIndex("createdDate"));
				String date = convertDate(dateval);
				item.setCreatedDate(date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			item.setType(data.getInt(data.getColumnIndex("type")));
			item.setSenderAvatarUri(data.getString(data.getColumnIndex("senderAvatarUri")));
			item.setId(data.getString(data.getColumnIndex("id")));
			item.setById(data.getString(data.getColumnIndex("byId")));
			item.setContent(data.getString(data.getColumnIndex("content")));
			_convertedList.add(item);
		}
		data.close();
		return _convertedList;
	}

	/**
	 * Sets isSean to 1 on every row that currently matches "0"; the count of updated rows is not
	 * used.
	 */
	public void purge()
	{
		/* New value for one column */
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("isSean", 1);

/* Which rows to update: all unseen beeps */
		String selection = "isSean LIKE ?";
		String[] selectionArgs = {  "0" };

		db.update(
				"beep",
				values,
				selection,
				selectionArgs);
	}

	/**
	 * Turns epoch milliseconds into Date.toString text in the device's default time zone.
	 */
	private String convertDate(long milis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milis);
		return calendar.getTime().toString();
	}
}
