package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

import com.obdera.chinaacc.exam.zjkj.widget.ErrorDialog;

/** The button of the "question data error" dialog: closes it and leaves the screen. */
class ErrorDialogExitListener implements View.OnClickListener {

	private final ExamActivity activity;
	private final ErrorDialog dialog;

	ErrorDialogExitListener(ExamActivity activity, ErrorDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before finish, so it is not left attached to a closing window.
		dialog.dismiss();
		activity.finish();
	}
}
