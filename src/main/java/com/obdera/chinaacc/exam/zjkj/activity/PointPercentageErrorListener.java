package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The mastery request failed: the star pages are built again from what is stored. */
class PointPercentageErrorListener implements Response.ErrorListener {

	private final KnowledgeActivity activity;

	PointPercentageErrorListener(KnowledgeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// This is the same rebuild as after a reply, so a failed request still ends with the
		// stored mastery shown.
		activity.refreshChapters(null);
	}
}
