/*
 * Forwards each page selection of the report's ViewPager to the activity so it redraws its page
 * dots; scroll offsets and scroll-state changes are ignored.
 */
package com.obdera.chinaacc.exam.zjkj.report;

import android.support.v4.view.ViewPager;

/**
 * Keeps the report's page dots in step with a swipe.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final ReportActivity activity;

	public PageChangeListener(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.updatePointIndicator();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
