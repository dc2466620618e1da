package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.ToastUtil;

/** Failed getNewReportInfo1.shtm request on the main screen: says so and keeps the status area. */
class ReportErrorListener implements Response.ErrorListener {

	private final MainActivity act;

	ReportErrorListener(MainActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (act.loadingDialog != null && act.loadingDialog.isShowing()) {
			act.loadingDialog.dismiss();
		}
		ToastUtil.show(act.context, "数据获取失败，请稍后重试");
		// Message 1 refreshes the status area with the values already held, so a failure leaves it
		// showing what it did.
		act.handler.sendEmptyMessage(1);
	}
}
