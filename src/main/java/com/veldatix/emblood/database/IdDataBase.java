/*
 * Keeps pairs of an id and a time string in a two-column SQLite table, Id_table, inside the
 * database Id_database. Rows are added with createIdDataBase and changed with updateIdDataBase,
 * which rewrites both columns of the rows whose Id matches. getTime reads the time back for one
 * id, getIds and checkLength walk every row, and dropIdTableId empties the table by dropping and
 * recreating it. Both columns are text, so the time is kept as whatever string the caller passes.
 */
package com.veldatix.emblood.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IdDataBase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME_ID = "Id_database";
	private static final String TABLE_NAME_ID = "Id_table";
	/**
	 * getIds appends to this list and never clears it, so a second call on the same instance
	 * returns the earlier ids followed by the current ones.
	 */
	List<String> idList = new ArrayList<String>();
	List<String> timeList = new ArrayList<String>();
	private static final String ID = "Id";
	private static final String TIME = "Time";
	private static final String CREATE_TABLE_ID = "CREATE TABLE "
			+ TABLE_NAME_ID + "(" + ID + " VARCHAR(255)," + TIME
			+ " VARCHAR(255));";
	private static final String DROP_TABLE_ID = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_ID;
	private static final int DATABASE_VERSION = 1;

	public IdDataBase(Context context) {
		super(context, DATABASE_NAME_ID, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {

			db.execSQL(CREATE_TABLE_ID);
			Log.d("TABLE QUERY", CREATE_TABLE_ID);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE_ID);
		onCreate(db);
	}

	/**
	 * There is no check for an existing row, so inserting the same id twice leaves two rows, and
	 * getTime then returns the time from whichever matching row the cursor yields first.
	 */
	public void createIdDataBase(String mId, String mTime) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID, mId);
		values.put(TIME, mTime);
		db.insert(TABLE_NAME_ID, null, values);

	}

	/**
	 * Only rows already present change; an id with no row is not inserted, and the update then
	 * affects zero rows.
	 */
	public void updateIdDataBase(String mId, String mTime) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID, mId);
		values.put(TIME, mTime);
		// a null id matches no row
		if (mId != null) {
			// The id is bound through the ? placeholder rather than joined into the SQL text, so
			// quotes inside it are matched literally.
			db.update(TABLE_NAME_ID, values, ID + " = ?", new String[] { mId });
		}

	}

	public void dropIdTableId() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(DROP_TABLE_ID);
		onCreate(db);
	}

	/**
	 * Counts rows by stepping the cursor through all of them, so an empty table gives 0 and three
	 * rows give 3.
	 */
	public int checkLength() {   
		int length = 0;
		String id = "";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		String selectQueryLength = "SELECT * FROM " + TABLE_NAME_ID + "";
		Cursor cursor = sqLiteDatabase.rawQuery(selectQueryLength, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getString(cursor.getColumnIndex(ID));
					length++;
					Log.d("ID DATABASE", id);

				} while (cursor.moveToNext());

			}
		}
		cursor.close();
     return length;
	}

	public List<String> getIds() {
		String id = "";
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		String selectQueryId = "SELECT * FROM " + TABLE_NAME_ID + "";
		Cursor cursor = sqLiteDatabase.rawQuery(selectQueryId, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getString(cursor.getColumnIndex(ID));
					Log.d("ID DATABASE", id);
					idList.add(id);
				} while (cursor.moveToNext());

			}
		}
		cursor.close();
       return idList;
	}

	public String getTime(String id) {
          String time= "";
          SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// a null id matches no row
		if (id == null) {
			return time;
		}
		String selectQueryTime = "SELECT " + TIME + " FROM " + TABLE_NAME_ID
				+ " WHERE " + ID + " = ?";
		Cursor cursor = sqLiteDatabase.rawQuery(selectQueryTime, new String[] { id });
		if (cursor != null) {

			// Only the first matching row is read; if none matches, time keeps its initial empty
			// string.
			if (cursor.moveToFirst()) {
				time = cursor.getString(cursor.getColumnIndex(TIME));

			}
		}
		cursor.close();
         return time;
	}
}
