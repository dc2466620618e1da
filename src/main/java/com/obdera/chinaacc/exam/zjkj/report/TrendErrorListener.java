package com.obdera.chinaacc.exam.zjkj.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.TrendResult;

/**
 * The score trend could not be fetched: shows the trend kept from the last time (the report's
 * error listener tells the user).
 */
public class TrendErrorListener implements Response.ErrorListener {

	private final ReportActivity activity;

	public TrendErrorListener(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Dismissed first, so the dialog goes away even when nothing is stored.
		activity.dismissLoading();
		TrendResult result = new QuestionDao(activity.context).getTrendResult(activity.uid,
				activity.siteCourseId);
		// When QuestionDao returns no saved trend, the chart is left as it was.
		if (result != null) {
			activity.trendChartPage.setTrendData(result.getUserPoints(), result.getAllPoints());
		}
	}
}
