package com.obdera.chinaacc.exam.zjkj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.Chapter;
import com.obdera.chinaacc.exam.zjkj.entity.CourseExamTime;
import com.obdera.chinaacc.exam.zjkj.entity.ChapterTree;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.ReportItem;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.entity.TrendPoint;
import com.obdera.chinaacc.exam.zjkj.entity.TrendResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local question bank: chapters and knowledge points (qz_chapter, qz_point), questions
 * with options and points (qz_question, qz_question_option, qz_point_question), papers
 * (qz_paper_part, qz_paper_question), favourites (qz_favorite) and the user's records
 * (qz_user_record).
 */
public class QuestionDao {

	private final SQLiteDatabase db;

	public QuestionDao(Context context) {
		db = DatabaseHelper.getDatabase(context);
	}

	/** The question with its options and knowledge points, or null if it is not stored. */
	public Question getQuestion(String questionId) {
		Cursor cursor = db.rawQuery("SELECT questionID, parentID, content, rightAnswer, analysis,"
				+ " questionType, limitTime FROM qz_question WHERE questionID = ?",
				new String[] { questionId });
		Question question = null;
		try {
			if (cursor.moveToFirst()) {
				question = new Question();
				question.setQuestionId(cursor.getString(0));
				// A null parentID becomes "0", the default ChapterCache stores when the reply has
				// none.
				question.setParentId(cursor.getString(1) == null ? "0" : cursor.getString(1));
				question.setContent(cursor.getString(2));
				question.setRightAnswer(cursor.getString(3));
				question.setAnalysis(cursor.getString(4));
				question.setQuestionType(cursor.getString(5));
				// A null limitTime becomes "0".
				question.setTime(cursor.getString(6) == null ? "0" : cursor.getString(6));
			}
		} finally {
			cursor.close();
		}
		if (question == null) {
			return null;
		}
		ArrayList<String> options = new ArrayList<String>();
		// Only the option texts are read, in reply order. The labels are not read.
		cursor = db.rawQuery("SELECT content FROM qz_question_option WHERE questionID = ? ORDER BY sequence",
				new String[] { questionId });
		while (cursor.moveToNext()) {
			options.add(cursor.getString(0));
		}
		cursor.close();
		question.setOptions(options);
		ArrayList<KnowledgePoint> points = new ArrayList<KnowledgePoint>();
		cursor = db.rawQuery("SELECT pointID, pointName, chapterID FROM qz_point_question WHERE questionID = ?",
				new String[] { questionId });
		while (cursor.moveToNext()) {
			KnowledgePoint point = new KnowledgePoint();
			point.setPointId(cursor.getString(0));
			point.setName(cursor.getString(1));
			point.setChapterId(cursor.getString(2));
			points.add(point);
		}
		cursor.close();
		question.setKnowledgePoints(points);
		// For a question on several papers this takes the first row SQLite returns. getQuestions
		// overwrites it with the paper being read.
		cursor = db.rawQuery("SELECT paperID FROM qz_paper_question WHERE questionID = ?",
				new String[] { questionId });
		if (cursor.moveToFirst()) {
			question.setPaperId(cursor.getString(0));
		}
		cursor.close();
		return question;
	}

	/** The question ids of a paper in paper order (part by part). */
	public ArrayList<String> findQuestionIds(String paperId) {
		ArrayList<String> ids = new ArrayList<String>();
		// LEFT JOIN keeps questions whose part row is missing. Their NULL part sequence sorts
		// before every part in SQLite.
		Cursor cursor = db.rawQuery("SELECT q.questionID FROM qz_paper_question q LEFT JOIN qz_paper_part p"
				+ " ON p.paperID = q.paperID AND p.partID = q.partID WHERE q.paperID = ?"
				+ " ORDER BY p.sequence, q.sequence", new String[] { paperId });
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	/** The paper part (question-type group) a question of the paper belongs to; never null. */
	public ExamQuestion findPointQuestion(String paperId, String questionId) {
		// Starts with pointId "", so callers get an empty part rather than null when the question
		// is not on the paper.
		ExamQuestion part = new ExamQuestion();
		part.setPointId("");
		Cursor cursor = db.rawQuery("SELECT p.partID, p.questionType, p.typeName, p.typeDesc"
				+ " FROM qz_paper_question q JOIN qz_paper_part p ON p.paperID = q.paperID AND p.partID = q.partID"
				+ " WHERE q.paperID = ? AND q.questionID = ?", new String[] { paperId, questionId });
		if (cursor.moveToFirst()) {
			// The part id is kept in the pointId field.
			part.setPointId(cursor.getString(0));
			part.setType(cursor.getString(1));
			part.setTypeName(cursor.getString(2));
			part.setTypeDesc(cursor.getString(3));
		}
		cursor.close();
		return part;
	}

	/** The parts of a paper in order; each part's getType() is its question type code. */
	public ArrayList<ExamQuestion> getPaperTypes(String paperId) {
		ArrayList<ExamQuestion> parts = new ArrayList<ExamQuestion>();
		Cursor cursor = db.rawQuery("SELECT partID, questionType, typeName, typeDesc FROM qz_paper_part"
				+ " WHERE paperID = ? ORDER BY sequence", new String[] { paperId });
		while (cursor.moveToNext()) {
			ExamQuestion part = new ExamQuestion();
			part.setPointId(cursor.getString(0));
			part.setType(cursor.getString(1));
			part.setTypeName(cursor.getString(2));
			part.setTypeDesc(cursor.getString(3));
			parts.add(part);
		}
		cursor.close();
		return parts;
	}

	/** The question ids of the paper's parts of this question type, in paper order. */
	public ArrayList<String> getQuestionIds(String paperId, String type) {
		ArrayList<String> ids = new ArrayList<String>();
		// The inner join drops questions without a part row. questionType is compared as text, so
		// the type must be passed exactly as stored.
		Cursor cursor = db.rawQuery("SELECT q.questionID FROM qz_paper_question q JOIN qz_paper_part p"
				+ " ON p.paperID = q.paperID AND p.partID = q.partID WHERE q.paperID = ? AND p.questionType = ?"
				+ " ORDER BY p.sequence, q.sequence", new String[] { paperId, type });
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	/** The questions of a paper in paper order. */
	public ArrayList<Question> getQuestions(String paperId) {
		ArrayList<Question> questions = new ArrayList<Question>();
		for (String id : findQuestionIds(paperId)) {
			Question question = getQuestion(id);
			// Ids without a question row are skipped, so the list can be shorter than
			// findQuestionIds.
			if (question != null) {
				question.setPaperId(paperId);
				questions.add(question);
			}
		}
		return questions;
	}

	/** The option texts of a question of the paper, in order (empty when it has none). */
	public ArrayList<String> getOptions(String paperId, String questionId) {
		ArrayList<String> options = new ArrayList<String>();
		// The join only checks that the question is on the paper. The options are the same as
		// those getQuestion returns.
		Cursor cursor = db.rawQuery("SELECT o.content FROM qz_question_option o JOIN qz_paper_question q"
				+ " ON q.questionID = o.questionID WHERE q.paperID = ? AND o.questionID = ? ORDER BY o.sequence",
				new String[] { paperId, questionId });
		while (cursor.moveToNext()) {
			options.add(cursor.getString(0));
		}
		cursor.close();
		return options;
	}

	/**
	 * The chapters of a subject with their knowledge points (the current user's), in order. Empty
	 * when nothing is stored.
	 */
	public ChapterTree getChapterTree(String siteCourseId) {
		String uid = AppSettings.getInstance().getUid();
		ChapterTree tree = new ChapterTree();
		// Chapters are stored per user, and courseID holds the site-course id here. Each chapter
		// runs one more query for its points.
		Cursor cursor = db.rawQuery("SELECT chapterID, chapterName FROM qz_chapter WHERE courseID = ? AND userid = ?"
				+ " ORDER BY sequence", new String[] { siteCourseId, uid });
		while (cursor.moveToNext()) {
			Chapter chapter = new Chapter();
			chapter.setChapterId(cursor.getString(0));
			chapter.setName(cursor.getString(1));
			tree.getChapters().add(chapter);
			// readPoints closes the cursor it is given.
			tree.getPointLists().add(readPoints(db.rawQuery("SELECT * FROM qz_point WHERE chapterID = ?"
					+ " AND courseID = ? AND userid = ? ORDER BY sequence",
					new String[] { chapter.getChapterId(), siteCourseId, uid })));
		}
		cursor.close();
		return tree;
	}

	/**
	 * The current user's knowledge points of a course (SiteCourse.getCourseId(), or its
	 * site-course id) at a mastery star level.
	 */
	public ArrayList<KnowledgePoint> getPointsByStar(String courseId, int star) {
		// Matches points stored under the course id itself or under any site course mapped to it
		// in qz_site_course. star is bound as text, and the INTEGER column's affinity converts it
		// for the comparison.
		return readPoints(db.rawQuery("SELECT * FROM qz_point WHERE (courseID = ? OR courseID IN"
				+ " (SELECT siteCourseID FROM qz_site_course WHERE courseID = ?)) AND userid = ? AND star = ?"
				+ " ORDER BY sequence", new String[] { courseId, courseId,
				AppSettings.getInstance().getUid(), String.valueOf(star) }));
	}

	/**
	 * Reads by column name because callers select *. Closes the cursor.
	 */
	private ArrayList<KnowledgePoint> readPoints(Cursor cursor) {
		ArrayList<KnowledgePoint> points = new ArrayList<KnowledgePoint>();
		while (cursor.moveToNext()) {
			KnowledgePoint point = new KnowledgePoint();
			point.setPointId(cursor.getString(cursor.getColumnIndex("pointID")));
			point.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
			point.setName(cursor.getString(cursor.getColumnIndex("pointName")));
			point.setPercentage(cursor.getString(cursor.getColumnIndex("percentage")));
			point.setQuestionCount(cursor.getInt(cursor.getColumnIndex("questionCount")));
			points.add(point);
		}
		cursor.close();
		return points;
	}

	/** Removes a chapter and its knowledge points. */
	public void deleteChapter(String chapterId) {
		// Not limited by user or course: every user's chapter and point rows with this chapter id
		// are removed.
		db.delete("qz_chapter", "chapterID = ?", new String[] { chapterId });
		db.delete("qz_point", "chapterID = ?", new String[] { chapterId });
	}

	/** The type code of a question ("1", "2", "3", ...), "" when it is not stored. */
	public String getQuestionType(String questionId) {
		Cursor cursor = db.rawQuery("SELECT questionType FROM qz_question WHERE questionID = ?",
				new String[] { questionId });
		String type = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			type = cursor.getString(0);
		}
		cursor.close();
		return type;
	}

	/** The display name of a question type code. */
	public String getQuestionTypeName(String type) {
		// A stored part's typeName, from any paper with this type, wins over the built-in names
		// below.
		Cursor cursor = db.rawQuery("SELECT typeName FROM qz_paper_part WHERE questionType = ? LIMIT 1",
				new String[] { String.valueOf(type) });
		String name = null;
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		if (name != null) {
			return name;
		}
		// Fallback names for the known codes. Any other code gives "".
		if ("1".equals(type)) {
			return "单项选择题";
		} else if ("2".equals(type)) {
			return "多项选择题";
		} else if ("3".equals(type)) {
			return "判断题";
		} else if ("4".equals(type)) {
			return "简答题";
		} else if ("5".equals(type)) {
			return "材料题";
		} else if ("21".equals(type)) {
			return "不定项选择题";
		}
		return "";
	}

	/** The score of a question; 1 when none is stored. */
	public float getQuestionScore(String questionId) {
		Cursor cursor = db.rawQuery("SELECT score FROM qz_question WHERE questionID = ?",
				new String[] { questionId });
		// 1 is also returned when the stored text is not a number: "2.5" gives 2.5, but "abc"
		// gives 1.
		float score = 1;
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			try {
				score = Float.parseFloat(cursor.getString(0));
			} catch (NumberFormatException e) {
				score = 1;
			}
		}
		cursor.close();
		return score;
	}

	/**
	 * The user's record of a question: how often it was done and answered wrong, and the last
	 * answer ("做过2次，错1次，上次答案：A"); null when the user never answered it.
	 */
	public String getUserRecord(String questionId, String uid) {
		Cursor cursor = db.rawQuery("SELECT doneCount, wrongCount, userAnswer FROM qz_user_record"
				+ " WHERE questionID = ? AND uid = ?", new String[] { questionId, uid });
		String record = null;
		if (cursor.moveToFirst()) {
			record = "做过" + cursor.getInt(0) + "次，错" + cursor.getInt(1) + "次，上次答案："
					+ cursor.getString(2);
		}
		cursor.close();
		return record;
	}

	/** The ids of the user's favourite questions. */
	public ArrayList<String> getCollectedIds(String uid) {
		ArrayList<String> ids = new ArrayList<String>();
		// createTime is millis as text. Text order matches time order only while the digit count
		// stays the same.
		Cursor cursor = db.rawQuery("SELECT questionID FROM qz_favorite WHERE uid = ? ORDER BY createTime",
				new String[] { uid });
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	/** Whether the question is one of the user's favourites. */
	public boolean isFavorite(String questionId, String uid) {
		Cursor cursor = db.rawQuery("SELECT questionID FROM qz_favorite WHERE questionID = ? AND uid = ?",
				new String[] { questionId, uid });
		boolean favorite = cursor.moveToFirst();
		cursor.close();
		return favorite;
	}

	/** Stores the question as one of the user's favourites. */
	public void saveFavorite(String questionId, String uid) {
		ContentValues values = new ContentValues();
		values.put("questionID", questionId);
		values.put("uid", uid);
		values.put("createTime", String.valueOf(System.currentTimeMillis()));
		// REPLACE renews createTime, so a favourite that is added again moves to the end of
		// getCollectedIds.
		db.insertWithOnConflict("qz_favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Removes the question from the user's favourites. */
	public void deleteFavorite(String questionId, String uid) {
		db.delete("qz_favorite", "questionID = ? AND uid = ?", new String[] { questionId, uid });
	}

	/**
	 * The history screen's cached knowledge points of a course: kind "0" the points with wrong
	 * questions, "1" the points with favourites, in the order last fetched (empty when none).
	 */
	public ArrayList<KnowledgePoint> queryQuestions(String uid, String siteCourseId, String kind) {
		ArrayList<KnowledgePoint> points = new ArrayList<KnowledgePoint>();
		Cursor cursor = db.rawQuery("SELECT pointID, pointName, chapterID, questionCount FROM qz_history_point"
				+ " WHERE uid = ? AND courseID = ? AND kind = ? ORDER BY sequence",
				new String[] { uid, siteCourseId, kind });
		while (cursor.moveToNext()) {
			KnowledgePoint point = new KnowledgePoint();
			point.setPointId(cursor.getString(0));
			point.setName(cursor.getString(1));
			point.setChapterId(cursor.getString(2));
			point.setQuestionCount(cursor.getInt(3));
			points.add(point);
		}
		cursor.close();
		return points;
	}

	/** Replaces the history screen's cached points of a course and kind (see queryQuestions). */
	public void saveHistoryPoints(String uid, String siteCourseId, String kind, List<KnowledgePoint> points) {
		// The delete and the inserts share one transaction, so a failure leaves the old list in
		// place.
		db.beginTransaction();
		try {
			db.delete("qz_history_point", "uid = ? AND courseID = ? AND kind = ?",
					new String[] { uid, siteCourseId, kind });
			for (int i = 0; i < points.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("courseID", siteCourseId);
				values.put("kind", kind);
				values.put("pointID", points.get(i).getPointId());
				values.put("pointName", points.get(i).getName());
				values.put("chapterID", points.get(i).getChapterId());
				values.put("questionCount", points.get(i).getQuestionCount());
				// sequence keeps the given list order for queryQuestions.
				values.put("sequence", i);
				// A pointID given twice keeps the later entry's values and position.
				db.insertWithOnConflict("qz_history_point", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The cached ability report of the user in the subject (qz_report_item); empty if none. */
	public List<ReportItem> getReportItems(String uid, String siteCourseId) {
		List<ReportItem> items = new ArrayList<ReportItem>();
		Cursor cursor = db.rawQuery("SELECT pageIndex, userValue, userTotal, allValue, allTotal"
				+ " FROM qz_report_item WHERE uid = ? AND siteCourseID = ? ORDER BY pageIndex",
				new String[] { uid, siteCourseId });
		while (cursor.moveToNext()) {
			items.add(new ReportItem(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3), cursor.getInt(4)));
		}
		cursor.close();
		return items;
	}

	/** Replaces the cached ability report of the user in the subject. */
	public void saveReportItems(String uid, String siteCourseId, List<ReportItem> items) {
		db.beginTransaction();
		try {
			// The report is replaced as a whole. A repeated pageIndex keeps the later item.
			db.delete("qz_report_item", "uid = ? AND siteCourseID = ?", new String[] { uid, siteCourseId });
			for (ReportItem item : items) {
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("siteCourseID", siteCourseId);
				values.put("pageIndex", item.getPageIndex());
				values.put("userValue", item.getUserValue());
				values.put("userTotal", item.getUserTotal());
				values.put("allValue", item.getAllValue());
				values.put("allTotal", item.getAllTotal());
				db.insertWithOnConflict("qz_report_item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The cached score trend of the user in the subject (qz_trend_point), or null if none. */
	public TrendResult getTrendResult(String uid, String siteCourseId) {
		ArrayList<TrendPoint> userPoints = getTrendPoints(uid, siteCourseId, "user");
		ArrayList<TrendPoint> allPoints = getTrendPoints(uid, siteCourseId, "all");
		// null only when both series are empty. One empty series still gives a result.
		if (userPoints.isEmpty() && allPoints.isEmpty()) {
			return null;
		}
		return new TrendResult(userPoints, allPoints);
	}

	/** Replaces the cached score trend of the user in the subject. */
	public void saveTrendResult(String uid, String siteCourseId, TrendResult result) {
		db.beginTransaction();
		try {
			// qz_trend_point has no key, so without this delete every save would add to the old
			// rows.
			db.delete("qz_trend_point", "uid = ? AND siteCourseID = ?", new String[] { uid, siteCourseId });
			saveTrendPoints(uid, siteCourseId, "user", result.getUserPoints());
			saveTrendPoints(uid, siteCourseId, "all", result.getAllPoints());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ArrayList<TrendPoint> getTrendPoints(String uid, String siteCourseId, String series) {
		ArrayList<TrendPoint> points = new ArrayList<TrendPoint>();
		Cursor cursor = db.rawQuery("SELECT label, score FROM qz_trend_point"
				+ " WHERE uid = ? AND siteCourseID = ? AND series = ? ORDER BY sequence",
				new String[] { uid, siteCourseId, series });
		while (cursor.moveToNext()) {
			points.add(new TrendPoint(cursor.getString(0), cursor.getFloat(1)));
		}
		cursor.close();
		return points;
	}

	private void saveTrendPoints(String uid, String siteCourseId, String series, List<TrendPoint> points) {
		for (int i = 0; i < points.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("siteCourseID", siteCourseId);
			values.put("series", series);
			// sequence restarts at 0 for each series and keeps the list order.
			values.put("sequence", i);
			values.put("label", points.get(i).getLabel());
			values.put("score", points.get(i).getScore());
			db.insert("qz_trend_point", null, values);
		}
	}

	/** All stored subjects (qz_site_course, from the last subject list), in the server's order. */
	public ArrayList<SiteCourse> getSiteCourses() {
		ArrayList<SiteCourse> siteCourses = new ArrayList<SiteCourse>();
		Cursor cursor = db.rawQuery("SELECT siteCourseID, courseID, name FROM qz_site_course ORDER BY sequence",
				null);
		while (cursor.moveToNext()) {
			SiteCourse siteCourse = new SiteCourse();
			siteCourse.setSiteCourseId(cursor.getString(0));
			siteCourse.setCourseId(cursor.getString(1));
			siteCourse.setName(cursor.getString(2));
			siteCourses.add(siteCourse);
		}
		cursor.close();
		return siteCourses;
	}

	/** The stored exam date of a course (qz_course_exam_time), or null if none is stored. */
	public CourseExamTime getExamTime(String courseId) {
		Cursor cursor = db.rawQuery("SELECT courseID, examTime FROM qz_course_exam_time WHERE courseID = ?",
				new String[] { courseId });
		CourseExamTime examTime = null;
		if (cursor.moveToFirst()) {
			examTime = new CourseExamTime();
			examTime.setCourseId(cursor.getString(0));
			examTime.setExamTime(cursor.getString(1));
		}
		cursor.close();
		return examTime;
	}

	/** The number of exams the user has done in the subject (qz_exam_record). */
	public int loadDoneTests(String siteCourseId, String uid) {
		// Counts exam records of the user in the subject. There is one per paper, finished or not.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM qz_exam_record WHERE siteCourseID = ? AND uid = ?",
				new String[] { siteCourseId, uid });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * The questions of the subject the user answered wrong, most often wrong first (the remedy
	 * practice): questions linked to the user's knowledge points of this site course.
	 */
	public ArrayList<String> getRemedyQuestionIds(String siteCourseId, String uid) {
		ArrayList<String> ids = new ArrayList<String>();
		// DISTINCT because a question linked to several of the course's points would otherwise
		// appear once per point. p.userid = r.uid takes only the user's own points.
		Cursor cursor = db.rawQuery("SELECT DISTINCT r.questionID FROM qz_user_record r"
				+ " JOIN qz_point_question pq ON pq.questionID = r.questionID"
				+ " JOIN qz_point p ON p.pointID = pq.pointID AND p.courseID = ? AND p.userid = r.uid"
				+ " WHERE r.uid = ? AND r.wrongCount > 0 ORDER BY r.wrongCount DESC, r.updateTime DESC",
				new String[] { siteCourseId, uid });
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	/** Stores the user's new mastery (percentage and star level) of a knowledge point. */
	public void savePointMastery(String uid, String pointId, String percentage, int star) {
		ContentValues values = new ContentValues();
		values.put("percentage", percentage);
		values.put("star", star);
		// Changes only this user's row. It does nothing when the point is not stored for that
		// user.
		db.update("qz_point", values, "pointID = ? AND userid = ?", new String[] { pointId, uid });
	}
}
