package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/** A menu item of the intelligent exam: handled as the screen handles that button. */
class ExamOptionClickListener implements View.OnClickListener {

	private final IntelligentExamActivity activity;

	ExamOptionClickListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Menu items share the screen's own click switch by view id.
		activity.onClick(v);
	}
}
