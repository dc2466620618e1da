package com.obdera.chinaacc.exam.zjkj.setting;

import android.view.View;

/**
 * The update row: checks for a new version of the app.
 */
public class UpdateClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public UpdateClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The check and its dialogs are left to startUpdate.
		activity.startUpdate();
	}
}
