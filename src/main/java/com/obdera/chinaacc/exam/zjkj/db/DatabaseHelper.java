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
	private static final int DB_VERSION = 1;

	/** The schema: onCreate runs each statement in order. */
	private static final String[] TABLES = {
			// each area adds its tables here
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
	};

	private static Context appContext;
	private static SQLiteDatabase database;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** The shared writable database, opened on first use. */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		if (database == null || !database.isOpen() || app != appContext) {
			appContext = app;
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
