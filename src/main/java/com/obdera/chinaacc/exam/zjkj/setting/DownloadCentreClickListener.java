/*
 * Starts DownloadActivity from the settings activity and passes the current course so the download
 * screen knows which subject to offer.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;

/**
 * The download-centre row: opens the download screen for the current course.
 */
public class DownloadCentreClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public DownloadCentreClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, DownloadActivity.class);
		// This passes getCourseId, not the site-course id, and siteCourse must already be set when
		// the row is clicked.
		intent.putExtra("courseId", activity.siteCourse.getCourseId());
		activity.startActivity(intent);
	}
}
