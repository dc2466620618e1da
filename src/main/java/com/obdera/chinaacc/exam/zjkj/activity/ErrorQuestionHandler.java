/*
 * The message code is never checked, so any message runs the full build; it must be sent once,
 * after ErrorQuestionDataLoader has filled questionList, or the pages are built from whatever the
 * list holds.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

/**
 * Builds the wrong-question analysis once its questions are loaded: one page per question, then
 * shows the first.
 */
class ErrorQuestionHandler extends Handler {

	private final CheckErrorQuestionActivity activity;

	ErrorQuestionHandler(CheckErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		for (Question question : activity.questionList) {
			activity.buildQuestionPage(question);
		}
		activity.pagerAdapter = new ExamViewPageAdapter(activity.pageViews);
		activity.viewPager.setAdapter(activity.pagerAdapter);
		// currentIndex is set before showQuestion(0), so the index and the question shown both
		// point to the first page.
		activity.currentIndex = 0;
		activity.showQuestion(0);
		// The panel may be null or already closed; only a panel that is showing is dismissed.
		if (activity.examPanel != null && activity.examPanel.isShowing()) {
			activity.examPanel.dismiss();
		}
	}
}
