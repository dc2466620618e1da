/*
 * Closes the question screen's side menu as soon as the user drags the option list, and leaves the
 * list's own scrolling untouched.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

/** Scrolling the option list closes the side menu; the list still scrolls. */
class ListScrollTouchHandler implements View.OnTouchListener {

	private final ExamActivity activity;

	ListScrollTouchHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_MOVE reacts here, and only while the menu is open. A touch-down is left to
		// ListTouchHandler.
		if (event.getAction() == MotionEvent.ACTION_MOVE && activity.menuShown) {
			activity.menuHelper.hide();
			activity.menuShown = false;
			activity.bottomLayout.setBackgroundResource(R.color.trans);
			activity.lineLayout.setBackgroundResource(R.color.trans);
		}
		// Returning false leaves the event unconsumed, so the list still scrolls.
		return false;
	}
}
