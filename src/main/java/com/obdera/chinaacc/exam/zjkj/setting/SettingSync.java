package com.obdera.chinaacc.exam.zjkj.setting;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.frame.activity.BaseApplication;

/**
 * Brings the keep-screen-on state in line with the stored setting (it may have been switched on
 * the settings screen, or released by the subject screen): held when the setting is on, released
 * when it is off.
 */
public class SettingSync {

	/**
	 * Can run on every resume: init and release both check isHeld, so a repeated call changes
	 * nothing.
	 */
	public static void sync() {
		if (AppSettings.getInstance().isScreenLightOn()) {
			SettingManager.init(BaseApplication.getInstance());
		} else {
			SettingManager.release();
		}
	}
}
