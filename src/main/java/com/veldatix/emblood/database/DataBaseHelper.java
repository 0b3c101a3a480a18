/*
 * Stores notification message strings in a one-column SQLite table and reads them back. The helper
 * opens the database Notification_database at version 1, and SQLiteOpenHelper runs onCreate on
 * first open to make the table. createNotification adds one row per call, getNotifications returns
 * every stored message in cursor order, and dropTable empties the store by dropping and recreating
 * the table.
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

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Notification_database";
	private static final String TABLE_NAME_MESSAGE = "Notification_table";
	/**
	 * getNotifications appends to this list and never clears it, so a second call on the same
	 * helper returns the earlier messages followed by all current rows again.
	 */
	List<String> msgList = new ArrayList<String>();
	private static final String MESSAGE = "Message";
	private static final String CREATE_TABLE_NOTIFICATION = "CREATE TABLE "
			+ TABLE_NAME_MESSAGE + "(" + MESSAGE + " VARCHAR(255)" + ");";
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_MESSAGE;
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {

			// An SQLException is caught and only printed, so onCreate returns normally even when
			// the table could not be made.
			db.execSQL(CREATE_TABLE_NOTIFICATION);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped and created again empty.
		db.execSQL(DROP_TABLE);
		onCreate(db);

	}

	public void createNotification(String messageStr) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(MESSAGE, messageStr);
		db.insert(TABLE_NAME_MESSAGE, null, values);

	}

	public void dropTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(DROP_TABLE);
        onCreate(db);
	}

	public List<String> getNotifications() {
		String message = "";
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_NAME_MESSAGE + "";
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					message = cursor.getString(cursor.getColumnIndex(MESSAGE));
					Log.d("MESSAGE DATABASE", message);
					msgList.add(message);
				} while (cursor.moveToNext());

			}
		}
		cursor.close();

		return msgList;

	}
}
