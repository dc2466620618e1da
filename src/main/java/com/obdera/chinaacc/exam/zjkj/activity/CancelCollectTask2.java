package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

/**
 * Removes the wrong-question practice's current question from the favourites: POST
 * deleteFavoriteQuestion.shtm (reply {"code":"1"}), then drops the local favourite and the
 * activity's collected id.
 */
class CancelCollectTask2 extends Thread {

	private final DoErrorQuestionActivity activity;
	private final String questionId;

	CancelCollectTask2(DoErrorQuestionActivity activity) {
		this.activity = activity;
		this.questionId = activity.currentQuestion.getQuestionId();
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
		if (SaveFavoriteSuccessListener.isSuccess(reply)) {
			new QuestionDao(activity).deleteFavorite(questionId, uid);
			AppSettings.getInstance().setFavoritesChanged(true);
			activity.collectedIds.remove(questionId);
		}
	}
}
