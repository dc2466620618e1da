package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/** A side-menu item of the question screen: handled as the screen handles that button. */
class OptionClickHandler implements View.OnClickListener {

	private final ExamActivity activity;

	OptionClickHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Menu items and the screen's own buttons share one click path.
		activity.onClick(v);
	}
}
