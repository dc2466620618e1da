package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;

import org.json.JSONObject;

/**
 * The getPointPercentage.shtm reply after a point practice,
 * {"code":"1","pointID":"p1","percentage":"75","star":4}: the point's new mastery is stored and
 * the star pages are built again (on the page shown before).
 */
class PointPercentageListener implements Response.Listener<String> {

	private final KnowledgeActivity activity;

	PointPercentageListener(KnowledgeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			// Only code "1" is stored. pointID is required (getString throws), while percentage
			// and star fall back to "" and 0.
			if ("1".equals(object.optString("code"))) {
				new QuestionDao(activity.context).savePointMastery(activity.uid,
						object.getString("pointID"), object.optString("percentage"),
						object.optInt("star"));
			}
		} catch (Exception e) {
			// an unreadable reply leaves the stored mastery as it is
		}
		// This sits outside the try, so the pages are rebuilt whether the reply was stored,
		// refused or unreadable.
		activity.refreshChapters(null);
	}
}
