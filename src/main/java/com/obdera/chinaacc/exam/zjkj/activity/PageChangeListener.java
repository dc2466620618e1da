package com.obdera.chinaacc.exam.zjkj.activity;

import android.support.v4.view.ViewPager;

/**
 * Page change in the wrong-question practice: the page's question becomes the current one, with
 * its favourite icon and type name.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final DoErrorQuestionActivity activity;

	PageChangeListener(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// updateCollectState does all the work for the new position: the current question, its
		// favourite icon and its type name.
		activity.updateCollectState(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
