package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "去答题" on the answer card: back to the exam. */
class GoDoQuestionListener implements DialogInterface.OnClickListener {

	private final ExamCardActivity activity;

	GoDoQuestionListener(ExamCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Finishing the card screen returns to the exam, where answering goes on.
		activity.finish();
	}
}
