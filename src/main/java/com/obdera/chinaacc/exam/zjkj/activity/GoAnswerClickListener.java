package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "去答题" on the intelligent exam: closes the question and goes on answering. */
class GoAnswerClickListener implements DialogInterface.OnClickListener {

	private final IntelligentExamActivity activity;

	GoAnswerClickListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
