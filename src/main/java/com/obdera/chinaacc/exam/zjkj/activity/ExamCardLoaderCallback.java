/*
 * doInBackground reads the intent extras and the paper's question ids for each type into the
 * screen's fields away from the main thread. onPostExecute then passes all of these to a single
 * ExamCardAdapter and sets it on the list.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.adapter.ExamCardAdapter;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;

import java.util.ArrayList;

/**
 * Fills the answer card from the exam's AnswerSheet ("optionMap") and the paper's question
 * types ("paperid"), then shows the question numbers grouped by type.
 */
class ExamCardLoaderCallback extends com.obdera.chinaacc.exam.zjkj.util.DataLoader {

	private final ExamCardActivity activity;

	ExamCardLoaderCallback(ExamCardActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void doInBackground() {
		AnswerSheet sheet = (AnswerSheet) activity.getIntent().getSerializableExtra("optionMap");
		// The sheet is used without a null check, so the caller has to put an AnswerSheet under
		// optionMap.
		activity.userAnswers = sheet.getPickedOptions();
		activity.allQuestionIds = new ArrayList<String>(sheet.getQuestionIds());
		activity.questionMap = sheet.getQuestionMap();
		String paperId = activity.getIntent().getStringExtra("paperid");
		QuestionDao dao = new QuestionDao(activity);
		activity.questionList = dao.getPaperTypes(paperId);
		for (ExamQuestion group : activity.questionList) {
			// One database lookup runs per type: typeQuestionIds maps each type in questionList to
			// the ids of that paper's questions of that type, and the adapter groups the card
			// numbers by these.
			activity.typeQuestionIds.put(group.getType(), dao.getQuestionIds(paperId, group.getType()));
		}
	}

	@Override
	protected void onPostExecute() {
		activity.cardAdapter = new ExamCardAdapter(activity.questionList, activity.typeQuestionIds,
				activity.userAnswers, activity.context, activity.entryFlag, activity.paperInfo,
				activity.allQuestionIds, activity.questionMap);
		activity.examCardList.setAdapter(activity.cardAdapter);
	}
}
