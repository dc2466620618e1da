package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

import com.obdera.chinaacc.exam.zjkj.R;

/** "去答题" after a hand-in with no answers: closes the question and the side menu. */
class MenuGoAnswerHandler implements DialogInterface.OnClickListener {

	private final ExamActivity activity;

	MenuGoAnswerHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The menu is hidden only if it is shown, and the bars return to transparent with it, as
		// in the list touch handlers.
		if (activity.menuShown) {
			activity.menuHelper.hide();
			activity.menuShown = false;
			activity.bottomLayout.setBackgroundResource(R.color.trans);
			activity.lineLayout.setBackgroundResource(R.color.trans);
		}
	}
}
