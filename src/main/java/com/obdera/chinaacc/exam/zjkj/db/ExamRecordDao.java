package com.obdera.chinaacc.exam.zjkj.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.QuestionResult;

/**
 * Writes the user's records: the answer given to a question (qz_user_record, counting how often it
 * was done and answered wrong) and the progress of an exam (qz_exam_record).
 */
public class ExamRecordDao {

	/**
	 * Stores the current user's answer to result.getQuestionId(): the answer, the score (1 right,
	 * 0 wrong) and the type, and counts the attempt. The fields are copied, so the object may be
	 * reused for the next question.
	 */
	public static void saveRecord(SQLiteDatabase db, QuestionResult result) {
		// The record is keyed by the uid stored in AppSettings, not by an argument.
		String uid = AppSettings.getInstance().getUid();
		String[] key = { result.getQuestionId(), uid };
		int done = 0, wrong = 0;
		// The counts are read first because REPLACE deletes the old row. Without carrying them
		// over, each save would reset doneCount to 1.
		Cursor cursor = db.rawQuery("SELECT doneCount, wrongCount FROM qz_user_record"
				+ " WHERE questionID = ? AND uid = ?", key);
		if (cursor.moveToFirst()) {
			done = cursor.getInt(0);
			wrong = cursor.getInt(1);
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("questionID", result.getQuestionId());
		values.put("uid", uid);
		values.put("userAnswer", result.getUserAnswer());
		values.put("result", result.getScore());
		values.put("type", result.getType());
		values.put("doneCount", done + 1);
		// Score 0 counts as wrong. Done 2, wrong 1 and a wrong answer store 3 and 2.
		values.put("wrongCount", result.getScore() == 0 ? wrong + 1 : wrong);
		values.put("updateTime", String.valueOf(System.currentTimeMillis()));
		db.insertWithOnConflict("qz_user_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Stores (replaces) the progress of a user's exam in a subject: the paper, its name, the share
	 * done, the seconds used, the time limit and the page reached.
	 */
	public static void saveRecord(SQLiteDatabase db, String siteCourseId, String paperId,
			String paperName, String progress, String uid, String usedTime, String totalTime,
			String currentItem) {
		ContentValues values = new ContentValues();
		values.put("siteCourseID", siteCourseId);
		values.put("paperID", paperId);
		values.put("paperName", paperName);
		values.put("progress", progress);
		values.put("uid", uid);
		values.put("usedTime", usedTime);
		values.put("totalTime", totalTime);
		values.put("currentItem", currentItem);
		values.put("updateTime", String.valueOf(System.currentTimeMillis()));
		// REPLACE on (siteCourseID, paperID, uid) keeps one progress row per paper and user.
		db.insertWithOnConflict("qz_exam_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
