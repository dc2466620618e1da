package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;

/**
 * Loads the wrong questions of the "answer" extra (an AnswerSheet, from the history screen through
 * ErrorQuestionActivity) in their order, then lets the handler build the pages.
 */
class ErrorQuestionDataLoader extends DataLoader {

	private final CheckErrorQuestionActivity activity;

	ErrorQuestionDataLoader(CheckErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void doInBackground() {
		AnswerSheet sheet = (AnswerSheet) activity.getIntent().getSerializableExtra("answer");
		// With no sheet, questionList stays empty, totalCount becomes 0 and the handler builds no
		// pages.
		if (sheet == null) {
			return;
		}
		activity.questionMap = sheet.getQuestionMap();
		for (String id : sheet.getQuestionIds()) {
			Question question = activity.questionMap.get(id);
			// Ids not in the map are dropped. The rest keep the sheet's order.
			if (question != null) {
				activity.questionList.add(question);
			}
		}
	}

	@Override
	protected void onPostExecute() {
		activity.totalCount = activity.questionList.size();
		// Question numbers start at 1, while pager positions start at 0.
		activity.questionNumber = 1;
		activity.handler.sendEmptyMessage(0);
	}
}
