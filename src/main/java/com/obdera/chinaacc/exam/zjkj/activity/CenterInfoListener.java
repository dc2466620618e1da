package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The getCenterInfo4CTA.shtm reply (shape in CenterInfoParser): chapters the server dropped
 * ("delChapterList") are removed, the reply's "updateTime" is kept for the next request, and the
 * screen stores and shows the rest.
 */
class CenterInfoListener implements Response.Listener<String> {

	private final KnowledgeActivity activity;

	CenterInfoListener(KnowledgeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			JSONArray deleted = object.optJSONArray("delChapterList");
			// delChapterList may be absent. optJSONArray then gives null and nothing is deleted.
			for (int i = 0; deleted != null && i < deleted.length(); i++) {
				activity.deleteChapterRecord(deleted.getString(i));
			}
			if (object.has("updateTime")) {
				AppSettings.getInstance().setUpdateTime(activity.siteCourse.getCourseId(),
						object.getString("updateTime"));
			}
		} catch (Exception e) {
			// Any parse failure turns the reply into null, so the screen handles it like a failed
			// request and shows the stored chapters.
			response = null;
		}
		activity.refreshChapters(response);
	}
}
