package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.frame.log.Logger;

import java.io.File;

/**
 * The upQuestionHisInfo.shtm reply to a hand-in from the intelligent exam's answer card (shape in
 * ExamPaper.parse): the graded paper is shown on the exam result screen, the saved exam of the
 * course and user is dropped, and the exam screen is told to close (3000).
 */
class UploadAnswerListener implements Response.Listener<String> {

	private final IntelligentCardActivity activity;
	private final String siteCourseid;
	private final String time;

	UploadAnswerListener(IntelligentCardActivity activity, String siteCourseid, String time) {
		this.activity = activity;
		this.siteCourseid = siteCourseid;
		this.time = time;
	}

	@Override
	public void onResponse(String response) {
		// The dialog is dismissed first, because every path below leaves this screen.
		activity.progressDialog.dismiss();
		ExamPaper result = ExamPaper.parse(response);
		Logger.info("exam", "intelligent exam of " + siteCourseid + " handed in at " + time
				+ (result == null ? ": failed" : ""));
		// When grading fails, the file is kept, so the unfinished exam stays on disk.
		if (result != null) {
			// The exam screen saves an unfinished exam under this name.
			new File(activity.getFilesDir(), siteCourseid + activity.uid + ".txt").delete();
		}
		Intent intent = new Intent(activity, ExamResultActivity.class);
		intent.putExtra("examResultBean", result);
		// The answer sheet is forwarded unchanged from the card's own intent.
		intent.putExtra("optionMap", activity.getIntent().getSerializableExtra("optionMap"));
		intent.putExtra("flag", "inteligent");
		activity.startActivity(intent);
		// The result is set before finish, so the exam screen receives 3000 on return.
		activity.setResult(3000);
		activity.finish();
	}
}
