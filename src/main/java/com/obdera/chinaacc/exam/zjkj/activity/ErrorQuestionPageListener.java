/*
 * Only page selection matters: the selected position goes into currentIndex and then to
 * showQuestion, the same two steps ErrorQuestionHandler runs for page 0, and the scroll callbacks
 * do nothing.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.support.v4.view.ViewPager;

/**
 * Page change on the wrong-question analysis: shows the new page's question.
 */
class ErrorQuestionPageListener implements ViewPager.OnPageChangeListener {

	private final CheckErrorQuestionActivity activity;

	ErrorQuestionPageListener(CheckErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
		activity.showQuestion(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
