/*
 * Toggles the favourite state of the question shown on the analysis page. The activity's
 * isCollected decides the direction. The button, the question's flag, favoriteIds and a toast all
 * change at once, before the server replies. Both directions then share one set of signed
 * parameters, the request is queued on the application's Volley queue, and a global flag records
 * that favourites changed.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The favourite button of the analysis page: adds the current question to the favourites
 * (saveFavors.shtm) or removes it (deleteFavoriteQuestion.shtm), as the wrong-question analysis
 * does, and shows the new state at once.
 */
class ItemCollectListener implements View.OnClickListener {

	private final CheckItemActivity activity;

	ItemCollectListener(CheckItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Question question = activity.currentQuestion;
		// No question may be current yet, for example before the pages are built; then the click
		// does nothing.
		if (question == null) {
			return;
		}
		String questionId = question.getQuestionId();
		// The time is read once so that the "time" parameter and the pkey signed from it carry the
		// same value.
		String time = RequestSigner.getTime();
		String memberApi = ConfigManager.getInstance().getProperties().getProperty("memberapi");
		RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
		PostRequest request;
		// The local state is flipped right away. On a failed request, SaveFavoriteErrorListener is
		// the only code that gets a chance to react.
		if (activity.isCollected) {
			request = new PostRequest(memberApi + "/mobile/qzbank/deleteFavoriteQuestion.shtm",
					new DeleteFavoriteSuccessListener(activity, questionId),
					new SaveFavoriteErrorListener(activity));
			// Deleting sends the course id and a plain question id, while saving (below) sends a
			// formatted favourites value instead.
			request.getParams().put("courseid", AppSettings.getInstance().getSiteCourseId());
			request.getParams().put("questionids", questionId);
			activity.collectionView.setBackgroundResource(R.drawable.shoucang_btn_selector);
			activity.isCollected = false;
			question.setFavorite(false);
			activity.favoriteIds.remove(questionId);
			Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show();
		} else {
			// A one-element list is built because AnswerFormatter.buildFavorites takes a list,
			// even for a single question.
			ArrayList<String> questionIds = new ArrayList<String>();
			questionIds.add(questionId);
			request = new PostRequest(memberApi + "/mobile/qzbank/saveFavors.shtm",
					new SaveFavoriteSuccessListener(activity, questionId),
					new SaveFavoriteErrorListener(activity));
			request.getParams().put("favorites", AnswerFormatter.buildFavorites(questionIds));
			activity.collectionView.setBackgroundResource(R.drawable.shoucang_btn_selector1);
			activity.isCollected = true;
			question.setFavorite(true);
			activity.favoriteIds.add(questionId);
			Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
		}
		// The shared parameters are added after the branch, so they go onto whichever request was
		// built.
		Map<String, String> params = request.getParams();
		params.put("uid", AppSettings.getInstance().getUid());
		params.put("siteCourseID", AppSettings.getInstance().getSiteCourseId());
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		params.put("majorid", ConfigManager.getInstance().getProperties().getProperty("majorid"));
		requestQueue.add(request);
		// The flag is raised on every toggle, whether the question was added or removed.
		AppSettings.getInstance().setFavoritesChanged(true);
	}
}
