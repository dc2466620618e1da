package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

/**
 * Loads the practice questions (knowledge or remedy mode) into questionMap off the main thread,
 * then has the screen show them (message 600).
 */
class LoadQuestionsTask extends Thread {

	private final ExamActivity activity;
	private final String center;

	LoadQuestionsTask(ExamActivity activity, String center) {
		this.activity = activity;
		this.center = center;
	}

	@Override
	public void run() {
		QuestionDao dao = new QuestionDao(activity);
		for (String id : activity.questionIds) {
			Question question = dao.getQuestion(id);
			if (question != null) {
				activity.questionMap.put(id, question);
			}
		}
		activity.questionIds.retainAll(activity.questionMap.keySet());
		activity.questionNumber = activity.questionIds.size();
		activity.handler.sendEmptyMessage(ExamActivityHandler.MSG_LOADED);
	}
}
