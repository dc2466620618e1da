/*
 * Starts SetAlarmActivity on each tap through an explicit Intent, built from the held
 * SettingMainActivity, that carries no extras or flags.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.alarm.SetAlarmActivity;

/**
 * The study-reminder row: opens the reminder screen (a new reminder).
 */
public class TimeAlertClickListener implements View.OnClickListener {

	/**
	 * Supplies both the Intent's package context and the startActivity call.
	 */
	private final SettingMainActivity activity;

	public TimeAlertClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SetAlarmActivity.class));
	}
}
