/*
 * Keeps one server JSON string in a single-table SQLite database. replaceServerData drops and
 * recreates the table before inserting, so each call leaves exactly one row holding the latest
 * string.
 */
package com.valdenor.apps.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdsDatabaseHelper extends SQLiteOpenHelper {

	public AdsDatabaseHelper(Context context) {
		super(context, "AdsManager", null, 1);
	}

	public void replaceServerData(String jsonStr) {
		SQLiteDatabase db = getWritableDatabase();
		// Dropping the table discards the old row, and the fresh insert then gets id 1 again.
		db.execSQL("DROP TABLE IF EXISTS " + "AdsData");
		db.execSQL("CREATE TABLE AdsData(id INTEGER PRIMARY KEY,server_data TEXT)");

		ContentValues values = new ContentValues();
		values.put("server_data", jsonStr);

		db.insert("AdsData", null, values);
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE AdsData(id INTEGER PRIMARY KEY,server_data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A schema version change discards the cached string; the next replaceServerData call
		// refills it.
		db.execSQL("DROP TABLE IF EXISTS " + "AdsData");
		onCreate(db);
	}

}
