package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The chapter request failed: the knowledge screen shows what is stored. */
class CenterInfoErrorListener implements Response.ErrorListener {

	private final KnowledgeActivity activity;

	CenterInfoErrorListener(KnowledgeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A null reply means there is no new chapter data, so the screen shows only the chapters
		// it already stored.
		activity.refreshChapters(null);
	}
}
