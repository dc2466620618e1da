package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/**
 * The favourite button of the wrong-question analysis: adds or removes the current question.
 */
class ErrorQuestionCollectListener implements View.OnClickListener {

	private final CheckErrorQuestionActivity activity;

	ErrorQuestionCollectListener(CheckErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// No question is shown yet (pages not loaded), so the tap does nothing.
		if (activity.currentQuestion == null) {
			return;
		}
		if (activity.isCollected) {
			activity.removeFavorite();
		} else {
			activity.addFavorite();
		}
		// The flag is flipped after either call, so the next tap takes the opposite action.
		activity.isCollected = !activity.isCollected;
	}
}
