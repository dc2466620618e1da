package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "是" on the intelligent exam's hand-in question: hands the exam in. */
class IntelligentSubmitConfirmListener implements DialogInterface.OnClickListener {

	private final IntelligentExamActivity activity;

	IntelligentSubmitConfirmListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Hand-in runs through timerCallback; this listener does not dismiss the dialog itself.
		activity.timerCallback.execute();
	}
}
