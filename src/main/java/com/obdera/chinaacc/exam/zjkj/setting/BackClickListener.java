package com.obdera.chinaacc.exam.zjkj.setting;

import android.app.Activity;
import android.view.View;

/**
 * The back button of the settings screens and of the push web page: closes the screen.
 */
public class BackClickListener implements View.OnClickListener {

	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only finishes this screen. The previous screen in the back stack shows again.
		activity.finish();
	}
}
