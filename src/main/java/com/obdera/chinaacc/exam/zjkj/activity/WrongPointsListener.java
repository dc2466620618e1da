/*
 * Fills the history screen's wrong-question list. onResponse turns the reply into points with
 * parsePoints, stores them for the user and course, and shows them. It then clears the refresh
 * flag and closes any loading dialog. parsePoints is static and does not throw on a bad reply, so
 * the favourite list can reuse it.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.adapter.WrongQuestionAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The getPointsByErrorQuestion.shtm reply: the knowledge points holding the user's wrong
 * questions. Fills the wrong list and keeps it (kind "0") for QuestionDao.queryQuestions offline.
 */
class WrongPointsListener implements Response.Listener<String> {

	private final HistoryActivity activity;

	WrongPointsListener(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// A failed or unreadable reply gives an empty list, which is still stored and shown and
		// replaces the earlier one.
		activity.wrongPoints = parsePoints(response);
		new QuestionDao(activity.context).saveHistoryPoints(activity.uid,
				activity.siteCourseId, "0", activity.wrongPoints);
		activity.wrongListView.setAdapter(WrongQuestionAdapter.create(activity.context,
				activity.wrongPoints));
		// Cleared only after the new list is stored and shown.
		AppSettings.getInstance().setRefreshNeeded(false);
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}

	/**
	 * The points of a point-list reply (getPointsByErrorQuestion / getPointsByFavoriteQuestion):
	 * {"code":"1","pointList":[{"pointID":"p1","pointName":"...","chapterID":"c1",
	 *  "questionCount":3},...]}
	 * Empty when the code is not "1" or the reply cannot be read.
	 */
	static ArrayList<KnowledgePoint> parsePoints(String response) {
		ArrayList<KnowledgePoint> points = new ArrayList<KnowledgePoint>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray list = object.optJSONArray("pointList");
			// A missing "pointList" key gives null here, and a bad code gives an empty result in
			// the same way.
			if (!"1".equals(object.optString("code")) || list == null) {
				return points;
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				KnowledgePoint point = new KnowledgePoint();
				// A missing pointID throws and ends the loop. The points read before it are kept
				// and returned.
				point.setPointId(item.getString("pointID"));
				point.setName(item.optString("pointName"));
				point.setChapterId(item.optString("chapterID"));
				point.setQuestionCount(item.optInt("questionCount"));
				points.add(point);
			}
		} catch (JSONException e) {
			// Only logged; the caller still gets the points read so far.
			Logger.info("WrongPointsListener", "unreadable point list: " + e.getMessage());
		}
		return points;
	}
}
