package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "去答题": closes the question and goes on answering. */
class GoAnswerNegativeHandler implements DialogInterface.OnClickListener {

	private final ExamActivity activity;

	GoAnswerNegativeHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
