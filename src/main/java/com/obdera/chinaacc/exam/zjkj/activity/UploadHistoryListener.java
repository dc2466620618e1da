package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.frame.log.Logger;

/**
 * The upQuestionHisInfo.shtm reply to a hand-in from the answer card (shape in ExamPaper.parse):
 * the graded paper is shown on the result screen, and the exam screen is told to close (3000).
 */
class UploadHistoryListener implements Response.Listener<String> {

	private final ExamCardActivity activity;
	private final String siteCourseid;
	private final String time;

	UploadHistoryListener(ExamCardActivity activity, String siteCourseid, String time) {
		this.activity = activity;
		this.siteCourseid = siteCourseid;
		this.time = time;
	}

	@Override
	public void onResponse(String response) {
		activity.loadingDialog.dismiss();
		// A null result, meaning the reply could not be read, still opens the result screen.
		ExamPaper result = ExamPaper.parse(response);
		Logger.info("exam", "paper " + activity.getIntent().getStringExtra("paperid") + " of "
				+ siteCourseid + " handed in at " + time + (result == null ? ": failed" : ""));
		Intent intent = new Intent(activity, ResultActivity.class);
		intent.putExtra("flag", "exam");
		intent.putExtra("examResultBean", result);
		intent.putExtra("optionMap", activity.getIntent().getSerializableExtra("optionMap"));
		// paperid and flagCenter are forwarded from the card's intent, so the result screen gets
		// the same ones the card got.
		intent.putExtra("paperid", activity.getIntent().getStringExtra("paperid"));
		intent.putExtra("flagCenter", activity.getIntent().getStringExtra("flagCenter"));
		activity.startActivity(intent);
		// The result is set before finish, so the exam screen receives 3000 on return.
		activity.setResult(3000);
		activity.finish();
	}
}
