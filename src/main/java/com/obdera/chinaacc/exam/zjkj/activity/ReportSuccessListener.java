package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of getNewReportInfo1.shtm (the report summary) on the main screen: takes the assessed
 * value and the count of questions to remedy, then refreshes the status area.
 */
class ReportSuccessListener implements Response.Listener<String> {

	private final MainActivity act;

	ReportSuccessListener(MainActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(String response) {
		// Reply: {"code":1,"assessedValue":72,"remedyCount":15} (assessedValue 0-100, remedyCount
		// the number of wrong questions to remedy); no report yet: {"code":0,"msg":"<reason>"}.
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code") == 1) {
				// -2 marks "no assessed value", so a missing field counts the same as having no
				// report.
				act.assessedValue = json.optInt("assessedValue", -2);
				act.remedyCount = json.optInt("remedyCount", 0);
			} else {
				act.assessedValue = -2;
				act.remedyCount = 0;
			}
		} catch (JSONException e) {
			// Unlike the code-0 branch, remedyCount keeps its previous value here.
			act.assessedValue = -2;
		}
		if (act.loadingDialog != null && act.loadingDialog.isShowing()) {
			act.loadingDialog.dismiss();
		}
		// This is sent only after both fields are set, so the refresh reads the new values.
		act.handler.sendEmptyMessage(1);
	}
}
