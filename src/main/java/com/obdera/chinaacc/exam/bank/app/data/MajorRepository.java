package com.obdera.chinaacc.exam.bank.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.bank.app.entity.Major;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The locally stored majors (table bank_major): MajorLoader saves the server's list here, and the screen
 * reads it back, online and offline.
 */
public class MajorRepository {

	private static final String TABLE = "bank_major";
	private static MajorRepository instance;

	/**
	 * Created once per process; synchronized so that two threads calling at once still get a
	 * single instance.
	 */
	public static synchronized MajorRepository getInstance() {
		if (instance == null) {
			instance = new MajorRepository();
		}
		return instance;
	}

	/** The stored majors in server order; empty when none are stored. */
	public List<Major> getMajors() {
		List<Major> majors = new ArrayList<Major>();
		SQLiteDatabase db = DatabaseHelper.getDatabase(BaseApplication.getInstance());
		// Ordered by sortIndex, which saveMajors sets to each major's list index, so the list
		// reads back in the order it was saved.
		Cursor cursor = db.query(TABLE, new String[] { "majorID", "majorName" }, null, null, null, null, "sortIndex");
		try {
			while (cursor.moveToNext()) {
				Major major = new Major();
				major.setId(cursor.getString(0));
				major.setName(cursor.getString(1));
				majors.add(major);
			}
		} finally {
			// Closed in finally, so the cursor is released even when reading a row throws.
			cursor.close();
		}
		return majors;
	}

	/** Replaces the stored majors with the given list. */
	public void saveMajors(List<Major> majors) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(BaseApplication.getInstance());
		// The delete and the inserts form one transaction: if anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old list stays. An empty
		// list leaves the table empty.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (int i = 0; i < majors.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("majorID", majors.get(i).getId());
				values.put("majorName", majors.get(i).getName());
				// Gives 0, 1, 2 and so on, which getMajors sorts by.
				values.put("sortIndex", i);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
