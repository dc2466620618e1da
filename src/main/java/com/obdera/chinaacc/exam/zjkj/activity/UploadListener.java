package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.adapter.CardGridAdapter;

/**
 * The upQuestionHisInfo.shtm reply to the answers the exercise card uploaded: the card was graded
 * here, so once the server has the answers the card shows the right and wrong counts and the
 * graded numbers.
 */
class UploadListener implements Response.Listener<String> {

	private final ExerciseCardActivity activity;

	UploadListener(ExerciseCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// The reply is not read; the counts were computed on the card, so any reply shows them.
		activity.loadingDialog.dismiss();
		activity.rightCountText.setText(activity.rightCount + "");
		activity.errorCountText.setText(activity.wrongCount + "");
		// A new adapter is built instead of refreshing the old one, so the grid reads
		// answerResults as they now stand.
		activity.cardAdapter = new CardGridAdapter(activity.context, activity.questionIds,
				activity.answerResults);
		activity.cardGrid.setAdapter(activity.cardAdapter);
	}
}
