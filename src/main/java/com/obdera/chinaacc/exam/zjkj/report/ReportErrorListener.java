package com.obdera.chinaacc.exam.zjkj.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;

/**
 * The ability report could not be fetched: says so and shows the report kept from the last time.
 */
public class ReportErrorListener implements Response.ErrorListener {

	private final ReportActivity activity;

	public ReportErrorListener(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.dismissLoading();
		activity.showToast(R.string.report_load_failed);
		// Replaces reportItems with the copy QuestionDao kept for this user and site course from
		// the last successful reply.
		activity.reportItems = new QuestionDao(activity.context).getReportItems(activity.uid,
				activity.siteCourseId);
		activity.showReportItems(activity.reportItems);
	}
}
