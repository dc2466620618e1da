package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.task.RegisterRequestTask;
import com.obdera.lib.widget.ToastUtil;

/**
 * Outcome of RegisterRequestTask on the register screen. Success (the new user is stored as
 * logged in by then): say so and return result 2000, like a login. Failure: show the reason.
 */
class RegisterHandler extends Handler {

	private final RegisterActivity act;

	RegisterHandler(RegisterActivity act) {
		// The main looper makes the toasts and finish run on the UI thread, whichever thread the
		// task posts from.
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RegisterRequestTask.REGISTER_SUCCESS:
			ToastUtil.show(act.context, "注册成功");
			act.setResult(2000);
			act.finish();
			break;
		case RegisterRequestTask.REGISTER_FAIL:
			// The task may send no reason, in which case the generic message is shown.
			ToastUtil.show(act.context, msg.obj != null ? (String) msg.obj : "注册失败，请稍后重试");
			break;
		}
	}
}
