package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "去答题" in the question screens' hand-in dialogs (practice, exam, intelligent exam): closes the
 * dialog and goes back to answering.
 */
class GoAnswerNegativeListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is not kept; answering resumes because only the dialog is dismissed.
	 */
	GoAnswerNegativeListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
