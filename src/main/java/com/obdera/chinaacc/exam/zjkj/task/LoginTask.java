package com.obdera.chinaacc.exam.zjkj.task;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in on a background thread (POST login.shtm). On success the user (uid, pkey,
 * login name, user name) is stored in AppSettings; the outcome goes to the handler as
 * LOGIN_SUCCESS or LOGIN_FAIL (obj: the reason to show).
 */
public class LoginTask {

	/**
	 * Same values as REGISTER_SUCCESS and REGISTER_FAIL, so one handler can serve both tasks.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAIL = 0;

	private final Handler handler;
	private final LoadingDialog loadingDialog;
	private final String username, password, sessionToken, loginChannel, siteCourseId;

	public LoginTask(Context context, Handler handler, LoadingDialog loadingDialog,
			String username, String password, String sessionToken, String loginChannel,
			String siteCourseId) {
		this.handler = handler;
		this.loadingDialog = loadingDialog;
		this.username = username;
		this.password = password;
		this.sessionToken = sessionToken;
		this.loginChannel = loginChannel;
		this.siteCourseId = siteCourseId;
	}

	/**
	 * The dialog is shown on the calling thread, so call login() on the main thread.
	 */
	public void login() {
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在登录...");
			loadingDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				String time = RequestSigner.getTime();
				String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
						+ "/mobile/qzbank/login.shtm";
				String reply = RequestHelper.getInstance().request(url,
						RequestHelper.getInstance().buildParams(
								new String[] { "username", "password", "sessiontoken",
										"loginchannel", "sitecourseid", "time", "pkey" },
								new String[] { username, password, sessionToken, loginChannel,
										siteCourseId, time, RequestSigner.sign(time) }));
				// The failure text depends on the case: no reply gives the network text, code
				// other than 1 gives the server's msg or a fallback, and a reply that is not JSON
				// gives the retry text.
				String failure = "登录失败，请检查网络";
				boolean success = false;
				if (reply != null) {
					// Reply: {"code":1,"msg":"登录成功","uid":"...","pkey":"...","loginName":"...",
					// "userName":"..."}; failure: {"code":0,"msg":"<reason>"}.
					try {
						JSONObject json = new JSONObject(reply);
						if (json.optInt("code") == 1) {
							success = saveSession(json, username);
						} else {
							failure = json.optString("msg", "用户名或密码错误");
						}
					} catch (JSONException e) {
						failure = "登录失败，请稍后重试";
					}
				}
				report(handler, loadingDialog, success, LOGIN_SUCCESS, LOGIN_FAIL, failure);
			}
		}.start();
	}

	/** Stores the user of a login or register reply in AppSettings; true once it is stored. */
	static boolean saveSession(JSONObject json, String loginName) throws JSONException {
		AppSettings settings = AppSettings.getInstance();
		settings.setUid(json.getString("uid"));
		settings.setPkey(json.optString("pkey"));
		settings.setLoginName(json.optString("loginName", loginName));
		settings.setUserName(json.optString("userName"));
		return true;
	}

	/** Closes the loading dialog and sends the outcome of a login or register to its handler. */
	static void report(Handler handler, final LoadingDialog loadingDialog, boolean success,
			int successWhat, int failWhat, String failure) {
		if (loadingDialog != null) {
			// The dismiss is posted to the same handler as the outcome, ahead of it, so the dialog
			// closes before the result is handled.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadingDialog.dismiss();
				}
			});
		}
		if (success) {
			handler.sendEmptyMessage(successWhat);
		} else {
			handler.obtainMessage(failWhat, failure).sendToTarget();
		}
	}
}
