/*
 * The local favourite is deleted only when SaveFavoriteSuccessListener.isSuccess accepts the
 * reply, for the user id that AppSettings holds when the reply arrives; any other reply leaves the
 * local favourite as it was.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;

/**
 * The deleteFavoriteQuestion.shtm reply, {"code":"1"} when the favourite was removed: the local
 * favourite goes too.
 */
class DeleteFavoriteSuccessListener implements Response.Listener<String> {

	private final Context context;
	private final String questionId;

	DeleteFavoriteSuccessListener(Context context, String questionId) {
		this.context = context;
		this.questionId = questionId;
	}

	@Override
	public void onResponse(String response) {
		if (SaveFavoriteSuccessListener.isSuccess(response)) {
			new QuestionDao(context).deleteFavorite(questionId, AppSettings.getInstance().getUid());
		}
	}
}
