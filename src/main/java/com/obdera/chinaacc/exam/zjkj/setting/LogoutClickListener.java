package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.activity.LoginActivity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.lib.util.StringUtil;

/**
 * The logout button: logged in, it clears the stored account and closes the settings; logged
 * out ("现在登录"), it opens the login screen.
 */
public class LogoutClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public LogoutClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppSettings settings = AppSettings.getInstance();
		// An empty login name counts as logged out, whatever the uid holds.
		if (StringUtil.isEmpty(settings.getLoginName())) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		// All four account fields are cleared before the screen closes, so the next screen reads a
		// logged-out state.
		settings.setUid("");
		settings.setPkey("");
		settings.setLoginName("");
		settings.setUserName("");
		Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
