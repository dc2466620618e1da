/*
 * Runs the exam hand-in for ExamActivity and reads its paper, answers, questions, user, course,
 * flag and timer fields. execute shows a waiting dialog and formats the answers into a history
 * string. It then queues a signed POST whose reply or failure arrives on the main thread. A
 * readable or unreadable reply goes through showResult, which replaces the exam screen with the
 * result screen. A failure only closes the dialog and leaves the exam open for another try. The
 * request is kept so that stop can cancel it.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.WaitingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.util.Map;

/**
 * Hands in the exam: uploads the answers with the time used (upQuestionHisInfo.shtm, as the
 * answer card does), then shows the graded paper on the result screen. stop() drops the upload.
 */
class SubmitCallbackImpl extends DataLoader {

	private final ExamActivity activity;
	/**
	 * Null until execute has run once; stop checks for that and does nothing before then.
	 */
	private PostRequest request;

	SubmitCallbackImpl(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		// Both reply paths dismiss this dialog, so it has to exist before the request is queued.
		activity.waitingDialog = new WaitingDialog(activity, "期待下你的分数吧...");
		activity.waitingDialog.show();
		// The time used is the limit minus what is left; a limit of 3600 with 600 remaining sends
		// "3000".
		String history = new AnswerFormatter(activity).buildHistory(activity.paper.getPaperViewId(),
				(activity.timeLimit - activity.timeRemaining) + "", activity.answerMap,
				activity.questionMap);
		// One timestamp feeds both "time" and "pkey", so the signature matches the time that is
		// sent.
		String time = RequestSigner.getTime();
		request = new PostRequest(ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/upQuestionHisInfo.shtm", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The exam screen and its answers stay as they are, so the user can hand in again.
				activity.waitingDialog.dismiss();
				Toast.makeText(activity, "网络连接中断，请连接网络后重试", Toast.LENGTH_LONG).show();
			}
		});
		// The parameters are filled in here, before the request is added to the queue at the end.
		Map<String, String> params = request.getParams();
		params.put("uid", activity.uid);
		params.put("siteCourseID", activity.siteCourse.getSiteCourseId());
		params.put("flat", activity.flagCenter);
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		params.put("majorid", ConfigManager.getInstance().getProperties().getProperty("majorid"));
		params.put("quesitonHis", history);
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void stop() {
		if (request != null) {
			request.cancel();
		}
	}

	private void showResult(String response) {
		activity.waitingDialog.dismiss();
		// The result is null when the reply cannot be parsed. The saved paper file is deleted only
		// for a parsed result, but the result screen opens either way.
		ExamPaper result = ExamPaper.parse(response);
		if (result != null) {
			activity.paperFile.delete();
		}
		// The sheet carries the answers, the questions and their order to the result screen as
		// "optionMap".
		AnswerSheet sheet = new AnswerSheet();
		sheet.setAnswerMap(activity.answerMap);
		sheet.setQuestionMap(activity.questionMap);
		sheet.setQuestionIds(activity.questionIds);
		Intent intent = new Intent(activity, ResultActivity.class);
		intent.putExtra("flag", "exam");
		intent.putExtra("examResultBean", result);
		intent.putExtra("optionMap", sheet);
		intent.putExtra("paperid", activity.paper.getPaperId());
		intent.putExtra("siteCourse", activity.siteCourse);
		intent.putExtra("flagCenter", activity.flagCenter);
		activity.startActivity(intent);
		activity.finish();
	}
}
