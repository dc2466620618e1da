package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

/**
 * Builds the analysis page once its questions are loaded: one page per question, then shows the
 * question asked for ("questionIdIndex", 1-based) or the first.
 */
class ItemHandler extends Handler {

	private final CheckItemActivity activity;

	ItemHandler(CheckItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		for (Question question : activity.questionList) {
			activity.buildQuestionPage(question);
		}
		activity.pagerAdapter = new ExamViewPageAdapter(activity.pageViews);
		activity.viewPager.setAdapter(activity.pagerAdapter);
		// questionIdIndex is 1-based. Example: 3 gives page 2. A missing extra gives -1, which,
		// like any out-of-range value, falls back to page 0.
		int index = activity.getIntent().getIntExtra("questionIdIndex", 0) - 1;
		if (index < 0 || index >= activity.questionList.size()) {
			index = 0;
		}
		activity.viewPager.setCurrentItem(index);
		activity.currentIndex = index;
		activity.showQuestion(index);
		// examPanel may be null or already closed.
		if (activity.examPanel != null && activity.examPanel.isShowing()) {
			activity.examPanel.dismiss();
		}
	}
}
