package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/** "退出" when the intelligent exam's time is up with nothing answered: drops a saved exam and leaves. */
class TimeUpExitListener implements DialogInterface.OnClickListener {

	private final IntelligentExamActivity activity;

	TimeUpExitListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// delete() returns false when no exam was saved, and leaving goes ahead either way.
		activity.examFile.delete();
		activity.finish();
	}
}
