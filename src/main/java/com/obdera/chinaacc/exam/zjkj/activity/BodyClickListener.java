package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/**
 * A tap on the question body of the wrong-question practice shows or hides the side menu, as the
 * menu button does.
 */
class BodyClickListener implements View.OnClickListener {

	private final DoErrorQuestionActivity activity;

	BodyClickListener(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Hands the menu image to the activity's onClick, so a body tap takes the same path as the
		// menu button.
		activity.onClick(activity.menuImage);
	}
}
