/*
 * Starts QuestionActivity on each tap, with the held SettingMainActivity building the explicit
 * Intent and launching it; the Intent carries no extras.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;

/**
 * The FAQ row: opens the common-questions screen.
 */
public class QuestionClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public QuestionClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, QuestionActivity.class));
	}
}
