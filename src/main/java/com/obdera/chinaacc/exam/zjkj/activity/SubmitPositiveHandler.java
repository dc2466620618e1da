package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** The "是" of the practice hand-in question: the practice goes to its result. */
class SubmitPositiveHandler implements DialogInterface.OnClickListener {

	private final ExamActivity activity;

	SubmitPositiveHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Unlike SubmitConfirmHandler, center is not checked here, so any caller goes to the
		// result.
		activity.goToResult();
	}
}
