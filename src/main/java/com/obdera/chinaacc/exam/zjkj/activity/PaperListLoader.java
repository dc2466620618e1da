/*
 * Fetches the mock-exam paper list (centerID "2") through PaperLoader and stores the loaded papers
 * on SimulationActivity.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.widget.ListView;

import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.task.PaperLoader;

import java.util.ArrayList;

/** Loads the mock papers (centerID "2") of SimulationActivity and hands them to its item clicks. */
class PaperListLoader extends PaperLoader {

	private final SimulationActivity activity;

	PaperListLoader(SimulationActivity activity, Context context, String uid,
			SiteCourse siteCourse, ArrayList<Paper> papers, ListView listView) {
		// The "2" is the centerID that PaperLoader receives, together with the list view.
		super(context, uid, siteCourse, "2", listView);
		this.activity = activity;
	}

	@Override
	protected void onLoaded(ArrayList<Paper> papers) {
		// The loaded list replaces activity.papers, so item clicks look up papers from this latest
		// load.
		activity.papers = papers;
	}
}
