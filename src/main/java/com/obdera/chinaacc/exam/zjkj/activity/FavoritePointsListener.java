package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.adapter.WrongQuestionAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;

/**
 * The getPointsByFavoriteQuestion.shtm reply (the shape WrongPointsListener.parsePoints reads):
 * the knowledge points holding the user's favourites. Fills the favourite list and keeps it
 * (kind "1") for QuestionDao.queryQuestions offline.
 */
class FavoritePointsListener implements Response.Listener<String> {

	private final HistoryActivity activity;

	FavoritePointsListener(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.favoritePoints = WrongPointsListener.parsePoints(response);
		// Stored under kind "1" for this user and course, so the favourite list can be rebuilt
		// when offline.
		new QuestionDao(activity.context).saveHistoryPoints(activity.uid,
				activity.siteCourseId, "1", activity.favoritePoints);
		activity.favoriteListView.setAdapter(WrongQuestionAdapter.create(activity.context,
				activity.favoritePoints));
		// The refresh flag is cleared only after the list has been stored and shown.
		AppSettings.getInstance().setRefreshNeeded(false);
		// The dialog may be null or already closed, so it is dismissed only while showing.
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}
}
