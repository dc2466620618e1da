package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * Scrolling a question list of the wrong-question practice hides the side menu; the list still
 * scrolls.
 */
class ListScrollTouchListener implements View.OnTouchListener {

	private final DoErrorQuestionActivity activity;

	ListScrollTouchListener(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a drag while the menu is open hides it; resetting menuShown makes later moves in
		// the same gesture do nothing.
		if (event.getAction() == MotionEvent.ACTION_MOVE && activity.menuShown) {
			activity.menuController.hide();
			activity.menuShown = false;
			activity.bottomLayout.setBackgroundResource(R.color.trans);
			activity.lineImage.setBackgroundResource(R.color.trans);
		}
		// False passes the touch on, so the list keeps scrolling.
		return false;
	}
}
