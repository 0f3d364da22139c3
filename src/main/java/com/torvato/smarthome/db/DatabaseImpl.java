/*
 * SQLite store for alarm pushes in smarthome.db, schema version 1, with one alarm table whose read
 * column defaults to 0. insertAlarm writes a CustomContent with the current time and read set to
 * 0. getUnreadAlarmNums counts the rows whose read is 0.
 */
package com.torvato.smarthome.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvato.smarthome.bean.CustomContent;
import com.torvato.smarthome.util.UiCommon;

public class DatabaseImpl extends SQLiteOpenHelper implements Database {

	public DatabaseImpl() {
		// SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or
		// getWritableDatabase call, and runs onCreate then if the table does not exist.
		super(UiCommon.INSTANCE.getContext(), "smarthome.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
				+ " host_id TEXT, cam_uuid TEXT, time INTEGER, read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public int getUnreadAlarmNums() {
		// The argument is bound as the text "0". SQLite converts it to match the INTEGER column,
		// so unread rows match.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "alarm", "read=?", new String[] { "0" });
	}

	@Override
	public void insertAlarm(CustomContent c) {
		ContentValues values = new ContentValues();
		values.put("title", c.getTitle());
		values.put("description", c.getDescription());
		values.put("host_id", c.getHost_id());
		values.put("cam_uuid", c.getCam_uuid());
		// Milliseconds since the epoch, read from the device clock.
		values.put("time", System.currentTimeMillis());
		values.put("read", 0);
		// insert returns the new row id, or -1 on error; here the id is only logged.
		long id = getWritableDatabase().insert("alarm", null, values);
		Log.i("DatabaseImpl", "insertAlarm id=" + id);
	}
}
