package com.obdera.chinaacc.exam.zjkj.activity;

/**
 * Loads the practice questions (knowledge or remedy mode) off the main thread: the same work as
 * the exam's LoadTask.
 */
class LoadQuestionsTask extends Thread {

	LoadQuestionsTask(ExamActivity activity, String center) {
		// LoadTask runs on this new thread once start() is called.
		super(new LoadTask(activity));
	}
}
