package com.obdera.chinaacc.exam.zjkj.task;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user (POST register.shtm) on its own thread. The server logs the new user in,
 * so on success the user is stored in AppSettings as after a login; the outcome goes to the
 * handler as REGISTER_SUCCESS or REGISTER_FAIL (obj: the reason to show).
 */
public class RegisterRequestTask extends Thread {

	public static final int REGISTER_SUCCESS = 1;
	public static final int REGISTER_FAIL = 0;

	private final Handler handler;
	private final LoadingDialog loadingDialog;
	private final String userCode, registerKey, password, phone;

	/**
	 * The values match LoginTask's, so the messages look like a login's.
	 */
	public RegisterRequestTask(Context context, Handler handler, LoadingDialog loadingDialog,
			String userCode, String registerKey, String password, String phone) {
		this.handler = handler;
		this.loadingDialog = loadingDialog;
		this.userCode = userCode;
		this.registerKey = registerKey;
		this.password = password;
		this.phone = phone;
		// The dialog is shown from the constructor, so construct on the main thread. It shows even
		// if the thread is never started.
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在注册...");
			loadingDialog.show();
		}
	}

	@Override
	public void run() {
		String time = RequestSigner.getTime();
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/register.shtm";
		String reply = RequestHelper.getInstance().request(url,
				RequestHelper.getInstance().buildParams(
						new String[] { "usercode", "registerkey", "password", "phone", "time",
								"pkey" },
						new String[] { userCode, registerKey, password, phone, time,
								RequestSigner.sign(time) }));
		// Same failure cases as a login: no reply, a server msg, or a reply that is not JSON.
		String failure = "注册失败，请检查网络";
		boolean success = false;
		if (reply != null) {
			// Reply: {"code":1,"msg":"注册成功","uid":"...","pkey":"...","loginName":"<usercode>",
			// "userName":"..."}; failure (e.g. the user code is taken): {"code":0,"msg":"<reason>"}.
			try {
				JSONObject json = new JSONObject(reply);
				if (json.optInt("code") == 1) {
					// loginName falls back to the user code. A reply without uid throws and stores
					// nothing.
					success = LoginTask.saveSession(json, userCode);
				} else {
					failure = json.optString("msg", "注册失败");
				}
			} catch (JSONException e) {
				failure = "注册失败，请稍后重试";
			}
		}
		LoginTask.report(handler, loadingDialog, success, REGISTER_SUCCESS, REGISTER_FAIL, failure);
	}
}
