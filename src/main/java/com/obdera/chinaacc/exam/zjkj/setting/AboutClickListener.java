/*
 * Starts AboutmeActivity on top of the settings activity it holds whenever the row it is attached
 * to is clicked.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;

/**
 * The about row: opens the about screen.
 */
public class AboutClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public AboutClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AboutmeActivity.class));
	}
}
