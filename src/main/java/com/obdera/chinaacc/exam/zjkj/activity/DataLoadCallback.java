package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;

/**
 * Loads the wrong questions to practise from the "answer" extra (an AnswerSheet, from the history
 * screen through ErrorQuestionActivity) with "siteCourse", and the user's favourites; then the
 * handler builds the pages.
 */
class DataLoadCallback extends DataLoader {

	private final DoErrorQuestionActivity activity;

	DataLoadCallback(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void doInBackground() {
		activity.siteCourse = (SiteCourse) activity.getIntent().getSerializableExtra("siteCourse");
		AnswerSheet sheet = (AnswerSheet) activity.getIntent().getSerializableExtra("answer");
		// Without the answer extra both lists stay empty and questionCount ends at 0.
		if (sheet != null) {
			activity.questionMap = sheet.getQuestionMap();
			for (String id : sheet.getQuestionIds()) {
				Question question = activity.questionMap.get(id);
				// Ids missing from the map are skipped, so questionIds and questions stay aligned
				// index for index.
				if (question != null) {
					activity.questionIds.add(id);
					activity.questions.add(question);
				}
			}
		}
		// This is counted after the filter, so it matches the pages to build rather than the
		// sheet's id count.
		activity.questionCount = activity.questionIds.size();
		activity.collectedIds = new QuestionDao(activity).getCollectedIds(activity.uid);
	}

	@Override
	protected void onPostExecute() {
		activity.resultHandler.sendEmptyMessage(ResultHandler.MSG_LOADED);
	}
}
