/*
 * Keeps the analysis page's current index and displayed question in step with the ViewPager when
 * the user swipes or the page is set in code.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.support.v4.view.ViewPager;

/**
 * Page change on the analysis page: shows the new page's question.
 */
class ItemPageListener implements ViewPager.OnPageChangeListener {

	private final CheckItemActivity activity;

	ItemPageListener(CheckItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The index is stored before showQuestion runs, so the index and the displayed question
		// never disagree.
		activity.currentIndex = position;
		activity.showQuestion(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
