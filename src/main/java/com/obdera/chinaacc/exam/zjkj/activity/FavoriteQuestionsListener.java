/*
 * Handles the reply that lists the user's favourite questions for one knowledge point. The reply
 * is handed to WrongQuestionsListener.parseQuestions together with the activity, and the
 * activity's pendingIds and questionInfoMap are then read as the result. When ids came back, each
 * parsed question is marked as a favourite and stored locally, and the ids and questions are
 * packed into one AnswerSheet for the analysis screen.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.lib.widget.ToastUtil;

/**
 * The getFavQuestionInfosByPoint.shtm reply (the shape WrongQuestionsListener.parseQuestions
 * reads): the user's favourites of the chosen point. They are kept as local favourites and opened
 * in CheckItemActivity (request 2000) as the "answer" AnswerSheet.
 */
class FavoriteQuestionsListener implements Response.Listener<String> {

	private final HistoryActivity activity;

	FavoriteQuestionsListener(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		WrongQuestionsListener.parseQuestions(activity, response);
		// The loading dialog is closed before the empty check, so it also closes when nothing
		// usable arrived.
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		// An empty id list is treated like a network failure: only a toast is shown and no screen
		// opens.
		if (activity.pendingIds.isEmpty()) {
			ToastUtil.show(activity.context, "网络连接异常，请检查网络后重试");
			return;
		}
		QuestionDao dao = new QuestionDao(activity.context);
		// Every question in the map is flagged and saved, so the analysis page's favourite icons
		// start out filled.
		for (Question question : activity.questionInfoMap.values()) {
			question.setFavorite(true);
			dao.saveFavorite(question.getQuestionId(), activity.uid);
		}
		// The sheet carries both the map and the id order; ItemDataLoader walks the ids and skips
		// any id without a map entry.
		AnswerSheet sheet = new AnswerSheet();
		sheet.setQuestionMap(activity.questionInfoMap);
		sheet.setQuestionIds(activity.pendingIds);
		Intent intent = new Intent(activity.context, CheckItemActivity.class);
		intent.putExtra("siteCourse", activity.siteCourse);
		intent.putExtra("answer", sheet);
		activity.startActivityForResult(intent, 2000);
	}
}
