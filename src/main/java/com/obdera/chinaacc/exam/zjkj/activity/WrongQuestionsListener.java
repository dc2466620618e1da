package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.cache.ChapterCache;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.frame.log.Logger;
import com.obdera.lib.widget.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The getErrorQuestionInfosByPoint.shtm reply: the user's wrong questions of the chosen point.
 * They are stored in the local question bank and opened in ErrorQuestionActivity (request 2000)
 * as the "answer" AnswerSheet, with "siteCourse".
 */
class WrongQuestionsListener implements Response.Listener<String> {

	private final HistoryActivity activity;

	WrongQuestionsListener(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// The lists are reset first, so after any failure pendingIds is empty and the network
		// message below is shown.
		parseQuestions(activity, response);
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		// An empty list covers a refusal, an unreadable reply, and a reply whose questions are all
		// missing from the local bank.
		if (activity.pendingIds.isEmpty()) {
			ToastUtil.show(activity.context, "网络连接异常，请检查网络后重试");
			return;
		}
		AnswerSheet sheet = new AnswerSheet();
		sheet.setQuestionMap(activity.questionInfoMap);
		sheet.setQuestionIds(activity.pendingIds);
		Intent intent = new Intent(activity.context, ErrorQuestionActivity.class);
		intent.putExtra("siteCourse", activity.siteCourse);
		intent.putExtra("answer", sheet);
		// Request code 2000 lets this screen act when the wrong-question screen closes.
		activity.startActivityForResult(intent, 2000);
	}

	/**
	 * Reads a question-list reply (getErrorQuestionInfosByPoint / getFavQuestionInfosByPoint) into
	 * the activity's questionInfoMap and pendingIds, in reply order:
	 * {"code":"1","pointID":"p1","questionList":[{"questionID":"q1","parentID":"0","content":"...",
	 *  "rightAnswer":"AC","analysis":"...","questionType":"2","score":"2","limitTime":"60",
	 *  "optionList":[{"label":"A","content":"..."},...],
	 *  "pointList":[{"pointID":"p1","pointName":"...","chapterID":"c1"},...],
	 *  "userAnswer":"B","isRight":"false"},...]}
	 * The questions are kept in the local question bank (ChapterCache), so they are found offline.
	 */
	static void parseQuestions(HistoryActivity activity, String response) {
		// Fresh collections are made on each call, so the questions of a previously chosen point
		// do not carry over.
		activity.questionInfoMap = new HashMap<String, Question>();
		activity.pendingIds = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray list = object.optJSONArray("questionList");
			if (!"1".equals(object.optString("code")) || list == null) {
				return;
			}
			// The reply is saved before the loop reads the questions back through QuestionDao.
			ChapterCache.getInstance(activity.context).savePointQuestions(response);
			QuestionDao dao = new QuestionDao(activity.context);
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// questionID is required: an item without it ends the loop, keeping the questions
				// read before it.
				Question question = dao.getQuestion(item.getString("questionID"));
				// Questions the bank lacks are skipped, so pendingIds can be shorter than
				// questionList.
				if (question == null) {
					continue;
				}
				// The user's answer and its rightness come from this reply and are set on the
				// question read from the bank.
				question.setUserAnswer(item.optString("userAnswer"));
				question.setCorrectness(item.optString("isRight"));
				activity.questionInfoMap.put(question.getQuestionId(), question);
				activity.pendingIds.add(question.getQuestionId());
			}
		} catch (JSONException e) {
			Logger.info("WrongQuestionsListener", "unreadable question list: " + e.getMessage());
		}
	}
}
