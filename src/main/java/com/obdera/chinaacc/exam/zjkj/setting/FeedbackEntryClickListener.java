/*
 * Starts FeedbackActivity on each tap, using the held SettingMainActivity both to build the
 * explicit Intent and to launch it.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;

/**
 * The settings screen's feedback row: opens the feedback screen.
 */
public class FeedbackEntryClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public FeedbackEntryClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, FeedbackActivity.class));
	}
}
