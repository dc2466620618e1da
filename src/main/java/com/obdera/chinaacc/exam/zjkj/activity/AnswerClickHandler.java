package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

/** Shows or hides the answer and analysis of the current question, as the answer button does. */
class AnswerClickHandler implements View.OnClickListener {

	private final ExamActivity activity;

	AnswerClickHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Hands the answer button to the activity's own onClick, so both paths share one
		// behaviour.
		activity.onClick(activity.findViewById(R.id.iv_answer));
	}
}
