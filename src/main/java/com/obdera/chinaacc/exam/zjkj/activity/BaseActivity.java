/*
 * Reads the user id and site course id from the AppSettings singleton into protected fields in
 * initData for subclasses to use, and leaves every other framework hook empty so a subclass
 * overrides only the ones it needs.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Bundle;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;

/**
 * 实现app的用户信息和站点信息注入
 */
public class BaseActivity extends com.obdera.frame.activity.BaseActivity {

	protected String uid;
	protected String siteCourseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
		uid = AppSettings.getInstance().getUid();
		siteCourseId = AppSettings.getInstance().getSiteCourseId();
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void handleMessage() {
	}

	@Override
	protected void release() {
	}

	@Override
	protected void refresh() {
	}

}
