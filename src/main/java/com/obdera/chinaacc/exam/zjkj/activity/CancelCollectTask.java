/*
 * A thread that, when run, asks the server to delete one question from the user's favourites and,
 * on a reply that SaveFavoriteSuccessListener.isSuccess accepts, deletes the local favourite, sets
 * the favourites-changed flag and removes the id from the screen's list. Each screen-specific
 * constructor reads the question id at construction time, so the task acts on the question that
 * was current then, even if the screen moves on before it runs.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;

/**
 * Removes the question shown on an exam screen from the user's favourites: on the server
 * (deleteFavoriteQuestion.shtm), then locally and from the screen's collected ids.
 */
class CancelCollectTask extends Thread {

	private final Context context;
	private final String questionId;
	private final ArrayList<String> collectedIds;

	CancelCollectTask(ExamActivity activity) {
		this(activity, PageChangeHandler.questionIdAt(activity, activity.viewPager.getCurrentItem()), activity.collectedIds);
	}

	CancelCollectTask(IntelligentExamActivity activity) {
		this(activity, activity.currentQuestion.getQuestionId(), activity.collectedIds);
	}

	CancelCollectTask(DoErrorQuestionActivity activity) {
		this(activity, activity.currentQuestion.getQuestionId(), activity.collectedIds);
	}

	private CancelCollectTask(Context context, String questionId, ArrayList<String> collectedIds) {
		// Stores the application context, so the thread keeps no reference to the activity itself,
		// though it still holds the activity's id list.
		this.context = context.getApplicationContext();
		this.questionId = questionId;
		this.collectedIds = collectedIds;
	}

	@Override
	public void run() {
		String time = RequestSigner.getTime();
		String uid = AppSettings.getInstance().getUid();
		String siteCourseId = AppSettings.getInstance().getSiteCourseId();
		RequestHelper helper = RequestHelper.getInstance();
		String reply = helper.request(ConfigManager.getInstance().getProperties()
				.getProperty("memberapi") + "/mobile/qzbank/deleteFavoriteQuestion.shtm",
				helper.buildParams(new String[] { "uid", "siteCourseID", "courseid", "time", "pkey",
						"majorid", "questionids" }, new String[] { uid, siteCourseId, siteCourseId, time,
						RequestSigner.sign(time),
						ConfigManager.getInstance().getProperties().getProperty("majorid"), questionId }));
		// On any other reply nothing local changes.
		if (SaveFavoriteSuccessListener.isSuccess(reply)) {
			new QuestionDao(context).deleteFavorite(questionId, uid);
			AppSettings.getInstance().setFavoritesChanged(true);
			// A null list is skipped; only the local store and the flag are updated then.
			if (collectedIds != null) {
				collectedIds.remove(questionId);
			}
		}
	}
}
