package com.obdera.chinaacc.exam.zjkj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database (subjects, chapters, points, questions, papers, answers,
 * favourites, records), shared by every screen through getDatabase(Context).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zjkj.db";
	/**
	 * onCreate runs only for a new database file. A table added to TABLES is created on an
	 * existing install only if this number is raised and onUpgrade creates it.
	 */
	private static final int DB_VERSION = 1;

	/** The schema: onCreate runs each statement in order. */
	private static final String[] TABLES = {
			// the ability report's pages and score trend, kept for the offline report
			// (QuestionDao.getReportItems / getTrendResult)
			"CREATE TABLE IF NOT EXISTS qz_report_item (uid TEXT, siteCourseID TEXT, pageIndex INTEGER,"
					+ " userValue INTEGER, userTotal INTEGER, allValue INTEGER, allTotal INTEGER,"
					+ " PRIMARY KEY (uid, siteCourseID, pageIndex))",
			"CREATE TABLE IF NOT EXISTS qz_trend_point (uid TEXT, siteCourseID TEXT, series TEXT,"
					+ " sequence INTEGER, label TEXT, score REAL)",
			// question bank: chapters and knowledge points of a subject per user (CenterInfoParser)
			"CREATE TABLE IF NOT EXISTS qz_chapter (chapterID TEXT, courseID TEXT, chapterName TEXT,"
					+ " sequence INTEGER, userid TEXT)",
			"CREATE TABLE IF NOT EXISTS qz_point (pointID TEXT, chapterID TEXT, courseID TEXT, userid TEXT,"
					+ " pointName TEXT, star INTEGER DEFAULT 0, percentage TEXT, questionCount INTEGER DEFAULT 0,"
					+ " sequence INTEGER, hasDownload TEXT DEFAULT '0')",
			// questions of a knowledge point (and the points a question tests)
			"CREATE TABLE IF NOT EXISTS qz_point_question (pointID TEXT, questionID TEXT, pointName TEXT,"
					+ " chapterID TEXT, PRIMARY KEY (pointID, questionID))",
			// questions and their options (ChapterCache)
			"CREATE TABLE IF NOT EXISTS qz_question (questionID TEXT PRIMARY KEY, parentID TEXT, content TEXT,"
					+ " rightAnswer TEXT, analysis TEXT, questionType TEXT, score TEXT, limitTime TEXT)",
			"CREATE TABLE IF NOT EXISTS qz_question_option (questionID TEXT, sequence INTEGER, optionLabel TEXT,"
					+ " content TEXT, PRIMARY KEY (questionID, sequence))",
			// mock and past-year papers, their parts (question-type groups) and questions
			"CREATE TABLE IF NOT EXISTS qz_paper (paperID TEXT, paperViewID TEXT PRIMARY KEY, siteCourseID TEXT,"
					+ " centerID TEXT, chapterID TEXT, totalScore TEXT, paperYear TEXT, paperViewName TEXT,"
					+ " sequence TEXT, status TEXT, createTime TEXT, limitMinute TEXT, hasDownload TEXT DEFAULT '0')",
			"CREATE TABLE IF NOT EXISTS qz_paper_part (partID TEXT, paperID TEXT, typeName TEXT, typeDesc TEXT,"
					+ " questionType TEXT, sequence INTEGER, PRIMARY KEY (paperID, partID))",
			"CREATE TABLE IF NOT EXISTS qz_paper_question (paperID TEXT, partID TEXT, questionID TEXT,"
					+ " sequence INTEGER, PRIMARY KEY (paperID, questionID))",
			// the user's favourite questions
			"CREATE TABLE IF NOT EXISTS qz_favorite (questionID TEXT, uid TEXT, createTime TEXT,"
					+ " PRIMARY KEY (questionID, uid))",
			// the user's answer per question (ExamRecordDao.saveRecord(db, QuestionResult))
			"CREATE TABLE IF NOT EXISTS qz_user_record (questionID TEXT, uid TEXT, userAnswer TEXT, result INTEGER,"
					+ " type TEXT, doneCount INTEGER DEFAULT 0, wrongCount INTEGER DEFAULT 0, updateTime TEXT,"
					+ " PRIMARY KEY (questionID, uid))",
			// the user's unfinished/finished exam progress (ExamRecordDao.saveRecord(db, siteCourseId, ...))
			"CREATE TABLE IF NOT EXISTS qz_exam_record (siteCourseID TEXT, paperID TEXT, paperName TEXT,"
					+ " progress TEXT, uid TEXT, usedTime TEXT, totalTime TEXT, currentItem TEXT, updateTime TEXT,"
					+ " PRIMARY KEY (siteCourseID, paperID, uid))",
			// subjects of the subject list (SubjectListListener; SiteCourseDao, QuestionDao.getSiteCourses)
			"CREATE TABLE IF NOT EXISTS qz_site_course (siteCourseID TEXT PRIMARY KEY, courseID TEXT,"
					+ " name TEXT, sequence INTEGER)",
			// exam date per course (ExamTimeLoader; QuestionDao.getExamTime)
			"CREATE TABLE IF NOT EXISTS qz_course_exam_time (courseID TEXT PRIMARY KEY, examTime TEXT)",
			// study reminders (alarm.AlarmProvider)
			"CREATE TABLE IF NOT EXISTS alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER,"
					+ " daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT)",
			// bank majors of getMajorAndSubject, in server order (bank MajorRepository)
			"CREATE TABLE IF NOT EXISTS bank_major (majorID TEXT PRIMARY KEY, majorName TEXT, sortIndex INTEGER)",
			// the user's FAQ questions and answers (bank faq QuestionStore)
			"CREATE TABLE IF NOT EXISTS bank_faq_question (questionID TEXT, userID TEXT, content TEXT, answer TEXT,"
					+ " createTime TEXT, PRIMARY KEY (questionID, userID))",
			// the history screen's wrong (kind "0") and favourite (kind "1") point lists (QuestionDao.queryQuestions)
			"CREATE TABLE IF NOT EXISTS qz_history_point (uid TEXT, courseID TEXT, kind TEXT, pointID TEXT,"
					+ " pointName TEXT, chapterID TEXT, questionCount INTEGER, sequence INTEGER,"
					+ " PRIMARY KEY (uid, courseID, kind, pointID))",
	};

	/**
	 * The application context the open database was made for. A different one opens a new
	 * connection.
	 */
	private static Context appContext;
	private static SQLiteDatabase database;

	private DatabaseHelper(Context context) {
		// A null cursor factory gives the default cursors.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** The shared writable database, opened on first use. */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// A new connection is opened when the old one was closed or the application context
		// changed. The previous connection is not closed here.
		if (database == null || !database.isOpen() || app != appContext) {
			appContext = app;
			// getWritableDatabase creates the file and runs onCreate on first use.
			database = new DatabaseHelper(app).getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
