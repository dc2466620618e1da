package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/**
 * The side-menu buttons of the wrong-question practice: handled as the activity's own clicks.
 */
class OptionClickListener implements View.OnClickListener {

	private final DoErrorQuestionActivity activity;

	OptionClickListener(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The menu buttons and the activity's buttons share a single onClick, so each id is
		// handled in one place.
		activity.onClick(v);
	}
}
