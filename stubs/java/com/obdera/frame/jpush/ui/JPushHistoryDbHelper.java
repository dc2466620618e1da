/*
 * Stand-in for the maker's library class com.obdera.frame.jpush.ui.JPushHistoryDbHelper (not
 * available), written from its one caller, zjkj.jpush.JPushHistoryContentProvider: the database of
 * received push messages, table jpush_history.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push-message history database (file jpush_history.db). Columns: _id; the message as the push
 * receiver stores it (msg_id, title, content, url, extras); date (ms), package (the receiving
 * app), state (1 = read); query (the provider's null-column hack).
 */
public class JPushHistoryDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "jpush_history.db";

	public JPushHistoryDbHelper(Context context, int version) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS jpush_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " msg_id TEXT, title TEXT, content TEXT, url TEXT, extras TEXT, date INTEGER,"
				+ " package TEXT, state INTEGER DEFAULT 0, query TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The history is a cache of received messages: an older schema is dropped and made anew.
		db.execSQL("DROP TABLE IF EXISTS jpush_history");
		onCreate(db);
	}
}
