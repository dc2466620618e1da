package com.obdera.chinaacc.exam.bank.faq.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.exam.bank.faq.entity.QuestionEntity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's FAQ questions kept for offline reading (table bank_faq_question), newest first.
 */
public class QuestionStore {

	private static final String TABLE = "bank_faq_question";

	private final Context context;

	public QuestionStore(Context context) {
		this.context = context;
	}

	/** Stores the questions (a stored question of the same id is replaced), then sends {@code what} to the handler. */
	public void saveQuestions(List<QuestionEntity> questions, Handler handler, int what) {
		// Every row is tagged with the current uid, and both reads filter on it, so each user sees
		// only their own questions.
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);
		String userId = AppSettings.getInstance().getUid();
		db.beginTransaction();
		try {
			for (QuestionEntity question : questions) {
				ContentValues values = new ContentValues();
				values.put("questionID", question.getId());
				values.put("userID", userId);
				values.put("content", question.getContent());
				values.put("answer", question.getAnswer());
				values.put("createTime", question.getCreateTime());
				// replace overwrites a row that conflicts on a unique key. A question fetched
				// again therefore takes its new answer instead of being added twice.
				db.replace(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Sent only after the transaction ends. If storing throws, the message is not sent.
		handler.sendEmptyMessage(what);
	}

	/** The first {@code count} stored questions, newest first. */
	public ArrayList<QuestionEntity> getCachedQuestions(String count) {
		ArrayList<QuestionEntity> questions = new ArrayList<QuestionEntity>();
		// createTime has the form "yyyy-MM-dd HH:mm:ss", so text order is time order. questionID
		// breaks ties. count goes in as a string, e.g. "20", for LIMIT.
		Cursor cursor = DatabaseHelper.getDatabase(context).rawQuery(
				"SELECT questionID, content, answer, createTime FROM " + TABLE
						+ " WHERE userID = ? ORDER BY createTime DESC, questionID DESC LIMIT ?",
				new String[] { AppSettings.getInstance().getUid(), count });
		try {
			while (cursor.moveToNext()) {
				QuestionEntity question = new QuestionEntity();
				question.setId(cursor.getString(0));
				question.setContent(cursor.getString(1));
				question.setAnswer(cursor.getString(2));
				question.setCreateTime(cursor.getString(3));
				questions.add(question);
			}
		} finally {
			cursor.close();
		}
		return questions;
	}

	/** The id of the oldest stored question (the end of the list), or "" when none is stored. */
	public String getLastQuestionId() {
		// The reverse of the order used by getCachedQuestions, so this is the row shown last.
		Cursor cursor = DatabaseHelper.getDatabase(context).rawQuery(
				"SELECT questionID FROM " + TABLE + " WHERE userID = ? ORDER BY createTime ASC, questionID ASC LIMIT 1",
				new String[] { AppSettings.getInstance().getUid() });
		try {
			// "" when this user has no stored question.
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}
}
