package com.obdera.chinaacc.exam.zjkj.util;

import android.os.Handler;

import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.frame.activity.BaseApplication;

/**
 * Looks up data of the question shown, off the main thread, and hands it to the screen's handler:
 * message MSG_QUESTION_TYPE with the question type's name (a String) as obj.
 */
public class ExamDataManager {

	public static final int MSG_QUESTION_TYPE = 200;

	private static final ExamDataManager INSTANCE = new ExamDataManager();

	public static ExamDataManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Each call starts its own thread, so results of two calls can arrive in either order.
	 */
	public void loadQuestionType(final Handler handler, final String questionId) {
		new Thread() {
			@Override
			public void run() {
				// Uses the application context, so the thread holds no screen.
				QuestionDao dao = new QuestionDao(BaseApplication.getInstance());
				String typeName = dao.getQuestionTypeName(dao.getQuestionType(questionId));
				// The name is sent whatever the lookup returned.
				handler.obtainMessage(MSG_QUESTION_TYPE, typeName).sendToTarget();
			}
		}.start();
	}
}
