package com.obdera.chinaacc.exam.zjkj.activity;

import android.support.v4.view.ViewPager;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;

/**
 * A page of the question screen is shown: it becomes the current question, the collect icon
 * shows whether it is a favourite, and its question type is looked up for the title.
 */
class PageChangeHandler implements ViewPager.OnPageChangeListener {

	private final ExamActivity activity;

	PageChangeHandler(ExamActivity activity) {
		this.activity = activity;
	}

	/**
	 * The id of the question on a page: in an exam indexToPage gives the 1-based question number
	 * of each page (a type header counts for the question after it); otherwise page = index.
	 */
	static String questionIdAt(ExamActivity activity, int page) {
		int index = page;
		if ("exam".equals(activity.center)) {
			// Example: an exam with a type header on page 0 has indexToPage.get(0) = 1 and get(1)
			// = 1, so both map to questionIds index 0.
			index = activity.indexToPage.get(page) - 1;
		}
		return activity.questionIds.get(index);
	}

	@Override
	public void onPageSelected(int page) {
		activity.currentPosition = page;
		String id = questionIdAt(activity, page);
		activity.currentQuestion = activity.questionMap.get(id);
		// collectedIds may be null before loading finishes; the page then shows as not collected.
		activity.collectState = activity.collectedIds != null && activity.collectedIds.contains(id);
		activity.collectionButton.setBackgroundResource(activity.collectState
				? R.drawable.shoucang_btn_selector01 : R.drawable.shoucang_btn_selector00);
		// The type name arrives later, through the activity's handler.
		ExamDataManager.getInstance().loadQuestionType(activity.handler, id);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
