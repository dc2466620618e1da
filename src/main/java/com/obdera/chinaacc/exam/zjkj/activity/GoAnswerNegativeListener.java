package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/**
 * "去答题" in the wrong-question practice's hand-in dialogs: closes the dialog and goes back to
 * answering.
 */
class GoAnswerNegativeListener implements DialogInterface.OnClickListener {

	private final DoErrorQuestionActivity activity;

	GoAnswerNegativeListener(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
