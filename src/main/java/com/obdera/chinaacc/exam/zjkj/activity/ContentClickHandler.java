package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

/** A tap on the question (content, header or footer) closes the side menu. */
class ContentClickHandler implements View.OnClickListener {

	private final ExamActivity activity;

	ContentClickHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This only acts while the menu is open. The bars turn transparent again together with
		// hiding it.
		if (activity.menuShown) {
			activity.menuHelper.hide();
			activity.menuShown = false;
			activity.bottomLayout.setBackgroundResource(R.color.trans);
			activity.lineLayout.setBackgroundResource(R.color.trans);
		}
	}
}
