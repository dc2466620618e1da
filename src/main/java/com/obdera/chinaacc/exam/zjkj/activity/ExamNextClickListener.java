/*
 * The page moves forward by one only while a later page exists; on the last page, or before
 * pageAdapter is set, a tap does nothing.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

/** Turns the intelligent exam to the next page. */
class ExamNextClickListener implements View.OnClickListener {

	private final IntelligentExamActivity activity;

	ExamNextClickListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int next = activity.viewPager.getCurrentItem() + 1;
		if (activity.pageAdapter != null && next < activity.pageAdapter.getCount()) {
			activity.viewPager.setCurrentItem(next);
		}
	}
}
