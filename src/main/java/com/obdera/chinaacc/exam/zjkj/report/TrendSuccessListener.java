/*
 * Turns the reply's userTrend and allTrend arrays into a TrendResult, saves it through QuestionDao
 * and passes both series to the activity's trend chart page. The loading dialog is closed whether
 * or not parsing succeeded.
 */
package com.obdera.chinaacc.exam.zjkj.report;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.TrendPoint;
import com.obdera.chinaacc.exam.zjkj.entity.TrendResult;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The score trend's reply: draws the user's and everyone's charts and keeps the trend in
 * QuestionDao for the offline report.
 */
public class TrendSuccessListener implements Response.Listener<String> {

	private final ReportActivity activity;

	public TrendSuccessListener(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// Reply: {"code":"1","userTrend":[{"label":"05-01","score":72}, ...],
		// "allTrend":[{"label":"05-01","score":65}, ...]}, oldest point first.
		try {
			JSONObject json = new JSONObject(response);
			TrendResult result = new TrendResult(parsePoints(json.optJSONArray("userTrend")),
					parsePoints(json.optJSONArray("allTrend")));
			// The trend is saved before it is drawn. On a JSONException neither step runs, so the
			// previously saved trend is kept.
			new QuestionDao(activity.context).saveTrendResult(activity.uid,
					activity.siteCourseId, result);
			activity.trendChartPage.setTrendData(result.getUserPoints(), result.getAllPoints());
		} catch (JSONException e) {
			Logger.debug("TrendSuccessListener", "bad trend reply: " + e.getMessage());
		}
		activity.dismissLoading();
	}

	/**
	 * A missing array gives an empty list, not null, so the chart and the saved result always get
	 * a list.
	 */
	private ArrayList<TrendPoint> parsePoints(JSONArray array) throws JSONException {
		ArrayList<TrendPoint> points = new ArrayList<TrendPoint>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject point = array.getJSONObject(i);
				// A missing label becomes "" and a missing or non-numeric score becomes 0.
				points.add(new TrendPoint(point.optString("label"),
						(float) point.optDouble("score", 0)));
			}
		}
		return points;
	}
}
