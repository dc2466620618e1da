/*
 * Application whose only own setup is loading the app's properties file into ConfigManager in
 * loadConfig; init adds nothing.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

public class ModelApplication extends BaseApplication {
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void init() {
	}

	@Override
	protected void loadConfig() {
		// 设置配置文件路径
		ConfigManager.getInstance()
				.load(appContext, "@chinaacc.com.zjkj.properties");
	}
}
