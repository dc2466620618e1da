package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.task.LoginTask;
import com.obdera.lib.widget.ToastUtil;

/**
 * Outcome of LoginTask on the login screen. Success (the user is stored by then): say so and
 * return result 2000 to the screen that opened this one. Failure: show the reason.
 */
class LoginHandler extends Handler {

	private final LoginActivity act;

	LoginHandler(LoginActivity act) {
		// Bound to the main looper, so results posted from LoginTask's thread are handled on the
		// UI thread.
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LoginTask.LOGIN_SUCCESS:
			ToastUtil.show(act.context, "登录成功");
			act.setResult(2000);
			act.finish();
			break;
		case LoginTask.LOGIN_FAIL:
			// A failure message without a reason gets a generic text.
			ToastUtil.show(act.context, msg.obj != null ? (String) msg.obj : "登录失败，请稍后重试");
			break;
		}
	}
}
