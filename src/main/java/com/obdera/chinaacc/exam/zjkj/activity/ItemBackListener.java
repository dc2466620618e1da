package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.Activity;
import android.view.View;

/**
 * Back on the analysis screens: result code 111, then close.
 */
class ItemBackListener implements View.OnClickListener {

	private final Activity activity;

	ItemBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The result must be set before finish() so the opener receives code 111.
		activity.setResult(111);
		activity.finish();
	}
}
