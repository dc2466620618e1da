package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.DialogInterface;

/**
 * "是" in the wrong-question practice's hand-in confirm: stops the clock and opens the result.
 */
class SubmitPositiveListener implements DialogInterface.OnClickListener {

	private final DoErrorQuestionActivity activity;

	SubmitPositiveListener(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.endTime = System.currentTimeMillis();
		// startTime stays 0 until the questions load, so an early hand-in keeps the previous
		// timer. For example, 95400 ms gives 95.
		if (activity.startTime > 0) {
			// seconds, as ResultActivity reads "timer"
			activity.timer = (activity.endTime - activity.startTime) / 1000;
		}
		dialog.dismiss();
		activity.goToResult();
	}
}
