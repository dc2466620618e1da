package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "退出" when the exam time is up with no answers: the exam is left and its saved state dropped. */
class ExitNegativeHandler implements DialogInterface.OnClickListener {

	private final ExamActivity activity;

	ExitNegativeHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed before the exam screen finishes.
		dialog.dismiss();
		// Deleting the saved file means the next open of this exam loads the paper afresh instead
		// of restoring the left state.
		if (activity.paperFile != null) {
			activity.paperFile.delete();
		}
		activity.finish();
	}
}
