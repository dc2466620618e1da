package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

/**
 * Hands the intelligent exam in (at time up or when the user confirms): uploads the answers with
 * the seconds used (upQuestionHisInfo.shtm, as the answer card does), then shows the graded paper
 * on the exam result screen and drops the saved exam.
 */
class ExamTimerCallback extends DataLoader {

	private final IntelligentExamActivity activity;
	private String reply;

	ExamTimerCallback(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void doInBackground() {
		// The seconds used are totalTime minus the seconds left. For example, 1800 - 600 gives
		// "1200".
		String history = new AnswerFormatter(activity).buildHistory("",
				(activity.totalTime - activity.usedTime) + "", activity.answerMap, activity.questionMap);
		String time = RequestSigner.getTime();
		RequestHelper helper = RequestHelper.getInstance();
		// The flat parameter carries flagCenter, which ExamDataCallback always sets to "4" before
		// its request.
		reply = helper.request(ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/upQuestionHisInfo.shtm", helper.buildParams(new String[] { "uid",
				"siteCourseID", "flat", "time", "pkey", "majorid", "quesitonHis" }, new String[] {
				activity.uid, activity.siteCourseId, activity.flagCenter, time, RequestSigner.sign(time),
				ConfigManager.getInstance().getProperties().getProperty("majorid"), history }));
	}

	@Override
	protected void onPostExecute() {
		// With no reply, the exam and its saved file stay, and the screen stays open to hand in
		// again.
		if (reply == null) {
			Toast.makeText(activity, "网络连接中断，请连接网络后重试", Toast.LENGTH_LONG).show();
			return;
		}
		// Reply shape: see ExamPaper.parse.
		ExamPaper result = ExamPaper.parse(reply);
		// The saved exam is deleted only when the graded paper parses. Either way the result
		// screen opens.
		if (result != null) {
			activity.examFile.delete();
		}
		AnswerSheet sheet = new AnswerSheet();
		sheet.setAnswerMap(activity.answerMap);
		sheet.setQuestionMap(activity.questionMap);
		sheet.setQuestionIds(activity.questionIds);
		Intent intent = new Intent(activity, ExamResultActivity.class);
		intent.putExtra("examResultBean", result);
		intent.putExtra("optionMap", sheet);
		intent.putExtra("flag", "inteligent");
		activity.startActivity(intent);
		activity.finish();
	}
}
