/*
 * As a Thread, it sends the favourites request away from the caller's thread. The three
 * non-private constructors each take the current question id and the screen's collected-id list
 * from their screen and pass them to the private one. run sends a favourites string for that one
 * id. Only a reply that SaveFavoriteSuccessListener.isSuccess accepts saves the favourite locally,
 * sets the favourites-changed flag and adds the id to the shared list.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;

import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;

/**
 * Adds the question shown on an exam screen to the user's favourites: on the server
 * (saveFavors.shtm), then locally and in the screen's collected ids.
 */
class CollectTask extends Thread {

	private final Context context;
	private final String questionId;
	private final ArrayList<String> collectedIds;

	CollectTask(ExamActivity activity) {
		// The id is read from the page the pager shows when the task is built, not when it runs,
		// so turning the page before run still collects the question that was on screen.
		this(activity, PageChangeHandler.questionIdAt(activity, activity.viewPager.getCurrentItem()), activity.collectedIds);
	}

	CollectTask(IntelligentExamActivity activity) {
		this(activity, activity.currentQuestion.getQuestionId(), activity.collectedIds);
	}

	CollectTask(DoErrorQuestionActivity activity) {
		this(activity, activity.currentQuestion.getQuestionId(), activity.collectedIds);
	}

	private CollectTask(Context context, String questionId, ArrayList<String> collectedIds) {
		this.context = context.getApplicationContext();
		this.questionId = questionId;
		this.collectedIds = collectedIds;
	}

	@Override
	public void run() {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(questionId);
		String time = RequestSigner.getTime();
		String uid = AppSettings.getInstance().getUid();
		RequestHelper helper = RequestHelper.getInstance();
		String reply = helper.request(ConfigManager.getInstance().getProperties()
				.getProperty("memberapi") + "/mobile/qzbank/saveFavors.shtm",
				helper.buildParams(new String[] { "uid", "siteCourseID", "time", "pkey", "majorid",
						"favorites" }, new String[] { uid, AppSettings.getInstance().getSiteCourseId(),
						time, RequestSigner.sign(time),
						ConfigManager.getInstance().getProperties().getProperty("majorid"),
						AnswerFormatter.buildFavorites(ids) }));
		if (SaveFavoriteSuccessListener.isSuccess(reply)) {
			new QuestionDao(context).saveFavorite(questionId, uid);
			AppSettings.getInstance().setFavoritesChanged(true);
			// The list is the screen's own list, written here from the task's thread; a null list
			// is skipped, and the contains check keeps a repeated collect from adding the same id
			// twice.
			if (collectedIds != null && !collectedIds.contains(questionId)) {
				collectedIds.add(questionId);
			}
		}
	}
}
