/*
 * currentQuestion and isCollected, which the favourite button reads, follow the selected page. The
 * position indexes questionIds, so the pages must be built in questionIds order.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.support.v4.view.ViewPager;

import com.obdera.chinaacc.exam.zjkj.R;

/** On a page change of the intelligent exam: the current question, its type label and its favourite icon. */
class ExamPageChangeListener implements ViewPager.OnPageChangeListener {

	private final IntelligentExamActivity activity;

	ExamPageChangeListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		String id = activity.questionIds.get(position);
		activity.currentQuestion = activity.questionMap.get(id);
		activity.showQuestionType(Integer.parseInt(activity.currentQuestion.getQuestionType()));
		// A null collectedIds counts as not collected; a collected question gets the filled
		// selector, and any other question the empty one.
		activity.isCollected = activity.collectedIds != null && activity.collectedIds.contains(id);
		activity.ivCollection.setBackgroundResource(activity.isCollected
				? R.drawable.shoucang_btn_selector01 : R.drawable.shoucang_btn_selector00);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
