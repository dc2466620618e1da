package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saveFavors.shtm reply, {"code":"1"} when the favourite was stored: the question is then kept
 * as a local favourite too (QuestionDao.isFavorite).
 */
class SaveFavoriteSuccessListener implements Response.Listener<String> {

	private final Context context;
	private final String questionId;

	SaveFavoriteSuccessListener(Context context, String questionId) {
		this.context = context;
		this.questionId = questionId;
	}

	@Override
	public void onResponse(String response) {
		// Only a save the server confirmed is mirrored locally; a refused or unreadable reply
		// changes nothing here.
		if (isSuccess(response)) {
			new QuestionDao(context).saveFavorite(questionId, AppSettings.getInstance().getUid());
		}
	}

	/** Whether a saveFavors / deleteFavoriteQuestion reply says {"code":"1"}. */
	static boolean isSuccess(String response) {
		// A null body counts as failure instead of reaching the JSON parser.
		if (response == null) {
			return false;
		}
		try {
			// The code is compared as a string, and optString also turns a numeric 1 into "1".
			return "1".equals(new JSONObject(response).optString("code"));
		} catch (JSONException e) {
			return false;
		}
	}
}
