package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

import java.util.ArrayList;

/**
 * Loads the questions of questionIds (off the main thread) into questionMap, then has the screen
 * show them (message 600).
 */
class LoadTask implements Runnable {

	private final ExamActivity activity;

	LoadTask(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		QuestionDao dao = new QuestionDao(activity);
		// A null list becomes empty, so the screen still receives message 600, with zero
		// questions.
		if (activity.questionIds == null) {
			activity.questionIds = new ArrayList<String>();
		}
		for (String id : activity.questionIds) {
			Question question = dao.getQuestion(id);
			if (question != null) {
				activity.questionMap.put(id, question);
			}
		}
		// Ids with no stored question are dropped, so questionIds matches questionMap and
		// questionNumber counts only the loadable questions.
		activity.questionIds.retainAll(activity.questionMap.keySet());
		activity.questionNumber = activity.questionIds.size();
		activity.handler.sendEmptyMessage(ExamActivityHandler.MSG_LOADED);
	}
}
