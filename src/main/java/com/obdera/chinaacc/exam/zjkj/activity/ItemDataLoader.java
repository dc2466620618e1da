package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;

/**
 * Loads the questions of the "answer" extra (an AnswerSheet) for the analysis page, in the
 * sheet's id order; ids without a question in the sheet's map are left out. Each question's
 * favourite flag comes from the local favourites. Then the handler builds the pages.
 */
class ItemDataLoader extends DataLoader {

	private final CheckItemActivity activity;

	ItemDataLoader(CheckItemActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void doInBackground() {
		AnswerSheet sheet = (AnswerSheet) activity.getIntent().getSerializableExtra("answer");
		// With no sheet, questionList stays empty and onPostExecute sets totalCount to 0.
		if (sheet == null) {
			return;
		}
		QuestionDao dao = new QuestionDao(activity);
		activity.questionMap = sheet.getQuestionMap();
		// The sheet's id order sets the page order; an id with no entry in the map gives no page.
		for (String id : sheet.getQuestionIds()) {
			Question question = activity.questionMap.get(id);
			if (question != null) {
				// The flag comes from the local store, not from the sheet, so favourites saved
				// just before opening show as set.
				question.setFavorite(dao.isFavorite(id, activity.uid));
				if (question.isFavorite()) {
					activity.favoriteIds.add(id);
				}
				activity.questionList.add(question);
			}
		}
	}

	@Override
	protected void onPostExecute() {
		// totalCount counts only ids that had a question; questionNumber is 1-based.
		activity.totalCount = activity.questionList.size();
		activity.questionNumber = 1;
		activity.handler.sendEmptyMessage(0);
	}
}
