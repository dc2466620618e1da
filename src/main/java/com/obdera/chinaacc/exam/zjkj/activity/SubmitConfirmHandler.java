package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** The "是" of the hand-in question: an exam is handed in, a practice goes to its result. */
class SubmitConfirmHandler implements DialogInterface.OnClickListener {

	private final ExamActivity activity;

	SubmitConfirmHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// "exam" is compared constant-first, so a null center is treated as a practice.
		if ("exam".equals(activity.center)) {
			activity.submitCallback.execute();
		} else {
			activity.goToResult();
		}
	}
}
