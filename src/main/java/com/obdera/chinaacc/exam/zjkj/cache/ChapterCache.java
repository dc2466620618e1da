/*
 * Parses JSON server replies that hold questions and writes them into the shared SQLite database:
 * the questions themselves, their options, their knowledge-point links, paper parts and the
 * paper-to-question order. saveQuestion is the step shared by paper and point replies. It relies
 * on the transaction its caller opened, so an unreadable reply rolls back everything written for
 * it. One cached instance is kept per database handle, and all public methods synchronize on it.
 */
package com.obdera.chinaacc.exam.zjkj.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores server replies with questions in the local question bank, so that the exam screens find
 * them through QuestionDao, also offline.
 *
 * A question in these replies:
 * {"questionID":"q1","parentID":"0","content":"...","rightAnswer":"AC","analysis":"...",
 *  "questionType":"2","score":"2","limitTime":"60",
 *  "optionList":[{"label":"A","content":"..."},...],
 *  "pointList":[{"pointID":"p1","pointName":"...","chapterID":"c1"},...]}
 */
public class ChapterCache {

	/**
	 * Replaced by getInstance whenever DatabaseHelper hands out a different database object.
	 */
	private static ChapterCache instance;
	private final SQLiteDatabase db;

	private ChapterCache(Context context) {
		db = DatabaseHelper.getDatabase(context);
	}

	/**
	 * DatabaseHelper reopens the database when the old one was closed or the application context
	 * changed. Comparing handles here keeps the cached instance from writing to a stale one.
	 */
	public static synchronized ChapterCache getInstance(Context context) {
		// a new application (another app start in this process) has its own database
		if (instance == null || instance.db != DatabaseHelper.getDatabase(context)) {
			instance = new ChapterCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Stores a paper's parts and questions from the getPaperPartInfoByPaperViewID.shtm reply:
	 * {"code":"1","paperID":"p1","paperViewID":"v1","limitTime":"5400",
	 *  "partList":[{"partID":"1","typeName":"单项选择题","typeDesc":"...","questionType":"1",
	 *               "questionList":[question,...]},...]}
	 * and returns the paper's time limit in seconds (0 when the reply has none or is unreadable).
	 */
	public synchronized int parsePaper(String json) {
		// A JSON error after limitTime was read still returns that limit, although the transaction
		// below is rolled back.
		int limit = 0;
		db.beginTransaction();
		try {
			JSONObject object = new JSONObject(json);
			String paperId = object.getString("paperID");
			limit = object.optInt("limitTime", 0);
			// Removing the old parts and links first means a re-downloaded paper keeps only what
			// this reply lists. Rows in qz_question stay, since points share them.
			db.delete("qz_paper_part", "paperID = ?", new String[] { paperId });
			db.delete("qz_paper_question", "paperID = ?", new String[] { paperId });
			JSONArray parts = object.optJSONArray("partList");
			// Counts across all parts and is not reset per part. For example, parts of 3 and 2
			// questions get 0 to 4. findQuestionIds orders by part sequence, then by this value.
			int sequence = 0;
			for (int i = 0; parts != null && i < parts.length(); i++) {
				JSONObject part = parts.getJSONObject(i);
				// A missing partID falls back to the 1-based position, so the second part becomes
				// "2".
				String partId = part.optString("partID", String.valueOf(i + 1));
				ContentValues values = new ContentValues();
				values.put("partID", partId);
				values.put("paperID", paperId);
				values.put("typeName", part.optString("typeName"));
				values.put("typeDesc", part.optString("typeDesc"));
				values.put("questionType", part.optString("questionType"));
				values.put("sequence", i);
				db.insertWithOnConflict("qz_paper_part", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				JSONArray questions = part.optJSONArray("questionList");
				for (int j = 0; questions != null && j < questions.length(); j++) {
					JSONObject question = questions.getJSONObject(j);
					saveQuestion(question);
					ContentValues link = new ContentValues();
					link.put("paperID", paperId);
					link.put("partID", partId);
					link.put("questionID", question.getString("questionID"));
					link.put("sequence", sequence++);
					db.insertWithOnConflict("qz_paper_question", null, link, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			// Reached only without a JSONException. Otherwise endTransaction rolls back the
			// deletions too, and the previously stored copy of the paper survives.
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			Logger.info("ChapterCache", "unreadable paper: " + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return limit;
	}

	/**
	 * Stores a downloaded paper (the same reply as parsePaper, which also names the paper's
	 * "paperViewName", "totalScore", "paperYear", "siteCourseID", "centerID" and "limitTime") and
	 * marks it downloaded in qz_paper, adding the paper there when its list was never loaded, so
	 * that it opens offline.
	 */
	public synchronized void savePaperParts(String json) {
		// parsePaper has already committed or rolled back its own transaction. The qz_paper write
		// below is separate from it.
		parsePaper(json);
		try {
			JSONObject paper = new JSONObject(json);
			ContentValues values = new ContentValues();
			values.put("hasDownload", "1");
			// update returns the number of rows changed. A result of 0 means the paper's list was
			// never loaded, so a full row is inserted, already carrying hasDownload "1".
			if (db.update("qz_paper", values, "paperID = ?",
					new String[] { paper.getString("paperID") }) == 0) {
				values.put("paperID", paper.getString("paperID"));
				values.put("paperViewID", paper.getString("paperViewID"));
				values.put("paperViewName", paper.optString("paperViewName"));
				values.put("totalScore", paper.optString("totalScore"));
				values.put("paperYear", paper.optString("paperYear"));
				values.put("siteCourseID", paper.optString("siteCourseID"));
				values.put("centerID", paper.optString("centerID"));
				// Integer division turns seconds into whole minutes: 5400 gives "90" and 150 gives
				// "2".
				values.put("limitMinute", String.valueOf(paper.optInt("limitTime") / 60));
				values.put("sequence", paper.optString("sequence", "0"));
				db.insert("qz_paper", null, values);
			}
		} catch (JSONException e) {
			Logger.info("ChapterCache", "unreadable paper: " + e.getMessage());
		}
	}

	/**
	 * Stores the questions of the downQuestionByKnowPoint.shtm reply,
	 * {"code":"1","pointID":"p1","questionList":[question,...]}, each linked to its points.
	 */
	public synchronized void savePointQuestions(String json) {
		db.beginTransaction();
		try {
			JSONObject object = new JSONObject(json);
			// With no pointID, the questions are stored without a point link and no qz_point row
			// is marked.
			String pointId = object.optString("pointID", "");
			JSONArray questions = object.optJSONArray("questionList");
			for (int i = 0; questions != null && i < questions.length(); i++) {
				JSONObject question = questions.getJSONObject(i);
				saveQuestion(question);
				if (!"".equals(pointId)) {
					ContentValues link = new ContentValues();
					link.put("pointID", pointId);
					link.put("questionID", question.getString("questionID"));
					// IGNORE keeps an existing pair, including the pointName and chapterID that
					// saveQuestion may have just written from pointList.
					db.insertWithOnConflict("qz_point_question", null, link, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
			// the point's questions are stored: it opens offline (KnowledgeActivity)
			if (!"".equals(pointId)) {
				ContentValues done = new ContentValues();
				done.put("hasDownload", "1");
				// This only updates an existing qz_point row; nothing is inserted when the point
				// was never listed.
				db.update("qz_point", done, "pointID = ?", new String[] { pointId });
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			Logger.info("ChapterCache", "unreadable point questions: " + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/** Stores one question with its options and knowledge-point links. */
	private void saveQuestion(JSONObject question) throws JSONException {
		// A missing questionID throws here and aborts the caller's whole transaction.
		String questionId = question.getString("questionID");
		ContentValues values = new ContentValues();
		values.put("questionID", questionId);
		values.put("parentID", question.optString("parentID", "0"));
		values.put("content", question.optString("content"));
		values.put("rightAnswer", question.optString("rightAnswer"));
		values.put("analysis", question.optString("analysis"));
		values.put("questionType", question.optString("questionType"));
		values.put("score", question.optString("score"));
		values.put("limitTime", question.optString("limitTime", "0"));
		db.insertWithOnConflict("qz_question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// Options are keyed by (questionID, sequence). Without this delete, a question that now
		// has fewer options would keep its old higher-sequence rows.
		db.delete("qz_question_option", "questionID = ?", new String[] { questionId });
		JSONArray options = question.optJSONArray("optionList");
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject option = options.getJSONObject(i);
			ContentValues row = new ContentValues();
			row.put("questionID", questionId);
			row.put("sequence", i);
			// A missing label falls back to the letter for its position, so index 2 gives "C".
			row.put("optionLabel", option.optString("label", String.valueOf((char) ('A' + i))));
			row.put("content", option.optString("content"));
			db.insertWithOnConflict("qz_question_option", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		}
		JSONArray points = question.optJSONArray("pointList");
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			ContentValues row = new ContentValues();
			row.put("pointID", point.getString("pointID"));
			row.put("questionID", questionId);
			row.put("pointName", point.optString("pointName"));
			row.put("chapterID", point.optString("chapterID"));
			// Overwrites the name and chapter of each listed pair. Links the reply no longer lists
			// are not removed.
			db.insertWithOnConflict("qz_point_question", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
}
