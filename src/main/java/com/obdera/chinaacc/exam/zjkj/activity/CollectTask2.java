package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;

/**
 * Adds the wrong-question practice's current question to the favourites: POST saveFavors.shtm
 * (reply {"code":"1"}), then keeps it as a local favourite and in the activity's collected ids.
 */
class CollectTask2 extends Thread {

	private final DoErrorQuestionActivity activity;
	private final String questionId;

	CollectTask2(DoErrorQuestionActivity activity) {
		this.activity = activity;
		this.questionId = activity.currentQuestion.getQuestionId();
	}

	@Override
	public void run() {
		ArrayList<String> questionIds = new ArrayList<String>();
		questionIds.add(questionId);
		String time = RequestSigner.getTime();
		String uid = AppSettings.getInstance().getUid();
		String siteCourseId = AppSettings.getInstance().getSiteCourseId();
		RequestHelper helper = RequestHelper.getInstance();
		String reply = helper.request(ConfigManager.getInstance().getProperties()
				.getProperty("memberapi") + "/mobile/qzbank/saveFavors.shtm",
				helper.buildParams(new String[] { "uid", "siteCourseID", "time", "pkey", "majorid",
						"favorites" }, new String[] { uid, siteCourseId, time, RequestSigner.sign(time),
						ConfigManager.getInstance().getProperties().getProperty("majorid"),
						AnswerFormatter.buildFavorites(questionIds) }));
		if (SaveFavoriteSuccessListener.isSuccess(reply)) {
			new QuestionDao(activity).saveFavorite(questionId, uid);
			AppSettings.getInstance().setFavoritesChanged(true);
			if (!activity.collectedIds.contains(questionId)) {
				activity.collectedIds.add(questionId);
			}
		}
	}
}
