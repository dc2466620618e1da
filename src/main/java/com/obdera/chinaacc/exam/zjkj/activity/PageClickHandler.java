package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/** Turns the question screen to the next page (on the last page it asks to hand in). */
class PageClickHandler implements View.OnClickListener {

	private final ExamActivity activity;

	PageClickHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int next = activity.viewPager.getCurrentItem() + 1;
		// With no adapter yet, or on the last page, the click asks to hand in instead of turning
		// the page.
		if (activity.pagerAdapter != null && next < activity.pagerAdapter.getCount()) {
			activity.viewPager.setCurrentItem(next);
		} else {
			activity.confirmSubmit();
		}
	}
}
