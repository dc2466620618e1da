package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/** Asks to hand in the paper or practice. */
class SubmitClickHandler implements View.OnClickListener {

	private final ExamActivity activity;

	SubmitClickHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This only asks; nothing is handed in until the confirm dialog is accepted.
		activity.confirmSubmit();
	}
}
