package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "是" on the answer card's hand-in question: the answers are uploaded. */
class SubmitConfirmListener implements DialogInterface.OnClickListener {

	private final ExamCardActivity activity;

	SubmitConfirmListener(ExamCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is not checked, so every button this listener is set on uploads.
		activity.uploadQuestionHistory();
	}
}
