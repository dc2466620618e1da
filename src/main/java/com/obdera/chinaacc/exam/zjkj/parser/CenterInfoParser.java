/*
 * Writes the chapters and knowledge points of a centre-info reply into qz_chapter and qz_point.
 * Rows are keyed by the site course id and user id that AppSettings holds when parse starts.
 * getInstance keeps one parser per database and replaces it when DatabaseHelper returns a
 * different one. All writes for one reply run in a single transaction, so a reply that breaks part
 * way leaves the tables as they were.
 */
package com.obdera.chinaacc.exam.zjkj.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the chapters and knowledge points (with the user's mastery) of the current subject from
 * the getCenterInfo4CTA.shtm reply, for the current user:
 * {"code":"1","updateTime":"2024-01-01 08:00:00",
 *  "chapterList":[{"chapterID":"c1","chapterName":"...","sequence":1,
 *                  "pointList":[{"pointID":"p1","pointName":"...","star":3,"percentage":"60",
 *                                "questionCount":12,"sequence":1},...]},...],
 *  "delChapterList":["c9",...]}
 * The reply holds the chapters changed since "updatetime"; stored points keep their hasDownload.
 */
public class CenterInfoParser {

	private static CenterInfoParser instance;
	private final SQLiteDatabase db;

	private CenterInfoParser(Context context) {
		db = DatabaseHelper.getDatabase(context);
	}

	public static synchronized CenterInfoParser getInstance(Context context) {
		// a new application (another app start in this process) has its own database
		if (instance == null || instance.db != DatabaseHelper.getDatabase(context)) {
			// The application context is kept so the singleton holds no activity.
			instance = new CenterInfoParser(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Synchronized so that two replies parsed at once are written one after the other rather than
	 * interleaved.
	 */
	public synchronized void parse(String json) {
		String courseId = AppSettings.getInstance().getSiteCourseId();
		String uid = AppSettings.getInstance().getUid();
		db.beginTransaction();
		try {
			JSONArray chapters = new JSONObject(json).optJSONArray("chapterList");
			// A reply without chapterList commits an empty transaction and changes nothing.
			for (int i = 0; chapters != null && i < chapters.length(); i++) {
				JSONObject chapter = chapters.getJSONObject(i);
				String chapterId = chapter.getString("chapterID");
				// Chapter rows are replaced, by a delete and then an insert, for this chapter,
				// course and user only.
				db.delete("qz_chapter", "chapterID = ? AND courseID = ? AND userid = ?",
						new String[] { chapterId, courseId, uid });
				ContentValues values = new ContentValues();
				values.put("chapterID", chapterId);
				values.put("courseID", courseId);
				values.put("chapterName", chapter.optString("chapterName"));
				// A missing sequence falls back to the array position, so a third chapter without
				// one gets 2.
				values.put("sequence", chapter.optInt("sequence", i));
				values.put("userid", uid);
				db.insert("qz_chapter", null, values);
				JSONArray points = chapter.optJSONArray("pointList");
				for (int j = 0; points != null && j < points.length(); j++) {
					JSONObject point = points.getJSONObject(j);
					ContentValues row = new ContentValues();
					row.put("chapterID", chapterId);
					row.put("pointName", point.optString("pointName"));
					row.put("star", point.optInt("star"));
					row.put("percentage", point.optString("percentage"));
					row.put("questionCount", point.optInt("questionCount"));
					row.put("sequence", point.optInt("sequence", j));
					String[] key = { point.getString("pointID"), courseId, uid };
					// Existing points are updated in place, and hasDownload is not in row, so its
					// stored value is kept. Only when no row matched does the code insert a new
					// one with its key columns and a computed hasDownload.
					if (db.update("qz_point", row, "pointID = ? AND courseID = ? AND userid = ?", key) == 0) {
						// For example, questionCount 12 with 12 stored questions for the point
						// gives "1", and 11 gives "0". A count of 0 or a missing count is raised
						// to 1, so at least one stored question is needed.
						row.put("pointID", key[0]);
						row.put("courseID", courseId);
						row.put("userid", uid);
						// a point whose questions are all stored already (downloaded first) opens offline
						row.put("hasDownload", DatabaseUtils.queryNumEntries(db, "qz_point_question",
								"pointID = ?", new String[] { key[0] })
								>= Math.max(1, point.optInt("questionCount")) ? "1" : "0");
						db.insert("qz_point", null, row);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			// A parse error is only logged; ending without setTransactionSuccessful rolls back
			// rows already written for this reply.
			Logger.info("CenterInfoParser", "unreadable centre info: " + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
}
