package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/** Shows or hides the answer and analysis of the intelligent exam's current question. */
class ExamAnswerClickListener implements View.OnClickListener {

	private final IntelligentExamActivity activity;

	ExamAnswerClickListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int current = activity.viewPager.getCurrentItem();
		// Pages past footViews are ignored. The toggle only sets GONE or VISIBLE, so an INVISIBLE
		// footer becomes GONE.
		if (current < activity.footViews.size()) {
			View foot = activity.footViews.get(current);
			foot.setVisibility(foot.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}
}
