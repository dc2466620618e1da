package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamCardAdapter;

import java.util.ArrayList;

/**
 * The upQuestionHisInfo.shtm reply to a practice hand-in ({"code":"1",...}): the practice is
 * graded locally already, so the result card is shown.
 */
class SubmitHistoryListener implements Response.Listener<String> {

	private final ResultActivity activity;

	SubmitHistoryListener(ResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// The reply body is not read: any reply counts as stored, and the card shows the local
		// grading.
		activity.loadingDialog.dismiss();
		// questionIds must be an ArrayList, because this cast fails for any other List.
		activity.resultList.setAdapter(new ExamCardAdapter(activity.typeGroups,
				activity.typeQuestionIds, activity.answerIndexes, activity.context, "result",
				activity.examResult, (ArrayList<String>) activity.questionIds,
				activity.questionAnswers));
	}
}
