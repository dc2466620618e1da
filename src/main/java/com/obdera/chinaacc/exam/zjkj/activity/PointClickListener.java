package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;
import android.widget.AdapterView;

/** A knowledge point tapped on a star page of the knowledge screen. */
class PointClickListener implements AdapterView.OnItemClickListener {

	private final KnowledgeActivity activity;

	PointClickListener(KnowledgeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent is passed on so the activity reads the point from the list of the page that
		// was tapped.
		activity.handlePointClick(parent, position);
	}
}
