package com.obdera.chinaacc.exam.zjkj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;

import java.util.List;

/**
 * The stored subjects (table qz_site_course), kept from the last subject list the server sent so
 * that the start screen can find the chosen subject offline.
 */
public class SiteCourseDao {

	/**
	 * The database comes from DatabaseHelper.getDatabase; this class never closes it.
	 */
	private final SQLiteDatabase db;

	public SiteCourseDao(Context context) {
		db = DatabaseHelper.getDatabase(context);
	}

	/** The stored subject with this site-course id, or null if it is not stored. */
	public SiteCourse getSiteCourse(String siteCourseId) {
		// The id is bound as a parameter rather than joined into the SQL text. If several rows
		// share the id, only the first row read is returned.
		Cursor cursor = db.rawQuery(
				"SELECT siteCourseID, courseID, name FROM qz_site_course WHERE siteCourseID = ?",
				new String[] { siteCourseId });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			SiteCourse siteCourse = new SiteCourse();
			siteCourse.setSiteCourseId(cursor.getString(0));
			siteCourse.setCourseId(cursor.getString(1));
			siteCourse.setName(cursor.getString(2));
			return siteCourse;
		} finally {
			// Closed on every path, including the early null return.
			cursor.close();
		}
	}

	/** Replaces the stored subjects with this list, keeping its order. */
	public void saveSiteCourses(List<SiteCourse> siteCourses) {
		// If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
		// and the inserts, and the old rows stay.
		db.beginTransaction();
		try {
			// An empty list leaves the table empty.
			db.delete("qz_site_course", null, null);
			for (int i = 0; i < siteCourses.size(); i++) {
				SiteCourse siteCourse = siteCourses.get(i);
				ContentValues values = new ContentValues();
				values.put("siteCourseID", siteCourse.getSiteCourseId());
				values.put("courseID", siteCourse.getCourseId());
				values.put("name", siteCourse.getName());
				// The list index keeps the server's order: the first subject gets 0.
				values.put("sequence", i);
				db.insert("qz_site_course", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
