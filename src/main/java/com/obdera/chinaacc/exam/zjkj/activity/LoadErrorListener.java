package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.ToastUtil;

/**
 * A request that a screen waits on behind its loading dialog got no reply: the dialog closes and
 * the user is told.
 */
class LoadErrorListener implements Response.ErrorListener {

	private final Context context;
	private final Dialog dialog;

	LoadErrorListener(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The dialog may be null or already closed, so it is dismissed only while showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The same message is shown for every error, whatever its cause.
		ToastUtil.show(context, "网络连接异常，请检查网络后重试");
	}
}
