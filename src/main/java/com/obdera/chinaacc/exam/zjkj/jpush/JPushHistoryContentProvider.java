/*
 * Exposes a jpush_history SQLite table through Android's ContentProvider interface, backed by a
 * JPushHistoryDbHelper built in onCreate. Each operation acts only when the URI equals CONTENT_URI
 * exactly; any other URI returns 0 or null without touching the database. Insert, update and
 * delete notify the ContentResolver after a change, so observers of CONTENT_URI can reload their
 * cursors.
 */
package com.obdera.chinaacc.exam.zjkj.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.jpush.ui.JPushHistoryDbHelper;

public class JPushHistoryContentProvider extends ContentProvider {

	private JPushHistoryDbHelper dbHelper;
	private int dbVersion = 2;

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obdera.chinaacc.exam.zjkj.jpush.history");

	@Override
	public boolean onCreate() {
		dbHelper = new JPushHistoryDbHelper(getContext(), dbVersion);
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		int ret = 0;
		if (CONTENT_URI.equals(uri)) {
			ret = dbHelper.getWritableDatabase().delete("jpush_history",
					where, args);
			// Observers are told only when at least one row was actually removed.
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(
						CONTENT_URI, null);
			}
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/jpush";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		if (CONTENT_URI.equals(uri)) {

			// Missing columns are filled before the insert: the current time in milliseconds for
			// date, this app's package name for package, and false for state. Callers may
			// therefore pass only the message columns.
			if(!values.containsKey("date")){
				values.put("date",System.currentTimeMillis());
			}
			if(!values.containsKey("package")){
				values.put("package", getContext().getPackageName());
			}
			if(!values.containsKey("state")){
				values.put("state", false);
			}
			// Passing "query" as the null-column hack lets SQLite insert a row even when values
			// would otherwise be empty. insert returns -1 on failure, and the check below turns
			// that into an exception.
			long id = dbHelper.getWritableDatabase().insert("jpush_history",
					"query", values);
			if (id > 0) {
				resultUri = Uri.withAppendedPath(CONTENT_URI,
						String.valueOf(id));
			}
			if (id < 0) {
				throw new IllegalArgumentException("Unknown Uri");
			} else {
				getContext().getContentResolver().notifyChange(resultUri,null);
			}
		}
		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db;
		if (CONTENT_URI.equals(uri)) {
			db = dbHelper.getReadableDatabase();
			String where = selection;
			String[] args;
			// With no selection, rows are limited to this app's package, and any selectionArgs
			// passed with the null selection are dropped. A non-null selection is used as given,
			// with no package filter.
			if(selection==null){
				where="package=?";
				args=new String[]{getContext().getPackageName()};
			}else{
				args=selectionArgs;
			}
			cursor = db.query("jpush_history", projection, where, args,
					null, null, sortOrder);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = 0;
		if (CONTENT_URI.equals(uri)) {
			ret = dbHelper.getWritableDatabase().update("jpush_history", values,
					selection, selectionArgs);
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(
						CONTENT_URI, null);
			}
		}
		return ret;
	}

}
